/* Stand-in for the vendor's device SDK (see README): a recorder as the cloud account lists it. */
package com.xm;

import java.util.ArrayList;
import java.util.List;

public class DevInfo {
	public String SerialNumber;
	public byte[] DevName = new byte[0];
	public byte[] UserName = new byte[0];
	public String PassWord;
	public String Ip;
	public int TCPPort;
	public int Socketstyle;
	public int devStatus;
	public boolean bLocalDev;
	public boolean bCurPlay;
	public long LoginId;
	public List<ChnInfo> ChnInfoList = new ArrayList<ChnInfo>();
}

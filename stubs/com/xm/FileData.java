/* Stand-in for the vendor's device SDK (see README): one recording found on a recorder. */
package com.xm;

public class FileData {
	public String sFileName;
	public String sBeginTime;
	public String sEndTime;
	public int nType;
	public int nChannel;
}

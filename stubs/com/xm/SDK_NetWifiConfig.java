/* Stand-in for the vendor's device SDK (see README): a recorder's Wi-Fi settings (config command 66). */
package com.xm;

public class SDK_NetWifiConfig {
	public boolean bEnable;
	public String sSSID = "";
	public String sAuth = "OPEN";
	public String sEncrypType = "NONE";
	public String sKeys = "";
	public int nKeyType;
}

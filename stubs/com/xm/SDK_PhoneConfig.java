/* Stand-in for the vendor's device SDK (see README): the phone's push registration on a recorder. */
package com.xm;

public class SDK_PhoneConfig {
	public String acme;
	public String command;
	public String username;
	public String password;
	public String asid;
}

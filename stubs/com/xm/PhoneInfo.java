/* Stand-in for the vendor's device SDK (see README): the phone as the push layer knows it. */
package com.xm;

public class PhoneInfo {
	public String mac;
	public int type;
}

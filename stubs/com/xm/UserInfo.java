/* Stand-in for the vendor's device SDK (see README): the cloud account being used. */
package com.xm;

public class UserInfo {
	private static UserInfo instance;
	public String UserName;
	public String PassWord;

	public static synchronized UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}
}

/* Stand-in for the vendor's device SDK (see README): what a recorder can do (config command 9). */
package com.xm;

public class SDK_SystemFunction {
	public boolean wifienable;
}

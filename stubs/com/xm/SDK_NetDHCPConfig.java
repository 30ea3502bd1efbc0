/* Stand-in for the vendor's device SDK (see README): a recorder's DHCP switch (config command 37). */
package com.xm;

public class SDK_NetDHCPConfig {
	public boolean bEnable_3;
}

/* Stand-in for the vendor's device SDK (see README): a recorder's encode quality (config command 33). */
package com.xm;

public class SDK_EncodeConfig {
	/** 0 (worst) to 5 (best), as Config.QUALITY lists them */
	public int iQuality;
}

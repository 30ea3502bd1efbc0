/* Stand-in for the vendor's device SDK (see README): the app update query and its answer. */
package com.xm;

public class APPUpdate {
	public String APPVision;
	public int SignUpdate;
}

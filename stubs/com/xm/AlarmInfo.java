/* Stand-in for the vendor's device SDK (see README): one alarm a recorder raised. */
package com.xm;

public class AlarmInfo {
	public int iChannel;
	public int iEvent;
	public int iStatus;
	/** year, month 0-11, day, weekday, hour, minute, second */
	public int[] time;

	public String getTime() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", time[0], time[1] + 1, time[2], time[4], time[5], time[6]);
	}
}

/* Stand-in for the vendor's device SDK (see README): one channel of a logged-in recorder. */
package com.xm;

public class ChnInfo {
	public int ChannelNo;
	public int devStatus;
	public long Playhandle;
	public int nStream;
}

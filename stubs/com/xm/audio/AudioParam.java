/* Stand-in for the vendor's device SDK (see README): the microphone format of an intercom. */
package com.xm.audio;

public class AudioParam {
	public int mFrequency;
	public int mChannel;
	public int mSampBit;
}

/* Stand-in for the vendor's device SDK (see README): the phone's microphone path of an intercom. */
package com.xm.audio;

import android.content.Context;
import android.os.Handler;

public class VoiceIntercom {
	private AudioParam mParam;
	private long mHandle;

	public VoiceIntercom(Handler handler, AudioParam param, Context context) {
		mParam = param;
	}

	public boolean prepare() {
		return mParam != null && mParam.mFrequency > 0;
	}

	public void start(long handle) {
		mHandle = handle;
	}

	public void stop() {
		mHandle = 0;
	}

	public void release() {
		mHandle = 0;
	}
}

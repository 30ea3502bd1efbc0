/*
 * Static shortcuts that build and show an Android Toast, long or short, from either a CharSequence
 * or a string resource id.
 */
package com.mobile.sosmarthome.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Silences the lint check for a Toast created without show(); every overload here calls show()
 * right after makeText.
 */
@SuppressLint("ShowToast")
public class MyToast {

	public static final void makeTextLong(Context context,
			CharSequence strMessageText, boolean bShow) {
		Toast.makeText(context, strMessageText, Toast.LENGTH_LONG).show();
	}

	public static final void makeTextLong(Context context,
			final int nMessageTextID, boolean bShow) {
		Toast.makeText(context, nMessageTextID, Toast.LENGTH_LONG).show();
	}

	public static final void makeTextShort(Context context,
			CharSequence strMessageText, boolean bShow) {
		Toast.makeText(context, strMessageText, Toast.LENGTH_SHORT).show();
	}

	public static final void makeTextShort(Context context,
			final int nMessageTextID, boolean bShow) {
		Toast.makeText(context, nMessageTextID, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Static wrappers that pass a tag and message to android.util.Log at info, error, debug, verbose
 * or warning level, plus one that prints to standard output.
 */
package com.mobile.sosmarthome.utils;

import android.util.Log;

public class OutputDebug
{
	public static void OutputDebugLogI(String strTag, String strMessage)
	{
		Log.i(strTag, strMessage);
	}

	public static void OutputDebugLogE(String strTag, String strMessage)
	{
		Log.e(strTag, strMessage);
	}

	public static void OutputDebugLogD(String strTag, String strMessage)
	{
		Log.d(strTag, strMessage);
	}

	public static void OutputDebugLogV(String strTag, String strMessage)
	{
		Log.v(strTag, strMessage);
	}

	public static void OutputDebugLogW(String strTag, String strMessage)
	{
		Log.w(strTag, strMessage);
	}

	/**
	 * Prints the message alone, with no tag or log level.
	 */
	public static void OutputDebugSysOut(String strMessage)
	{
		System.out.println(strMessage);
	}
}

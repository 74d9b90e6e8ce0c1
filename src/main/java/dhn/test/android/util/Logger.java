/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null"
 * before it reaches Log.
 */
package dhn.test.android.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes to the Android log.
 */
public class Logger
{
	public static void debug(String tag, String message)
	{
		Log.d(tag, String.valueOf(message));
	}

	public static void info(String tag, String message)
	{
		Log.i(tag, String.valueOf(message));
	}

	public static void verbose(String tag, String message)
	{
		Log.v(tag, String.valueOf(message));
	}

	/**
	 * The context is never read, which is why error can pass null.
	 */
	public static void report(Context context, String tag, Throwable e)
	{
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}

	public static void error(Throwable e)
	{
		report(null, "Logger", e);
	}
}

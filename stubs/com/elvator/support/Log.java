/*
 * Stand-in for the cloud-sync SDK's debug log: hands the text to android.util.Log.
 */
package com.elvator.support;

public final class Log {
	public static void d(String text) {
		android.util.Log.d("support", String.valueOf(text));
	}
}

/*
 * Stand-in for the statistics service's event log: the app reports named events to it. The
 * service cannot be had here, so nothing is sent.
 */
package com.stats.agent;

import android.content.Context;

public final class EventLogger {
	public static void onEvent(Context context, String event) {
	}
}

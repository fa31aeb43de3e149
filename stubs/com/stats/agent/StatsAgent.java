/*
 * Stand-in for the statistics service's agent: the app reports each screen's pause and resume to
 * it. The service cannot be had here, so nothing is sent.
 */
package com.stats.agent;

import android.content.Context;

public final class StatsAgent {
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}

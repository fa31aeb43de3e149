package com.elvator.common;

import android.os.Build;

public final class MobileInfo {
	/**
	 * Maker, model and device, e.g. "samsung_GT-B5510_GT-B5510".
	 */
	public static String getDeviceName() {
		return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.DEVICE;
	}
}

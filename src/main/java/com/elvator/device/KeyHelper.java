package com.elvator.device;

import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * Tells a tap of a key from a long press: a key let go within LONG_PRESS_TIME is a tap.
 */
public final class KeyHelper {
	static final long LONG_PRESS_TIME = 500;

	private KeyHelperListener listener = null;
	private int downKey = -1;
	private long downTime = 0;

	public void setListener(KeyHelperListener listener) {
		this.listener = listener;
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		if (event.getRepeatCount() == 0) {
			downKey = keyCode;
			downTime = event.getEventTime();
		}
	}

	public void onKeyUp(int keyCode) {
		if (keyCode == downKey && SystemClock.uptimeMillis() - downTime < LONG_PRESS_TIME && listener != null) {
			listener.onKeyTap(keyCode);
		}
		downKey = -1;
	}
}

/*
 * Called with each recognised gesture's code and the touch event that completed it.
 */
package com.elvator.common.gesture;

import android.view.MotionEvent;

public interface GestureActionListener {
	void onTouchActionPerformed(MotionEvent event, GestureInfo info);
}

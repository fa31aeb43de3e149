package com.elvator.common.gesture;

import android.app.Activity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.TouchFormActivity;

/**
 * Turns the touches of a screen into gesture codes and calls the listener added for each code.
 * The screen (a TouchFormActivity) hands every touch to its controllers. The codes, in one place:
 * <pre>
 *   1 / 2      one-finger swipe up / down
 *   3 / 4      one-finger swipe left / right
 *   5          two-finger swipe left: the screen's spoken help (TouchFormActivity answers it)
 *   6          two-finger swipe right: the virtual view
 *   16         long press
 *   20 / 21    tap / double tap (a double tap is also reported as a tap first)
 *   23         two-finger tap
 *   25         finger moving, once it has rested longer than a swipe lasts (a drag)
 *   27         finger lifted, after every gesture
 *   -11 / -10  two-finger swipe up / down
 * </pre>
 * A swipe is quicker than SWIPE_TIME and longer than the slop; a tap is shorter than the slop.
 */
public class GestureController {
	public static final int HELP = 5;
	public static final int VIRTUAL_VIEW = 6;

	static final long SWIPE_TIME = 500;
	static final long LONG_PRESS_TIME = 600;
	static final long DOUBLE_TAP_TIME = 400;
	static final float SLOP_DP = 30;

	private final TouchFormActivity host;
	private final View view;
	private final SparseArray<GestureActionListener> listeners = new SparseArray<GestureActionListener>();
	private boolean enabled = false;

	private float downX, downY;
	private long downTime;
	private int pointers;
	private long lastTapTime = -DOUBLE_TAP_TIME;

	public GestureController(Activity activity, View view) {
		this.view = view;
		this.host = activity instanceof TouchFormActivity ? (TouchFormActivity) activity : null;
		if (host != null) {
			host.addGestureController(this);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addListener(int code, GestureActionListener listener) {
		listeners.put(code, listener);
	}

	/**
	 * Starts a mode of the screen's gestures. VIRTUAL_VIEW lets the touches through to the views
	 * below, so the system's screen reader explores the page text set on them, until a second finger
	 * touches.
	 */
	public static void start(Activity activity, int mode) {
		if (activity instanceof TouchFormActivity) {
			((TouchFormActivity) activity).setPassThrough(mode == VIRTUAL_VIEW);
		}
	}

	/**
	 * Takes one touch of the screen; true when this controller is listening.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downTime = event.getEventTime();
			pointers = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			pointers = Math.max(pointers, event.getPointerCount());
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointers == 1 && event.getEventTime() - downTime > SWIPE_TIME) {
				fire(25, event);
			}
			break;
		case MotionEvent.ACTION_UP:
			recognize(event);
			fire(27, event);
			break;
		default:
			break;
		}
		return true;
	}

	private void recognize(MotionEvent event) {
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		long duration = event.getEventTime() - downTime;
		boolean moved = Math.hypot(dx, dy) >= SLOP_DP * view.getResources().getDisplayMetrics().density;
		boolean vertical = Math.abs(dy) > Math.abs(dx);
		if (pointers >= 2) {
			if (!moved) {
				fire(23, event);
			} else if (vertical) {
				fire(dy < 0 ? -11 : -10, event);
			} else {
				fire(dx > 0 ? VIRTUAL_VIEW : HELP, event);
			}
		} else if (!moved) {
			if (duration >= LONG_PRESS_TIME) {
				fire(16, event);
			} else {
				fire(20, event);
				if (downTime - lastTapTime < DOUBLE_TAP_TIME) {
					lastTapTime = -DOUBLE_TAP_TIME;
					fire(21, event);
				} else {
					lastTapTime = event.getEventTime();
				}
			}
		} else if (duration < SWIPE_TIME) {
			if (vertical) {
				fire(dy < 0 ? 1 : 2, event);
			} else {
				fire(dx > 0 ? 4 : 3, event);
			}
		}
	}

	private void fire(int code, MotionEvent event) {
		GestureActionListener listener = listeners.get(code);
		GestureInfo info = new GestureInfo(code);
		if (listener != null) {
			listener.onTouchActionPerformed(event, info);
		} else if (host != null) {
			host.onGestureNotHandled(info);
		}
	}
}

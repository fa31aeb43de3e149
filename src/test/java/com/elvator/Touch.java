/*
 * Builds synthetic touch sequences and feeds them to an activity's dispatchTouchEvent, so
 * TouchFormActivity hands them to its GestureControllers. A shared clock spaces the strokes in
 * time. Each stroke is DOWN, an optional second pointer, a halfway MOVE or a POINTER_UP, then UP.
 */
package com.elvator;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Touches as a finger makes them, handed to the screen the way the system does.
 */
public final class Touch {
	/**
	 * Each stroke advances the clock by its length plus 1000 ms. Separate taps are therefore well
	 * over the 400 ms double-tap window apart.
	 */
	private static long clock = 10000;

	/** A quick one-finger swipe by (dx, dy). */
	public static void swipe(Activity activity, float dx, float dy) {
		// 100 ms is below the 500 ms swipe limit.
		stroke(activity, 1, dx, dy, 100);
	}

	/** A quick two-finger swipe by (dx, dy). */
	public static void swipe2(Activity activity, float dx, float dy) {
		stroke(activity, 2, dx, dy, 100);
	}

	public static void tap(Activity activity) {
		// A tap does not move. At 50 ms it is far below the 600 ms long press.
		stroke(activity, 1, 0, 0, 50);
	}

	public static void doubleTap(Activity activity) {
		tap(activity);
		// Winds the clock back so the second tap lands within the double-tap window. The first tap
		// ends at 10050 and the clock becomes 11050 - 950 = 10100. The second DOWN is then 50 ms
		// after the first UP, under 400, so GestureController reports code 21.
		clock -= 950;
		tap(activity);
	}

	/** One stroke of one or two fingers lasting ms, starting at (300, 600). */
	public static void stroke(Activity activity, int fingers, float dx, float dy, long ms) {
		long down = clock;
		clock += ms + 1000;
		activity.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, 1, 0, 0));
		if (fingers == 2) {
			// The second finger goes down and up inside the stroke, which leaves
			// GestureController's pointer count at 2 when the final UP arrives.
			activity.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0, 0));
			activity.dispatchTouchEvent(event(down, down + ms, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, dx, dy));
		} else {
			// The MOVE at half the duration comes before the 500 ms mark, so it never fires the
			// drag code 25.
			activity.dispatchTouchEvent(event(down, down + ms / 2, MotionEvent.ACTION_MOVE, 1, dx / 2, dy / 2));
		}
		activity.dispatchTouchEvent(event(down, down + ms, MotionEvent.ACTION_UP, 1, dx, dy));
	}

	private static MotionEvent event(long down, long time, int action, int pointers, float dx, float dy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger i sits at x 300 + 100·i, and both are shifted by the same (dx, dy).
			coords[i].x = 300 + 100 * i + dx;
			coords[i].y = 600 + dy;
		}
		return MotionEvent.obtain(down, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}

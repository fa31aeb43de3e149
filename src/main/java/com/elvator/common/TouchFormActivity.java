package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: speaks mEnterString on entry and mContextHelpString on the help gesture,
 * names the keys the screens react to, and hands every touch to the screen's gesture controllers.
 */
public class TouchFormActivity extends Activity {
	/**
	 * The evaluation (public-welfare) edition: it starts set and nothing clears it.
	 */
	public static boolean mStaticIsEvaluation = true;

	public Context mContext;
	protected String mEnterString = null;
	protected String mContextHelpString = null;

	private final List<GestureController> gestureControllers = new ArrayList<GestureController>();
	private boolean passThrough = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mEnterString != null) {
			Announcer.getInstance().announce(mEnterString);
		}
	}

	public boolean isEvaluationVersion() {
		return mStaticIsEvaluation;
	}

	public void addGestureController(GestureController controller) {
		gestureControllers.add(controller);
	}

	public void setPassThrough(boolean passThrough) {
		this.passThrough = passThrough;
	}

	/**
	 * A gesture no listener took: the help gesture speaks the screen's help.
	 */
	public void onGestureNotHandled(GestureInfo info) {
		if (info.code == GestureController.HELP && mContextHelpString != null) {
			Announcer.getInstance().speak(mContextHelpString);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gestureControllers.isEmpty()) {
			return super.dispatchTouchEvent(event);
		}
		if (passThrough) {
			// a second finger ends the virtual view
			passThrough = event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN;
			return super.dispatchTouchEvent(event);
		}
		for (GestureController controller : gestureControllers) {
			controller.onTouchEvent(event);
		}
		return true;
	}

	public int getUpKeyCode() {
		return KeyEvent.KEYCODE_DPAD_UP;
	}

	public int getDownKeyCode() {
		return KeyEvent.KEYCODE_DPAD_DOWN;
	}

	public int getLeftKeyCode() {
		return KeyEvent.KEYCODE_DPAD_LEFT;
	}

	public int getRightKeyCode() {
		return KeyEvent.KEYCODE_DPAD_RIGHT;
	}

	public int getCenterKeyCode() {
		return KeyEvent.KEYCODE_DPAD_CENTER;
	}

	public int getEnterKeyCode() {
		return KeyEvent.KEYCODE_ENTER;
	}
}

/*
 * Shows one number in large text and speaks each change. Gesture listeners step it one at a time
 * within the bounds read from the intent, and swipe right returns it as the activity's result.
 * mEnterString is set in onCreate, so TouchFormActivity.onPostCreate announces the prompt and the
 * starting value.
 */
package com.elvator.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elvator.common.gesture.GestureActionListener;
import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureInfo;

/**
 * Picks a number between StartValue1 and EndValue1, starting at CurrentValue1: swipe up adds one
 * and swipe down takes one, stopping at the bounds; swipe right returns it as SelectResult1, swipe
 * left or back cancels.
 */
public class SelectorWidget extends TouchFormActivity {
	private int start;
	private int end;
	private int value;
	private TextView valueView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		start = intent.getIntExtra("StartValue1", 0);
		end = intent.getIntExtra("EndValue1", 10);
		// The starting value is clamped into the bounds. With bounds 0 and 10, a current value of
		// 15 starts at 10, and a missing one starts at the lower bound.
		value = Math.max(start, Math.min(end, intent.getIntExtra("CurrentValue1", start)));
		String prompt = intent.getStringExtra("CounterPrompt1");

		valueView = new TextView(this);
		valueView.setGravity(Gravity.CENTER);
		valueView.setTextSize(64);
		valueView.setText(String.valueOf(value));
		setContentView(valueView);
		// A missing prompt gives just the number. With prompt "x" and value 6, the text is "x6".
		mEnterString = (prompt == null ? "" : prompt) + value;

		GestureController controller = new GestureController(this, valueView);
		controller.addListener(1, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				move(1);
			}
		});
		controller.addListener(2, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				move(-1);
			}
		});
		controller.addListener(4, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				// Swipe right confirms: the value goes back with RESULT_OK under the SelectResult1
				// extra.
				Intent result = new Intent();
				result.putExtra("SelectResult1", value);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		controller.addListener(3, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				onBackPressed();
			}
		});
		controller.setEnabled(true);
	}

	private void move(int step) {
		// A step past either bound stays at it. At 10 with end 10, another swipe up still gives
		// 10, and it is spoken again.
		value = Math.max(start, Math.min(end, value + step));
		valueView.setText(String.valueOf(value));
		Announcer.getInstance().speak(String.valueOf(value));
	}

	@Override
	public void onBackPressed() {
		// Set before super finishes the activity, so back and swipe left both report a cancel.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}

package com.elvator.common;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.common.gesture.GestureActionListener;
import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureInfo;

/**
 * A screen with edit fields. The confirm button, the keyboard's action and a swipe right while a
 * registered field has the focus all submit the input; a swipe left is back; a tap speaks the
 * focused field's text and opens the keyboard.
 */
public abstract class InputTouchFormActivity extends TouchFormActivity {

	protected abstract void submitInput();

	protected TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				submitInput();
			}
			return true;
		}
	};

	protected void bindConfirmButton(int id) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitInput();
			}
		});
	}

	protected void registerEditText(final EditText editText) {
		GestureController controller = new GestureController(this, editText);
		controller.addListener(4, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				if (editText.hasFocus()) {
					submitInput();
				}
			}
		});
		controller.addListener(3, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				if (editText.hasFocus()) {
					onBackPressed();
				}
			}
		});
		controller.addListener(20, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				if (editText.hasFocus()) {
					Announcer.getInstance().speak("[n1]" + editText.getText());
					ApkInstaller.showSoftInput(editText);
				}
			}
		});
		controller.setEnabled(true);
	}
}

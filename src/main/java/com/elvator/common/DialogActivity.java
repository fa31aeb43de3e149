/*
 * Shows a spoken, gesture-driven confirmation dialog whose behaviour depends on the launching
 * intent's MIME type (Delete by default, Alarm, Call, or one other type that only gets a suffix).
 * It also reads the PromptString, PromptStringForSpeak, TextSize and PhoneNumber extras. Gesture 4
 * or the center or enter key confirms, gesture 3 or back cancels, and gesture 20 repeats the
 * prompt. Confirming a Call dials the number instead of setting RESULT_OK, and cancelling sets
 * RESULT_CANCELED. The prompt is spoken again each time the activity resumes.
 */
package com.elvator.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvator.browser.R;
import com.elvator.common.gesture.GestureActionListener;
import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureInfo;

@TargetApi(15)
public class DialogActivity extends TouchFormActivity {

	String type = null; // Delete, Alarm, etc
    String phoneNumber = null; // for Call
	float textSize = -1.0f; // if not use default
	/**
	 * Text shown on screen; it is also spoken when promptStringForSpeak is null.
	 */
	String promptString = null;
	/**
	 * Optional separate text to speak; when set, it takes priority over promptString in onResume
	 * and in gesture 20.
	 */
	private String promptStringForSpeak = null;
    GestureController gestureController = null;
	
	@Override
	public void onBackPressed() {
		Announcer.getInstance().speakNow("取消,返回");
		
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	boolean dismissed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dialog);

        startTime = System.currentTimeMillis();

		Intent intent = getIntent();

		// Read as an int extra; the default -1 leaves the layout's text size unchanged.
		textSize = intent.getIntExtra("TextSize", -1);
		type = intent.getType();
		// set default type to "Delete"
		if (type == null) {
			type = "Delete";
		}

		// make this dialog shown in any case
		if (type.equals("Alarm")) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

		promptString = intent.getStringExtra("PromptString");
		promptStringForSpeak = intent.getStringExtra("PromptStringForSpeak");

		View dialogView = findViewById(R.id.dialog_view);
        TextView promptTextView = (TextView)findViewById(R.id.prompt_text);

		// Delete gets a default question when no prompt was supplied. Each type adds its suffix to
		// the spoken variant only when one was given, so a null spoken prompt stays null and the
		// shown prompt is spoken instead.
		if (type.equals("Delete")) {
			if (promptString != null) {
				promptString += "右划确定,左划取消！";
			} else {
				promptString = "确定要删除吗?右划确定,左划取消！";
			}

			if (promptStringForSpeak != null) {
				promptStringForSpeak += "右划确定,左划取消！";
			}
		} else if (type.equals("Call")) {
			phoneNumber = intent.getStringExtra("PhoneNumber");

			promptString += "右划呼叫,左划取消！";

			if (promptStringForSpeak != null) {
				promptStringForSpeak += "右划确定,左划取消！";
			}
		} else if (type.equals("Weiboregister")) {
	 		promptString += "右划确定,左划取消！";

			if (promptStringForSpeak != null) {
				promptStringForSpeak += "右划确定,左划取消！";
			}
		}

		promptTextView.setText(promptString);

		if (textSize != -1f) {
			promptTextView.setTextSize(textSize);
		}
		
		// Built after the suffixes were added, so the context help includes the swipe
		// instructions.
		mContextHelpString = getString(R.string.dialog_help) + "," + promptString;

        gestureController = new GestureController(this, dialogView);
        gestureController.setEnabled(true);
        
        // For Call, this finishes without setting a result and dials only when a non-empty number
        // came in the extras.
        gestureController.addListener(4, new GestureActionListener(){

			@Override
			public void onTouchActionPerformed(MotionEvent motionEvent, GestureInfo gestureInfo) {
				if(type.equals("Call")){
					if (phoneNumber != null && phoneNumber.length() > 0) {
						ApkInstaller.dial(DialogActivity.this, mContext, phoneNumber);
					}					
				}
	        	else{
					Announcer.getInstance().speak("确定");

					setResult(RESULT_OK);	
				}
		    	finish();
			}
        	
        });

        gestureController.addListener(3, new CancelTouchListener(this));
 	
		gestureController.addListener(20, new GestureActionListener()
		{
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				if (promptStringForSpeak != null) {
					Announcer.getInstance().speak("[n1]" + promptStringForSpeak);
				} else if (promptString!= null) {
					Announcer.getInstance().speak("[n1]" + promptString);
				}
			}
		});
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Center and enter take the same confirm path as gesture 4; every other key goes to
		// TouchFormActivity.
		if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
			if (type.equals("Call")) {
				if (phoneNumber != null && phoneNumber.length() > 0) {
					ApkInstaller.dial(this, mContext, phoneNumber);
				}
			}
			else {
				// 确定
				Announcer.getInstance().speak("确定");

				setResult(RESULT_OK);
			}

			finish();
		} else {
			return super.onKeyUp(keyCode, event);
		}

		return true;
	}

    /**
     * Set in onCreate to the creation time in milliseconds.
     */
    long startTime;

	@Override
	protected void onResume() {
        super.onResume();
		// Runs on first display and on every return to the foreground, so the prompt is repeated
		// each time the dialog comes back.
		if (promptStringForSpeak != null) {
			Announcer.getInstance().speak("[n1]" + promptStringForSpeak);
		} else if (promptString != null){
			Announcer.getInstance().speak("[n1]" + promptString);
		}
	}
}

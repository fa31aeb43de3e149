/*
 * Cancels a DialogActivity on a gesture by speaking a cancel-and-return message, setting
 * RESULT_CANCELED and finishing, the same way back-press handling does.
 */
package com.elvator.common;

import android.app.Activity;
import android.view.MotionEvent;

import com.elvator.common.gesture.GestureActionListener;
import com.elvator.common.gesture.GestureInfo;

final class CancelTouchListener implements GestureActionListener
{
	final DialogActivity activity;
	
	CancelTouchListener(DialogActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
	public final void onTouchActionPerformed(MotionEvent event, GestureInfo info)
	{
		Announcer.getInstance().speakNow("取消,返回");
		
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}

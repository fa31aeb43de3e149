package com.elvator.common;

import android.content.Context;
import android.widget.ListView;

import com.elvator.common.gesture.GestureActionListener;

/**
 * The list of a list screen; a swipe right on it goes to the gesture listener set here.
 */
public class GestureListView extends ListView {
	GestureActionListener gestureActionListener;

	public GestureListView(Context context) {
		super(context);
	}

	public void setGestureActionListener(GestureActionListener listener) {
		gestureActionListener = listener;
	}
}

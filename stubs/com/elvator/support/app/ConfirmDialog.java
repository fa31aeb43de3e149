/*
 * Stand-in for the cloud-sync SDK's confirm dialog: a message with confirm and cancel buttons.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ConfirmDialog extends FullScreenDialog {

	private ConfirmDialog(Activity activity, String message, onResultListener listener) {
		super(activity, listener);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(activity);
		text.setId(android.R.id.message);
		text.setText(message);
		layout.addView(text);
		layout.addView(button(activity, android.R.id.button1, "确定", true));
		layout.addView(button(activity, android.R.id.button2, "取消", false));
		setContentView(layout);
	}

	private Button button(Activity activity, int id, String label, final boolean confirmed) {
		Button button = new Button(activity);
		button.setId(id);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report(confirmed);
			}
		});
		return button;
	}

	/**
	 * Shows message; the confirm button (android.R.id.button1) reports true, the cancel button
	 * (button2) or going back false.
	 */
	public static void open(Activity activity, String message, onResultListener listener) {
		new ConfirmDialog(activity, message, listener).show();
	}
}

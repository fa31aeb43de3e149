/*
 * Stand-in for the cloud-sync SDK's list screen: a plain Activity that shows its prompt as the title
 * and one SyncFragment as its content.
 */
package com.elvator.support.ui;

import android.app.Activity;

import com.elvator.support.auth.sync.SyncFragment;

public class CommonListActivity extends Activity {

	public void setPrompt(String prompt) {
		setTitle(prompt);
	}

	/**
	 * The sync list becomes the whole screen.
	 */
	public void enter(SyncFragment fragment) {
		setContentView(fragment);
	}
}

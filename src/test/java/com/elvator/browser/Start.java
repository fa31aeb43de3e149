/*
 * Resolves the app's launcher activity through the package manager and sets it up as the launcher
 * would. It then replays every service the start requested before it reads the screen and speech
 * back. main runs only the start method through JUnitCore, so the Robolectric runner still builds
 * the Android environment, and the exit code reports whether the method passed.
 */
package com.elvator.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.elvator.common.ListTouchFormActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The start, not a test: runs the app in Robolectric as the launcher starts it, with the services
 * it starts created, prints the rows of the screen and what was spoken, and exits.
 * mvn -q process-test-classes exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		boolean ok = new JUnitCore().run(Request.method(Start.class, "start")).wasSuccessful();
		System.exit(ok ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launch intent, so changing the launcher activity
		// needs no change here.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Robolectric only records started services, so each one is created and given one start
		// command with flags 0 and start id 1. A service that starts another is picked up by the
		// same loop, which runs until the queue is empty.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends android.app.Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class);
			Robolectric.buildService(type, service).create().startCommand(0, 1);
		}
		// Idling runs whatever the activity and services posted, such as speech, before anything
		// is printed.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Screen: " + activity.getTitle());
		// The launcher must be a ListTouchFormActivity and its rows must be TextViews, or these
		// casts fail.
		ListTouchFormActivity list = (ListTouchFormActivity) activity;
		for (int i = 0; i < list.mListAdapter.getCount(); i++) {
			TextView row = (TextView) list.mListAdapter.getView(i, null, list.mListView);
			// A two-line row prints on one line: "a\nb" becomes "a - b".
			System.out.println("  " + row.getText().toString().replace("\n", " - "));
		}
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		System.out.println("Spoken:");
		for (String text : shadowOf(tts).getSpokenTextList()) {
			System.out.println("  " + text);
		}
	}
}

/*
 * Checks the shared touch framework: entering and leaving list levels in BrowserActivity,
 * answering DialogActivity and SelectorWidget by swipes, saving and loading PrefStore, and the
 * Announcer's choice between a bound speech service and TextToSpeech. Unlike the download tests,
 * rows here reads each ListItem's text from mItemList rather than from rendered views.
 */
package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.elvator.Touch;
import com.elvator.browser.BrowserActivity;
import com.elvator.browser.R;
import com.elvator.remote.RemoteServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchFrameworkTest {

	static List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	static List<String> rows(ListTouchFormActivity activity) {
		List<String> rows = new ArrayList<String>();
		for (ListItem item : activity.mItemList) {
			rows.add(item.getItem());
		}
		return rows;
	}

	@Test
	public void rowClickEntersALevelAndBackRebuildsTheParent() {
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		// The top level is kept so the rows can be compared after going back.
		List<String> top = rows(browser);
		// Six down swipes from the start reach the browser settings row, which the spoken list
		// confirms.
		for (int i = 0; i < 6; i++) {
			Touch.swipe(browser, 0, 300);
		}
		assertTrue(spoken().contains("浏览器设置"));
		Touch.doubleTap(browser);
		assertEquals(2, browser.mCurrentLevel);
		assertEquals(browser.getString(R.string.voicesettings), rows(browser).get(0));
		assertTrue(spoken().contains("浏览器设置界面"));

		// A left swipe leaves level 2 and rebuilds the same top rows. A second left swipe at level
		// 1 finishes the activity.
		Touch.swipe(browser, -300, 0);
		assertEquals(1, browser.mCurrentLevel);
		assertEquals(top, rows(browser));
		Touch.swipe(browser, -300, 0);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void dialogAnswersOkOnSwipeRightAndCanceledOnSwipeLeft() {
		Announcer.getInstance().init(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("PromptString", "删除吗？");
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		// The prompt is spoken with the swipe instructions appended.
		assertTrue(spoken().contains("删除吗？右划确定,左划取消！"));
		Touch.swipe(dialog, 300, 0);
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		Touch.swipe(dialog, -300, 0);
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());

		// With type Call, both a right swipe and the Enter key finish the dialog. The result code
		// is not checked here.
		intent.setType("Call");
		dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		Touch.swipe(dialog, 300, 0);
		assertTrue(dialog.isFinishing());
		dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		dialog.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void selectorReturnsTheValueMovedToAndStopsAtItsBound() {
		Announcer.getInstance().init(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectorWidget.class)
				.putExtra("StartValue1", 1).putExtra("EndValue1", 10).putExtra("CurrentValue1", 8)
				.putExtra("CounterPrompt1", ",请设置读屏音量，当前音量为");
		SelectorWidget selector = Robolectric.buildActivity(SelectorWidget.class, intent).setup().get();
		assertTrue(spoken().contains(",请设置读屏音量，当前音量为8"));
		for (int i = 0; i < 3; i++) {
			Touch.swipe(selector, 0, -300);
		}
		Touch.swipe(selector, 0, 300);
		// Starting at 8, up swipes speak 9 and 10, the third repeats 10 at the end bound, and the
		// down swipe speaks 9.
		assertEquals(List.of(",请设置读屏音量，当前音量为8", "9", "10", "10", "9"), spoken());
		Touch.swipe(selector, 300, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// A right swipe returns the current value, 9.
		assertEquals(9, shadowOf(selector).getResultIntent().getIntExtra("SelectResult1", -1));

		selector = Robolectric.buildActivity(SelectorWidget.class, intent).setup().get();
		// Back returns RESULT_CANCELED.
		selector.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
	}

	@Test
	public void settingSurvivesLoad() {
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		String path = browser.getFilesDir().getAbsolutePath() + "/config.data";
		PrefStore.getInstance().put("IvTTSSPEEDValue_b", 9);
		PrefStore.getInstance().put("BgMusicVolum", 0.3f);
		PrefStore.getInstance().putBoolean("wideview", false);
		PrefStore.save();
		PrefStore.getInstance().put("IvTTSSPEEDValue_b", 2);
		// The change to 2 after save is undone by loading config.data, which brings back 9.
		PrefStore.load(path);
		assertEquals(Integer.valueOf(9), PrefStore.getInstance().get("IvTTSSPEEDValue_b", 6));
		assertEquals(Float.valueOf(0.3f), PrefStore.getInstance().get("BgMusicVolum", 1f));
		assertFalse(PrefStore.getInstance().getBoolean("wideview", true));
		// Asking for the Integer-stored key with a String default returns the default, so get
		// matches values by type.
		assertEquals("7", PrefStore.getInstance().get("IvTTSSPEEDValue_b", "7"));
	}

	@Test
	public void speechGoesToTheBoundServiceAndTextToSpeechGetsNoTags() {
		final List<String> serviceSpoke = new ArrayList<String>();
		// The stub records each call as mode:text.
		RemoteServiceStub speechService = new RemoteServiceStub() {
			@Override
			public void speak(String text, int mode) throws RemoteException {
				serviceSpoke.add(mode + ":" + text);
			}

			@Override
			public void stop() {
			}
		};
		PackageInfo phoneApp = new PackageInfo();
		phoneApp.packageName = "com.elvator.phoneapp";
		// Installing the package and mapping its bind intent lets the browser bind this stub as
		// the speech service.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(phoneApp);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.elvator.phoneapp.SpeakServiceForApp").setPackage("com.elvator.phoneapp"), new ComponentName("com.elvator.phoneapp", "SpeakService"), speechService);
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		// Idling delivers the service connection before speaking.
		shadowOf(Looper.getMainLooper()).idle();

		Announcer.getInstance().speak("[n1]您好");
		// The bound service gets the text unchanged, tags included, with mode 0, and TextToSpeech
		// is not used.
		assertEquals("0:[n1]您好", serviceSpoke.get(serviceSpoke.size() - 1));
		assertFalse(spoken().contains("您好"));

		// After the disconnect, speech falls back to TextToSpeech with the bracketed tags removed:
		// [s6][v8]您好[n1] becomes 您好.
		com.elvator.browser.WebPageState.serviceConnection.onServiceDisconnected(null);
		Announcer.getInstance().speak("[s6][v8]您好[n1]");
		assertEquals("您好", spoken().get(spoken().size() - 1));
		browser.finish();
	}
}

/*
 * Robolectric tests that drive BrowserActivity's list levels through Touch gestures and direct
 * item clicks. They check the rows in mItemList, the texts recorded by the TextToSpeech shadow,
 * the activities started, and what PrefStore and the bookmark store hold. Results of child screens
 * are fed back through shadowOf(b) with the request codes the activity used.
 */
package com.elvator.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.elvator.Touch;
import com.elvator.browser.download.InputActivity;
import com.elvator.browser.downloadmanager.FileExplorer;
import com.elvator.common.Announcer;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListItem;
import com.elvator.common.PrefStore;
import com.elvator.common.SelectorWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The menus of BrowserActivity as the launcher starts it, behind the evaluation edition. */
@RunWith(RobolectricTestRunner.class)
public class BrowserMenusTest {
	/**
	 * The refusal text the evaluation edition is expected to speak.
	 * TouchFormActivity.mStaticIsEvaluation starts true.
	 */
	static final String NOTICE = "此版本为公益版本，目前允许访问的网址为酷站推荐中的星光公告和星光科技以及生活查询中的手机归属，快递和常用电话";

	static BrowserActivity launch() {
		// setup runs create through resume, so the level-1 enter text has already been announced.
		return Robolectric.buildActivity(BrowserActivity.class).setup().get();
	}

	static List<String> spoken() {
		// Reads the last TextToSpeech instance created, which these tests take as the one the
		// Announcer speaks through.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	static String lastSpoken() {
		return spoken().get(spoken().size() - 1);
	}

	/** Each row as "text" or "text:value". */
	static List<String> rows(BrowserActivity b) {
		List<String> rows = new ArrayList<String>();
		for (ListItem item : b.mItemList) {
			// BrowserListItem rows are compared by their label; other rows are compared by cmdStr.
			String text = item instanceof BrowserListItem ? ((BrowserListItem) item).label : item.cmdStr;
			rows.add(item.cmdDes == null ? text : text + ":" + item.cmdDes);
		}
		return rows;
	}

	static void click(BrowserActivity b, int position) {
		// Skips the gestures and calls the current level's click listener directly.
		b.mListView.performItemClick(null, position, position);
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void topLevelListsEntriesAndCategories() {
		BrowserActivity b = launch();
		assertEquals(Arrays.asList("输入网址", "网页收藏", "酷站推荐", "生活查询", "访问历史", "下载管理", "浏览器设置"), rows(b));
		assertEquals(1, b.mCurrentLevel);
		assertTrue(spoken().contains(s(R.string.browser_w)));
	}

	@Test
	public void categoryOpensOnlyPresetSites() {
		BrowserActivity b = launch();
		// Each swipe down fires code 2 and moves selected from 0 to 2. The double tap fires a tap,
		// which repeats the row, and then a double tap, which clicks row 2.
		Touch.swipe(b, 0, 300);
		Touch.swipe(b, 0, 300);
		Touch.doubleTap(b);
		assertEquals(Arrays.asList("星光公告:http://vendor.example/list.php?fid=42", "星光科技:http://vendor.example",
				"百度:http://m.baidu.com"), rows(b).subList(0, 3));
		assertTrue(spoken().contains("酷站推荐网站列表界面"));
		// A newly entered level starts at row 0, so this opens the first listed site.
		Touch.doubleTap(b);
		Intent visit = shadowOf(b).getNextStartedActivity();
		assertEquals(WebReaderActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals("http://vendor.example/list.php?fid=42", visit.getStringExtra("WebAddress"));

		// Two swipes down select the third site, which the evaluation edition does not allow:
		// nothing is started and the notice is spoken.
		Touch.swipe(b, 0, 300);
		Touch.swipe(b, 0, 300);
		Touch.doubleTap(b);
		assertNull(shadowOf(b).getNextStartedActivity());
		assertEquals(NOTICE, lastSpoken());

		// the second category lists its own sites
		Touch.swipe(b, -300, 0);
		Touch.swipe(b, 0, 300);
		Touch.doubleTap(b);
		assertEquals("手机归属:http://tools.iask.cn/iask/tools/mobile.php", rows(b).get(0));
	}

	@Test
	public void addressBookmarksAndHistorySpeakTheNotice() {
		BrowserActivity b = launch();
		// Rows 0, 1 and 4 are expected to speak only the notice and to stay on level 1.
		for (int position : new int[] { 0, 1, 4 }) {
			int before = spoken().size();
			click(b, position);
			assertEquals(Arrays.asList(NOTICE), spoken().subList(before, spoken().size()));
			assertEquals(1, b.mCurrentLevel);
		}
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void addressEntryRefusesEmptyAndDotlessAddresses() {
		// WebAddressCompose is built on its own, without BrowserActivity, so the Announcer is set
		// up here.
		Announcer.getInstance().init(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAddressCompose.class).putExtra("searchmode", 1);
		WebAddressCompose compose = Robolectric.buildActivity(WebAddressCompose.class, intent).setup().get();
		EditText address = (EditText) compose.findViewById(R.id.urladdresscontent);
		// Swipe right submits the address. An empty text and a text without a dot are refused with
		// spoken errors, and a dotted address is sent to WebReaderActivity with searchmode carried
		// over.
		Touch.swipe(compose, 300, 0);
		assertEquals("网页地址不能为空,请输入要访问的网页地址", lastSpoken());
		address.setText("baidu");
		Touch.swipe(compose, 300, 0);
		assertEquals("网页地址格式错误,请输入要访问的网页地址", lastSpoken());
		assertNull(shadowOf(compose).getNextStartedActivity());
		address.setText("m.baidu.com");
		Touch.swipe(compose, 300, 0);
		Intent visit = shadowOf(compose).getNextStartedActivity();
		assertEquals(WebReaderActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals("m.baidu.com", visit.getStringExtra("WebAddress"));
		assertEquals(1, visit.getIntExtra("searchmode", 0));
	}

	static String title(UrlDao db) {
		// Title of the first bookmark the store returns.
		Cursor c = db.queryBookmarks();
		c.moveToFirst();
		String title = c.getString(c.getColumnIndex("url_title"));
		c.close();
		return title;
	}

	/** Settings, then voice settings: level 3. */
	static void deep(BrowserActivity b) {
		// Opens the settings row only from level 1; from a deeper level only the first row of the
		// current level is clicked.
		if (b.mCurrentLevel == 1) {
			click(b, 6);
		}
		click(b, 0);
	}

	@Test
	public void bookmarkAndHistoryResultsActOnTheStore() {
		BrowserActivity b = launch();
		String url = "http://vendor.example";
		b.bookmarkDb.addBookmark(url, "旧");
		b.bookmarkDb.addHistory(url, "旧");
		b.bookmarkDb.addHistory("http://m.baidu.com", "百度");
		click(b, 2);
		click(b, 1);
		assertEquals(url, b.selectedBookmark.url);
		b.onBackPressed();
		deep(b);

		Intent rename = new Intent(b, InputActivity.class).putExtra("oldCollection", "旧");
		InputActivity input = Robolectric.buildActivity(InputActivity.class, rename).setup().get();
		((EditText) input.findViewById(R.id.inputeditText)).setText("新名");
		// Swipe right confirms the InputActivity; its result is handed to b as request 10, which
		// is expected to rename the bookmark.
		Touch.swipe(input, 300, 0);
		shadowOf(b).callOnActivityResult(10, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertEquals("新名", title(b.bookmarkDb));
		assertEquals(2, b.mCurrentLevel);

		deep(b);
		// Expected outcomes: a cancelled request 1 keeps the bookmark, and request 2 removes one
		// of the two history entries.
		shadowOf(b).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
		shadowOf(b).callOnActivityResult(2, Activity.RESULT_OK, null);
		assertEquals(1, b.bookmarkDb.bookmarkCount());
		assertEquals(1, b.bookmarkDb.historyCount());
		assertEquals(2, b.mCurrentLevel);
		deep(b);
		// A further request 2 is expected to report failure and stay at level 3. Request 3 then
		// empties the history and returns to level 1.
		shadowOf(b).callOnActivityResult(2, Activity.RESULT_OK, null);
		assertEquals("删除失败", lastSpoken());
		assertEquals(3, b.mCurrentLevel);
		shadowOf(b).callOnActivityResult(3, Activity.RESULT_OK, null);
		assertEquals(0, b.bookmarkDb.historyCount());
		assertEquals(1, b.mCurrentLevel);

		deep(b);
		// Request 1 with RESULT_OK is expected to delete the bookmark, report success and leave
		// the activity open.
		shadowOf(b).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(0, b.bookmarkDb.bookmarkCount());
		assertEquals("删除成功", lastSpoken());
		assertEquals(1, b.mCurrentLevel);
		assertFalse(b.isFinishing());
	}

	@Test
	public void settingsToggleClearAndPickTheDownloadFolder() throws Exception {
		BrowserActivity b = launch();
		click(b, 6);
		assertEquals(Arrays.asList("语音设置", "宽视图浏览:已开启", "加载图片:已开启", "辅助功能设置", "默认下载目录", "清除缓存"), rows(b));
		// The clicks on rows 1 and 2 switch both toggles off, and clicking row 1 again switches
		// wide view back on, stored under wideview.
		click(b, 1);
		click(b, 2);
		assertEquals(Arrays.asList("宽视图浏览:已关闭", "加载图片:已关闭"), rows(b).subList(1, 3));
		assertEquals("开启后，访问网页时加载图片。", b.mItemList.get(2).detailedIntro);
		click(b, 1);
		assertEquals("宽视图浏览:已开启", rows(b).get(1));
		assertTrue(PrefStore.getInstance().getBoolean("wideview", false));

		click(b, 3);
		assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(b).getNextStartedActivity().getAction());

		click(b, 4);
		IntentForResult pick = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(FileExplorer.class.getName(), pick.intent.getComponent().getClassName());
		// The folder picker runs as request 8. The changePath extra of its result becomes the
		// value of row 4.
		assertEquals(8, pick.requestCode);
		shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("changePath", "/sdcard/书"));
		assertEquals("默认下载目录:/sdcard/书", rows(b).get(4));

		File old = new File(b.getCacheDir(), "a");
		File later = new File(b.getCacheDir(), "b");
		// a and c are dated 1000 ms after the epoch and b one minute ahead of now. Clearing is
		// expected to delete the two old files and keep b.
		for (File f : new File[] { old, new File(b.getCacheDir(), "c"), later }) {
			f.createNewFile();
			f.setLastModified(f == later ? System.currentTimeMillis() + 60000 : 1000);
		}
		click(b, 5);
		assertEquals("已清除2个缓存文件", lastSpoken());
		assertTrue(later.exists() && !old.exists());
	}

	/** Moves the selector a number of steps up (or down) and confirms it; answers its request code. */
	static int select(BrowserActivity b, int row, int steps) {
		click(b, row);
		IntentForResult started = shadowOf(b).getNextStartedActivityForResult();
		SelectorWidget w = Robolectric.buildActivity(SelectorWidget.class, started.intent).setup().get();
		for (int i = 0; i < Math.abs(steps); i++) {
			Touch.swipe(w, 0, steps > 0 ? -300 : 300);
		}
		Touch.swipe(w, 300, 0);
		shadowOf(b).receiveResult(started.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		return started.requestCode;
	}

	@Test
	public void voiceSettingsStoreEachPick() {
		BrowserActivity b = launch();
		deep(b);
		assertEquals(Arrays.asList("发音人:小燕", "语速:6", "音量:8", "音调:5", "数字读法:自动判断", "单词读法:自动判断",
				"发音风格:平铺直叙", "音效:无音效"), rows(b));
		// Pairs of level-3 row and level-4 option. Each row opens an option list at level 4, and
		// picking an option returns to level 3.
		int[][] picks = { { 0, 2 }, { 7, 2 }, { 6, 0 }, { 4, 1 }, { 5, 2 } };
		for (int[] pick : picks) {
			click(b, pick[0]);
			assertEquals(4, b.mCurrentLevel);
			click(b, pick[1]);
			assertEquals(3, b.mCurrentLevel);
		}
		// Speed moves 6 + 3 = 9 under request 5, volume 8 - 5 = 3 under request 4, and pitch 5 + 2
		// = 7 under request 7, matching the rows checked next.
		assertEquals(5, select(b, 1, 3));
		assertEquals(4, select(b, 2, -5));
		assertEquals(7, select(b, 3, 2));
		assertEquals(Arrays.asList("发音人:宇峰", "语速:9", "音量:3", "音调:7", "数字读法:按号码方式读数字", "单词读法:按单词方式读",
				"发音风格:一字一顿", "音效:回声"), rows(b));
		// the evaluation edition keeps the speed at 6
		assertEquals("[s6][v3][t7][n1][e2][m4][f0][h2]", TtsParams.getParams());
	}

	@Test
	public void hdRoleNeedsAPhoneAppNewerThan4238() {
		BrowserActivity b = launch();
		deep(b);
		click(b, 0);
		// Registers the phone app package with version 4238 in the shadow package manager.
		PackageInfo phoneApp = new PackageInfo();
		phoneApp.packageName = "com.elvator.phoneapp";
		phoneApp.versionCode = 4238;
		shadowOf(b.getPackageManager()).installPackage(phoneApp);
		// Swipe down selects row 1, which is spoken with its refusal text.
		Touch.swipe(b, 0, 300);
		assertEquals("小燕高清,请安装最新版星光安卓后再试!", lastSpoken());
		click(b, 1);
		assertEquals("请安装最新版星光安卓后再试!", lastSpoken());
		assertEquals(4, b.mCurrentLevel);
		// get returns 3 whether the role value is stored as 3 or absent, so the refused pick left
		// it unchanged either way.
		assertEquals(Integer.valueOf(3), PrefStore.getInstance().get("IvTTSROLEValue_b", 3));

		// One version higher, the same pick is accepted: the test expects level 3 and the matching
		// role code in the parameters.
		phoneApp.versionCode = 4239;
		shadowOf(b.getPackageManager()).installPackage(phoneApp);
		click(b, 1);
		assertEquals(3, b.mCurrentLevel);
		assertTrue(TtsParams.getParams().contains("[m131]"));
	}

	@Test
	public void backWalksUpAndLeavesAtTheTop() {
		BrowserActivity b = launch();
		deep(b);
		int before = spoken().size();
		// Swipe left at level 3 speaks the back word and then the settings level's enter text. The
		// next swipe returns to the seven top rows, and one more at level 1 finishes the activity.
		Touch.swipe(b, -300, 0);
		assertEquals(Arrays.asList("返回", s(R.string.browsersettings)), spoken().subList(before, spoken().size()));
		assertEquals("语音设置", rows(b).get(0));
		Touch.swipe(b, -300, 0);
		assertEquals(7, rows(b).size());
		assertFalse(b.isFinishing());
		Touch.swipe(b, -300, 0);
		assertTrue(b.isFinishing());
	}

	@Test
	public void wapAccessPointPromptOpensApnSettings() {
		Context app = RuntimeEnvironment.getApplication();
		// Makes a connected mobile network whose extra info is cmwap the active one before launch.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo("cmwap");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		BrowserActivity b = launch();
		// The APN prompt does not start during launch. It starts once the main looper has run for
		// a second, as request 9.
		assertNull(shadowOf(b).peekNextStartedActivityForResult());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		IntentForResult prompt = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(9, prompt.requestCode);
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, prompt.intent).setup().get();
		// Swipe right confirms the dialog; its result is expected to open the APN settings screen
		// with ACTION_VIEW.
		Touch.swipe(dialog, 300, 0);
		shadowOf(b).receiveResult(prompt.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		Intent apn = shadowOf(b).getNextStartedActivity();
		assertEquals("com.android.settings.ApnSettings", apn.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, apn.getAction());
	}
}

/*
 * Exercises the web page reader end to end: what each kind of start intent loads, the loader
 * script and bridge messages, gestures and keys that move the reading focus, auto-reading, child
 * screens for fields, dialogs, logins, downloads and the command menu, and back and call handling.
 * Each test opens a reader through open, which replaces the shared reader, web view and client
 * fields. The test then plays page events and bridge messages into it and checks the scripts run,
 * screens started and words the Announcer singleton spoke. Expected command ids come from the
 * static commandSeq.
 */
package com.elvator.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.elvator.browser.R.string.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.*;
import android.widget.EditText;

import com.elvator.Touch;
import com.elvator.browser.download.DownloadManagerActivity;
import com.elvator.common.*;
import com.elvator.remote.RemoteServiceStub;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

/**
 * Registering Page makes every WebView in these tests use it, so page() can cast the shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebReaderTest.Page.class)
public class WebReaderTest {

	/** A web view whose address and title, as a real one's, stay put while javascript: URLs run. */
	@Implements(WebView.class)
	public static class Page extends ShadowWebView {
		/**
		 * url is written by plain loads and by load(), and title only by the tests, so a page that
		 * has not been given a title reports null.
		 */
		String url, title;
		boolean stopped;
		/**
		 * Script bodies in the order they ran, drained by ran().
		 */
		final List<String> scripts = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String u) {
			if (u.startsWith("javascript:")) {
				// A fixed 25-character head and 6-character tail are cut off, leaving the bare
				// call in the form the tests expect, such as IDEAL_DOM_GET_NEXTPAGE();.
				scripts.add(u.substring(25, u.length() - 6));
			} else {
				url = u;
			}
			// Every URL is passed on, so ShadowWebView's last loaded URL also includes injected
			// scripts such as the loader.
			super.loadUrl(u);
		}

		@Implementation
		protected String getUrl() {
			return url;
		}

		@Implementation
		protected String getTitle() {
			return title;
		}

		@Implementation
		protected void stopLoading() {
			// Only the flag is kept. The menu test checks it after stopload.
			stopped = true;
		}
	}

	/**
	 * Two of the preset start pages. The search fallback test strips the first 7 characters of
	 * URL.
	 */
	static final String URL = BrowserActivity.presetUrls[0], URL2 = BrowserActivity.presetUrls[1];
	static final String NEXT = "IDEAL_INTERFACE_ReadNext";
	/**
	 * These are replaced on every open, so the helpers always act on the newest reader.
	 */
	WebReaderActivity reader;
	WebView web;
	WebViewClient client;
	WebChromeClient chrome;

	@Before
	public void setUp() {
		// Announcer is a singleton that outlives each test. Initialising it again and clearing its
		// remote service keeps one test's speech target from leaking into the next.
		Announcer.getInstance().init(RuntimeEnvironment.getApplication());
		Announcer.getInstance().setService(null, null, null);
	}

	/**
	 * Speech is read from the last TextToSpeech instance that was created.
	 */
	static ShadowTextToSpeech tts() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	static List<String> spoken() {
		return tts().getSpokenTextList();
	}

	/**
	 * This fails on an empty list, so call it only after something has been spoken.
	 */
	static String lastSpoken() {
		return spoken().get(spoken().size() - 1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * soundPool is a static field of BrowserActivity, read by reflection, so the sounds the reader
	 * plays are counted there.
	 */
	static SoundPool sounds() throws Exception {
		Field pool = BrowserActivity.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return (SoundPool) pool.get(null);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start and resume, so the screen is ready for touches and for result
		// delivery.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	void open(Intent intent) {
		// The component is forced to WebReaderActivity, so both view intents and bare extras work.
		// No page events are played here.
		reader = start(WebReaderActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), WebReaderActivity.class));
		web = reader.webView;
		client = reader.pageClient;
		chrome = reader.chromeClient;
	}

	static Intent at(String url) {
		return new Intent().putExtra("WebAddress", url);
	}

	/**
	 * Opens the reader and then plays a full page load, leaving it ready for commands.
	 */
	void open(String url) {
		open(at(url));
		load(url);
	}

	Page page() {
		return (Page) shadowOf(web);
	}

	String last() {
		// This includes javascript: URLs, because Page passes them on.
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The scripts run in the page since the last call that start with prefix. */
	List<String> ran(String prefix) {
		// The whole list is drained even for a narrow prefix, so scripts that do not match are
		// lost. ran("") is used to forget everything so far.
		List<String> ran = new ArrayList<String>(page().scripts);
		page().scripts.clear();
		ran.removeIf(s -> !s.startsWith(prefix));
		return ran;
	}

	static String call(String function, int id) {
		// Ids are padded to five digits: call(NEXT, 7) gives IDEAL_INTERFACE_ReadNext('00007');.
		return function + "('" + String.format("%05d", id) + "');";
	}

	/** A message of the page script to cpjs.sendToAndroid. */
	void send(int type, int id, String payload) {
		// The message is 35 spaces, the one-digit type, 15 spaces, the id in five digits, then the
		// payload. For send(3, 0, "LOADFINISHED"), 3 sits at offset 35, 00000 at offsets 51 to 55
		// and the payload starts at 56.
		reader.sendToAndroid(String.format("%35s%d%15s%05d%s", "", type, "", id, payload));
	}

	/** A page at url loads, as after a link, and its script reports itself. */
	void load(String url) {
		// The address is set first so that getUrl reports the new page while the client callbacks
		// run.
		page().url = url;
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		// The success report has to come before LOADFINISHED, because the load test shows that
		// LOADFINISHED on its own announces nothing.
		send(3, 0, "LOAD_SCRIPT_SUCCESS" + url);
		send(3, 0, "LOADFINISHED");
	}

	Intent next(int request) {
		ShadowActivity.IntentForResult started;
		do {
			// Intents started for a result with other request codes are discarded, so asking for
			// one screen skips any earlier ones.
			started = shadowOf(reader).getNextStartedActivityForResult();
		} while (started.requestCode != request);
		return started.intent;
	}

	void answer(Activity screen) {
		// The child's own start intent identifies the request, and its result code and data are
		// delivered to the reader.
		shadowOf(reader).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	void key(int code) {
		reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** A finger resting, then moving by dy. */
	void drag(float dy) {
		// The events come at 0, 600, 700 and 800 ms with x fixed at 300. y stays at 600 for the
		// down and the first move, then both later events sit at 600 + dy.
		int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			reader.dispatchTouchEvent(MotionEvent.obtain(0, i == 0 ? 0 : 500 + 100 * i, action[i], 300, i < 2 ? 600 : 600 + dy, 0));
		}
	}

	WebPageCommandsActivity menu() {
		// The stroke opens the reader's command menu, which is started for request 2 and then
		// built from that intent.
		Touch.stroke(reader, 2, 0, 0, 100);
		return start(WebPageCommandsActivity.class, next(2));
	}

	static List<Integer> rows(WebPageCommandsActivity menu) {
		List<Integer> rows = new ArrayList<Integer>();
		// cmdStrId is the row's string id, compared with the R.string constants imported
		// statically.
		for (ListItem item : menu.mItemList) {
			rows.add(item.cmdStrId);
		}
		return rows;
	}

	void pick(WebPageCommandsActivity menu, int row) {
		assertTrue(rows(menu).contains(row));
		// The click goes by position. A command that finishes the menu has its result passed back
		// at once, while any other leaves the menu open for another pick.
		menu.mListView.performItemClick(null, rows(menu).indexOf(row), 0);
		if (menu.isFinishing()) {
			answer(menu);
		}
	}

	String clip() {
		// Reads the first item of the primary clip as text.
		return reader.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void opensAddressesContentAndNewsBehindTheEvaluationGate() {
		// A view intent for other.example loads list instead, while the same address with From set
		// to News loads as given.
		String list = "http://www.appvendor.example/list.php?fid=42", other = "http://other.example/", q = Uri.encode(URL);
		open(at(URL));
		assertEquals(URL, last());
		open(new Intent(Intent.ACTION_VIEW, Uri.parse(URL2)));
		assertEquals(URL2, last());
		open(new Intent(Intent.ACTION_VIEW, Uri.parse(other)));
		assertEquals(list, last());
		open(at(other).putExtra("From", "News"));
		assertEquals(other, last());
		// Inline content goes through loadDataWithBaseURL, not through loadUrl.
		open(new Intent().putExtra("WebContent", "<p>你好</p>"));
		assertEquals("<p>你好</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// Search modes 1 to 4. Mode 1 loads list whatever address is given, and modes 2 to 4 put
		// the Uri-encoded address into each engine's query URL.
		String[] built = { list, "http://m.sm.cn/s?q=" + q + "&from=sm&by=submit&snum=0",
				"http://m.baidu.com/from=844b/pu=sz%401321_1001/s?word=" + q, "https://wapbaike.baidu.com/item/" + q };
		for (int mode = 1; mode <= 4; mode++) {
			open(at(mode == 1 ? "other.example" : URL).putExtra("searchmode", mode));
			assertEquals(built[mode - 1], last());
		}
	}

	@Test
	public void loadInjectsTheLoaderServesThePageScriptAndAnnouncesTheEnd() throws Exception {
		open(at(URL));
		client.onPageStarted(web, URL, null);
		// Progress after a page start makes the reader inject the loader, whose script src is the
		// page URL followed by the files path of ideal-all.js.
		chrome.onProgressChanged(web, 50);
		String src = URL + "/data/data/com.elvator.browser/files/webjs/ideal-all.js";
		assertTrue(last().contains("a.src=\"" + src + "\""));
		// The client answers a request for that src with the bytes of webjs/ideal-all.js.
		assertArrayEquals(Files.readAllBytes(Paths.get("webjs/ideal-all.js")),
				client.shouldInterceptRequest(web, src).getData().readAllBytes());

		// A LOADFINISHED that arrives before the script has reported success is not announced.
		send(3, 0, "LOADFINISHED");
		assertFalse(spoken().contains("加载完成"));
		send(3, 0, "LOAD_SCRIPT_SUCCESS" + URL);
		// The bridge call comes from another thread, and the announcement is made only once the
		// main looper idles.
		Thread bridge = new Thread(() -> send(3, 0, "LOADFINISHED"));
		bridge.start();
		bridge.join();
		assertFalse(spoken().contains("加载完成"));
		idle();
		assertEquals("加载完成", lastSpoken());
		assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.load));
		assertTrue(reader.getApplicationInfo().minSdkVersion >= 17);
	}

	@Test
	public void aFailedStartAddressFallsBackToTheSearchOnceAndNoNetworkIsSpoken() {
		open(at(URL));
		String search = "http://m.baidu.com/s?word=" + URL.substring(7);
		client.onReceivedError(web, -2, "", URL);
		assertEquals(search, last());
		// A second error on the search page loads nothing new, so the fallback happens only once.
		client.onReceivedError(web, -2, "", search);
		assertEquals(search, last());

		open(new Intent().putExtra("WebContent", "<p>x</p>"));
		client.onReceivedError(web, -2, "", "http://x.example/");
		// Errors on inline content load nothing.
		assertNull(page().url);

		// With no active network, the error is spoken instead.
		shadowOf(reader.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		client.onReceivedError(web, -2, "", "http://x.example/");
		assertEquals("没有打开网络设置，请打开无线网络，3G或者GPRS网络后设置后再试", lastSpoken());
	}

	@Test
	public void swipesDragsAndKeysMoveTheFocusAndOnlyTheLatestAnswerIsSpoken() {
		open(at(URL));
		Touch.swipe(reader, 0, 300);
		// Before the page has loaded, a swipe only speaks the loading notice.
		assertEquals("加载中，请稍候", lastSpoken());
		load(URL);
		// Every command takes the next commandSeq, so the six gestures get ids n + 1 to n + 6,
		// alternating next and previous.
		int n = WebReaderActivity.commandSeq;
		Touch.swipe(reader, 0, 300);
		Touch.swipe(reader, 0, -300);
		drag(100);
		drag(-100);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_UP);
		String back = "IDEAL_INTERFACE_ReadPrevious";
		assertEquals(List.of(call(NEXT, n + 1), call(back, n + 2), call(NEXT, n + 3), call(back, n + 4),
				call(NEXT, n + 5), call(back, n + 6)), ran("IDEAL"));

		List<String> said = new ArrayList<String>();
		Announcer.getInstance().setService(new RemoteServiceStub() {
			public void speak(String text, int mode) {
				said.add(text);
			}

			public void stop() {
			}
		}, reader, null);
		// The answer to n + 5 is stale and is dropped. Only the reply to the latest command, n +
		// 6, is spoken, with the TtsParams prefix and followed by ，链接.
		send(0, n + 5, "METALink_旧闻");
		send(0, n + 6, "METALink_首页");
		assertEquals(List.of(TtsParams.getParams() + "首页，链接"), said);

		// The first four numbers of a RECT message become the left, top, right and bottom of the
		// focus rectangle. The last two do not enter it.
		send(2, n + 6, "RECT10_20_110_60_320_480");
		assertEquals(new Rect(10, 20, 110, 60), reader.focusRect);
	}

	@Test
	public void autoReadGoesOnAfterEachUtteranceEndsAtPageEndAndBackStopsIt() {
		open(URL);
		// A right swipe starts reading, and the first ReadNext is sent only after the main looper
		// idles.
		Touch.swipe(reader, 300, 0);
		assertEquals("开始阅读", lastSpoken());
		idle();
		int n = WebReaderActivity.commandSeq;
		assertEquals(List.of(call(NEXT, n)), ran("IDEAL"));
		// Each text reply, once the looper idles, triggers the next ReadNext.
		send(0, n, "METAText_第一段");
		idle();
		assertEquals(List.of(call(NEXT, n + 1)), ran("IDEAL"));
		// Page end is spoken, and no further command is sent.
		send(0, n + 1, "METAPageEnd_");
		idle();
		assertEquals("，已到页面末尾", lastSpoken());
		assertEquals(List.of(), ran("IDEAL"));

		Touch.swipe(reader, 300, 0);
		idle();
		// A reply that arrives after reading restarted, followed by a left swipe, ends reading. No
		// ReadNext follows the reply, and the reader stays open.
		send(0, n + 2, "METAText_第一段");
		Touch.swipe(reader, -300, 0);
		idle();
		assertEquals("停止阅读", lastSpoken());
		assertEquals(List.of(call(NEXT, n + 2)), ran("IDEAL"));
		assertFalse(reader.readingMode || reader.isFinishing());

		// A plain address starts reading after the load only if that was asked for during loading,
		// while a News start reads by itself. In both cases reading stops at page end.
		for (Intent intent : new Intent[] { at(URL), at(URL2).putExtra("From", "News") }) {
			open(intent);
			if (!intent.hasExtra("From")) {
				Touch.swipe(reader, 300, 0);
				assertEquals("正在加载，加载完后自动开始阅读", lastSpoken());
			}
			// Clears the scripts from the open, so only those run after the load are counted.
			ran("");
			load(intent.getStringExtra("WebAddress"));
			assertEquals("加载完成", lastSpoken());
			idle();
			n = WebReaderActivity.commandSeq;
			assertEquals(List.of(call(NEXT, n)), ran("IDEAL"));
			send(0, n, "METAPageEnd_");
			idle();
			assertEquals("，已到页面末尾", lastSpoken());
			assertFalse(reader.readingMode);
		}
	}

	@Test
	public void twoFingerSwipesAndKeys2And8TurnThePageWithItsSound() throws Exception {
		open(URL);
		// Two-finger up and down swipes and keys 2 and 8 map to previous and next page in that
		// order, and each plays the page turning sound.
		Touch.swipe2(reader, 0, -300);
		Touch.swipe2(reader, 0, 300);
		key(KeyEvent.KEYCODE_2);
		key(KeyEvent.KEYCODE_8);
		String up = "IDEAL_DOM_GET_PREVPAGE();", down = "IDEAL_DOM_GET_NEXTPAGE();";
		assertEquals(List.of(up, down, up, down), ran("IDEAL"));
		assertEquals(4, shadowOf(sounds()).getResourcePlaybacks(R.raw.se_page_turning).size());
		// A type 3 PageisEnd_ message speaks the last-page notice.
		send(3, 0, "PageisEnd_");
		assertEquals("已到尾页", lastSpoken());
	}

	@Test
	public void clickOnAFieldOrSelectOpensItsEditorAndWritesTheAnswerBack() {
		open(URL);
		// The field's current value arrives in a type 2 message. A double tap opens its editor
		// only after the main looper advances 100 ms.
		send(2, 0, "EditTextInput:旧");
		Touch.doubleTap(reader);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		BrowserWebPageInput input = start(BrowserWebPageInput.class, next(4));
		assertEquals("旧", input.etEdit.getText().toString());
		input.etEdit.setText("新'的");
		input.findViewById(R.id.bt_ok).performClick();
		answer(input);
		String set = "IDEAL_INTERFACE_SetCurrentElemValue";
		// OK first acts on the element using the current command id, then writes the value with
		// its single quote escaped as \'.
		assertEquals(List.of(call("IDEAL_INTERFACE_ActOnCurrentElem", WebReaderActivity.commandSeq), set + "('新\\'的')"), ran("IDEAL"));

		// For each list message, the select screen at request 5 is moved, tapped and confirmed.
		// The first writes '1' and the second writes '1,1'.
		for (String choice : new String[] { "0____1a_DM_甲_DM_0b_DM_乙", "1____1r_DM_红_DM_0g_DM_绿" }) {
			send(2, 0, "ComboBoxValue:" + choice);
			Touch.doubleTap(reader);
			BrowserWebPageComboSelect select = start(BrowserWebPageComboSelect.class, next(5));
			Touch.swipe(select, 0, 300);
			Touch.doubleTap(select);
			Touch.swipe(select, 300, 0);
			answer(select);
		}
		assertEquals(List.of(set + "('1')", set + "('1,1')"), ran(set));
	}

	@Test
	public void jsDialogsAuthAndTelLinksAskTheUserAndAnswerThePage() {
		open(URL);
		JsResult.ResultReceiver page = r -> { };
		// The receiver ignores results, so the test reads them from the JsResult objects and their
		// shadows.
		JsResult alert = new JsResult(page), confirm = new JsResult(page);
		JsPromptResult asked = new JsPromptResult(page), dropped = new JsPromptResult(page);
		assertTrue(chrome.onJsAlert(web, URL, "你好", alert));
		// Alerts and confirms share request 8, and prompts use request 9. A right swipe accepts
		// and a left swipe cancels. On a prompt, back cancels, while OK returns the default
		// unchanged.
		DialogActivity dialog = start(DialogActivity.class, next(8));
		assertEquals("对话框：你好右划确定,左划取消！", lastSpoken());
		Touch.swipe(dialog, 300, 0);
		answer(dialog);
		chrome.onJsConfirm(web, URL, "删除吗", confirm);
		dialog = start(DialogActivity.class, next(8));
		Touch.swipe(dialog, -300, 0);
		answer(dialog);
		chrome.onJsPrompt(web, URL, "名字", "张三", asked);
		BrowserWebPageInput input = start(BrowserWebPageInput.class, next(9));
		input.findViewById(R.id.bt_ok).performClick();
		answer(input);
		chrome.onJsPrompt(web, URL, "名字", "张三", dropped);
		input = start(BrowserWebPageInput.class, next(9));
		input.onBackPressed();
		answer(input);
		assertTrue(alert.getResult() && shadowOf(confirm).wasCancelled() && shadowOf(dropped).wasCancelled());
		assertEquals("张三", asked.getStringResult());

		String[] auth = { null };
		// The login screen at request 10 passes the typed name and password to proceed.
		client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
			public void proceed(String user, String password) {
				auth[0] = user + ":" + password;
			}
		}, "x.example", "x");
		WebLoginActivity login = start(WebLoginActivity.class, next(10));
		((EditText) login.findViewById(R.id.webpassname)).setText("me");
		((EditText) login.findViewById(R.id.webpassword)).setText("pw");
		login.findViewById(R.id.btn_Login).performClick();
		login.findViewById(R.id.btn_Login).performClick();
		answer(login);
		assertEquals("me:pw", auth[0]);

		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		// A tel: link waits for a confirm at request 3. An activity with the tel: URI as its data
		// is started only after a right swipe.
		dialog = start(DialogActivity.class, next(3));
		assertNull(shadowOf(reader).getNextStartedActivity().getData());
		Touch.swipe(dialog, 300, 0);
		answer(dialog);
		assertEquals(Uri.parse("tel:10086"), shadowOf(reader).getNextStartedActivity().getData());

		shadowOf(reader).clearNextStartedActivities();
		// A market: link is neither intercepted nor started when it is requested as a resource. It
		// is started only when the page navigates to it.
		assertNull(client.shouldInterceptRequest(web, "market://details?id=x"));
		assertNull(shadowOf(reader).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
		assertEquals(Uri.parse("market://details?id=x"), shadowOf(reader).getNextStartedActivity().getData());
	}

	@Test
	public void pageMenuListsTheRowsThePageStateAllows() {
		open(URL);
		WebPageCommandsActivity menu = menu();
		// menuPending stays true while the menu is open and is cleared when the menu returns, even
		// by back.
		assertTrue(reader.menuPending);
		assertEquals(List.of(readcontent, refresh, copypagelink, sharepagelink, reportclipboardcontent, addbookmark,
				backfromwebview, browserhidequit), rows(menu));
		menu.onBackPressed();
		answer(menu);
		assertFalse(reader.menuPending);

		// A focused link, a link reply, back history and a page that is still loading together add
		// the rows for stop, going back, links, copying and the start point.
		send(2, 0, "GETLINK_http://x.example/");
		send(0, 0, "METALink_首页");
		page().setCanGoBack(true);
		client.onPageStarted(web, URL2, null);
		assertEquals(List.of(readcontent, refresh, stopload, gobackwardpage, copypagelink, sharepagelink, copylink,
				recognize_verification_code, copytoclipboard, setstartpoint, reportclipboardcontent, addbookmark,
				backfromwebview, browserhidequit), rows(menu()));

		// A News start has no hide-and-quit row.
		open(at(URL).putExtra("From", "News"));
		assertFalse(rows(menu()).contains(browserhidequit));
	}

	@Test
	public void pageMenuCommandsDriveThePageOrComeBackToTheReader() {
		open(URL);
		// Two history entries let back and forward each run once.
		page().pushEntryToHistory(URL);
		page().pushEntryToHistory(URL2);
		pick(menu(), gobackwardpage);
		pick(menu(), goforwardpage);
		pick(menu(), refresh);
		ShadowWebView view = shadowOf(web);
		assertEquals(List.of(1, 1, 1), List.of(view.getGoBackInvocations(), view.getGoForwardInvocations(), view.getReloadInvocations()));
		// Refresh is picked while the Announcer has no web view, and nothing more than running
		// through is asserted.
		Announcer.getInstance().setWebView(null);
		pick(menu(), refresh);
		Announcer.getInstance().setWebView(web);
		// A page start makes the page count as loading, so stopload is listed.
		client.onPageStarted(web, URL2, null);
		pick(menu(), stopload);
		assertTrue(page().stopped);
		load(URL2);
		ran("");
		// readcontent enters reading mode and sends ReadNext with the current command id.
		pick(menu(), readcontent);
		assertTrue(reader.readingMode);
		assertEquals(List.of(call(NEXT, WebReaderActivity.commandSeq)), ran("IDEAL"));
		pick(menu(), backfromwebview);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void pageMenuCopiesSharesAndReportsTheClipboard() {
		open(URL);
		// The link arrives encoded twice, and copying decodes one level, so a%2520b becomes a%20b.
		send(2, 0, "GETLINK_http://x.example/a%2520b");
		send(0, 0, "METAText_第一段");
		WebPageCommandsActivity menu = menu();
		List<String> copied = new ArrayList<String>();
		for (int row : new int[] { copypagelink, copylink, copytoclipboard }) {
			pick(menu, row);
			copied.add(clip());
		}
		assertEquals(List.of(URL, "http://x.example/a%20b", "第一段"), copied);
		pick(menu, reportclipboardcontent);
		assertEquals("第一段", lastSpoken());
		// The start point marks the first text, so copyblocktoclipboard joins it to the next text
		// with a full-width comma.
		pick(menu, setstartpoint);
		send(0, 0, "METAText_第二段");
		pick(menu = menu(), copyblocktoclipboard);
		assertEquals("第一段，第二段", clip());

		page().title = "工具";
		pick(menu, sharepagelink);
		// Sharing starts a chooser whose inner intent carries the title, a newline and the page
		// URL.
		Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("工具\n" + URL, share.getStringExtra(Intent.EXTRA_TEXT));
		pick(menu, browserhidequit);
		// Hide-and-quit starts the home screen.
		assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		reader.getSystemService(ClipboardManager.class).clearPrimaryClip();
		pick(menu(), reportclipboardcontent);
		assertEquals("剪贴板内容为空", lastSpoken());
	}

	@Test
	public void bookmarkTitleFallsBackToTheUrlAndAStoredUrlIsOnlyRetitled() {
		open(URL);
		// With no page title, the URL is stored as the title.
		pick(menu(), addbookmark);
		Cursor stored = new UrlDao(reader).queryBookmarks();
		stored.moveToFirst();
		assertEquals(URL, stored.getString(stored.getColumnIndex("url_title")));
		page().title = "工具";
		// Adding the same URL again is refused with a notice but updates the stored title, and the
		// count stays at 1.
		pick(menu(), addbookmark);
		assertEquals("链接已存在，返回", lastSpoken());
		stored.requery();
		assertEquals(1, stored.getCount());
		stored.moveToFirst();
		assertEquals("工具", stored.getString(stored.getColumnIndex("url_title")));
	}

	@Test
	public void downloadAsksWithNameAndSizeThenOpensTheDownloadManager() {
		open(URL);
		DownloadListener download = shadowOf(web).getDownloadListener();
		String file = "http://x.example/get?id=1", header = "attachment; filename=\"报告.apk\"";
		// Without a mounted volume, the download is refused with a spoken notice.
		download.onDownloadStart(file, "", header, "", 2048);
		assertEquals("没有检测到SD内存卡，请检查内存卡是否插入", lastSpoken());
		shadowOf(reader.getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("card", reader.getFilesDir(), "卡", Process.myUserHandle(), "mounted").build());
		download.onDownloadStart(file, "", header, "", 2048);
		DialogActivity ask = start(DialogActivity.class, next(1));
		// An .apk name adds a warning, and the size, 2048 bytes formatted by Formatter, ends the
		// prompt.
		assertEquals("网页上下载apk可能存在安全隐患，建议从星光市场上下载安装。确定要下载文件报告.apk吗？文件大小为"
				+ Formatter.formatFileSize(reader, 2048) + "。", ask.getIntent().getStringExtra("PromptString"));
		Touch.swipe(ask, 300, 0);
		// A right swipe starts the download manager with the original address and the file name
		// from the header.
		answer(ask);
		Intent manager = shadowOf(reader).getNextStartedActivity();
		assertEquals(DownloadManagerActivity.class.getName(), manager.getComponent().getClassName());
		assertEquals(file, manager.getStringExtra("DownloadUri"));
		assertEquals("报告.apk", manager.getStringExtra("mDownloadFileName"));

		// A name= value made of hex pairs is decoded into the characters shown, and 320 hex
		// characters decode too. An odd length or a non-hex pair falls back to
		// URLUtil.guessFileName. A size of 0 leaves out the size sentence.
		download.onDownloadStart(file, "", "attachment; name=C4E3BAC3.txt", "", 0);
		assertEquals("确定要下载文件你好.txt吗？", next(1).getStringExtra("PromptString"));
		download.onDownloadStart(file, "", "attachment; name=" + "C4E3BAC3".repeat(40) + ".txt", "", 0);
		assertEquals("确定要下载文件" + "你好".repeat(40) + ".txt吗？", next(1).getStringExtra("PromptString"));
		for (String bad : new String[] { "C4E3B", "C4E3ZZ.txt" }) {
			download.onDownloadStart(file, "", "attachment; name=" + bad, "", 0);
			assertEquals("确定要下载文件" + URLUtil.guessFileName(file, "", "") + "吗？", next(1).getStringExtra("PromptString"));
		}
		// A filename= value is used as it is given.
		download.onDownloadStart(file, "", "attachment; filename=plain.txt", "", 0);
		assertEquals("确定要下载文件plain.txt吗？", next(1).getStringExtra("PromptString"));
	}

	@Test
	public void debugRowsAndFeedbackAreListedWithTheDebugFileAndFeedbackPostsTheLog() throws Exception {
		open(URL);
		ApkInstaller.initActivity(reader);
		// The presence of /sdcard/dmscript.txt adds the four debug rows at the end of the menu.
		File debug = new File("/sdcard/dmscript.txt"), card = debug.getParentFile();
		// The folder is removed afterwards only if this test created it.
		boolean made = card.mkdirs();
		assertTrue(debug.createNewFile());
		try {
			List<Integer> rows = rows(menu());
			assertEquals(List.of(debugDumpFull, debugDump, debugVisit, commitdebuginpage), rows.subList(rows.size() - 4, rows.size()));
			// Feedback is posted off the main thread, so each pass waits up to 10 seconds, in 100
			// ms steps, for its expected spoken result.
			for (String said : new String[] { "您已经提交成功,请不要重复提交", "无网络连接，请连接网络后再试" }) {
				pick(menu(), commitdebuginpage);
				DialogActivity ask = start(DialogActivity.class, next(7));
				Touch.swipe(ask, 300, 0);
				answer(ask);
				for (int i = 0; i < 100 && !spoken().contains(said); i++) {
					Thread.sleep(100);
				}
				assertTrue(spoken().contains(said));
				pick(menu(), debugDump);
				// debugDump runs the page's DOM dump function.
				assertEquals(List.of("debugDumpDOMTree();"), ran("debug"));
				// Each pass adds a log, and one log file remains after both passes.
				reader.sendLog("<html>");
			}
		} finally {
			debug.delete();
			if (made) {
				card.delete();
			}
		}
		assertEquals(1, ApkInstaller.getLogDir(reader).list().length);
		// Once the debug file is gone, the feedback row is not listed.
		assertFalse(rows(menu()).contains(commitdebuginpage));
	}

	@Test
	public void backWalksThePageHistoryThenLeavesAndACallStopsSpeech() {
		open(URL);
		load(URL2);
		// A ringing call stops speech at once.
		shadowOf(reader.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(tts().isStopped());
		// Back with history loads the previous address and announces it.
		Touch.swipe(reader, -300, 0);
		assertEquals("返回前一页", lastSpoken());
		assertEquals(URL, page().url);
		load(URL);
		// On the first page, back finishes the reader.
		Touch.swipe(reader, -300, 0);
		assertTrue(reader.isFinishing());
		// After onDestroy, changes in call state no longer stop speech.
		reader.onDestroy();
		Announcer.getInstance().speak("你好");
		shadowOf(reader.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(tts().isStopped());
	}
}

/*
 * Tests the bookmark backup and restore screen, whose backups are FAVOURITE-<time>.zip files in a
 * cloud folder under the app's files dir, each holding browser.txt. network sets or clears the
 * active network through the ConnectivityManager shadow. settle runs the main looper until no
 * AsyncTaskDialog is showing, so click and answer return only after background work ends. The
 * screen's list holds a backup row first, then one row per stored backup.
 */
package com.elvator.browser.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvator.browser.UrlDao;
import com.elvator.common.Announcer;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.auth.DAuth;
import com.elvator.support.auth.sync.SyncFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SyncDataActivityTest {
	/**
	 * Passing NONE to network sets the active network to null.
	 */
	private static final int NONE = -1;
	private Context context;
	private File cloud;

	@Before
	public void setUp() throws Exception {
		// these singletons outlive a test, so each test starts signed out with a new speech engine
		for (Field field : new Field[]{Announcer.class.getDeclaredField("instance"), DAuth.class.getDeclaredField("token")}) {
			field.setAccessible(true);
			field.set(null, null);
		}
		context = RuntimeEnvironment.getApplication();
		Announcer.getInstance().init(context);
		cloud = new File(context.getFilesDir(), "cloud");
		cloud.mkdirs();
	}

	private void network(int type) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type == NONE ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until no progress dialog waits for its thread any more. */
	private static void settle() throws InterruptedException {
		// Allows up to 1000 rounds with a 10 ms sleep each before failing.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Only a showing AsyncTaskDialog counts as busy. A confirm dialog left on screen
				// does not hold settle, so answer can reach it.
				busy |= dialog instanceof AsyncTaskDialog && dialog.isShowing();
			}
			if (!busy) {
				return;
			}
			Thread.sleep(10);
		}
		fail("background work did not end");
	}

	private static Activity open() throws Exception {
		Activity activity = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
		settle();
		return activity;
	}

	private static SyncFragment list(Activity activity) {
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Returns null when the content view is something else, as after a failed sign-in.
		return view instanceof SyncFragment ? (SyncFragment) view : null;
	}

	private static void click(SyncFragment list, int row) throws Exception {
		list.performItemClick(null, row, row);
		settle();
	}

	/** Answers the confirm dialog on screen and returns its message. */
	private static String answer(boolean confirm) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// button1 is the dialog's positive button and button2 its negative one.
		dialog.findViewById(confirm ? android.R.id.button1 : android.R.id.button2).performClick();
		settle();
		return message;
	}

	private static boolean spoken(String text) {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains(text);
	}

	private void backup(long time, String json) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(cloud, "FAVOURITE-" + time + ".zip")));
		zip.putNextEntry(new ZipEntry("browser.txt"));
		zip.write(json.getBytes("UTF-8"));
		zip.close();
	}

	@Test
	public void signsInBeforeTheSyncScreen() throws Exception {
		// Sign-in needs a network: with none, a prompt is spoken and the activity stays open
		// without the list.
		assertTrue(context.getPackageManager().getActivityInfo(new ComponentName(context, SyncDataActivity.class), 0).exported);
		network(NONE);
		Activity failed = open();
		assertTrue(spoken("您需要登陆一个晨光账户,之后才能进行同步收藏网址"));
		assertFalse(DAuth.isLogin());
		assertNull(list(failed));
		assertFalse(failed.isFinishing());

		backup(1000, "[]");
		backup(2000, "[]");
		network(ConnectivityManager.TYPE_WIFI);
		SyncFragment list = list(open());
		assertTrue(DAuth.isLogin());
		// the backup row, then both stored backups
		assertEquals(3, list.getCount());
	}

	@Test
	public void backsUpBookmarks() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		SyncFragment list = list(open());
		// Row 0 is the backup row. With no bookmarks it backs up nothing and says so.
		click(list, 0);
		assertTrue(spoken("没有需要同步的数据"));

		new UrlDao(context).addBookmark("http://a.cn/", "甲");
		network(NONE);
		click(list, 0);
		// Without a network, no backup file is written.
		assertTrue(spoken("当前没有可用的网络连接"));
		assertEquals(0, cloud.list().length);

		network(ConnectivityManager.TYPE_WIFI);
		click(list, 0);
		File[] files = cloud.listFiles();
		assertEquals(1, files.length);
		ZipFile zip = new ZipFile(files[0]);
		String json = new String(zip.getInputStream(zip.getEntry("browser.txt")).readAllBytes(), "UTF-8");
		zip.close();
		assertTrue(json, json.contains("http://a.cn/") && json.contains("甲"));
		// After one backup, the list holds the backup row plus the new backup.
		assertEquals(2, list.getCount());

		// every file in the sync folder is zipped, so a large one there pushes the zip over 3 MB
		byte[] noise = new byte[3200000];
		new Random(1).nextBytes(noise);
		File big = new File(context.getFilesDir(), "browsersync/big.bin");
		FileOutputStream out = new FileOutputStream(big);
		out.write(noise);
		out.close();
		// The 3.2 MB of random bytes hardly compress, so the zip passes the limit. Confirming the
		// dialog cancels the backup and writes no new file.
		click(list, 0);
		assertEquals("无法备份超过3兆的收藏网址数据", answer(true));
		assertTrue(spoken("取消备份,无法备份超过3兆的收藏网址数据"));
		assertEquals(1, cloud.list().length);
		big.delete();

		// On mobile data the screen asks first. Declining writes nothing, and accepting writes the
		// second backup.
		network(ConnectivityManager.TYPE_MOBILE);
		click(list, 0);
		assertTrue(answer(false).contains("的流量,确定开始同步吗?"));
		assertEquals(1, cloud.list().length);
		click(list, 0);
		answer(true);
		assertEquals(2, cloud.list().length);
	}

	@Test
	public void restoresBookmarksInIdOrder() throws Exception {
		UrlDao dao = new UrlDao(context);
		dao.addBookmark("http://b.cn/", "旧");
		backup(1000, "[]");
		backup(2000, "[{\"id\":3,\"title\":\"丙\",\"url\":\"http://c.cn/\"},{\"id\":1,\"title\":\"甲\",\"url\":\"http://a.cn/\"},"
				+ "{\"id\":2,\"title\":\"乙\",\"url\":\"http://b.cn/\"}]");
		network(ConnectivityManager.TYPE_WIFI);
		SyncFragment list = list(open());
		// Backups follow the backup row newest first: row 1 is the 2000 backup with three entries,
		// and row 2 is the empty 1000 one.
		click(list, 1);
		// The TreeMap keys rows by url_id, so values come out in insertion id order.
		TreeMap<Long, String> rows = new TreeMap<Long, String>();
		Cursor cursor = dao.queryBookmarks();
		while (cursor.moveToNext()) {
			rows.put(cursor.getLong(cursor.getColumnIndex("url_id")), cursor.getString(cursor.getColumnIndex("url_urlStr"))
					+ cursor.getString(cursor.getColumnIndex("url_title")));
		}
		cursor.close();
		assertEquals("[http://b.cn/乙, http://a.cn/甲, http://c.cn/丙]", rows.values().toString());

		click(list, 2);
		assertTrue(spoken("没有需要恢复的数据"));
	}
}

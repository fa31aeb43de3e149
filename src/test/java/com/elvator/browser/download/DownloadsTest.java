/*
 * Drives the download screens end to end under Robolectric, with a local HttpServer that serves
 * the same 40000-byte body as application/pdf for every request. Each test opens the rename,
 * download list and folder picker screens by swipes and double taps, then checks spoken prompts,
 * rendered rows and the bytes written to disk. The helpers rows, pick and await read rows through
 * the list adapter, move focus to a row and tap it, and run the main looper until a condition
 * holds. A request whose query is exactly id=1 stops halfway until the shared gate latch opens, so
 * a test can watch a download sitting at 50%.
 */
package com.elvator.browser.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.Touch;
import com.elvator.browser.BrowserActivity;
import com.elvator.browser.R;
import com.elvator.browser.downloader.DownloadDatabase;
import com.elvator.browser.downloadmanager.DownloadMainActivity;
import com.elvator.browser.downloadmanager.FileExplorer;
import com.elvator.common.Announcer;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.PrefStore;
import com.elvator.market.downloads.DownloadProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * The static block below sets byte i to (byte) i, so the pattern repeats every 256 bytes and a
	 * lost or misplaced chunk makes assertArrayEquals fail.
	 */
	static final byte[] BYTES = new byte[40000];
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * It starts at count 0, so await returns at once unless a test swaps in a count-1 latch. It is
	 * volatile so the server's pool threads see the swapped latch.
	 */
	volatile CountDownLatch gate = new CountDownLatch(0);
	HttpServer server;
	/**
	 * Built in setUp to point at the local server with query id=1 and file name report.pdf. Tests
	 * copy it with new Intent(download) to change extras without touching the original.
	 */
	Intent download;

	static {
		for (int i = 0; i < BYTES.length; i++) {
			BYTES[i] = (byte) i;
		}
	}

	@Before
	public void setUp() throws Exception {
		Announcer.getInstance().init(app);
		// Clears the stored download folder, so a test only gets a chosen folder if it puts one
		// itself, as the list test does.
		PrefStore.getInstance().put("filePath", null);
		// sends half the file, then the rest, for id=1 once the gate opens
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.getResponseHeaders().add("Content-Type", "application/pdf");
			// The full length is declared up front, so the client knows the size (shown as 40.00
			// kB) while only half has arrived.
			ex.sendResponseHeaders(200, BYTES.length);
			OutputStream out = ex.getResponseBody();
			out.write(BYTES, 0, BYTES.length / 2);
			// Flushing sends the first 20000 bytes before any wait, which is what lets the list
			// show 50%.
			out.flush();
			try {
				// Only id=1 waits, so the id=2 download in the list test is sent whole and
				// finishes first.
				if (ex.getRequestURI().getQuery().equals("id=1")) {
					// The wait is bounded: after 10 seconds the rest is sent even if the gate
					// never opens.
					gate.await(10, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
			}
			out.write(BYTES, BYTES.length / 2, BYTES.length / 2);
			out.close();
		});
		// A cached pool gives each exchange its own thread, so a stalled id=1 response does not
		// hold up the id=2 request.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		download = new Intent(app, DownloadManagerActivity.class)
				.putExtra("DownloadUri", "http://127.0.0.1:" + server.getAddress().getPort() + "/f?id=1")
				.putExtra("mDownloadFileName", "report.pdf");
	}

	@After
	public void tearDown() {
		// Releases any response still parked on the gate before the server stops.
		gate.countDown();
		server.stop(0);
	}

	static List<String> spoken() {
		// These are the texts passed to the latest TextToSpeech instance. Earlier prompts stay in
		// the list, so the tests check with contains.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	static List<String> rows(ListTouchFormActivity a) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.mItemList.size(); i++) {
			// Rows are rendered through the adapter, so each string is what the screen shows,
			// including the second line after the newline.
			rows.add(((TextView) a.mListAdapter.getView(i, null, a.mListView)).getText().toString());
		}
		return rows;
	}

	/** Moves to the row starting with text and double taps it. */
	static void pick(ListTouchFormActivity a, String text) {
		List<String> rows = rows(a);
		int i = 0;
		// If no row starts with text, rows.get eventually throws IndexOutOfBoundsException.
		while (!rows.get(i).startsWith(text)) {
			i++;
		}
		// One up swipe per row is meant to bring focus to the first row, and then i down swipes
		// step to row i. For example, reaching row 1 of a two-row list takes two up swipes and one
		// down swipe.
		for (int k = 0; k < rows.size(); k++) {
			Touch.swipe(a, 0, -300);
		}
		for (int k = 0; k < i; k++) {
			Touch.swipe(a, 0, 300);
		}
		Touch.doubleTap(a);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// Checks every 20 ms and fails with "timed out" after 10 seconds. Idling the main looper
		// each round delivers work posted from download threads.
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	int status() {
		// Reads the status of the first row in the download table. Each test that calls this
		// starts only one download.
		Cursor c = new DownloadDatabase(app.getContentResolver(), app.getPackageName()).query(null);
		c.moveToFirst();
		int status = c.getInt(c.getColumnIndexOrThrow(DownloadDatabase.COLUMN_STATUS));
		c.close();
		return status;
	}

	/** A storage volume at a temp folder holding the folders a, b and a hidden one. */
	File addVolume() throws Exception {
		// The folders are created as b before a, with a hidden one, so the picker test can see
		// sorted order and hidden folders left out.
		File vol = tmp.newFolder("vol");
		new File(vol, "b").mkdir();
		new File(vol, "a").mkdir();
		new File(vol, ".hidden").mkdir();
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("v1", vol, "SD", Process.myUserHandle(), "mounted").build());
		return vol;
	}

	@Test
	public void renameKeepsTheExtensionAndDownloadGoesToTheDefaultFolderOnceTheMarketIsThere() throws Exception {
		File vol = addVolume();
		// The first test covers renaming first, then starting the download before and after the
		// DownloadProvider is registered.
		DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class, download).setup().get();
		assertEquals(List.of("开始下载", "修改文件名\nreport.pdf"), rows(screen));
		pick(screen, "修改文件名");
		Intent rename = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The rename screen gets the name without its extension: report.pdf becomes report.
		assertEquals("report", rename.getStringExtra("oldName"));

		InputActivity input = Robolectric.buildActivity(InputActivity.class, rename).setup().get();
		EditText field = input.findViewById(R.id.inputeditText);
		// An empty name and an unchanged name are both refused. The input screen stays open and
		// speaks one prompt for each.
		field.setText("");
		input.findViewById(R.id.bt_ok).performClick();
		field.setText("report");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(input.isFinishing());
		assertTrue(spoken().containsAll(List.of("修改名称不能为空", "您还未做任何修改")));
		field.setText("年报");
		input.findViewById(R.id.bt_ok).performClick();
		// receiveResult hands the input screen's result code and intent back to the download
		// screen, as the platform would on return.
		shadowOf(screen).receiveResult(rename, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		// The new base name gets the old extension back: 年报 becomes 年报.pdf.
		assertEquals("修改文件名\n年报.pdf", rows(screen).get(1));
		// Each triple is the file name, the name sent to the rename screen, and the row expected
		// after renaming to 手册. manual.docx keeps .docx, and README, having no extension, stays
		// bare.
		for (String[] name : new String[][] { { "manual.docx", "manual", "手册.docx" }, { "README", "README", "手册" } }) {
			DownloadManagerActivity other = Robolectric.buildActivity(DownloadManagerActivity.class,
					new Intent(download).putExtra("mDownloadFileName", name[0])).setup().get();
			pick(other, "修改文件名");
			Intent asked = shadowOf(other).getNextStartedActivityForResult().intent;
			assertEquals(name[1], asked.getStringExtra("oldName"));
			InputActivity named = Robolectric.buildActivity(InputActivity.class, asked).setup().get();
			((EditText) named.findViewById(R.id.inputeditText)).setText("手册");
			named.findViewById(R.id.bt_ok).performClick();
			shadowOf(other).receiveResult(asked, shadowOf(named).getResultCode(), shadowOf(named).getResultIntent());
			assertEquals("修改文件名\n" + name[2], rows(other).get(1));
		}

		pick(screen, "开始下载");
		// With no DownloadProvider registered, starting is refused with a spoken prompt and the
		// screen stays open.
		assertTrue(spoken().contains("您尚未安装示例市场，请下载安装后再试"));
		assertFalse(screen.isFinishing());
		Robolectric.setupContentProvider(DownloadProvider.class, DownloadDatabase.AUTHORITY);
		// Focus is still on the start row, so a second double tap retries once the provider is
		// registered.
		Touch.doubleTap(screen);
		assertTrue(spoken().contains("已加入下载任务列表"));
		assertTrue(screen.isFinishing());
		// Waits until the stored status reads 8 before the file is compared.
		await(() -> status() == 8);
		// With no filePath set, the file lands in a 下载 folder on the added volume under the
		// renamed name.
		assertArrayEquals(BYTES, Files.readAllBytes(new File(vol, "下载/年报.pdf").toPath()));
	}

	@Test
	public void downloadListFollowsTheRealDownloadOpensTheFileAndLeavesWhenEmptied() throws Exception {
		// Count 1 makes the report.pdf (id=1) response stop at half until the countDown below.
		gate = new CountDownLatch(1);
		File chosen = tmp.newFolder("chosen");
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		PrefStore.getInstance().put("filePath", chosen.getPath());
		Robolectric.setupContentProvider(DownloadProvider.class, DownloadDatabase.AUTHORITY);
		pick(browser, app.getString(R.string.downloadmanager));
		Intent open = shadowOf(browser).getNextStartedActivity();
		// With no downloads, the list screen finishes at once and speaks that the list is empty.
		assertTrue(Robolectric.buildActivity(DownloadMainActivity.class, open).setup().get().isFinishing());
		assertTrue(spoken().contains("下载列表为空"));

		pick(Robolectric.buildActivity(DownloadManagerActivity.class, download).setup().get(), "开始下载");
		DownloadMainActivity list = Robolectric.buildActivity(DownloadMainActivity.class, open).setup().get();
		// A row reads name--size, then status and percent on the second line. report.pdf stays at
		// 50% because its response waits on the gate.
		await(() -> rows(list).get(0).startsWith("report.pdf--40.00 kB\n正在下载   50%   "));
		String done = "--40.00 kB\n" + app.getString(R.string.download_finish_status) + "   100%   ";
		pick(Robolectric.buildActivity(DownloadManagerActivity.class,
				new Intent(download).putExtra("DownloadUri", download.getStringExtra("DownloadUri").replace("id=1", "id=2"))
						.putExtra("mDownloadFileName", "notes.pdf")).setup().get(), "开始下载");
		// The id=2 download, notes.pdf, finishes while report.pdf is still stalled, and it is
		// shown at row 0.
		await(() -> rows(list).size() == 2 && rows(list).get(0).startsWith("notes.pdf" + done));
		assertTrue(rows(list).get(1).startsWith("report.pdf--40.00 kB\n正在下载   50%   "));
		gate.countDown();
		await(() -> rows(list).get(1).startsWith("report.pdf" + done));
		assertArrayEquals(BYTES, Files.readAllBytes(new File(chosen, "report.pdf").toPath()));

		// The focused first row is notes.pdf. Double tapping it starts an ACTION_VIEW on its file
		// with the server's content type.
		Touch.doubleTap(list);
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(chosen, "notes.pdf")), view.getData());
		assertEquals("application/pdf", view.getType());
		// Deleting every row through the provider makes the open list finish once the looper runs.
		app.getContentResolver().delete(DownloadDatabase.CONTENT_URI, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void folderPickerGoesThroughVolumeAndSubfoldersAndSetsTheDownloadFolder() throws Exception {
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		pick(browser, app.getString(R.string.browsersetting));
		pick(browser, app.getString(R.string.defaultdownloadpath));
		Intent intent = shadowOf(browser).getNextStartedActivityForResult().intent;
		// With no storage volume, the picker finishes at once and speaks the no_sdcard text.
		assertTrue(Robolectric.buildActivity(FileExplorer.class, intent).setup().get().isFinishing());
		assertTrue(spoken().contains(app.getString(R.string.no_sdcard)));

		File vol = addVolume();
		FileExplorer picker = Robolectric.buildActivity(FileExplorer.class, intent).setup().get();
		// Volumes are listed as 存储卡 with a 1-based index, followed by the volume path.
		assertEquals(List.of("存储卡1\n" + vol), rows(picker));
		pick(picker, "存储卡1");
		assertEquals(List.of("打开", "设为默认下载目录\n" + vol), rows(picker));
		pick(picker, "打开");
		// Subfolders come out sorted by name, and .hidden is left out.
		assertEquals(List.of("a\n" + vol + "/a", "b\n" + vol + "/b"), rows(picker));
		pick(picker, "a");
		// Folder a has no subfolders, so only the set-as-default row is offered.
		assertEquals(List.of("设为默认下载目录\n" + vol + "/a"), rows(picker));
		// A left swipe goes back up to the volume's folder list.
		Touch.swipe(picker, -300, 0);
		pick(picker, "b");
		pick(picker, "设为默认下载目录");
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(browser).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The chosen path is stored under filePath, and the settings row shows it after the result
		// arrives.
		assertEquals(vol + "/b", PrefStore.getInstance().get("filePath", (String) null));
		assertTrue(rows(browser).contains(app.getString(R.string.defaultdownloadpath) + "\n" + vol + "/b"));
	}

	@Test
	public void storageListNamesEveryVolume() throws Exception {
		List<String> expected = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			File vol = tmp.newFolder("v" + i);
			shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
					new StorageVolumeBuilder("v" + i, vol, "SD", Process.myUserHandle(), "mounted").build());
			expected.add("存储卡" + i + "\n" + vol);
		}
		// This FileExplorer from the download package numbers volumes from 1 in the order they
		// were added.
		assertEquals(expected, rows(Robolectric.buildActivity(com.elvator.browser.download.FileExplorer.class).setup().get()));
	}
}

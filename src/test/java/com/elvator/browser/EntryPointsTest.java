/*
 * Drives the browser's entry points under Robolectric, one per test: the update check against a
 * local HTTP server, the foreground service tied to the browser's life, the read-only script
 * provider, calls through the file-operation binder, and the storage and brightness helpers. Each
 * test builds the components it needs from the shared application. Its assertions rest on the
 * intents, results and descriptors that Robolectric records, not on anything drawn on screen.
 */
package com.elvator.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;

import com.elvator.browser.download.DownloadManagerActivity;
import com.elvator.common.DialogActivity;
import com.elvator.common.PrefStore;
import com.elvator.device.BrightnessHelper;
import com.elvator.device.StorageUtil;
import com.elvator.fileop.FileOperationStub;
import com.elvator.fileop.IFileOperation;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
	/**
	 * The Robolectric application, shared by every test for its files directory, content resolver
	 * and system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void newerVersionIsOfferedAndConfirmedIntoADownload() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// update URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final byte[] version = Files.readAllBytes(Paths.get("stubs/update/browser.properties"));
		// Every path gets the same properties file, so the exact URL path the browser asks for
		// does not matter.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, version.length);
			exchange.getResponseBody().write(version);
			exchange.close();
		});
		server.start();
		// The update URL is saved to the config file before the browser starts, so the check it
		// runs during setup reads this server.
		PrefStore.load(app.getFilesDir().getAbsolutePath() + "/config.data");
		PrefStore.getInstance().put("UpdateUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/browser.properties");
		PrefStore.save();
		try {
			BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
			ShadowActivity.IntentForResult offer = null;
			// The offer arrives only after the check has run, so the loop idles the main looper
			// every 50 ms for up to 10 seconds until the dialog has been started for a result.
			for (long deadline = System.currentTimeMillis() + 10000; offer == null && System.currentTimeMillis() < deadline; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
				offer = shadowOf(browser).getNextStartedActivityForResult();
			}
			assertEquals(1000, offer.requestCode);
			assertEquals(DialogActivity.class.getName(), offer.intent.getComponent().getClassName());
			// A RESULT_OK answer to request 1000 makes the browser start the download manager with
			// the address and file name from the served properties.
			shadowOf(browser).receiveResult(offer.intent, Activity.RESULT_OK, null);
			Intent download = shadowOf(browser).getNextStartedActivity();
			assertEquals(DownloadManagerActivity.class.getName(), download.getComponent().getClassName());
			assertEquals("http://www.appvendor.example/download/browser.apk", download.getStringExtra("DownloadUri"));
			assertEquals("browser.apk", download.getStringExtra("mDownloadFileName"));
		} finally {
			// A delay of 0 closes the server at once, and the finally block does this even when an
			// assertion failed.
			server.stop(0);
		}
	}

	@Test
	public void serviceRunsInTheForegroundUntilTheBrowserCloses() {
		ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
		// Setting up the browser requests its service. The test creates the service from that same
		// intent, because Robolectric records started services but does not run them.
		Intent start = shadowOf(app).getNextStartedService();
		UnkillService service = Robolectric.buildService(UnkillService.class, start).create().get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		// Destroying the browser must make the service stop itself.
		browser.destroy();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void jsProviderServesWebjsReadOnlyAndRefusesEscapes() throws Exception {
		Intent page = new Intent(app, WebReaderActivity.class).putExtra("WebContent", "<p>x</p>");
		// The provider is queried only after a reader page has been set up, and its answer is
		// compared with webjs/ideal-all.js in the files directory.
		Robolectric.buildActivity(WebReaderActivity.class, page).setup();
		ContentResolver resolver = app.getContentResolver();
		Uri script = Uri.parse("content://com.elvator.browser.jsassets/ideal-all.js");
		byte[] served = new ParcelFileDescriptor.AutoCloseInputStream(resolver.openFileDescriptor(script, "r")).readAllBytes();
		assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "webjs/ideal-all.js").toPath()), served);
		// Opening with "rw" still returns a descriptor, but any write through it throws, so the
		// served file cannot be changed.
		ParcelFileDescriptor written = resolver.openFileDescriptor(script, "rw");
		assertThrows(IOException.class, () -> new FileOutputStream(written.getFileDescriptor()).write(1));
		// A path whose .. would climb out of the script folder gets null rather than the config
		// file.
		assertNull(resolver.openFileDescriptor(Uri.parse("content://com.elvator.browser.jsassets/../config.data"), "r"));
		// the resolver folds a double slash; the provider refuses one in a raw uri
		LocalJsProvider provider = Robolectric.setupContentProvider(LocalJsProvider.class, "com.elvator.browser.jsassets");
		assertNull(provider.openFile(Uri.parse("content://com.elvator.browser.jsassets/x//ideal-all.js"), "r"));
	}

	@Test
	public void fileOperationsCrossTheBinderInOrder() throws Exception {
		// Each method returns a value built from all of its arguments, so a dropped or swapped
		// argument on the way through the binder changes the result.
		FileOperationStub host = new FileOperationStub() {
			@Override
			public int setOption(String option, boolean value) {
				return option.equals("overwrite") && value ? 1 : 0;
			}

			@Override
			public int writeBlock(int processId, byte[] buffer, int block, int blockSize) {
				return processId * 1000 + buffer.length * 100 + block * 10 + blockSize;
			}

			@Override
			public int getStatus(int processId) {
				return processId + 1;
			}

			@Override
			public android.os.IBinder asBinder() {
				return this;
			}
		};
		IFileOperation caller = FileOperationStub.asInterface(host);
		assertEquals(1, caller.setOption("overwrite", true));
		assertEquals(0, caller.setOption("overwrite", false));
		// 7 × 1000 + 3 bytes × 100 + block 2 × 10 + size 9 gives 7329, with each argument in its
		// own digit.
		assertEquals(7000 + 300 + 20 + 9, caller.writeBlock(7, new byte[3], 2, 9));
		assertEquals(5, caller.getStatus(4));
	}

	@Test
	public void storagePathsAndBrightnessCeiling() throws Exception {
		// No storage volume is registered yet, so the paths come back as null, not as an empty
		// array.
		assertNull(StorageUtil.getVolumePaths(app));
		File card = Files.createTempDirectory("card").toFile();
		// A single mounted volume backed by a temp directory becomes the only path and the storage
		// directory, and it makes hasStorage true.
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("card", card, "存储卡", Process.myUserHandle(), "mounted").build());
		assertArrayEquals(new String[] { card.getPath() }, StorageUtil.getVolumePaths(app));
		assertEquals(card, StorageUtil.getStorageDirectory(app));
		assertTrue(StorageUtil.hasStorage(app));
		// The brightness ceiling is asserted without any setup.
		assertEquals(255, BrightnessHelper.getBrightnessOn());
	}
}

/*
 * Static helpers for packages, connectivity, the soft keyboard, dialing, vibration, reading files
 * and a debug log. The static context field is set by initActivity. Until then needsKeyHelper
 * returns false and log writes nothing. The log goes to a "log" folder under the app's external
 * files directory, one file per month.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers the screens share: packages, the phone, the keyboard, files and the debug log.
 */
public final class ApkInstaller {
	/**
	 * Null until initActivity runs.
	 */
	public static Context context = null;

	public static void initActivity(Activity activity) {
		context = activity;
	}

	/**
	 * Makes the debug log's folder.
	 */
	public static void init(Context ctx) {
		getLogDir(ctx).mkdirs();
	}

	public static boolean isInstalled(Context ctx, String packageName) {
		// A version code of zero or more counts as installed; a negative one as not installed.
		return PackageUtil.getVersionCode(ctx, packageName) >= 0;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * Phones with a 12-key keypad, whose keys 2 and 8 page when tapped.
	 */
	public static boolean needsKeyHelper() {
		return context != null && context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_12KEY;
	}

	/**
	 * Hides the keyboard before a menu covers the screen.
	 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view supplies a window token for the whole window; flag 0 sets no hide
		// options.
		manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static void showSoftInput(EditText editText) {
		InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is a request the system may decline, unlike a forced show.
		manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void dial(Activity activity, Context ctx, String phoneNumber) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}

	public static void playFeedback(Context ctx) {
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Vibrates for 20 milliseconds as a short tap.
			vibrator.vibrate(20);
		}
	}

	public static String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			// Reads in 8 KB chunks until the stream reports no more bytes.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			// Decoding all bytes at once keeps a multi-byte UTF-8 character intact even when it
			// spans two chunks.
			return out.toString("UTF-8");
		} finally {
			// Closed in finally, so the stream is released even when reading throws.
			in.close();
		}
	}

	public static File getLogDir(Context ctx) {
		return new File(ctx.getExternalFilesDir(null), "log");
	}

	/**
	 * Appends a line to this month's debug log, which the feedback command sends.
	 */
	public static void log(String tag, String text) {
		if (context == null) {
			// Silently skipped before initActivity has set a context.
			return;
		}
		File dir = getLogDir(context);
		dir.mkdirs();
		// The yyMM pattern yields a two-digit year followed by a two-digit month, so each month
		// starts a new file.
		String name = new SimpleDateFormat("yyMM").format(new Date()) + "_browser_debug.txt";
		try {
			// True opens the file in append mode, keeping earlier lines.
			FileWriter writer = new FileWriter(new File(dir, name), true);
			try {
				// Tag and text are joined with no separator.
				writer.write(tag + text + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// Write failures are only printed and never reach the caller.
			e.printStackTrace();
		}
	}
}

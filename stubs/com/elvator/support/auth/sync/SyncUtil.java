/*
 * Stand-in for the cloud-sync SDK's folder helper.
 */
package com.elvator.support.auth.sync;

import android.content.Context;

import java.io.File;

public final class SyncUtil {
	/**
	 * The folder name under the app's files folder, made if missing.
	 */
	public static File syncDir(Context context, String name) {
		File dir = new File(context.getFilesDir(), name);
		dir.mkdirs();
		return dir;
	}
}

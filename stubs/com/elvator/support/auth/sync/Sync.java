/*
 * Stand-in for the cloud-sync SDK's cloud: there is no server, so each upload is kept as
 * "<type>-<millis>.zip" in the "cloud" folder under the app's files folder.
 */
package com.elvator.support.auth.sync;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.DefaultAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Sync {
	/**
	 * Gets the downloaded backup; false leaves the success message to Sync.
	 */
	public interface IRestoreHandler {
		boolean onDownload(File file);
	}

	/**
	 * Stores a copy of zip, then refreshes the sync screen showing this type.
	 */
	public static void upload(final Activity activity, final String token, final SyncType type, final File zip) {
		AsyncTaskDialog.open(activity, "云同步", "正在上传备份", new Transfer(activity, token) {
			@Override
			int transfer(File cloud) throws IOException {
				long time = System.currentTimeMillis();
				while (new File(cloud, type + "-" + time + ".zip").exists()) {
					time++;
				}
				copy(zip, new File(cloud, type + "-" + time + ".zip"));
				return 200;
			}

			@Override
			public boolean onSuccess() {
				Fusion.toast(activity, "备份成功");
				View view = activity.getWindow().getDecorView().findViewWithTag(type);
				if (view instanceof SyncFragment) {
					((SyncFragment) view).refresh();
				}
				return true;
			}
		});
	}

	/**
	 * Copies the backup with this id to a download file and hands it to handler.
	 */
	public static void restore(final Activity activity, final String token, SyncType type, final String id, final IRestoreHandler handler) {
		final File download = new File(activity.getCacheDir(), "sync-download.zip");
		AsyncTaskDialog.open(activity, "云同步", "正在下载备份", new Transfer(activity, token) {
			@Override
			int transfer(File cloud) throws IOException {
				copy(new File(cloud, id), download);
				return 200;
			}

			@Override
			public boolean onSuccess() {
				if (!handler.onDownload(download)) {
					Fusion.toast(activity, "恢复成功");
				}
				download.delete();
				return true;
			}
		});
	}

	/**
	 * The stored backups of this type, newest first.
	 */
	static List<SyncFile> list(Context context, SyncType type) {
		List<SyncFile> list = new ArrayList<SyncFile>();
		File[] files = SyncUtil.syncDir(context, "cloud").listFiles();
		for (File file : files == null ? new File[0] : files) {
			String name = file.getName();
			if (name.startsWith(type + "-") && name.endsWith(".zip")) {
				try {
					long time = Long.parseLong(name.substring(type.name().length() + 1, name.length() - 4));
					list.add(new SyncFile(name, time, file.length()));
				} catch (NumberFormatException e) {
					// not one of ours
				}
			}
		}
		Collections.sort(list, new Comparator<SyncFile>() {
			@Override
			public int compare(SyncFile a, SyncFile b) {
				return Long.compare(b.getTime(), a.getTime());
			}
		});
		return list;
	}

	static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * A transfer to or from the cloud folder: it needs a token and a network; -3 without a network,
	 * 401 without a token, -1 when the copy fails.
	 */
	private abstract static class Transfer extends DefaultAsyncTask {
		final Activity activity;
		final String token;

		Transfer(Activity activity, String token) {
			this.activity = activity;
			this.token = token;
		}

		abstract int transfer(File cloud) throws IOException;

		@Override
		public Integer doInBackground(AsyncTaskDialog dialog) {
			if (token == null) {
				return Integer.valueOf(401);
			}
			if (Fusion.getNetworkType(activity) < 0) {
				return Integer.valueOf(-3);
			}
			try {
				return Integer.valueOf(transfer(SyncUtil.syncDir(activity, "cloud")));
			} catch (IOException e) {
				e.printStackTrace();
				return Integer.valueOf(-1);
			}
		}

		@Override
		public boolean onFail(int errorCode) {
			Fusion.toast(activity, errorCode == -3 ? "当前没有可用的网络连接" : errorCode == 401 ? "请先登录" : "云同步失败,请稍后再试");
			return true;
		}
	}
}

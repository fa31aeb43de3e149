/*
 * Checks the update address for a newer version on a background thread and, when one is found,
 * starts DialogActivity for request 1000 on the UI thread. The package's address is remembered in
 * packageUrl. The host activity must call confirm only after that dialog, because confirm reads
 * packageUrl to start the download screen.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Intent;

import com.elvator.browser.download.DownloadManagerActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Asks the update address (the setting UpdateUrl) for the newest version, a properties file with
 * versionCode and url, the package's address. A newer version is offered through DialogActivity as
 * request 1000; confirm downloads it.
 */
public final class UpdateNotifier {
	static final String DEFAULT_UPDATE_URL = "http://www.appvendor.example/update/browser.properties";

	private final String appName;
	private final Activity activity;
	private String packageUrl = null;

	public UpdateNotifier(String appName, Activity activity) {
		this.appName = appName;
		this.activity = activity;
	}

	public void start() {
		// The UpdateUrl setting overrides the built-in address; a stored value that is not a
		// String falls back to it.
		final String updateUrl = PrefStore.getInstance().get("UpdateUrl", DEFAULT_UPDATE_URL);
		// The network read runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(updateUrl).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					Properties version = new Properties();
					InputStream in = connection.getInputStream();
					try {
						version.load(in);
					} finally {
						in.close();
					}
					// An app that is not installed gives -1, so any version number counts as
					// newer. A missing or non-numeric property throws, the catch swallows it, and
					// nothing is offered.
					if (Integer.parseInt(version.getProperty("versionCode").trim()) > PackageUtil.getVersionCode(activity, activity.getPackageName())) {
						offer(version.getProperty("url").trim());
					}
				} catch (Exception e) {
					// no answer: no update is offered
				}
			}
		}).start();
	}

	private void offer(final String url) {
		// Starting an activity needs the UI thread, so the offer is posted to it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stored before the dialog starts. confirm called without an earlier offer would
				// find packageUrl null.
				packageUrl = url;
				Intent intent = new Intent(activity, DialogActivity.class);
				intent.putExtra("PromptString", appName + "有新版本，是否下载更新？");
				activity.startActivityForResult(intent, 1000);
			}
		});
	}

	public void confirm() {
		Intent intent = new Intent(activity, DownloadManagerActivity.class);
		intent.putExtra("DownloadUri", packageUrl);
		// The file name is the text after the last slash; an address ending in /b.apk gives b.apk.
		intent.putExtra("mDownloadFileName", packageUrl.substring(packageUrl.lastIndexOf('/') + 1));
		activity.startActivity(intent);
	}
}

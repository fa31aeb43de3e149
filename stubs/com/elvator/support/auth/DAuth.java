/*
 * Stand-in for the cloud-sync SDK's account sign-in: there is no account service, so signing in
 * only needs a network connection and gives a local token for this process.
 */
package com.elvator.support.auth;

import android.app.Activity;

import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.DefaultAsyncTask;

public final class DAuth {
	private static final DAuth instance = new DAuth();
	private static volatile String token = null;

	public static DAuth getInstance() {
		return instance;
	}

	public static boolean isLogin() {
		return token != null;
	}

	/**
	 * Null until signed in.
	 */
	public String getAuthToken() {
		return token;
	}

	/**
	 * Signs in behind a progress dialog, then asks task.runAfter; task.postTask gets 200 on
	 * success, or -3 when there is no network.
	 */
	public void loginCloud(final Activity activity, final String packageName, final IDAuthTask task) {
		AsyncTaskDialog.open(activity, "晨光账户", "正在登录", new DefaultAsyncTask() {
			@Override
			public Integer doInBackground(AsyncTaskDialog dialog) {
				if (Fusion.getNetworkType(activity) < 0) {
					return Integer.valueOf(-3);
				}
				token = packageName + ":" + System.currentTimeMillis();
				return Integer.valueOf(task.runAfter(activity, dialog, "登录成功"));
			}

			@Override
			public boolean onSuccess() {
				task.postTask(activity, 200, null);
				return true;
			}

			@Override
			public boolean onFail(int errorCode) {
				task.postTask(activity, errorCode, errorCode == -3 ? "没有可用的网络连接" : "登录失败");
				return true;
			}
		});
	}
}

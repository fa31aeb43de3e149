/*
 * Wraps one download's record as a list entry, turning its status code, sizes and creation time
 * into the display line, title and spoken text that ListItem asks for. The percent, size and time
 * strings come from static helpers on DownloadMainActivity, which also supplies the string
 * resources.
 */
package com.elvator.browser.downloadmanager;

import com.elvator.browser.R;
import com.elvator.common.ListItem;

final class DownloadListItem extends ListItem {
	/**
	 * Used for resource lookups and as the context passed to the size and time formatters.
	 */
	final DownloadMainActivity activity;
	public int taskId;
	public String fileName;
	public int status;
	public int errorReason;
	public long totalSize;
	public long downloadedSize;
	public long createTime;
	public String uri;
	public String filePath;
	public String mimeType;

	public DownloadListItem(final DownloadMainActivity activity, int taskId,
			String fileName, int status, int errorReason, long totalSize,
			long downloadedSize, long createTime, String uri,
			String filePath, String mimeType) {
		super();
		this.activity = activity;
		this.taskId = taskId;
		this.fileName = fileName;
		this.status = status;
		this.errorReason = errorReason;
		this.totalSize = totalSize;
		this.downloadedSize = downloadedSize;
		this.createTime = createTime;
		this.uri = uri;
		this.filePath = filePath;
		this.mimeType = mimeType;
	}

	/**
	 * Maps status codes to resource text: 1 and 2 both read as downloading, 4 as paused, 8 as
	 * finished and 16 as failed; any other code returns null, which the callers' concatenation
	 * renders as the text null.
	 */
	private String getStatusText() {
		String statusString = null;
		switch (status) {
		case 1:
		case 2:
			statusString = activity
					.getString(R.string.download_downloading_status);
			break;
		case 4:
			statusString = activity.getString(R.string.download_pause_status);
			break;
		case 8:
			statusString = activity.getString(R.string.download_finish_status);
			break;
		case 16:
			statusString = activity.getString(R.string.download_failed_status);
			break;
		}
		return statusString;
	}

	@Override
	protected String getDescription() {
		return getStatusText() + "   "
				+ DownloadMainActivity.calcPercent(totalSize, downloadedSize)
				+ "%   "
				+ DownloadMainActivity.formatTime(activity, createTime);
	}

	@Override
	protected String getItem() {
		// A null or empty name shows a fixed placeholder with no size; otherwise the name and
		// formatted size are joined by two dashes.
		return fileName != null && fileName.length() > 0 ? (fileName + "--" + DownloadMainActivity
				.formatSize(activity, totalSize))
				: "<未知文件>";
	}

	@Override
	protected String getSpeakString() {
		StringBuilder builder = new StringBuilder();
		builder.append(fileName);
		builder.append(",[n2]文件大小:");
		builder.append(DownloadMainActivity.formatSize(activity, totalSize));
		builder.append(",");
		builder.append(getStatusText());
		// Code 8 is the finished status, so the downloaded percentage is left out only for
		// finished items.
		if (status != 8) {
			builder.append(",已下载");
			builder.append(DownloadMainActivity.calcPercent(totalSize,
					downloadedSize));
			builder.append("%");
		}
		builder.append(",下载时间:");
		builder.append(DownloadMainActivity.formatTime(activity, createTime));
		return builder.toString();
	}
}

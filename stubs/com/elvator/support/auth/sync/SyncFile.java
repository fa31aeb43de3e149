/*
 * Stand-in for the cloud-sync SDK's stored backup: its id (the file name in the local cloud folder),
 * when it was uploaded and its size.
 */
package com.elvator.support.auth.sync;

public final class SyncFile {
	private final String id;
	private final long time;
	private final long size;

	SyncFile(String id, long time, long size) {
		this.id = id;
		this.time = time;
		this.size = size;
	}

	public String getId() {
		return id;
	}

	/**
	 * Upload time in milliseconds.
	 */
	public long getTime() {
		return time;
	}

	public long getSize() {
		return size;
	}
}

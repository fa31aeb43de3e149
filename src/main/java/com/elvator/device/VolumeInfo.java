package com.elvator.device;

/**
 * A storage volume: the path StorageManager lists it under, its own path and its description.
 */
final class VolumeInfo {
	final String mountPoint;
	final String path;
	final String description;

	VolumeInfo(String mountPoint, String path, String description) {
		this.mountPoint = mountPoint;
		this.path = path;
		this.description = description;
	}
}

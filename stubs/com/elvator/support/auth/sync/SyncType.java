/*
 * Stand-in for the cloud-sync SDK's kinds of synced data.
 */
package com.elvator.support.auth.sync;

public enum SyncType {
	FAVOURITE
}

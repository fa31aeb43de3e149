/*
 * Stand-in for the cloud-sync SDK's restore callback: the sync screen runs it with the chosen backup.
 */
package com.elvator.support.auth.sync;

public interface IOnRecoverHandler {
	void run(SyncFile file);
}

/*
 * Stand-in for the cloud-sync SDK's backup callback: the sync screen's backup row runs it.
 */
package com.elvator.support.auth.sync;

public interface IOnBackupHandler {
	void run(SyncType type);
}

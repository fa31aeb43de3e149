/*
 * Stand-in for the cloud-sync SDK's sync screen: a list whose first row backs up and whose other
 * rows are the stored backups, newest first; a click on one restores it.
 */
package com.elvator.support.auth.sync;

import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvator.support.ui.CommonListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class SyncFragment extends ListView {
	private final SyncType type;
	private final List<SyncFile> files = new ArrayList<SyncFile>();
	private final ArrayAdapter<String> adapter;

	public SyncFragment(CommonListActivity activity, final SyncType type, final IOnRecoverHandler recoverHandler,
			final IOnBackupHandler backupHandler) {
		super(activity);
		this.type = type;
		// Sync.upload finds the screen to refresh by its type
		setTag(type);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					backupHandler.run(type);
				} else {
					recoverHandler.run(files.get(position - 1));
				}
			}
		});
		refresh();
	}

	/**
	 * Lists the stored backups again.
	 */
	void refresh() {
		files.clear();
		files.addAll(Sync.list(getContext(), type));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		adapter.clear();
		adapter.add("备份到云端");
		for (SyncFile file : files) {
			adapter.add("恢复 " + format.format(new Date(file.getTime())) + "的备份,"
					+ Formatter.formatFileSize(getContext(), file.getSize()));
		}
	}
}

/*
 * Lets the user pick a folder on a storage volume and hands it back as the activity result under
 * the changePath extra. onCreate collects usable volumes and enters a first level listing
 * storages; picking one records its path in pathHistory and enters an operate level offering open,
 * when subfolders exist, and set path. Open enters a level listing the subfolders, whose clicks
 * reuse storageClickListener, so each pick pushes another path and shows the operate level again.
 * The fields currentPath, currentFiles and pathHistory carry the position between these levels.
 */
package com.elvator.browser.downloadmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.elvator.browser.R;
import com.elvator.common.Announcer;
import com.elvator.common.ItemListProvider;
import com.elvator.common.ListItem;
import com.elvator.common.ListLevel;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.device.StorageUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileExplorer extends ListTouchFormActivity {
	/**
	 * With several volumes, at most the first three are listed, matching the three labels in
	 * storageNames; each item carries the volume's absolute path.
	 */
	private ItemListProvider storageListLoader = new ItemListProvider() {
		public final void doSomethingWithItemList() {
			mItemList.clear();
			if (hasMultipleStorages) {
				for (int i = 0; i < storageCount; ++i) {
					if (i < 3) {
						mItemList.add(new ListItem(i, storageNames[i],
								storagePaths[i].getAbsolutePath()));
					}
				}
			} else if (storagePaths[0] != null || storagePaths[1] != null) {
				// with a single storage only the first slot is filled
				for (int i = 0; i <= 0; ++i) {
					mItemList.add(new ListItem(i, storageNames[i],
							storagePaths[i].getAbsolutePath()));
				}
			}
		}
	};
	File[] storagePaths = new File[16];
	boolean hasMultipleStorages;
	int storageCount;
	String[] storageNames = { "存储卡1", "存储卡2", "存储卡3" };
	String currentPath = null;

	@Override
	public void onBackPressed() {
		// Level 1 is the storage list, where back leaves the activity; deeper levels return to the
		// previous level instead.
		if (mCurrentLevel == 1) {
			super.onBackPressed();
			return;
		} else {
			notifyBackToPreviousLevel(FileExplorer.this);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storageCount = 0;
		// A null result announces the missing card and closes; finish does not end this method, so
		// the else branch is what keeps the rest from running.
		String[] paths = StorageUtil.getVolumePaths(FileExplorer.this);
		if (paths == null) {
			Announcer.getInstance().speak(getString(R.string.no_sdcard));
			this.finish();
		} else {
			File file;
			for (String path : paths) {
				file = new File(path);
				// Only volumes that exist and report nonzero total space are kept, packed from
				// index 0 in the given order; e.g. three paths where the second reports zero space
				// fill slots 0 and 1, giving storageCount 2.
				if (file.exists() && file.getTotalSpace() > 0)
					storagePaths[storageCount++] = file;
			}
			hasMultipleStorages = (storageCount >= 2);
			ListLevel level = new ListLevel(null, storageClickListener,
					storageListLoader, storageListLoader);
			level.setStrings(
					getString(R.string.file_list),
					getString(R.string.file_list)
							+ ",包括所有可选择的目录，选择您需要的目录设置");
			notifyNewLevelEnter(FileExplorer.this, level);
		}
	}

	OnItemClickListener storageClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			ListItem item = mItemList.get(pos);
			// The item's path becomes the current folder and the newest pathHistory entry, which
			// pathBackLoader later removes.
			currentPath = item.cmdDes;
			pathHistory.add(currentPath);
			ListLevel level = new ListLevel(null, operateClickListener,
					directoryLoader, directoryLoader);
			level.setStrings(
					getString(R.string.operate_level),
					getString(R.string.operate_level)
							+ ",包括打开和设为默认，选中并点击，打开进入下一级目录或设置当前目录为默认下载目录");
			notifyNewLevelEnter(FileExplorer.this, level);
		}
	};

	List<File> currentFiles = null;

	ArrayList<String> pathHistory = new ArrayList<String>();

	ItemListProvider directoryLoader = new ItemListProvider() {
		@Override
		public void doSomethingWithItemList() {
			mItemList.clear();

			File file = new File(currentPath);
			List<File> fileList = null;
			if (file.exists() && file.isDirectory()) {
				// Only visible subdirectories pass the filter, so plain files never appear.
				File[] filelist = file.listFiles(new FileFilter() {
					@Override
					public boolean accept(File f) {
						return f.isDirectory() && !f.isHidden();
					}
				});
				if (filelist != null && filelist.length > 0) {
					fileList = Arrays.asList(filelist);
					// Sorting the Arrays.asList view reorders its backing array in place;
					// String.compareTo orders by character code, so e.g. Zip sorts before apps.
					Collections.sort(fileList, new Comparator<Object>() {
						@Override
						public int compare(Object object1, Object object2) {
							File file1 = (File) object1;
							File file2 = (File) object2;
							return file1.getName()
									.compareTo(file2.getName());
						}
					});
				}
			}
			currentFiles = fileList;
			// Open is offered only when there is a subfolder to enter; set path is always added
			// and carries the current folder.
			if (currentFiles != null && currentFiles.size() > 0)
				mItemList.add(new ListItem(R.string.open_file,
						getString(R.string.open_file)));
			mItemList.add(new ListItem(R.string.set_path,
					getString(R.string.set_path), currentPath));
		}
	};

	OnItemClickListener operateClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			ListItem item = mItemList.get(pos);
			switch (item.cmdStrId) {
			case R.string.open_file:
				// Lists the subfolders from the last directory scan, keeping each full path for
				// the next pick.
				ItemListProvider fileListLoader = new ItemListProvider() {
					@Override
					public void doSomethingWithItemList() {
						mItemList.clear();
						for (int i = 0; i < currentFiles.size(); ++i) {
							mItemList.add(new ListItem(i, currentFiles.get(i)
									.getName(), currentFiles.get(i).getPath()));
						}
					}
				};
				ItemListProvider pathBackLoader = new ItemListProvider() {

					@Override
					public void doSomethingWithItemList() {
						mItemList.clear();
						// Drops the newest path and makes the previous entry current before
						// rescanning it; e.g. history [/a, /a/b] becomes [/a] with /a current
						// again.
						pathHistory.remove(pathHistory.size() - 1);
						currentPath = pathHistory.get(pathHistory.size() - 1);
						File file = new File(currentPath);
						List<File> fileList = null;
						if (file.exists() && file.isDirectory()) {
							File[] filelist = file.listFiles(new FileFilter() {
								@Override
								public boolean accept(File f) {
									return f.isDirectory() && !f.isHidden();
								}
							});
							if (filelist != null && filelist.length > 0) {
								fileList = Arrays.asList(filelist);
								Collections.sort(fileList,
										new Comparator<Object>() {
											@Override
											public int compare(Object object1,
													Object object2) {
												File file1 = (File) object1;
												File file2 = (File) object2;
												return file1
														.getName()
														.compareTo(
																file2
																		.getName());
											}
										});
							}
						}
						currentFiles = fileList;
						for (int i = 0; i < currentFiles.size(); ++i) {
							mItemList.add(new ListItem(i, currentFiles.get(i)
									.getName(), currentFiles.get(i).getPath()));
						}
					}
				};
				// Clicks on this level go through storageClickListener, which treats the chosen
				// folder like a storage root and opens the operate level for it.
				ListLevel level = new ListLevel(null, storageClickListener,
						fileListLoader, pathBackLoader);
				level.setStrings(
						getString(R.string.file_list),
						getString(R.string.file_list)
								+ ",包括所有可选择的目录，选择您需要的目录设置");
				notifyNewLevelEnter(FileExplorer.this, level);
				break;
			case R.string.set_path:
				Intent intent = new Intent();
				// Returns the folder that the set path item carries, then closes the explorer.
				intent.putExtra("changePath", item.cmdDes);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};
}

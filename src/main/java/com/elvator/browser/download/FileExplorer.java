/*
 * Lets the user browse folders on the device's storage volumes and return one of them as a path.
 * onCreate collects the volume roots that exist and enters a first level listing them. Choosing a
 * root or a folder records selectedPath and enters an operation level that offers to open it or to
 * set it as the path; setting the path finishes with a changePath extra. Opening fills folderItems
 * with the children that can themselves be listed and enters a folder level, whose provider moves
 * them into mItemList. A back press below level 1 sets backNavigating, which makes the folder
 * provider step selectedPath up to its parent and list that folder again.
 */
package com.elvator.browser.download;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvator.browser.R;
import com.elvator.common.Announcer;
import com.elvator.common.ItemListProvider;
import com.elvator.common.ListItem;
import com.elvator.common.ListLevel;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.device.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 列出本机存储卡及其下的文件夹，可进入文件夹或将其设为路径
 */

public class FileExplorer extends ListTouchFormActivity {
    
	/**
	 * Holds up to sixteen roots; only the first storageCount entries are filled, in the order the
	 * volume paths are given.
	 */
	File[] storageRoots = new File[16];				// 本机存储器
	int storageCount;									// 存储器数量										
	String[] storagePaths;							// 本机存储器路径
	/**
	 * Labels of the first two storages; with more, each is named by its number.
	 */
	String[] storageLabels = {"存储卡1","存储卡2"};	// 本机存储器标签
	boolean multipleStorages;						// 是否有多个存储器
	String selectedPath = null;						// 选中的文件路径
	List<ListItem> folderItems = new ArrayList<ListItem>();	// 文件夹列表
	boolean backNavigating = false;					// 后向导航标识符，true表示后向导航

	
	// 返回键处理
	@Override 
    public void onBackPressed() { 
		// At level 1 the base activity handles back. Deeper levels pop one level and mark the move
		// as backward, so folderListUpdater knows to list the parent folder.
		if(mCurrentLevel == 1) {
			super.onBackPressed();
		}
		else {
			backNavigating = true;
			notifyBackToPreviousLevel(this); 
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		storageCount = 0;
		// 获取本机所有存储器路径
		storagePaths = StorageUtil.getVolumePaths(this);
		
		// With no volume paths the activity announces that and finishes before any level is
		// entered.
		if (storagePaths == null) {
			Announcer.getInstance().announce(getString(R.string.no_sdcard));			
			finish();
			return;
		}
		
		// 获取各个存储卡路径
		for (String spath : storagePaths) {
			File file = new File(spath);
			if (file.exists()) {
				// Only paths that exist are stored and counted in storageCount.
				storageRoots[storageCount++] = file;
			}
		}
		multipleStorages = (storageCount >= 2);

		// 创建列表等级对象和描述说明
		ListLevel level = new ListLevel(null, storageClickListener, storageListUpdater, storageListUpdater);

		level.setStrings(getString(R.string.file_list),getString(R.string.file_list) + ",该界面显示文件夹下的文件列表");

		notifyNewLevelEnter(this, level);

	}
	
	
	// 列表项提供器
	private ItemListProvider storageListUpdater = new ItemListProvider() {
		
		public final void doSomethingWithItemList() {

			mItemList.clear();

			if (multipleStorages) {

				for (int i = 0; i < storageCount; i++) {

					// The description holds the root's path, which storageClickListener later
					// reads as selectedPath. From the third root on, the label is built from the
					// number, so index 2 gives the prefix followed by 3.
					mItemList.add(new ListItem(i, i < storageLabels.length ? storageLabels[i] : "存储卡" + (i + 1), storageRoots[i].getPath()));

				}

			} else {

				// With fewer than two roots, at most one is filled, at index 0, and the loop runs
				// once to list it. With no roots the list stays empty.
				if (storageRoots[0] != null || storageRoots[1] != null) {

					for (int i = 0; i <= 0; i++) {
						mItemList.add(new ListItem(0, storageLabels[i], storageRoots[i].getPath()));

					}

				}
			}

		}
	};

	// 点击监听器
	AdapterView.OnItemClickListener storageClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			ListItem item = mItemList.get(position);

			// Root items and folder items share this listener, so every item's description must be
			// a full path.
			selectedPath = item.cmdDes;

			// 创建列表等级和描述说明
			ListLevel level = new ListLevel(null, operationClickListener, operationListUpdater, operationListUpdater);

			level.setStrings(getString(R.string.operate_level), getString(R.string.operate_level) + ",该界面是对文件夹的操作");

			notifyNewLevelEnter(FileExplorer.this, level);
		}
	};
	
	
	// 列表项提供器
	ItemListProvider operationListUpdater = new ItemListProvider() {

		public final void doSomethingWithItemList() {

			mItemList.clear();
			mItemList.add(new ListItem(R.string.open_file, getString(R.string.open_file)));
			mItemList.add(new ListItem(R.string.set_path, getString(R.string.set_path), selectedPath));
			// Entering the operation level clears the flag, so only a back press can set it before
			// the next folder list is built.
			backNavigating = false;
		}
	};

	
	// 点击监听器
	AdapterView.OnItemClickListener operationClickListener = new AdapterView.OnItemClickListener() {

		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			ListItem listItem = mItemList.get(position);
			switch (listItem.cmdStrId) {

			case R.string.set_path:
				
				Intent intent = new Intent();
				intent.putExtra("changePath", listItem.cmdDes);
				setResult(RESULT_OK, intent);
				finish();

				break;

			case R.string.open_file:

				// 文件对象列表
				File[] files;
				// Both an empty folder and a null result from listFiles leave folderItems empty,
				// so the code below announces that there is no folder instead of entering a level.
				files = new File(selectedPath).listFiles();

				if (files != null && files.length == 0) {

					Toast.makeText(getApplicationContext(), "无文件", Toast.LENGTH_SHORT).show();

				} else {

					if (files != null) {

						for (int i = 0; i < files.length; i++) {

							// An entry counts as a folder when it can itself be listed; plain
							// files give null and are left out.
							if (new File(files[i].getPath()).listFiles() != null) {

								// Items gather in folderItems rather than in mItemList, because
								// the folder level's provider copies them over when it runs.
								folderItems.add(new ListItem(i, files[i].getName(), files[i].getPath()));

							}
						}

					}
				}

				if (folderItems.size() > 0) {

					// The folder level reuses storageClickListener, so tapping a folder opens the
					// same operation level for that folder.
					ListLevel listlevel = new ListLevel(null, storageClickListener, folderListUpdater, folderListUpdater);
					listlevel.setStrings(getString(R.string.file_list), getString(R.string.file_list) + ",该界面显示文件夹下的文件列表");
					notifyNewLevelEnter(FileExplorer.this, listlevel);

				} else {

					Announcer.getInstance().announce("此路径下没有文件夹");

				}

				break;

			default:
				break;
			}

		}
	};

	
	// 列表项提供器
	ItemListProvider folderListUpdater = new ItemListProvider() {

		public final void doSomethingWithItemList() {

			// On a back move selectedPath is the folder that was last chosen, so its parent is the
			// folder to show again; e.g. after /sdcard/A/B was chosen, the list is rebuilt for
			// /sdcard/A.
			if (backNavigating) {

				selectedPath = new File(selectedPath).getParent();

				// 文件对象列表
				File[] files = new File(selectedPath).listFiles();

				if (files != null && files.length == 0) {

					Toast.makeText(getApplicationContext(), "无文件", Toast.LENGTH_SHORT).show();

				} else {

					if (files == null) {

						Log.d("Debug", "111"+ selectedPath);

					} else {

						for (int i = 0; i < files.length; i++) {

							if (new File(files[i].getPath()).listFiles() != null) {

								folderItems.add(new ListItem(i, files[i].getName(), files[i].getPath()));

							}
						}
					}
				}
			}
			
			mItemList.clear();
			mItemList.addAll(folderItems);
			// folderItems is emptied after the copy so that the next open starts from an empty
			// list.
			folderItems.clear();
			backNavigating = false;
		}

	};

}

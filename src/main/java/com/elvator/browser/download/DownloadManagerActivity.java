/*
 * Shows a short list for a download passed in by intent extras, starts that download, and lets the
 * user rename the file it will be saved under. onCreate reads the download URI and file name,
 * builds a DownloadDatabase, and enters a ListLevel whose provider and click listener both work on
 * the inherited mItemList. Renaming goes through InputActivity: the click handler splits the
 * current name into a base name and an extension, and onActivityResult replaces only the base
 * name, so getFileName joins the new base to the old extension. The file explorer is started under
 * its own request code, and its result only rebuilds the list.
 */
package com.elvator.browser.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.browser.R;
import com.elvator.browser.downloader.DownloadDatabase;
import com.elvator.browser.downloader.DownloadRequest;
import com.elvator.common.Announcer;
import com.elvator.common.ApkInstaller;
import com.elvator.common.ItemListProvider;
import com.elvator.common.ListItem;
import com.elvator.common.ListLevel;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.browser.downloadmanager.FileExplorer;
import com.elvator.device.StorageUtil;

/*
* 下载管理界面。
* 本类负责开始下载和修改下载文件名。
*/

public class DownloadManagerActivity extends ListTouchFormActivity {

	DownloadDatabase downloadManager;					// 下载管理对象
	String downloadUri = null;							// 下载链接地址
	String downloadFileName = null;						// 本地文件名
	/**
	 * The two request codes must differ, because onActivityResult tells the two child activities
	 * apart only by these values.
	 */
	int changeNameRequestCode = 0;						// 更改下载文件名的请求码
	int fileExplorerRequestCode = 1;					// 打开文件资源管理器的请求码
	String fileExtension = null;						// 文件名后缀
	String fileBaseName = null;							// 文件名前缀
	

	// 点击监听器
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The position indexes mItemList directly, so the list must stay in step with what the
			// adapter shows; the provider and notifyDataSetChanged calls keep them matched.
			ListItem item = mItemList.get(position);

			switch (item.cmdStrId) {

			// 下载文件
			case R.string.load_file_name:

				// 获取下载地址
				Uri uri = Uri.parse(downloadUri);
				// 创建下载请求对象
				DownloadRequest req = new DownloadRequest (uri);

			    // 获取下载目录
			    String dir = StorageUtil.getStorageDirectory(DownloadManagerActivity.this).getAbsolutePath()+"/下载/";
			    // The file name comes from getFileName, so a rename done earlier on this screen
			    // takes effect in the download's destination.
			    req.setDestination(Announcer.getInstance().resolveDirectory(getApplication().getPackageName(), dir),getFileName());
			    req.setDefaults();
			    req.setDescription("——示例浏览器");
			    // The activity closes only when enqueue succeeds. On either exception it stays
			    // open and speaks a message, so the user can tap again. IllegalArgumentException
			    // must be caught first, or the general Exception clause would take it.
			    try {
					downloadManager.enqueue(req); // 开始下载
					Announcer.getInstance().announce("已加入下载任务列表");
					finish();
			    } catch (IllegalArgumentException e) {
			    	e.printStackTrace();
			    	Announcer.getInstance().speak("您尚未安装示例市场，请下载安装后再试");
			    } catch (Exception e) {
			    	e.printStackTrace();
			    	Announcer.getInstance().speak("数据初始化中，请重新点击下载");
			    }

				break;
				
			// 修改文件路径	
			case R.string.change_file_path:
				
				// 跳转至文件资源管理器，查看文件和文件路径
				Intent i = new Intent(getApplication(), FileExplorer.class);
				startActivityForResult(i, fileExplorerRequestCode);
				break;
				
			// 修改文件名
			case R.string.chane_file_name:
				
				// The name is split at its last '.', e.g. "report.pdf" gives "report" and ".pdf". A
				// name without a dot is all base name, with an empty extension.
				int dot = item.cmdDes.lastIndexOf('.') < 0 ? item.cmdDes.length() : item.cmdDes.lastIndexOf('.');
				fileBaseName = item.cmdDes.substring(0,dot);
				fileExtension = item.cmdDes.substring(dot);
				Intent in = new Intent(getApplication(),InputActivity.class);
				// Only the base name goes to InputActivity as oldName; the extension waits in
				// fileExtension and is joined back on by getFileName after the edit.
				in.putExtra("oldName", fileBaseName);
				startActivityForResult(in, changeNameRequestCode);

				break;
				
			default:
				break;
			}

		}

	};
	
	// 获取文件名
	final String getFileName() {
		
		// Until the rename item has been used, both parts are null and the intent's name is
		// returned. Afterwards they are joined, e.g. a new base "notes" with the stored ".pdf"
		// gives "notes.pdf".
		if (fileBaseName == null || fileExtension == null)
			return downloadFileName;
		return fileBaseName + fileExtension;

	}

	
	// 列表项提供器
	private ItemListProvider itemListUpdater = new ItemListProvider() {

		public final void doSomethingWithItemList() {

			mItemList.clear();
			// Without a DownloadUri extra the list stays empty, so neither action is offered.
			if (downloadUri != null) {
				mItemList.add(new ListItem(R.string.load_file_name, getString(R.string.load_file_name)));
				// The rename item carries the current full name as its description, and that
				// description is what the rename click splits.
				mItemList.add(new ListItem(R.string.chane_file_name, getString(R.string.chane_file_name),getFileName()));

			}

		}

	};

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据返回的文件名重新描述列表
		if (data != null && requestCode == changeNameRequestCode &&  resultCode == RESULT_OK ) {

			// Only the base name is replaced; fileExtension keeps the value from the earlier
			// split, and the list is rebuilt so the rename item shows the joined name.
			fileBaseName = data.getStringExtra("changeName");
			itemListUpdater.doSomethingWithItemList();
			mListAdapter.notifyDataSetChanged();

		}
		
		// 从文件资源管理器返回后刷新列表
		if (data != null && requestCode == fileExplorerRequestCode &&  resultCode == RESULT_OK ) {

			itemListUpdater.doSomethingWithItemList();
			mListAdapter.notifyDataSetChanged();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		downloadUri = i.getStringExtra("DownloadUri");
		downloadFileName = i.getStringExtra("mDownloadFileName");

		// 创建下载对象
		downloadManager = new DownloadDatabase(getContentResolver(),
				getPackageName());

		// 创建列表等级对象和描述说明
		ListLevel level = new ListLevel(null, itemClickListener, itemListUpdater, itemListUpdater);

		level.setStrings(getString(R.string.download_activity),getString(R.string.download_activity) + ",该界面是个列表界面，可以开始下载和修改下载文件名");
				
		// The intent extras are read before this call because the provider passed to the level
		// builds its items from downloadUri and getFileName.
		notifyNewLevelEnter(this, level);

	}


}

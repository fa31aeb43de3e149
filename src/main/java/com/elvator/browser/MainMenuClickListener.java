/*
 * Routes taps on the browser's main menu by the row's BrowserListItem.stringId, where 0 marks a
 * site category row and any other value is a string resource id. Most cases build a ListLevel from
 * a listener and provider kept on the activity, set its title and spoken description, and push it
 * with notifyNewLevelEnter. Address input, bookmarks and history speak a restriction notice when
 * isEvaluationVersion returns true. Bookmarks and history also open only when the database holds
 * at least one entry. The download manager instead starts a separate activity.
 */
package com.elvator.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.browser.downloadmanager.DownloadMainActivity;
import com.elvator.common.Announcer;
import com.elvator.common.ListLevel;

// Listener for the items of the browser's main menu.
final class MainMenuClickListener implements AdapterView.OnItemClickListener {
	final BrowserActivity activity;

	MainMenuClickListener(final BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The cast requires every row in mItemList to be a BrowserListItem while this menu is
		// shown; any other item type throws ClassCastException here.
		switch (((BrowserListItem)this.activity.mItemList.get(position)).stringId) {
		default: {
			break;
		}
		// Android resource ids are never 0, so 0 can mark category rows without clashing with the
		// resource id cases below.
		case 0: {
			// Stores the row's category index, not its string id, so the site list that opens
			// knows which category was chosen.
			this.activity.selectedCategory = ((BrowserListItem)this.activity.mItemList.get(position)).categoryIndex;
			final ListLevel listLevel = new ListLevel(null, this.activity.siteClickListener, this.activity.siteListProvider, this.activity.siteListProvider);
			listLevel.setStrings(String.valueOf(((BrowserListItem)this.activity.mItemList.get(position)).label) + "网站列表界面", "，该界面是个列表界面，列出了选中网址类型中所有常用网址。选中并点击一个网站，直接开始加载访问该网站。");
			this.activity.notifyNewLevelEnter(this.activity, listLevel);
			break;
		}

		case R.string.inputwebaddress: {
			// In the evaluation build only the notice is spoken and no search mode level opens.
			if (this.activity.isEvaluationVersion() == true) {
				Announcer.getInstance().speakNow("此版本为公益版本，目前允许访问的网址为酷站推荐中的星光公告和星光科技以及生活查询中的手机归属，快递和常用电话");
			} else {  // Full version here
				final ListLevel listLevel = new ListLevel(null, this.activity.searchModeListener, this.activity.searchModeProvider, this.activity.searchModeProvider);			
				listLevel.setStrings("搜索方式选择界面", "，该界面列出了可用的搜索方式");
				this.activity.notifyNewLevelEnter(this.activity, listLevel);
			}
			break;
		}

		case R.string.webbookmark: {  // Access/query bookmark
			if (this.activity.isEvaluationVersion() == true) {
				Announcer.getInstance().speakNow("此版本为公益版本，目前允许访问的网址为酷站推荐中的星光公告和星光科技以及生活查询中的手机归属，快递和常用电话");
			} else {   // Full version here
				// The count is checked before entering, so an empty bookmark level is never
				// pushed; with zero bookmarks only the empty notice is spoken.
				if (this.activity.bookmarkDb.bookmarkCount() > 0) {
					Announcer.getInstance().speak("进入");
					final ListLevel listLevel = new ListLevel(null, this.activity.bookmarkMenuListener, this.activity.bookmarkListProvider, this.activity.bookmarkListProvider);
					listLevel.setStrings(this.activity.getString(R.string.webbookmarklist_w), 
							String.valueOf(this.activity.getString(R.string.webbookmarklist_w)) + "，该界面是个列表界面，自上而下列出了所有您已经收藏的网页列表。" + 
									"单指上下滑动，语音阅读每条收藏网页的名称以及地址。选中并点击，进入收藏网页列表操作界面，可以访问或删除收藏网页也可以修改名称。");
					this.activity.notifyNewLevelEnter(this.activity, listLevel);
				} else {
					Announcer.getInstance().speak("收藏列表为空");
				}
			}
			break;
		}

		case R.string.webhistory: {              
            if (this.activity.isEvaluationVersion() == true) {
            	Announcer.getInstance().speakNow("此版本为公益版本，目前允许访问的网址为酷站推荐中的星光公告和星光科技以及生活查询中的手机归属，快递和常用电话");
            } else {   // Full version   
            	// As with bookmarks, a history count of zero speaks the empty notice instead of
            	// opening a level with no rows.
            	if (this.activity.bookmarkDb.historyCount() > 0) {
            		Announcer.getInstance().speak("进入");
            		final ListLevel listLevel = new ListLevel(null, this.activity.historyMenuListener,  this.activity.historyListProvider, this.activity.historyListProvider);
                    listLevel.setStrings(this.activity.getString(R.string.webhistorylist_w), 
                    		String.valueOf(this.activity.getString(R.string.webhistorylist_w)) + "，该界面是个列表界面，自上而下列出了所有您访问过的历史网页名称以及地址。单指上下滑动，语音阅读每条历史网页的地址。选中并点击，进入历史网页列表操作界面，可以访问或删除历史网页。");
                    this.activity.notifyNewLevelEnter(this.activity, listLevel);
            	} else {
            		Announcer.getInstance().speak("访问历史记录为空");
            	}
            }
			break;
		}
	
		case R.string.browsersetting: {
			// settingsProvider is the same object the settings listener calls to rebuild the rows
			// after each toggle, so both levels share one way of filling mItemList.
			final ListLevel listLevel = new ListLevel(null, this.activity.settingsListener, this.activity.settingsProvider, this.activity.settingsProvider);
			listLevel.setStrings(this.activity.getString(R.string.browsersettings), 
					String.valueOf(this.activity.getString(R.string.browsersettings)) + "，该界面是浏览器的相关设置界面");
			this.activity.notifyNewLevelEnter(this.activity, listLevel);
			break;
		}

		case R.string.downloadmanager:
			// If no activity can handle the intent, startActivity throws
			// ActivityNotFoundException, and the catch speaks an install prompt instead of letting
			// the app crash.
			try {
				Intent i = new Intent(this.activity, DownloadMainActivity.class);
				// The package name travels as the "PackageName" extra for the download screen to
				// read.
				i.putExtra("PackageName", this.activity.getPackageName());
				// SINGLE_TOP reuses an instance already on top of the task instead of stacking a
				// second one, and NEW_TASK lets the screen start in a task of its own.
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				this.activity.startActivity(i);
			
			} catch (ActivityNotFoundException e) {
				Announcer.getInstance().speak("您尚未安装新版星光市场, 请下载安装");
			}
			break;
		}
	}
}

/*
 * Shows a one-level spoken list menu of actions for the current web page. It builds the menu from
 * shared state: the WebView held by Announcer, static fields of WebReaderActivity, and the
 * WebPageState singleton. Some choices are carried out here: copying, sharing, bookmarking,
 * back/forward/reload, reading the clipboard and going to the home screen. Others are returned to
 * the calling activity as a "WebPageCommand" int in a RESULT_OK intent. The copy, share and
 * clipboard-readout items return early and keep the menu open, and every other choice finishes it.
 * The UrlDao is created with the activity and closed in onDestroy.
 */
package com.elvator.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.Announcer;
import com.elvator.common.ItemListProvider;
import com.elvator.common.ListLevel;
import com.elvator.common.ListItem;
import com.elvator.common.ClipboardHelper;

import java.io.File;

public class WebPageCommandsActivity extends ListTouchFormActivity {
	/**
	 * This store is built as a field with this activity as context, so it is usable from
	 * construction until onDestroy closes it.
	 */
	UrlDao bookmarkStore = new UrlDao(WebPageCommandsActivity.this);

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The view is fetched on each click and may be null. The forward and back items are
			// listed only when a view existed at the time the list was built.
			WebView activeWebView = Announcer.getInstance().getWebView();
			ListItem listItem = mItemList.get(position);
			Intent intent = new Intent();
			// Items are built with their string resource id as cmdStrId, so the same id picks both
			// the label and the action here.
			switch (listItem.cmdStrId) {
			case R.string.readcontent:
				// For these items the menu only reports a command value; the caller acts on it
				// after this activity finishes.
				intent.putExtra("WebPageCommand", 1);
				setResult(RESULT_OK, intent);
				break;
			case R.string.debugDump:
				intent.putExtra("WebPageCommand", 3);
				setResult(RESULT_OK, intent);
				break;
			case R.string.debugDumpFull:
				intent.putExtra("WebPageCommand", 4);
				setResult(RESULT_OK, intent);
				break;
			case R.string.debugVisit:
				intent.putExtra("WebPageCommand", 5);
				setResult(RESULT_OK, intent);
				break;
			case R.string.commitdebuginpage:
				intent.putExtra("WebPageCommand", 6);
				setResult(RESULT_OK, intent);
				break;
			case R.string.stopload:
				intent.putExtra("WebPageCommand", 8);
				setResult(RESULT_OK, intent);
				break;
			case R.string.recognize_verification_code:
				intent.putExtra("WebPageCommand", 9);
				setResult(RESULT_OK, intent);
				break;
			case R.string.copylink:
				// These copy branches return before finish(), so the menu stays open for another
				// choice.
				ClipboardHelper.copyText(WebReaderActivity.linkUrl, WebPageCommandsActivity.this);
				Announcer.getInstance().speakPrompt("已复制");
				return;
			case R.string.copypagelink:
				ClipboardHelper.copyText(WebReaderActivity.currentUrl, WebPageCommandsActivity.this);
				Announcer.getInstance().speakPrompt("已复制");
				return;
			case R.string.copytoclipboard:
				ClipboardHelper.copyText(WebPageState.getInstance().getFocusText(), WebPageCommandsActivity.this);
				Announcer.getInstance().speakPrompt("已拷贝");
				return;
			case R.string.copyblocktoclipboard:
				// Collecting is turned off before the buffer is copied, which ends the block that
				// setstartpoint began.
				WebPageState.getInstance().setCollecting(false);
				ClipboardHelper.copyText(WebPageState.getInstance().getBuffer(), WebPageCommandsActivity.this);
				Announcer.getInstance().speakPrompt("已拷贝");
				return;
			case R.string.setstartpoint:
				// The start point is marked here and the menu closes, with no result set.
				WebPageState.getInstance().setCollecting(true);
				Announcer.getInstance().speakPrompt("已设置");
				break;
			case R.string.goforwardpage:
				// Navigation is done directly on the view, so the caller gets RESULT_CANCELED and
				// no command.
				activeWebView.goForward();
				setResult(RESULT_CANCELED, intent);
				break;
			case R.string.gobackwardpage:
				activeWebView.goBack();
				setResult(RESULT_CANCELED, intent);
				break;
			case R.string.refresh:
				if (activeWebView != null) {
					activeWebView.reload();
				}
				setResult(RESULT_CANCELED, intent);
				break;
			case R.string.addbookmark:
				if (activeWebView != null) {
					String title = activeWebView.getTitle();

					String url = activeWebView.getUrl();
					if (url != null && url.length() > 0) {
						if (title == null || title.length() <= 0) {
							title = url;
						}

						// For a URL that is already stored, only its title is refreshed, so no
						// duplicate is added.
						if (bookmarkStore.isBookmarked(url)) {
							bookmarkStore.updateTitle(url, title);
							Announcer.getInstance().speakPrompt("链接已存在，返回");
						} else {
							bookmarkStore.addBookmark(url, title);
							Announcer.getInstance().speakPrompt("收藏成功");
						}
					}
				}
				setResult(RESULT_CANCELED, intent);
				break;
			case R.string.sharepagelink: {
				String url = WebReaderActivity.currentUrl;
				// The text is the title and URL on two lines when a view exists, otherwise the URL
				// kept in WebReaderActivity.currentUrl.
				String shareText = activeWebView != null
						? activeWebView.getTitle() + "\n" + activeWebView.getUrl()
						: url;
				
				final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "我在星河App发现一个有趣的链接，一起来围观吧～");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(shareIntent, "分享"));
				
			} return;
			case R.string.reportclipboardcontent: {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				
				String content = "";
				// A missing manager or null clip both leave the content empty, which leads to the
				// empty-clipboard prompt.
				if (clipboard != null && clipboard.getText() != null)
					content = clipboard.getText().toString();
				
				if (content != null && content.length() > 0) {
					Announcer.getInstance().speak(content);
				} else {
					Announcer.getInstance().speakPrompt("剪贴板内容为空");
				}
				
			} return;
			case R.string.browserhidequit: {
				// Starting the home screen puts the browser in the background without finishing
				// it; only this menu finishes, with no result set.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} break;
			case R.string.backfromwebview:
				// Leaving the page is reported to the caller as a command rather than done here.
				intent.putExtra("WebPageCommand", 2);
				setResult(RESULT_OK, intent);
				break;
			default:
				break;
			}
			// Every path that breaks out of the switch, including unmatched ids, ends here and
			// closes the menu.
			finish();
		}
	};

	@SuppressLint("SdCardPath")
	ItemListProvider itemListLoader = new ItemListProvider() {
		public final void doSomethingWithItemList() {
			// The list is rebuilt from scratch each time, so it reflects the loading, history,
			// focus and collecting state at that moment.
			mItemList.clear();
			mItemList.add(new ListItem(R.string.readcontent, getString(R.string.readcontent)));
			mItemList.add(new ListItem(R.string.refresh, getString(R.string.refresh)));
			// Stop-load is offered only while WebReaderActivity reports that a page is loading.
			if(WebReaderActivity.loading)
				mItemList.add(new ListItem(R.string.stopload, getString(R.string.stopload)));
			WebView activeWebView = Announcer.getInstance().getWebView();
			if(activeWebView != null) {
				if(activeWebView.canGoForward())
					mItemList.add(new ListItem(R.string.goforwardpage, getString(R.string.goforwardpage)));
				if(activeWebView.canGoBack())
					mItemList.add(new ListItem(R.string.gobackwardpage, getString(R.string.gobackwardpage)));
			}
			mItemList.add(new ListItem(R.string.copypagelink, getString(R.string.copypagelink)));
			mItemList.add(new ListItem(R.string.sharepagelink, getString(R.string.sharepagelink)));
			// Focus-related items need focus text. Copy-link also needs a link URL, and the
			// verification-code item needs API 21 or later.
			if(WebPageState.getInstance().getFocusText() != null) {
				if (WebReaderActivity.linkUrl != null)
					mItemList.add(new ListItem(R.string.copylink, getString(R.string.copylink)));
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mItemList.add(new ListItem(R.string.recognize_verification_code, getString(R.string.recognize_verification_code)));			
				}
				
				mItemList.add(new ListItem(R.string.copytoclipboard, getString(R.string.copytoclipboard)));		
				mItemList.add(new ListItem(R.string.setstartpoint, getString(R.string.setstartpoint)));
				// Copy-block appears only after a start point has turned collecting on.
				if(WebPageState.getInstance().isCollecting()) {
					mItemList.add(new ListItem(R.string.copyblocktoclipboard, getString(R.string.copyblocktoclipboard)));
				}
			}
			
			mItemList.add(new ListItem(R.string.reportclipboardcontent, getString(R.string.reportclipboardcontent)));
			mItemList.add(new ListItem(R.string.addbookmark, getString(R.string.addbookmark)));
			mItemList.add(new ListItem(R.string.backfromwebview, getString(R.string.backfromwebview)));
			// The hide-and-quit item depends on the caller's "EnabledQuietQuit" flag.
			if(quietQuit)
				mItemList.add(new ListItem(R.string.browserhidequit, getString(R.string.browserhidequit)));
			
			// The debug items appear only when that file exists on external storage.
			if (new File("/sdcard/dmscript.txt").exists()) {
				mItemList.add(new ListItem(R.string.debugDumpFull, getString(R.string.debugDumpFull)));
				mItemList.add(new ListItem(R.string.debugDump, getString(R.string.debugDump)));
				mItemList.add(new ListItem(R.string.debugVisit, getString(R.string.debugVisit)));
				mItemList.add(new ListItem(R.string.commitdebuginpage, getString(R.string.commitdebuginpage)));
			}
		}
	};

	/**
	 * The default of true matches the default used when the intent extra is read in onCreate.
	 */
	boolean quietQuit = true; 
	
	@Override
	public void onBackPressed() {
		// At level 1, back closes the menu with RESULT_CANCELED; deeper levels step back one level
		// instead.
		if (mCurrentLevel == 1) {
			Announcer.getInstance().speakPrompt("返回");
			setResult(RESULT_CANCELED, new Intent());
			finish();
		} else {
			notifyBackToPreviousLevel(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This is read before the level is entered, so the list loader sees the caller's choice.
		quietQuit = getIntent().getBooleanExtra("EnabledQuietQuit", true);
		
		ListLevel itemInfoLevel = new ListLevel(null, itemClickListener, itemListLoader, itemListLoader);
		// The second string is the spoken context help describing the menu items.
		itemInfoLevel.setStrings(getString(R.string.webpageoperatemenu_w), getString(R.string.webpageoperatemenu_w) + "，该界面是个列表界面，自上而下有多个选项：阅读正文、前一页、后一页、复制本页连接，复制焦点连接，拷贝当前块到剪贴板、设置块拷贝起始点、拷贝结束点、播报剪贴板内容、加为收藏、离开此网页和浏览器最小化退出。" + 
				"选中并点击阅读正文，如果网页中有正文，将直接开始阅读正文，如果没有，将开始连续自动切换焦点或链接，并语音提示名称。" + 
				"选择离开网页，将退出网页浏览界面，返回到浏览器主界面。" +
				"前一页，后一页仅当您在网页浏览界面中加载了多个链接时显示。选中并单击前一页，进入当前网页加载前的网页。选中并单击后一页，进入在当前网页最近一次加载过的网页。" +
				"点击复制本页连接可以把当前浏览页面的链接复制到剪贴板。如果焦点项是一个链接，就会多显示一个复制焦点链接。点击复制焦点链接可以把当前焦点的链接拷贝到剪贴板。" +
				"拷贝当前句到剪贴板，将会把当前正在阅读正文或链接标题内容拷贝到剪贴板。" +
				"设置块拷贝起始点，即将当前阅读点作为拷贝内容的起始点。拷贝当前块到剪贴板，即将当前阅读点作为拷贝内容的终点，并把当前选中的块内容拷贝到剪贴板。" +
				"播报剪贴板内容，即将当前剪贴板内容播报出来。");
		notifyNewLevelEnter(this, itemInfoLevel);
	}

    @Override
    protected void onDestroy() {
        // The store is closed before the superclass teardown, ending its use for this activity.
        this.bookmarkStore.close();
        super.onDestroy();
    }

}

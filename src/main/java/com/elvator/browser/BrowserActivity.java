/*
 * Runs the browser's main list screen: a touch list whose levels are filled by item-list providers
 * and driven by click listeners, with bookmarks and history read from UrlDao, link folders parsed
 * from a bundled XML resource, and text-to-speech settings kept in PrefStore. onCreate loads
 * preferences, binds the speech service when both packages are installed, and starts background
 * helpers. It then parses the link folders and schedules a WAP check one second later. Sub-screens
 * started with startActivityForResult report back through onActivityResult, which acts on each
 * request code and then returns the list to the right level. The fields selectedBookmark,
 * mItemList and bookmarkDb are shared by the listeners and onActivityResult.
 */
package com.elvator.browser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.browser.bean.BookmarkItem;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.Announcer;
import com.elvator.common.ApkInstaller;
import com.elvator.common.PackageUtil;
import com.elvator.common.ItemListProvider;
import com.elvator.common.PrefStore;
import com.elvator.common.UpdateNotifier;
import com.stats.agent.StatsAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BrowserActivity extends ListTouchFormActivity {

	public static String presetUrls[] = {
		"http://tools.iask.cn/iask/tools/mobile.php",
		"http://wap.kuaidi100.com/uc_news/",
		"http://news.uc.cn/xinwen/life/dianhua.htm",
		"http://vendor.example/list.php?fid=42",
		"http://vendor.example",
	};
	
	/**
	 * Created while the activity is being constructed, so it posts to the main thread's looper;
	 * onCreate uses it to defer adapter refreshes and the WAP check.
	 */
	private Handler handler = new Handler();
		
	/**
	 * Filled once in onCreate from the parsed link resource; stays empty if parsing returns null.
	 */
	ArrayList<BookmarkFolder> categories = new ArrayList<BookmarkFolder>();
	
	/**
	 * Walks dir depth first, deleting every entry whose lastModified is below keepTime, an
	 * absolute millisecond timestamp rather than an age. Children are handled before their parent
	 * because File.delete only removes an empty directory. Example: a directory holding two stale
	 * files, itself stale, returns 3 once both files are gone. A null or non-directory argument
	 * returns 0. Any exception ends the walk early but still returns the count so far.
	 */
	final int deleteOldFiles(File dir, long keepTime) {
		File[] files;
		int count = 0;
		
		if (dir != null && dir.isDirectory()) {
			try {
				files = dir.listFiles();
				for (File rfile : files) {
					if (rfile.isDirectory()) {
						count += deleteOldFiles(rfile, keepTime);
					}
					if (rfile.lastModified() < keepTime) {
						if (rfile.delete()) {
							count++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return count;
	}

	/**
	 * Expects a root element named alllinks. Each category element becomes a BookmarkFolder, and
	 * each link inside it becomes a Bookmark built from its name and url attributes. A missing
	 * attribute yields an empty string. Example: one category with two links gives a list of one
	 * folder holding two bookmarks. A wrong root, zero categories or any parse error returns null.
	 * The stream is closed in every case.
	 */
	private ArrayList<BookmarkFolder> parseLinkCategories(InputStream is) {
		DocumentBuilder builder;
		Document document;
		Element root;
		String tag_root = "alllinks";
		String tag_category = "category";
		String tag_link = "link";
		
		ArrayList<BookmarkFolder> bookmarkfolders;
		
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			document = builder.parse(is);
			root = document.getDocumentElement();

			if (!root.getNodeName().equals(tag_root)) {
				return null;
			}

			// getElementsByTagName matches descendants at any depth, not only direct children.
			NodeList list = root.getElementsByTagName(tag_category);
			if (list.getLength() > 0) {
				bookmarkfolders = new ArrayList<BookmarkFolder>();
				bookmarkfolders.clear();
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					String cat_name = e.getAttribute("name");
					NodeList links = e.getElementsByTagName(tag_link);
					ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
					for (int j = 0; j < links.getLength(); j++) {
						Element link = (Element) links.item(j);
						String link_name = link.getAttribute("name");
						String link_url = link.getAttribute("url");
						
						bookmarks.add(new Bookmark(BrowserActivity.this, link_name, link_url));
					}
					bookmarkfolders.add(new BookmarkFolder(BrowserActivity.this, cat_name, bookmarks));
				}
				return bookmarkfolders;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		return null;
	}

	/**
	 * Each provider and listener field below receives this activity in its constructor, so these
	 * initializers run before onCreate.
	 */
	ItemListProvider bookmarkListProvider = new BookmarkListProvider(this);

	ItemListProvider historyListProvider = new ItemListProvider() {

		@Override
		public void doSomethingWithItemList() {
			loadHistory();
		}
		
	};
	
	/**
	 * Shared by all instances; stays null until loadSounds runs, and until then playSound does
	 * nothing.
	 */
	private static SoundPool soundPool = null;
	
	/**
	 * Sound ids are -1 and 0 until loadSounds replaces them with the ids SoundPool.load returns.
	 */
	public static int pageTurnSoundId = -1;
	public static int loadSoundId = 0;
	
	/**
	 * Plays at full left and right volume, priority 1, no loop, normal rate.
	 */
	public static void playSound(int id) {
		if (soundPool != null) {
			soundPool.play(id, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
	
	/**
	 * Releases any earlier pool before creating a new one, so repeated calls do not keep old pools
	 * alive. The pool allows at most two streams at once. SoundPool.load runs asynchronously, so a
	 * sound played right after loading may not be ready.
	 */
	public static void loadSounds(Context context) {
		if (soundPool != null) {
			soundPool.release();
		}
		
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		
		pageTurnSoundId = soundPool.load(context, R.raw.se_page_turning, 1);
		loadSoundId = soundPool.load(context, R.raw.load, 1);
	}
	
	// Offers to open the APN settings when the mobile connection goes through a WAP access point
	void checkWapApn(Context context) {
		if (isWapApn(context)) {
			Intent intent = new Intent(getApplication(), DialogActivity.class);
			// Only API level 19 gets the first prompt; every other level gets the second.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				intent.putExtra("PromptString",
						"\u68c0\u6d4b\u5230\u60a8\u5f53\u524dAPN\u63a5\u5165\u70b9\u65e0\u6cd5\u652f\u6301\u811a\u672c\uff0c\u662f\u5426\u8df3\u8f6c\u5230\u63a5\u5165\u70b9\u8bbe\u7f6e\u754c\u9762\uff1f");
			} else {
				intent.putExtra("PromptString",
						"\u68c0\u6d4b\u5230\u60a8\u5f53\u524dAPN\u63a5\u5165\u70b9\u4e3awap\uff0c\u90e8\u5206\u7f51\u9875\u52a0\u8f7d\u8f83\u6162\uff0c\u662f\u5426\u8df3\u8f6c\u5230\u63a5\u5165\u70b9\u8bbe\u7f6e\u754c\u9762\uff1f");
			}
			// Request code 9 is handled in onActivityResult, which opens the system APN settings
			// when the dialog returns RESULT_OK.
			startActivityForResult(intent, 9);
		}
	}
	
	/**
	 * Tests bit 7 only, e.g. 131 (0x83) gives true and 3 gives false. Higher bits are ignored, so
	 * 0x100 gives false.
	 */
	static boolean isHighBitSet(int value) {
		return (value & 0x80) > 0;
	}
	
	/**
	 * True only for an available mobile network whose extra info contains the lowercase substring
	 * wap. The match is case sensitive. Wi-Fi, no network, or any exception gives false.
	 */
	static boolean isWapApn(Context context) {
		
        boolean iswap = false;
        
        try {
        	ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
        	NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        	// if no network is available networkInfo will be null
        	// otherwise check if we are connected
        	if (networkInfo != null && networkInfo.isAvailable()) {
        		int networktype = networkInfo.getType();
        		if (networktype == ConnectivityManager.TYPE_MOBILE) {
        			String apn = networkInfo.getExtraInfo();
        			if (apn.indexOf("wap") >= 0) {
        				iswap = true;
        			}
        		}
        	}

        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return iswap;
	}
	
	/**
	 * Replaces the contents of mItemList with every bookmark row. The do-while is safe because
	 * moveToFirst is only reached when the cursor has at least one row. The cursor is closed
	 * whether or not it held rows.
	 */
	void loadBookmarks() {
		mItemList.clear();
		Cursor cursor = bookmarkDb.queryBookmarks();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				long id = cursor.getLong(cursor.getColumnIndex("url_id"));
				String title = cursor.getString(cursor.getColumnIndex("url_title"));
				String url = cursor.getString(cursor.getColumnIndex("url_urlStr"));
				mItemList.add(new BookmarkItem(id, title, url));
				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Same row mapping as loadBookmarks, but reads the history query into mItemList.
	 */
	void loadHistory() {
		mItemList.clear();
		Cursor cursor = bookmarkDb.queryHistory();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				long id = cursor.getLong(cursor.getColumnIndex("url_id"));
				String title = cursor.getString(cursor.getColumnIndex("url_title"));
				String url = cursor.getString(cursor.getColumnIndex("url_urlStr"));
				mItemList.add(new BookmarkItem(id, title, url));
				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * The version code must be strictly greater than 4238; a code equal to 4238 returns false.
	 */
	boolean isPhoneAppNewEnough() {
		return PackageUtil.getVersionCode(mContext, "com.elvator.phoneapp") > 4238;
	}
	
	/*******************TTS Settings***********************************/

	/**
	 *
	 *	设置发音<br>
	 */
  	int voiceRoleValueIds[] =  {
		3, 131, 4, 132, 51, 179, 52, 180, 53, 181, 54, 182, 55, 183, 15, 143, 56, 184
	}; 
 
	/**
	 * Pairs with voiceRoleNameIds; both arrays hold 18 entries in matching order. Each second
	 * value is the one before it plus 128, so isHighBitSet is true exactly for the values paired
	 * with the _HD names.
	 */
	ItemListProvider voiceRoleProvider = new VoiceRoleListProvider(this);
	
	int voiceRoleNameIds[] = {
		R.string.role_xiaoyan, R.string.role_xiaoyan_HD,
		R.string.role_yufeng, R.string.role_yufeng_HD,
		R.string.role_jiuxu, R.string.role_jiuxu_HD,
		R.string.role_duoxu, R.string.role_duoxu_HD,
		R.string.role_xiaoping, R.string.role_xiaoping_HD,
		R.string.role_donaldduck, R.string.role_donaldduck_HD,
		R.string.role_babyxu, R.string.role_babyxu_HD,
		R.string.role_xiaomei, R.string.role_xiaomei_HD,
		R.string.role_dalong, R.string.role_dalong_HD,
	};
	
	/**
	 * The name and value arrays are parallel, so option i stores value i under the given
	 * preference key. The number after the title id is the default value.
	 */
	OptionPicker readDigitSetting = new OptionPicker(this, R.string.ivTTS_READ_DIGIT, 0, "IvTTSREADDIGIT_b",
			new int[] { R.string.ivTTS_READDIGIT_AUTO, R.string.ivTTS_READDIGIT_AS_NUMBER,
					R.string.ivTTS_READDIGIT_AS_VALUE }, new int[] { 0, 1, 2 }, R.string.digitreadset_w,
			"\uff0c\u8be5\u754c\u9762\u662f\u4e2a\u5217\u8868\u754c\u9762\uff0c\u81ea\u4e0a\u800c\u4e0b\u5217\u51fa3\u4e2a\u9009\u9879\uff1a\u81ea\u52a8\u5224\u65ad\u3001\u6309\u53f7\u7801\u65b9\u5f0f\u8bfb\u6570\u5b57\u3001\u6309\u6570\u503c\u65b9\u5f0f\u8bfb\u6570\u5b57\u3002\u9009\u4e2d\u5355\u51fb\u60a8\u60f3\u8981\u7684\u6570\u5b57\u8bfb\u6cd5\uff0c\u8bbe\u7f6e\u6210\u529f\u8fd4\u56de\u4e0a\u4e00\u754c\u9762");
	
	OptionPicker readWordSetting = new OptionPicker(this, R.string.ivTTS_READ_WORD, 0, "IvTTSREADWORD_b",
			new int[] { R.string.ivTTS_READWORD_BY_AUTO, R.string.ivTTS_READWORD_BY_ALPHA,
					R.string.ivTTS_READWORD_BY_WORD }, new int[] { 0, 1, 2 }, R.string.ivTTS_READ_WORD_w,
			"\uff0c\u8be5\u754c\u9762\u662f\u4e2a\u5217\u8868\u754c\u9762\uff0c\u81ea\u4e0a\u800c\u4e0b\u5217\u51fa3\u4e2a\u9009\u9879\uff1a\u81ea\u52a8\u5224\u65ad\u3001\u6309\u5b57\u6bcd\u65b9\u5f0f\u8bfb\u3001\u6309\u5355\u8bcd\u65b9\u5f0f\u8bfb\u3002\u9009\u4e2d\u5355\u51fb\u60a8\u60f3\u8981\u7684\u5355\u8bcd\u8bfb\u6cd5\uff0c\u8bbe\u7f6e\u6210\u529f\u8fd4\u56de\u4e0a\u4e00\u754c\u9762");
	
	OptionPicker speakStyleSetting = new OptionPicker(this, R.string.ivTTS_SPEAK_STYLE, 1, "IvTTSSPEAKSTYLE_b",
			new int[] { R.string.ivTTS_STYLE_PLAIN, R.string.ivTTS_STYLE_NORMAL }, new int[] { 0, 1 },
			R.string.speakstyleset_w,
			"\uff0c\u8be5\u754c\u9762\u662f\u4e2a\u5217\u8868\u754c\u9762\uff0c\u81ea\u4e0a\u800c\u4e0b\u5217\u51fa2\u4e2a\u9009\u9879\uff1a\u4e00\u5b57\u4e00\u987f\u3001\u5e73\u94fa\u76f4\u53d9\u3002\u5355\u6307\u5411\u4e0a\u6216\u5411\u4e0b\u62d6\u52a8\uff0c\u53ef\u4ee5\u8bd5\u542c\u4e0d\u540c\u7684\u53d1\u97f3\u98ce\u683c\u3002\u9009\u4e2d\u5355\u51fb\u60a8\u60f3\u8981\u7684\u53d1\u97f3\u98ce\u683c\uff0c\u8bbe\u7f6e\u6210\u529f\u8fd4\u56de\u4e0a\u4e00\u754c\u9762");
	
	OptionPicker vemodeSetting = new OptionPicker(this, R.string.ivTTS_VEMODE, 0, "IvTTSVEMODE_b",
			new int[] { R.string.ivTTS_VEMODE_NONE, R.string.ivTTS_VEMODE_WANDER, R.string.ivTTS_VEMODE_ECHO,
					R.string.ivTTS_VEMODE_ROBERT, R.string.ivTTS_VEMODE_CHROUS, R.string.ivTTS_VEMODE_UNDERWATER,
					R.string.ivTTS_VEMODE_REVERB, R.string.ivTTS_VEMODE_ECCENTRIC },
			new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, R.string.readeffectset_w,
			",\u8be5\u754c\u9762\u662f\u4e2a\u5217\u8868\u754c\u9762\uff0c\u5217\u51fa\u4e86\u5404\u79cd\u97f3\u6548\uff0c\u5305\u62ec\uff1a\u5ffd\u8fdc\u5ffd\u8fd1\u3001\u56de\u58f0\u3001\u673a\u5668\u4eba\u3001\u5408\u5531\u3001\u6c34\u4e0b\u3001\u6df7\u54cd\u548c\u9634\u9633\u602a\u6c14\u3002\u9009\u4e2d\u5355\u51fb\u60a8\u60f3\u8981\u7684\u97f3\u6548\uff0c\u8bbe\u7f6e\u6210\u529f\u540e\u81ea\u52a8\u8fd4\u56de\u4e0a\u4e00\u754c\u9762");
	
	/**
	 * Same config key and options as readDigitSetting; only readDigitSetting is added to the settings
	 * menu.
	 */
	OptionPicker numberReadItem = new OptionPicker(this, R.string.ivTTS_READ_DIGIT, 0, "IvTTSREADDIGIT_b",
			new int[] { R.string.ivTTS_READDIGIT_AUTO, R.string.ivTTS_READDIGIT_AS_NUMBER,
					R.string.ivTTS_READDIGIT_AS_VALUE }, new int[] { 0, 1, 2 }, R.string.digitreadset_w,
			"\uff0c\u8be5\u754c\u9762\u662f\u4e2a\u5217\u8868\u754c\u9762\uff0c\u81ea\u4e0a\u800c\u4e0b\u5217\u51fa3\u4e2a\u9009\u9879\uff1a\u81ea\u52a8\u5224\u65ad\u3001\u6309\u53f7\u7801\u65b9\u5f0f\u8bfb\u6570\u5b57\u3001\u6309\u6570\u503c\u65b9\u5f0f\u8bfb\u6570\u5b57\u3002\u9009\u4e2d\u5355\u51fb\u60a8\u60f3\u8981\u7684\u6570\u5b57\u8bfb\u6cd5\uff0c\u8bbe\u7f6e\u6210\u529f\u8fd4\u56de\u4e0a\u4e00\u754c\u9762");
	
	/**
	 * The default 3 is the first value in voiceRoleValueIds.
	 */
	OptionPicker voiceRoleSetting = new OptionPicker(this, R.string.voicerole, 3, "IvTTSROLEValue_b",
			voiceRoleNameIds, voiceRoleValueIds, R.string.voicerolesel_w,
			"\uff0c\u8be5\u754c\u9762\u662f\u4e2a\u5217\u8868\u754c\u9762\uff0c\u5217\u51fa\u6240\u6709\u7684\u8bfb\u5c4f\u53d1\u97f3\u4eba\u3002\u5355\u6307\u5411\u4e0a\u6216\u5411\u4e0b\u62d6\u52a8\uff0c\u53ef\u4ee5\u8bd5\u542c\u4e0d\u540c\u7684\u53d1\u97f3\u3002\u9009\u4e2d\u5e76\u5355\u51fb\u60a8\u60f3\u8981\u7684\u53d1\u97f3\u89d2\u8272\uff0c\u8bbe\u7f6e\u6210\u529f\uff0c\u8fd4\u56de\u4e0a\u4e00\u754c\u9762");
	
	/**
	 * These three pass no option lists. Their values are set through request codes 4, 5 and 7 in
	 * onActivityResult.
	 */
	OptionPicker voiceSpeedSetting = new OptionPicker(this, R.string.voicespeed, 6, "IvTTSSPEEDValue_b", null, null, 0, null);
	OptionPicker volumeSetting = new OptionPicker(this, R.string.ivTTS_VOLUME, 8, "IvTTSVOLUMEValue_b", null, null, 0, null);
	OptionPicker pitchSetting = new OptionPicker(this, R.string.ivTTS_VOICE_PITCH, 5, "IvTTSPITCHValue_b", null, null, 0, null);
	
	/**
	 * Same order as the items added in ttsSettingsProvider; an index into one must mean the same setting
	 * in the other.
	 */
	int ttsSettingIds[] = {
		R.string.voicerole, R.string.voicespeed,
		R.string.ivTTS_VOLUME, R.string.ivTTS_VOICE_PITCH,
		R.string.ivTTS_READ_DIGIT, R.string.ivTTS_READ_WORD,
		R.string.ivTTS_SPEAK_STYLE, R.string.ivTTS_VEMODE,
	};
	
	ItemListProvider ttsSettingsProvider = new TtsSettingsListProvider(this);
	
	AdapterView.OnItemClickListener ttsSettingsListener = new TtsSettingsClickListener(this);

	/**
	 * Ten string ids, v1 through v10, in ascending order.
	 */
	int voiceIndexIds[] = {
		R.string.v1, R.string.v2,
		R.string.v3, R.string.v4,
		R.string.v5, R.string.v6,
		R.string.v7, R.string.v8,
		R.string.v9, R.string.v10,
	};

	/**
	 * Only records which row was chosen; position must index mItemList as currently loaded.
	 */
	AdapterView.OnItemClickListener bookmarkItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			selectedBookmark = (BookmarkItem) mItemList.get(position);
		}
		
	};

	AdapterView.OnItemClickListener bookmarkHistoryListener = new BookmarkHistoryClickListener(this);

	/**
	 * Set by the click listeners and read by onActivityResult. A null value makes the delete cases
	 * do nothing.
	 */
	BookmarkItem selectedBookmark = null;
	/**
	 * Each of these menus offers three options in a fixed order.
	 */
	int bookmarkMenuIds[] = {
		R.string.visitbookmark, R.string.renamebookmark, R.string.deletebookmark
	};
	
	int historyMenuIds[] = {
		R.string.visithistory, R.string.deletehistory, R.string.deleteallhistory
	};
	
	AdapterView.OnItemClickListener bookmarkMenuListener = new BookmarkMenuClickListener(this);

	AdapterView.OnItemClickListener historyMenuListener = new HistoryMenuClickListener(this);
	
	AdapterView.OnItemClickListener siteClickListener = new BookmarkClickListener(this);
	
	/**
	 * Starts at 0, the first parsed folder.
	 */
	int selectedCategory = 0;
	
	ItemListProvider siteListProvider = new BookmarkItemsProvider(this);
	
	AdapterView.OnItemClickListener searchModeListener = new SearchModeClickListener(this);

	ItemListProvider searchModeProvider = new SearchModeListProvider(this);
	
	AdapterView.OnItemClickListener mainMenuListener = new MainMenuClickListener(this);
	
	AdapterView.OnItemClickListener settingsListener = new BrowserSettingsClickListener(this);

	ItemListProvider settingsProvider = new BrowserSettingsListProvider(this);
	
	/**
	 * Deletes the touched row by its url. Afterwards it goes back one level, or two levels when no
	 * bookmarks remain, so the user does not land on an empty list.
	 */
	AdapterView.OnItemClickListener bookmarkDeleteListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			BookmarkItem ci = (BookmarkItem) mItemList.get(position);
			bookmarkDb.removeBookmark(ci.url);
			Announcer.getInstance().speakNow("删除成功");
			if (bookmarkDb.bookmarkCount() > 0) {
				notifyBackToPreviousLevel(BrowserActivity.this);
			} else {
				notifyBackToPreviousLevel(BrowserActivity.this, 2);
			}
		}
		
	};
	
	private UpdateNotifier notifier;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Each case acts only for the request code it owns; codes not listed fall to default, and
		// super.onActivityResult always runs afterwards.
		Intent intent;
		
		switch (requestCode) {
		// Request code 1000 belongs to the update notifier; confirm is called only when the user
		// accepted.
		case 1000:
			if (resultCode == RESULT_OK) {
				notifier.confirm();
			}
			break;
		// Case 1 removes a bookmark and case 2 removes a history entry. Each checks the row count
		// the DAO returns, and a count of 0 is announced as a failure. After a success the list
		// goes back two levels when nothing of that kind remains.
		case 1:	// 删除某个项目
			if (resultCode == RESULT_OK) {
				if (selectedBookmark != null) {
					int ret = bookmarkDb.removeBookmark(selectedBookmark.url);
					if (ret > 0) {
						Announcer.getInstance().speakNow("删除成功");
						if (bookmarkDb.bookmarkCount() > 0) {
							notifyBackToPreviousLevel(BrowserActivity.this);
						} else {
							notifyBackToPreviousLevel(BrowserActivity.this, 2);
						}
					} else {
						Announcer.getInstance().speakNow("删除失败");
					}
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				if (selectedBookmark != null) {
					int ret = bookmarkDb.removeHistory(selectedBookmark.url);
					if (ret > 0) {
						Announcer.getInstance().speakNow("删除成功");
						if (bookmarkDb.historyCount() > 0) {
							notifyBackToPreviousLevel(BrowserActivity.this);
						} else {
							notifyBackToPreviousLevel(BrowserActivity.this, 2);
						}
					} else {
						Announcer.getInstance().speakNow("删除失败");
					}
				}
			}
			break;
		// Clears all history and always goes back two levels, since the list is now empty.
		case 3:
			if (resultCode == RESULT_OK) {
				bookmarkDb.clearHistory();
				Announcer.getInstance().speakNow("删除成功");
				notifyBackToPreviousLevel(BrowserActivity.this, 2);
			} 
			break;
		case 4:
			// Cases 4, 5 and 7 follow the same order: store the value, rebuild the TTS settings
			// list and refresh the adapter, save to disk, then clear TtsParams before speaking the
			// confirmation.
			if (resultCode == RESULT_OK) {
				// The fallback defaults 8, 6 and 5 here and below match the defaults given to
				// volumeSetting, voiceSpeedSetting and pitchSetting; keep them in step. A missing extra
				// keeps the current value.
				int volumeValue = data.getIntExtra("SelectResult1",
						PrefStore.getInstance().get("IvTTSVOLUMEValue_b", 8));
				PrefStore.getInstance().put("IvTTSVOLUMEValue_b", volumeValue);		
				ttsSettingsProvider.doSomethingWithItemList();
				
				mListAdapter.notifyDataSetChanged();
				PrefStore.getInstance().save();		
				TtsParams.clearParams();
				Announcer.getInstance().speak("音量设置成功");
				
			} else {
				Announcer.getInstance().speak("取消设置");
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				int speedValue = data.getIntExtra("SelectResult1",
						PrefStore.getInstance().get("IvTTSSPEEDValue_b", 6));
				PrefStore.getInstance().put("IvTTSSPEEDValue_b", speedValue);			
				ttsSettingsProvider.doSomethingWithItemList();
				
				mListAdapter.notifyDataSetChanged();
				PrefStore.getInstance().save();		
				TtsParams.clearParams();
				Announcer.getInstance().speak("语速设置成功");
				
			} else {
				Announcer.getInstance().speakNow("取消设置");
			}
			break;
		case 7:
			if (resultCode == RESULT_OK) {
				int pitchValue = data.getIntExtra("SelectResult1",
						PrefStore.getInstance().get("IvTTSPITCHValue_b", 5));
				PrefStore.getInstance().put("IvTTSPITCHValue_b", pitchValue);			
				ttsSettingsProvider.doSomethingWithItemList();
				
				mListAdapter.notifyDataSetChanged();
				PrefStore.getInstance().save();		
				TtsParams.clearParams();
				Announcer.getInstance().speak("音调设置成功");
				
			} else {
				Announcer.getInstance().speak("取消设置");
			}
			break;
		case 8:
			// Stores the new path under filePath and rebuilds the browser settings list so the new
			// path appears.
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("changePath");
				PrefStore.getInstance().put("filePath", filePath);
				PrefStore.getInstance().save();
				settingsProvider.doSomethingWithItemList();
				mListAdapter.notifyDataSetChanged();
			}
			break;
		case 9:
			if (resultCode == RESULT_OK) {
				// Opens the system APN settings through an explicit component. Its result, code 0,
				// falls to default.
				intent = new Intent("/");  
				ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.ApnSettings");  
				intent.setComponent(cm);  
				intent.setAction("android.intent.action.VIEW");
				startActivityForResult(intent, 0);
			}
			break;
		case 10:
			if (resultCode == RESULT_OK) {
				// Renames the bookmark whose url was recorded when its menu was opened.
				bookmarkDb.updateTitle(selectedBookmark.url, data.getStringExtra("changeName"));
				Announcer.getInstance().speakNow("修改成功");
				notifyBackToPreviousLevel(BrowserActivity.this);
			}
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Field initializers run in order, so this DAO exists before onCreate, but it is not yet set
	 * when the initializers above it run.
	 */
	UrlDao bookmarkDb = new UrlDao(this);

	@Override
	public void onBackPressed() {
			// At level 1 or below the activity finishes normally; deeper levels announce the step
			// back and move up one level.
			if (mCurrentLevel <= 1) {
				super.onBackPressed();
            } else {
				Announcer.getInstance().speakNow("返回");
				notifyBackToPreviousLevel(BrowserActivity.this);
            }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ApkInstaller.initActivity(this);
		ApkInstaller.init(this);
		// Preferences are loaded from the app's files directory before anything in onCreate reads
		// them.
		PrefStore.load(getFilesDir().getAbsolutePath() + "/config.data");
		Announcer.getInstance().init(this);
		
		// The speech service is bound only when both this package and com.elvator.phoneapp pass
		// the check, so onDestroy cannot assume a binding exists.
		if (ApkInstaller.isInstalled(this, getPackageName()) && ApkInstaller.isInstalled(this, "com.elvator.phoneapp")) {
			bindService(new Intent("com.elvator.phoneapp.SpeakServiceForApp").setPackage("com.elvator.phoneapp"), WebPageState.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
		WebPageState.getInstance().markDone();
		Intent intent = new Intent(mContext, UnkillService.class);
		mContext.startService(intent);
		
		// The raw links resource is parsed on the main thread. The adapter refresh is posted so it
		// runs after onCreate returns.
		ArrayList<BookmarkFolder> list = parseLinkCategories(this.getResources().openRawResource(R.raw.links));
		if (list != null) {
			categories.addAll(list);
			handler.post(new Runnable () {

				@Override
				public void run() {
					mListAdapter.notifyDataSetChanged();
				}
			});
		}
		new UrlListOpener(this).run();
		mEnterString = getString(R.string.browser_w);
		mContextHelpString = getString(R.string.browser_w) + "，该界面是个列表界面，自上而下列出了浏览器的所有功能以及常用的网址。";
		// The notifier's confirmation arrives through onActivityResult with request code 1000.
		notifier = new UpdateNotifier(getString(R.string.app_name), this);
		notifier.start();
		
		// Delayed by 1000 ms, then checkWapApn may open the prompt dialog.
		handler.postDelayed(new Runnable () {

			@Override
			public void run() {
				checkWapApn(BrowserActivity.this);
			}
			
		}, 1000L);
	}

	/**
	 * Starts null.
	 */
	ItemListProvider mainMenuProvider = null;

	@Override
	protected void onDestroy() {
		bookmarkDb.close();
		// The exception is swallowed so that stopping UnkillService and super.onDestroy still run.
		try {
			unbindService(WebPageState.serviceConnection);
		} catch (Exception e) {
		}
		UnkillService.getInstance().stopSelf();
	    super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The statistics agent is paused and resumed in step with the activity lifecycle.
		StatsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		StatsAgent.onResume(this);
		
	}
	
}

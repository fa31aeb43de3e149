/*
 * Loads a web page, a search query or an HTML string taken from the intent, injects a reading
 * script into it, and acts on the messages that script sends back through the cpjs bridge: spoken
 * text, focus rectangles, form field state and taps. Gestures, keys and a shortcut menu call
 * WebReaderAction values, which send commands tagged with a rolling five-digit id, and only the
 * reply to the newest id is spoken. The web view client, the chrome client and the bridge share
 * the loading, scriptPending and scriptLoaded flags. Each page start sets them, progress callbacks
 * inject the script until the page confirms it, and LOADFINISHED clears them and extends the back
 * stack. Page dialogs, downloads, phone links, HTTP logins and menu choices open separate
 * activities under request codes that onActivityResult answers. onResume stops the companion app's
 * speech service, and onUserLeaveHint and onDestroy start it again.
 */
package com.elvator.browser;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvator.browser.download.DownloadManagerActivity;
import com.elvator.common.Announcer;
import com.elvator.common.ApkInstaller;
import com.elvator.common.DialogActivity;
import com.elvator.common.EffectType;
import com.elvator.common.MobileInfo;
import com.elvator.common.PrefStore;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.GestureActionListener;
import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureInfo;
import com.elvator.device.KeyHelper;
import com.elvator.device.KeyHelperListener;
import com.elvator.device.StorageUtil;
import com.elvator.tts.SpeakCallback;
import com.elvator.tts.SpeakCallbackAdapter;
import com.stats.agent.StatsAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint({ "HandlerLeak", "SdCardPath", "SimpleDateFormat", "NewApi" })
public class WebReaderActivity extends TouchFormActivity implements KeyHelperListener {
	
	// Follows the page lifecycle of the single web view: it drives the injection flags, serves the
	// local reading script, routes links that are not web links, and hands HTTP logins to a
	// separate screen.
	class MyWebViewClient extends WebViewClient {
		
		/**
		 * Links with either of these two prefixes are swallowed: shouldOverrideUrlLoading returns
		 * true for them and starts nothing.
		 */
		static final String protocolIntent = "intent:";
		static final String protocolQQNews = "qqnews:";

		/**
		 * The URL last written to history by onPageFinished, so a URL that finishes twice in a row
		 * is stored only once.
		 */
		private String lastUrl;
		
		/**
		 * Sets loading to false and records the failing URL so that onPageFinished can set
		 * pageFailed. URLs holding the local-network prefix tested here, and schemes other than
		 * http(s), get no spoken reaction. With a network up, only a failure of the URL the
		 * activity was opened with triggers the search fallback.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			loading = false;
			failedUrl = failingUrl;
			if (failingUrl != null) {
				if (failingUrl.indexOf("192.168") < 0) {
					if ((failingUrl.startsWith("http://") || failingUrl.startsWith("https://"))) {
						if (ApkInstaller.isNetworkAvailable(WebReaderActivity.this)) {
							if (!TextUtils.isEmpty(startUrl) && failingUrl.contains(startUrl)) {
								webView.loadUrl("http://m.baidu.com/s?word=" + startUrl.replace("http://", ""));
								// the fallback search is tried only once
								startUrl = "";
							}
						} else {
							Announcer.getInstance().announce("没有打开网络设置，请打开无线网络，3G或者GPRS网络后设置后再试");
						}
					}
				}
			}
		}
		
		/**
		 * Any certificate error cancels that load without asking the user.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
		
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		/**
		 * Turns JavaScript back on after onPageStarted may have turned it off, flags a failed
		 * page, sends either the injection script or the node-collection call, and adds the page
		 * to the browsing history.
		 */
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public void onPageFinished(WebView view, String url) {
			// about:blank1 is ignored here and in onPageStarted, so loading it changes none of the
			// shared state.
			if (url == null || url.equals("about:blank1")) {
				return;
			} else {
				if (webView != null) {
					webView.getSettings().setJavaScriptEnabled(true);
				}
			}
			pageFailed = false;
			if (failedUrl != null && failedUrl.equals(url)) {
				pageFailed = true;
			}
			progress = 100;
			// While the load is still pending, the script is injected if the page has not
			// confirmed it yet; otherwise the loaded script is asked to collect nodes again.
			// onProgressChanged repeats this step, so either callback can be the one that lands.
			if (loading || scriptPending) {
				if (!scriptLoaded) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !url.startsWith("about:blank")) {
						// From KitKat on, the script tag's fixed host prefix is replaced with the
						// page URL. The script request then ends in ideal-all.js on the page's own
						// origin, and shouldInterceptRequest serves it from local files.
						runScript(injectScript.replace("https://res.wx.qq.com", url));
					} else {
						runScript(injectScript);
					}
				} else {
					runScript("GET_ALLNODES()");
				}
			}
			
			// progress was set to 100 just above, so the finish call is sent for every finished
			// page that is not ignored.
			if (progress == 100) {
				runScript("GET_ALLNODES_ON_LOAD_PAGE_FINISH()");
			}
			if (!url.equals(lastUrl)) {
				lastUrl = url;
				String title = view.getTitle();
				if (TextUtils.isEmpty(title)) {
					title = url;
				}
				// Pages built from htmlContent are kept out of the stored history.
				if (htmlContent == null) {
					history.addHistory(url, title);
				}
			}
		}
		
		/**
		 * Resets the injection state for the new page. scriptLoaded stays false until the script
		 * reports success, and loading and scriptPending stay true until LOADFINISHED.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// LOAD_SCRIPT_SUCCESS replies are matched against pendingUrl.
			pendingUrl = url;
			scriptLoaded = false;
			progress = 0;
			if (!url.equals("about:blank1")) {
				// Clearing lastSpokenText lets the first text of the new page be spoken even when
				// it repeats the last text of the old one.
				lastSpokenText = null;
				loading = true;
				scriptPending = true;
				if (webView != null) {
					webView.setContentDescription(null);
				}
				Announcer.getInstance().speak("加载中,请稍候");
				currentUrl = url;
				boolean hackSecurity = false;
				try {
					// Only the exception matters: it fires for a URL that java.net.URI cannot
					// parse. The parsed pairs are discarded.
					URLEncodedUtils.parse(new URI(url), null);
				} catch (Exception e) {
					hackSecurity = true;
				}
				// JavaScript stays off on API 16 for URLs that cannot be parsed
				if (hackSecurity) {
					if (webView != null) {
						if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
							webView.getSettings().setJavaScriptEnabled(false);
						}
					}
				}
				super.onPageStarted(view, url, favicon);
			}
		}
		
		/**
		 * Every URL ending in ideal-all.js, from any origin, is answered with the copy that
		 * onCreate unpacked into files/webjs. If that file is missing, the response carries a null
		 * stream. http(s) and about:blank go to the default handler, and any other scheme returns
		 * null, which leaves the request to the web view.
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse response = null;
			if (url.endsWith("ideal-all.js")) {
				String filePath = getFilesDir().getPath() + "/webjs/ideal-all.js";
				File file = new File(filePath);
				
				InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				response = new WebResourceResponse("application/x-javascript", "UTF-8", inputStream);
			} else if (url.startsWith("http") || url.startsWith("https") || "about:blank".equals(url)) {
				response = super.shouldInterceptRequest(view, url);
			}
			return response;
		}
		
		/**
		 * Returning true keeps every key from the web view, so onKeyDown and onKeyUp get all of
		 * them for focus movement.
		 */
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return true;
		}
		
		/**
		 * Returning true stops the web view from loading the URL itself. A tel: link waits for the
		 * confirm dialog under request 3 and is dialled from onActivityResult.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean overrideUrl = true;
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(WebReaderActivity.getInstance(), DialogActivity.class);
				intent.putExtra("PromptString", "您确认跳转至拨号界面吗？");
				telUrl = url;
				startActivityForResult(intent, 3);
			} else if (url.startsWith(protocolIntent) || url.startsWith(protocolQQNews)) {
			} else if (!url.startsWith("http") && !"about:blank".equals(url)) {
				// other schemes open their app when the user follows the link, never for a resource
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
					startActivity(intent);
				} catch (Exception e) {// 防止crash
					// If no app takes the link, returning false lets the web view try it instead.
					overrideUrl = false;
				}
			} else {
				overrideUrl = false;
			}
			return overrideUrl;
		}

		/**
		 * The handler is kept until WebLoginActivity returns under request 10, and
		 * onActivityResult then proceeds with the typed credentials or cancels. A second request
		 * that arrives before the answer replaces the stored handler.
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			authHandler = handler;
			Intent intent = new Intent(WebReaderActivity.this, WebLoginActivity.class);
			startActivityForResult(intent, 10);
		}

		@Override
		public void onTooManyRedirects(WebView view, Message dontResend, Message resend) {
		}
	}
	
	// Sends page dialogs to the activity's own dialog screens and drives script injection from
	// load progress.
	class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// When the page logs exactly this start message, a script asks the page-side reader's
			// API to stop and logs any error to the console. Returning true consumes every console
			// message.
			if ("Starting ChromeVox.".equals(consoleMessage.message())) {
				runScript("console.log('begin to stop');try{cvox.Api.stop ();}catch(e){console.log('got exception:' + e);}");
			}
			return true;
		}
		
		/**
		 * Alert, confirm and before-unload share request 8 and the single pendingJsResult field,
		 * and the page waits until onActivityResult confirms or cancels. A second dialog that
		 * arrives before the answer overwrites the stored result.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Intent intent = new Intent(getApplication(), DialogActivity.class);
			intent.putExtra("PromptString", "对话框：" + message);
			startActivityForResult(intent, 8);
			pendingJsResult = result;
			return true;
		}
		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result) {
			Intent intent = new Intent(getApplication(), DialogActivity.class);
			intent.putExtra("PromptString", "对话框：" + message);
			startActivityForResult(intent, 8);
			pendingJsResult = result;
			return true;
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			Intent intent = new Intent(getApplication(), DialogActivity.class);
			intent.putExtra("PromptString", "对话框：" + message);
			startActivityForResult(intent, 8);
			pendingJsResult = result;
			return true;
		}
		/**
		 * Prompts use request 9, carrying the message and the default value. The text typed on
		 * BrowserWebPageInput confirms pendingPromptResult.
		 */
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			Intent intent = new Intent(getApplication(), BrowserWebPageInput.class);
			intent.putExtra("jsprompt", message);
			intent.putExtra("defaultprompt", defaultValue);
			startActivityForResult(intent, 9);
			pendingPromptResult = result;
			return true;
		}
		/**
		 * Runs the same injection step as onPageFinished on every progress tick. A script that
		 * failed to attach on an early tick is tried again on the next one, until
		 * LOAD_SCRIPT_SUCCESS sets scriptLoaded.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			String url = view.getUrl();
			progress = newProgress;
			if (loading || scriptPending) {
				if (!scriptLoaded) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !url.startsWith("about:blank")) {
						runScript(injectScript.replace("https://res.wx.qq.com", url));
					} else {
						runScript(injectScript);
					}
				} else {
					runScript("GET_ALLNODES()");
				}
			}
			
			if (newProgress == 100) {
				runScript("GET_ALLNODES_ON_LOAD_PAGE_FINISH()");
			}
		}
	}
	
	// Shared static state. loading is true from page start until LOADFINISHED or a load error.
	// currentUrl is the last started URL and heads each feedback report. linkUrl is the link last
	// reported by GETLINK_ and is cleared on back and on focus steps. downloadFileName is passed
	// on when request 1 opens the download screen.
	static boolean loading = true;
	public static String currentUrl = null;
    public static String linkUrl = null;
    public static String downloadFileName = null;

    // Set by handleIntent and cleared in onDestroy, so it is null before the first intent and
    // after destruction. The tel: confirm dialog is started from this instance.
    static WebReaderActivity instance = null;
    public static WebReaderActivity getInstance() {
    	return instance;
    }
    
    // Returns the first line, or null for an empty file or any read error. The reader is closed
    // even when readLine throws.
    private static String readFirstLine(File f) {
    	String line = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(f));
			try {
				line = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}
    
    // Runs from both onCreate and onNewIntent, so every new intent rebuilds the layout, the
    // gestures and the web view settings and then loads the new target. It binds to the companion
    // speech service only when both packages are installed.
    private void handleIntent(Intent intent) {
    	if (ApkInstaller.isInstalled(this, this.getPackageName())
    			&& ApkInstaller.isInstalled(this, "com.elvator.phoneapp")) {
    		this.bindService(new Intent("com.elvator.phoneapp.SpeakServiceForApp").setPackage("com.elvator.phoneapp"), WebPageState.serviceConnection, BIND_AUTO_CREATE);
    	}
    	// Global setup (installer, preferences from config.data, announcer) runs only until
    	// WebPageState is marked done, so later intents skip it.
    	if (!WebPageState.getInstance().isDone()) {
    		ApkInstaller.initActivity(this);
    		ApkInstaller.init(this);
    		PrefStore.load(getFilesDir().getAbsolutePath() + "/config.data");
    		Announcer.getInstance().init(this);
    		WebPageState.getInstance().markDone();
    	}
    	mContextHelpString = getString(R.string.webpagebrowser_w);
    	instance = this;
    	address = intent.getStringExtra("WebAddress");
    	searchMode = intent.getIntExtra("searchmode", 0);
    	String dataString = intent.getDataString();
    	// A view intent whose data starts with http supplies the address when no WebAddress extra
    	// is given.
    	if (address == null && dataString != null && dataString.startsWith("http")) {
    		address = dataString;
    	}
        this.htmlContent = intent.getStringExtra("WebContent");
        // startUrl keeps the requested address for the one-time search fallback in
        // onReceivedError.
        startUrl = address;
        fromNews = false;
        String from = intent.getStringExtra("From");
        
        if (from != null && from.equals("News")) {
        	fromNews = true;
        }
        // In the evaluation version, any address outside BrowserActivity.presetUrls is replaced by
        // a fixed listing page. HTML content and items opened from news are exempt.
        if (this.htmlContent == null && !fromNews) {
        	if (isEvaluationVersion()) {
        		boolean exist = false;
        		String[] urls = BrowserActivity.presetUrls;
        		int len = urls.length;
        		for (int i = 0; i < len; i++) {
        			if (urls[i].equals(address)) {
        				exist = true;
        				break;
        			}
        		}
        		if (!exist) {
        			address = "http://www.appvendor.example/list.php?fid=42";
        		}
        	}
        }
        
        // From KitKat on, the injected code only appends a script tag 100 ms later and calls
        // GET_ALLNODES once that script loads. Older releases inject the whole user script read
        // from files/webjs. If that file is missing, injectScript keeps its earlier value, which
        // is empty on a first start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	injectScript = "function load(){var a=document.createElement(\"script\");a.src=\"https://res.wx.qq.com/data/data/com.elvator.browser/files/webjs/ideal-all.js\";a.onload=function(){GET_ALLNODES();};document.body.appendChild(a);}window.setTimeout(load,100);";
        } else {
        	try {
	        	String filePath = getFilesDir().getPath() + "/webjs/ideal-webaccess.user.js";
				File file = new File(filePath);
				if (file.exists()) {
					injectScript = ApkInstaller.readFile(file);
				}
			} catch (Exception e) {
				//防止抛空指针异常
			}
        }
        
        setContentView(R.layout.newbrowser);
        
    	gestureView = (MyGestureOverlayView) findViewById(R.id.gestureoverlayview);
        // Each listener maps one gesture id to a WebReaderAction; ids 23 and 16 both open the
        // shortcut menu.
        GestureController gestureController = new GestureController(this, gestureView); 
        gestureController.setEnabled(true);
        gestureController.addListener(1, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo curInfo) {
				WebReaderAction.FOCUS_UP.performAction();
			}
		});
        gestureController.addListener(2, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo curInfo) {
				WebReaderAction.FOCUS_DOWN.performAction();
			}
		});
        gestureController.addListener(-11, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo curInfo) {
				WebReaderAction.PAGE_UP.performAction();
			}
		});
        gestureController.addListener(-10, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo curInfo) {
				WebReaderAction.PAGE_DOWN.performAction();
			}
		});
        gestureController.addListener(25, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo curInfo) {
				// move the focus once for every 80 pixels the finger travels vertically
				if (lastTouchY == 0.0F) {
					lastTouchY = event.getY();
				}
				if (Math.abs(event.getY() - lastTouchY) >= 80.0F) {
					if (event.getY() > lastTouchY) {
						WebReaderAction.FOCUS_DOWN.performAction();
					} else {
						WebReaderAction.FOCUS_UP.performAction();
					}
					lastTouchY = event.getY();
				}
			}
		});
        gestureController.addListener(27, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo curInfo) {
				// Resetting to 0 ends the drag, so the next drag starts from a new anchor.
				lastTouchY = 0.0F;
				WebReaderAction.REFRESH_NODES.performAction();
			}
		});
        gestureController.addListener(23, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo curInfo) {
				WebReaderAction.SHORTCUT_MENU.performAction();
			}
		});
        gestureController.addListener(16, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo curInfo) {
				WebReaderAction.SHORTCUT_MENU.performAction();
			}
		});
        gestureController.addListener(4, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo curInfo) {
				WebReaderAction.AUTO_READ.performAction();
			}
		});
        gestureController.addListener(20, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event,
					GestureInfo curInfo) {
				WebReaderAction.REPORT_CURRENT.performAction();
			}
		});
        gestureController.addListener(21, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event,
					GestureInfo curInfo) {
				WebReaderAction.CLICK.performAction();
			}
		});
        gestureController.addListener(3, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event,
					GestureInfo curInfo) {
				WebReaderAction.BACK.performAction();
			}
		});
        gestureController.addListener(GestureController.VIRTUAL_VIEW, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event,
					GestureInfo curInfo) {
				WebReaderAction.VIRTUAL.performAction();
			}
		});
    	
        webView = (MyWebView) findViewById(R.id.webview);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // Exposes this activity to page scripts as cpjs. Only the methods marked
        // @JavascriptInterface, sendLog and sendToAndroid, are callable from the page.
        webView.addJavascriptInterface(this, "cpjs");
        gestureView.setFocusable(true);
        gestureView.setFocusableInTouchMode(true);
        gestureView.setGestureVisible(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        // Pages keep form data, DOM storage, database and app cache, and may read content and
        // files. File URLs cannot read other files or reach other origins.
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true); 
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // The wideview and BrowserLoadImage preferences both count as true when unset.
        Boolean wideView = PrefStore.getInstance().getBoolean("wideview", true);
        if(wideView) {
        	webSettings.setLoadWithOverviewMode(true);
        	webSettings.setUseWideViewPort(true);
        } else {
        	webSettings.setLoadWithOverviewMode(false);
        	webSettings.setUseWideViewPort(false);
        }
        Boolean loadimage = PrefStore.getInstance().getBoolean("BrowserLoadImage", true);
        if(loadimage) {
        	webSettings.setLoadsImagesAutomatically(true);
        	webSettings.setBlockNetworkImage(false);
        } else {
        	webSettings.setLoadsImagesAutomatically(false);
        	webSettings.setBlockNetworkImage(true);
        }
        // The clients are attached before any load below, so the first page already runs through
        // them.
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);

        Announcer.getInstance().setWebView(webView);
        if (address != null) {
        	loading = true;
	        if (searchMode == 1) { 
	        	if (address.startsWith("http://") || address.startsWith("https://") || address.startsWith("file://")) {
	        		webView.loadUrl(address);
	        		return;
	        	}
	        	if ((address.charAt(0) >= 'a' && address.charAt(0) <= 'z')
	        			|| (address.charAt(0) >= 'A' && address.charAt(0) <= 'Z')
	        			|| (address.charAt(0) >= '0' && address.charAt(0) <= '9')) {
	        		webView.loadUrl("http://" + address);
	        		return;
	        	}
	        }
	        if (searchMode == 3) {
	        	address = "http://m.baidu.com/from=844b/pu=sz%401321_1001/s?word=" + Uri.encode(address);
	        }
	        if (searchMode == 2) {
	        	address = "http://m.sm.cn/s?q=" + Uri.encode(address) + "&from=sm&by=submit&snum=0";
	        }
	        if (searchMode == 4) {
	        	address = "https://wapbaike.baidu.com/item/" + Uri.encode(address);
	        }
	        webView.loadUrl(address);
        } else if (this.htmlContent != null){
        	loading = true;
        	// With a null base URL the content has no origin of its own. Because htmlContent is
        	// set, onPageFinished leaves the page out of history.
        	this.webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        }
    }
    
    // Load progress in percent: 0 at page start and 100 when the page finishes. From 70 on,
    // LOAD_SCRIPT_SUCCESS is accepted for any URL.
    int progress;
    MyGestureOverlayView gestureView;
    MyWebView webView = null;
    String pendingUrl;

    // Set by onBackPressed so that the LOADFINISHED of the reloaded previous page is not pushed
    // onto pageHistory again; that handler clears it instead.
    private boolean goingBack = false;
    
    String injectScript = "";
    String startUrl = "";
    // URL of the last onReceivedError. onPageFinished compares the finishing URL with it to set
    // pageFailed.
    String failedUrl = "";
    boolean pageFailed = false;

    // scriptPending is true until LOADFINISHED, and scriptLoaded turns true once
    // LOAD_SCRIPT_SUCCESS matches the page. LOADFINISHED is honoured only while both are true.
    boolean scriptPending = true;
    boolean scriptLoaded = false;
    
    // Text of the last speakType message. An identical message right after it stays silent.
    String lastSpokenText;

    // Id of the latest command sent to the script, from 0 to 99999. Replies that carry any other
    // id are not spoken.
    public static int commandSeq = 0;
    
    float lastTouchY = 0.0F;
    
    private void startTts() {
        Intent ttsServiceIntent = new Intent("com.elvator.phoneapp.SpeakServiceForApp").setPackage("com.elvator.phoneapp");
        ttsServiceIntent.putExtra("ExtraCommand", "startTTS");
        startService(ttsServiceIntent);
    }
    
    // Pads the next id to five digits and quotes it as a script argument. For example 41 becomes
    // 42, the format gives 00000042, and the last five characters give '00042'. After 99999 the
    // count wraps to 0, giving '00000'.
    static String nextCommandId() {
    	commandSeq = (commandSeq + 1) % 100000;
    	String raw = String.format(Locale.ENGLISH, "000000%d", commandSeq);
    	return "'" + raw.substring(raw.length() - 5) + "'";
    }
    
    // Steps reading one element forward or back. It clears the link, plays feedback, leaves
    // continuous reading and stops speech, then sends the step under a fresh id, so a late reply
    // to an earlier command stays silent.
    void readAdjacent(boolean next) {
    	linkUrl = null;
    	ApkInstaller.playFeedback(this);
    	Announcer.getInstance().playEffect(EffectType.EFFECT_TYPE_LINE_SWITCH);
    	if (readingMode) {
    		readingMode = false;
    		Announcer.getInstance().stop();
    	}
    	String id = nextCommandId();
    	if (next) {
    		runScript("IDEAL_INTERFACE_ReadNext(" + id + ");");
    	} else {
    		runScript("IDEAL_INTERFACE_ReadPrevious(" + id + ");");
    	}
    }
    
    // Trims the name and compares the text from the last dot case-insensitively: ' setup.APK '
    // gives .APK and true. A name whose only dot is the first character, such as .apk, gives an
    // empty extension and false, and null gives false.
    static boolean isApkFile(String fileName) {
    	if (fileName != null) {
    		String name = fileName.trim();
    		int dot = name.lastIndexOf(".");
    		String extension = dot > 0 ? name.substring(dot).trim() : "";
    		if (dot != -1 && ".apk".equalsIgnoreCase(extension)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /* returns true once the page and its script have finished loading, else tells the user to wait */
    boolean checkPageLoaded() {
    	if (!loading && !scriptPending) {
    		return true;
    	}
    	Announcer.getInstance().speak("加载中，请稍候");
    	return false;
    }
    
    // Wraps the code in an immediately invoked function and runs it as a javascript: URL. Replies
    // come back later through sendToAndroid, never as a return value. Nothing happens before the
    // web view exists or for null code.
    public final void runScript(String jsCode) {
    	if (webView != null && jsCode != null) {
    		this.webView.loadUrl(String.format("javascript:(function() { %s })();", jsCode));
    	}
    }

    // Collects the lines between VIRTUAL_START and VIRTUAL_END. It stays null until the first
    // VIRTUAL_START.
    private StringBuilder virtualText = null;
    // Created along with the activity on the main thread, so its posts run there. The bridge
    // thread uses it to reach views.
    Handler handler = new Handler();
    
    // tel: link waiting for the dial confirmation of request 3.
    String telUrl = null;
    
    /* 网页授权使用 */
	HttpAuthHandler authHandler = null;
    
	// Every result clears menuPending first, whatever its code. Codes: 1 download, 2 menu command,
	// 3 dial, 4 text input, 5 combo selection, 7 feedback, 8 JS alert or confirm, 9 JS prompt, 10
	// HTTP login.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String result;
		menuPending = false;
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Intent i = new Intent(getApplication(), DownloadManagerActivity.class);
				i.putExtra("DownloadUri", this.downloadUrl);
				i.putExtra("mDownloadFileName", downloadFileName);
				startActivity(i);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK && telUrl != null) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(telUrl)));
			}
			break;
		case 5:
			if (resultCode == RESULT_OK && intent != null) {
				result = intent.getStringExtra("WebPageComboSelection");
				if(result != null){
					// Backslashes are doubled before quotes are escaped. In the other order, the
					// backslash just added in front of a quote would be doubled too. The value
					// a'b\c is sent as 'a\'b\\c'.
					runScript("IDEAL_INTERFACE_SetCurrentElemValue('"+result.replace("\\", "\\\\").replace("'", "\\'")+"')");	
				}
			}
			break;
		case 4:
			/* 返回网页编辑框的数据 */
			if(resultCode == RESULT_OK && intent != null){
				result = intent.getStringExtra("WebPageInputResult");
				if(result != null){
					// Newlines are escaped as well here, so text with several lines stays one
					// JavaScript string literal.
					runScript("IDEAL_INTERFACE_SetCurrentElemValue('"+result.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")+"')");
					
					PackageManager packageManager = getPackageManager();
					int versionCode = 0;
					PackageInfo packageInfo = null;
					
					try {
						packageInfo = packageManager.getPackageInfo("com.elvator.inputmethod", 0);
						if (packageInfo != null) {
							versionCode = packageInfo.versionCode;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
					// The IME action runs 300 ms later, and only when the input method package
					// reports versionCode 3067 or higher. If the package is not installed,
					// versionCode stays 0 and nothing runs.
					if (versionCode >= 3067) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								webView.performImeAction();
							}
							
						}, 300L);
					}
				}
			}
			break;
		case 10:
			// A result that is not OK, or comes without data, cancels the stored login request.
			// Without a stored handler, nothing happens.
			if(resultCode == RESULT_OK && intent != null){
				String username = intent.getExtras().getString("passname");
				String password = intent.getExtras().getString("password");
				if (authHandler != null) {
					authHandler.proceed(username, password);
				}
			}else{
				if (authHandler != null) {
					authHandler.cancel();
				}
			}
			break;
		case 9:
			/* 返回js对话框的数据 */
			if(resultCode == RESULT_OK && intent != null){
				String jsresult = intent.getStringExtra("WebPageInputResult");
				pendingPromptResult.confirm(jsresult);
				pendingPromptResult = null;
			}else{
				pendingPromptResult.cancel();
				pendingPromptResult = null;
			}
			break;
			
		case 8:
			/*点知道对话框返回数据*/
			if(resultCode == RESULT_OK){
				pendingJsResult.confirm();
				pendingJsResult = null;
			}else{
				pendingJsResult.cancel();
				pendingJsResult = null;
			}
			break;
			
		case 2:
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					// A missing command extra counts as 1, which starts continuous reading from
					// the next element.
					switch(intent.getIntExtra("WebPageCommand", 1)) {
					case 1:
						readingMode = true;
						runScript("IDEAL_INTERFACE_ReadNext(" + nextCommandId() + ");");
						break;
					case 2:
						finish();
						break;
					case 3:
						runScript("debugDumpDOMTree();");
						break;
					case 4:
						runScript("debugDumpDOMTreeFull();");
						break;
					case 5:
						// Loads the first line of dmurl.txt at the storage root when the file
						// exists and that line is not empty.
						File f = new File("/sdcard/dmurl.txt");
						if (f.exists()) {
							String url = readFirstLine(f);
							if (url != null && url.length() > 0) {
								address = url;
		        				webView.loadUrl(address);
		        				webView.requestFocus();
							}
						}
						break;
					case 6:
						// Sending feedback asks for its own confirmation, answered as request 7.
						Intent it = new Intent(mContext, DialogActivity.class);
						it.putExtra("PromptString", "您确定反馈此页面的问题吗？");
						startActivityForResult(it, 7);
						break;
					case 8:
						if (webView != null) {
							webView.stopLoading(); /* 停止缓冲 */
						}
						break;
					case 9:
		        		// A focus box with no area means no RECT message has been accepted yet, so
		        		// nothing is sent to the companion app.
		        		if (focusRect.height() <= 0 || focusRect.width() <= 0) {
		        			Announcer.getInstance().speak("焦点位置不正确。");
		        			break;
		        		} 
		        		
		        		try {
		        			Intent recognizeIntent = new Intent();
		            		recognizeIntent.setComponent(new ComponentName("com.elvator.phoneapp",
		            				"com.elvator.screenshott.RequestScreenShotPermissionActivity"));
		            		// If the companion app or this activity is missing, startActivity
		            		// throws and the user is told to install it.
		            		recognizeIntent.putExtra("recognize_verification_code", focusRect);
		            		mContext.startActivity(recognizeIntent);
		        		} catch (Exception e) {
		        			Announcer.getInstance().speak("请安装最新版星光安卓后再试！");
		        		}
		        		break;
					}
				}
			}
			break;
		case 7:
			if (resultCode == RESULT_OK) {
				// feedbackSending blocks a second upload while an earlier thread is still sending.
				if (!feedbackSending) {
					new Thread(feedbackTask).start();
				} else {
					Announcer.getInstance().announce("问题正在反馈，请不要重复提交");
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
    boolean menuPending = false;
    
    // pageHistory holds the pages that reached LOADFINISHED. With more than one entry, the last
    // one is dropped and the one before it is reloaded. Otherwise the normal back handling closes
    // the activity.
    @Override
    public void onBackPressed() {
    	linkUrl = null;
    	if (webView != null) {
    		if (pageHistory.size() > 1) {
    			goingBack=true;
    			// The static hidden flag is set before rectTask redraws the highlight. A later
    			// accepted RECT message sets it back to false.
    			MyGestureOverlayView.hidden = true;
    			handler.postDelayed(rectTask, 10);
				Announcer.getInstance().speak("返回前一页");
				pageHistory.remove(pageHistory.size() - 1);
				String url = pageHistory.get(pageHistory.size() - 1);
        		webView.loadUrl(url);
    			return;
    		} else {
    			Announcer.getInstance().announce("返回");
    		}
    	}
		super.onBackPressed();
    }
    
    // True during continuous reading. Replies are then spoken in mode 3 with speechListener, which
    // asks for the next element when speech ends. A single step, a PageEnd meta or interrupted
    // speech ends it.
    boolean readingMode = false;
    
    // Only one JS dialog answer can be waiting at a time; requests 8 and 9 resolve them.
    JsResult pendingJsResult = null;
    JsPromptResult pendingPromptResult = null;
    
    // Unpacks the raw webjs archive into the files directory before handleIntent, because
    // handleIntent and shouldInterceptRequest read the script files from there; the archive is
    // unpacked again on every create. The call listener registered here is removed in onDestroy.
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(phoneListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE); //手机来电或去电的监听
		BrowserActivity.loadSounds(this);
		
		try {
			AssetFileDescriptor afd = this.getResources().openRawResourceFd(R.raw.webjs);
			InputStream fis = afd.createInputStream();
			ZipExtractor.extract(fis, getFilesDir().getAbsolutePath() + "/");
			fis.close();
			afd.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			handleIntent(intent);
		}

		if (ApkInstaller.needsKeyHelper()) {
			keyHelper = new KeyHelper();
			keyHelper.setListener(this);
		}
    }

    // The running activity is reused: handleIntent rebuilds the view and loads the new target.
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
		if (intent != null) {
			handleIntent(intent);
		}
    }

	// Starts the companion speech service again after onResume stopped it, and clears instance
	// before the web view is paused and destroyed.
	@Override
    protected void onDestroy() {
    	if (readingMode) {
    		readingMode = false;
    	}
    	history.close();
    	((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    	Announcer.getInstance().stop();
    	// unbindService throws when handleIntent did not bind; the exception is caught and
    	// ignored.
    	try {
			unbindService(WebPageState.serviceConnection);
		} catch (Exception e) {
			//捕获异常，防止崩溃
		}
    	instance = null;
    	startTts();
    	if (webView != null) {
    		webView.onPause();
    		webView.destroy();
    	}
    	super.onDestroy();
	}
	
	// Counts consecutive star presses. The tenth opens the shortcut menu, and any other key resets
	// the count to 0.
	int pressCount = 0;
	
	// The up and down keys move focus at once. Keys 2 and 8, or R and C on one device model named
	// in the test, go to keyHelper when it exists, which reports taps back through onKeyTap;
	// without it they page directly. All D-pad keys are consumed so the web view never scrolls by
	// them.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_STAR) {
            pressCount = 0;
        }
		if (keyCode == getUpKeyCode()) {
        	WebReaderAction.FOCUS_UP.performAction();
        	return true;
        } else if (keyCode == getDownKeyCode()) {
        	WebReaderAction.FOCUS_DOWN.performAction();
        	return true;
        } else if (keyCode == KeyEvent.KEYCODE_STAR && !menuPending) {
            pressCount++;
            // Presses one to nine fall through to the switch below. The tenth resets the count and
            // returns before it.
            if (pressCount >= 10) {
                pressCount = 0;
                WebReaderAction.SHORTCUT_MENU.performAction();
                return true;
            }
        } else if ((MobileInfo.getDeviceName().startsWith("samsung_GT-B5510_GT-B5510") && keyCode == KeyEvent.KEYCODE_R)
        		|| keyCode == KeyEvent.KEYCODE_2) {
        	if (keyHelper != null) {
        		keyHelper.onKeyDown(keyCode, event);
        	} else {
        		WebReaderAction.PAGE_UP.performAction();
        	}
        } else if ((MobileInfo.getDeviceName().startsWith("samsung_GT-B5510_GT-B5510") && keyCode == KeyEvent.KEYCODE_C)
        		|| keyCode == KeyEvent.KEYCODE_8) {
        	if (keyHelper != null) {
        		keyHelper.onKeyDown(keyCode, event);
        	} else {
        		WebReaderAction.PAGE_DOWN.performAction();
        	}
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

	// Called back by keyHelper: a tap on 2 pages up and a tap on 8 pages down. Other keys return
	// false.
	@Override
	public boolean onKeyTap(int keyCode) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_8) {
			if (keyCode == KeyEvent.KEYCODE_2) {
				WebReaderAction.PAGE_UP.performAction();
			} else {
				WebReaderAction.PAGE_DOWN.performAction();
			}
		} else {
			handled = false;
		}
		return handled;
	}
	
	// The finally block refreshes the node list after every key release, including releases that
	// return early.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyHelper != null && (keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_2)) {
			keyHelper.onKeyUp(keyCode);
		}
		try {
            // lastKeyCode holds the key released before this one, so releasing Alt and then Space
            // opens the shortcut menu.
            if ((lastKeyCode == KeyEvent.KEYCODE_ALT_LEFT || lastKeyCode == KeyEvent.KEYCODE_ALT_RIGHT)
                    && keyCode == KeyEvent.KEYCODE_SPACE) {
                WebReaderAction.SHORTCUT_MENU.performAction();
                lastKeyCode = keyCode;
                return true;
            }
            lastKeyCode = keyCode;
            if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
            	runScript("IDEAL_INTERFACE_ReadNext(" + nextCommandId() + ");");
            	return true;
            }
            if (keyCode == getUpKeyCode()) {
            	return true;
            } else if (keyCode == getDownKeyCode()) {
            	return true;
			} else if (keyCode == getLeftKeyCode()) {
				// The left key goes back only during continuous reading; otherwise it is just
				// consumed.
				if (readingMode) {
					WebReaderAction.BACK.performAction();
				}
				return true;
			} else if (keyCode == getRightKeyCode()) {
				WebReaderAction.AUTO_READ.performAction();
				return false;
            } else if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
            	WebReaderAction.CLICK.performAction();
                return true;
            }
        } finally {
        	WebReaderAction.REFRESH_NODES.performAction();
        }
        return super.onKeyUp(keyCode, event);
    }
    
    int lastKeyCode = 0;

    @Override
    protected void onPause() {
    	super.onPause();
    	StatsAgent.onPause(this);
	}
	
	// Stops the companion app's speech while this reader is in front and announces the screen
	// name. onUserLeaveHint and onDestroy start that speech again.
	@Override
    protected void onResume() {
    	super.onResume();
    	Intent stopTtsIntent = new Intent("com.elvator.phoneapp.SpeakServiceForApp").setPackage("com.elvator.phoneapp");
        stopTtsIntent.putExtra("ExtraCommand", "stopTTS");
        startService(stopTtsIntent);
    	Announcer.getInstance().announce(getString(R.string.webpagebrowser_w));
    	if (webView != null) {
    		webView.onResume();
    	}
    	StatsAgent.onResume(this);
    }

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		startTts();
	}
	
	// Page-side logging: the text goes to the log and nothing else happens.
	@JavascriptInterface
	public void sendLog(String text) {
		ApkInstaller.log("Util_", "---------------text:" + text);
	}

	// Receives every message from the page script. The routed header starts at index 56, so a text
	// shorter than 56 characters makes substring throw. The branches are tested in order, and
	// VIRTUAL_START and VIRTUAL_END are matched exactly before the VIRTUAL prefix, so those two
	// markers never end up in the buffer.
	@JavascriptInterface
	public void sendToAndroid(String text) {
		if (text == null) {
			return;
		}
		String header = text.substring(56);
		if (header.startsWith("RECT")) {
			if (header.startsWith("RECT")) {
				// The payload is left_top_right_bottom_width_height in page units, and all four
				// edges are scaled by screen width over page width. On a 720-pixel-wide screen
				// with a page width of 360, a left edge of 10 maps to 20. If the corner lands off
				// screen, or the width is 0, screen height over page height is used instead.
				String rect = header.substring(4);
				int among1 = rect.indexOf('_');
				int among2 = rect.indexOf('_', among1 + 1);
				int among3 = rect.indexOf('_', among2 + 1);
				int among4 = rect.indexOf('_', among3 + 1);
				int among5 = rect.indexOf('_', among4 + 1);
				String left1 = rect.substring(0, among1);
				String top1 = rect.substring(among1 + 1, among2);
				String left2 = rect.substring(among2 + 1, among3);
				String top2 = rect.substring(among3 + 1, among4);
				String width = rect.substring(among4 + 1, among5);
				String height = rect.substring(among5 + 1);
				int l1 = Integer.parseInt(left1);
				int t1 = Integer.parseInt(top1);
				int l2 = Integer.parseInt(left2);
				int t2 = Integer.parseInt(top2);
				int w = Integer.parseInt(width);
				int h = Integer.parseInt(height);
				// roughly mapping
				int left = -1, top = 0, right = 0, bottom = 0;
				if (w > 0) {
					left = Announcer.getInstance().getScreenWidth() * l1 / w;
					top = Announcer.getInstance().getScreenWidth() * t1 / w;
					right = Announcer.getInstance().getScreenWidth() * l2 / w;
					bottom = Announcer.getInstance().getScreenWidth() * t2 /w;
				}
				if (left < 0 || top < 0 || left > Announcer.getInstance().getScreenWidth() || top > Announcer.getInstance().getScreenHeight()) {
					left = Announcer.getInstance().getScreenHeight() * l1 / h;
					top = Announcer.getInstance().getScreenHeight() * t1 / h;
					right = Announcer.getInstance().getScreenHeight() * l2 / h;
					bottom = Announcer.getInstance().getScreenHeight() * t2 / h;
				}
				// The box is kept only if its top-left corner lies on screen. rectTask then draws
				// it on the main thread.
				if (left >= 0 && top >= 0 && left < Announcer.getInstance().getScreenWidth() && top < Announcer.getInstance().getScreenHeight()) {
					focusRect.set(left, top, right, bottom);
					MyGestureOverlayView.hidden = false;
					handler.postDelayed(rectTask, 10);
				}
			}
		} else if (header.startsWith("CHANGE_FOCUSE")) {
		    // Focus has reached an editable field. 100 ms later focusTask opens the input screen.
		    handler.postDelayed(focusTask, 100);
		} else if (header.equals("VIRTUAL_START")) {
			virtualText = new StringBuilder();
		} else if (header.equals("VIRTUAL_END")) {
			if (webView != null) {
				webView.setContentDescription(virtualText.toString());
			}
		} else if (header.startsWith("VIRTUAL")) {
			// Skips VIRTUAL and one separator character, and drops lines that are empty after
			// trimming.
			String line = header.substring(8).trim();
			if (!TextUtils.isEmpty(line)) {
				virtualText.append(line);
				virtualText.append("\n");
			}
		} else if (header.startsWith("GETLINK_")) {
			// Drops the 8-character GETLINK_ prefix and turns %25 back into %.
			linkUrl = header.substring(8).replace("%25", "%");
		} else if (header.startsWith("LOADFINISHED")) {
			// the bridge calls in on its own thread; the web view and the history are the UI thread's
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs only when the script has confirmed loading and the page has not
					// finished yet, so a repeated LOADFINISHED is handled once.
					if (scriptLoaded && scriptPending) {
						loading = false;
						scriptPending = false;
						if (!goingBack) {
							pageHistory.add(webView.getUrl());
						} else {
							goingBack = false;
						}
						WebPageState.getInstance().setFocusText(null);
						WebPageState.getInstance().setCollecting(false);
						if (fromNews) {
							readingMode = true;
						}
						Announcer.getInstance().speakWithMode("加载完成", 0, readingMode ? speechListener : null);
						BrowserActivity.playSound(BrowserActivity.loadSoundId);
						// One second later currentElemTask restores any focus stored for this URL.
						handler.postDelayed(currentElemTask, 1000);
					}
				}
			});
		} else if (header.startsWith("LOAD_SCRIPT_SUCCESS")) {
			// 19 is the length of LOAD_SCRIPT_SUCCESS, and the rest is the URL the script sees. It
			// is accepted if it matches pendingUrl as it is or URL-decoded, is a blank page, or
			// arrives once progress reaches 70.
			String url = header.substring(19);
			if (url.equals(pendingUrl) || URLDecoder.decode(url).equals(pendingUrl) 
					|| url.startsWith("about:blank") || (progress >= 70)) {
				scriptLoaded = true;
			}
		} else if (header.equals("NextPage_")) {
			Announcer.getInstance().speak("下一页");
		} else if (header.equals("PageisEnd_")) {
			Announcer.getInstance().speak("已到尾页");
		} else if (header.equals("PrevPage_")) {
			Announcer.getInstance().speak("上一页");
		} else if (header.equals("PageisStart_")) {
			Announcer.getInstance().speak("已到首页");
		} else {
			// The name-to-phrase table is read from the raw ttstext XML on the first message that
			// needs it.
			if (ttsTexts == null) {
				ttsTexts = new HashMap<>();
				loadTtsTexts(mContext.getResources().openRawResource(R.raw.ttstext));
			}
			// Here the header is read again from index 51: five digits of command id, then the
			// payload. A shorter header leaves seq at -1 and subseq null.
			header = text.substring(51);
			String subseq = null, metaName = null, metaText = "";
			int seq = -1;
			if (header.length() >= 5) {
				seq = Integer.parseInt(header.substring(0, 5));
				subseq = header.substring(5);
			}
			
			// The type digit sits at index 35. speakType 1 speaks the text after index 56, and
			// inputType 2 carries form field state. Any other value is an element to announce.
			int code = parseCode(text);
			if (code == speakType) {
				if (text.length() > 56) {
					text = text.substring(56);
					if (!text.equals(lastSpokenText)) {
						lastSpokenText = text;
						if (readingMode) {
							Announcer.getInstance().speakWithMode(TtsParams.getParams() + text, 3, speechListener);
						} else {
							Announcer.getInstance().speakWithMode(TtsParams.getParams() + text, 0, null);
						}
					}
				}
			} else if (code == inputType) {
				// NTS: stores the rest as the field's value, or null when nothing follows.
				if (subseq.startsWith("NTS:")) {
					if (subseq.length() > 4) {
						WebPageState.getInstance().setStoredValue(subseq.substring(4));
					} else {
						WebPageState.getInstance().setStoredValue(null);
					}
				} else if (subseq.startsWith("POS")) {
					// The payload is x_y_width_height. x and y may be fractional and are
					// truncated, and the first separator must come after index 0. Scaling works as
					// in RECT, and an on-screen point gets a down and an up at the same place and
					// time, which the web view takes as a tap.
					String pos = subseq.substring(3);
					int among1 = pos.indexOf('_');
					int among2 = -1, among3 = -1;
					if (among1 >= 0) {
						among2 = pos.indexOf('_', among1 + 1);
						if (among2 >= 0) {
							among3 = pos.indexOf('_', among2 + 1);
						}
					}
					if (among1 > 0 && among2 > 0 && among3 > 0) {
						String left = pos.substring(0, among1);
						String top = pos.substring(among1 + 1, among2);
						String width = pos.substring(among2 + 1, among3);
						String height = pos.substring(among3 + 1);
						try {
							final int x = (int) Float.parseFloat(left);
							final int y = (int) Float.parseFloat(top);
							final int w = Integer.parseInt(width);
							final int h = Integer.parseInt(height);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// tap the web view at the element's position
									int nx = -1, ny = 0;
									if (w > 0) {
										nx = Announcer.getInstance().getScreenWidth() * x / w;
										ny = Announcer.getInstance().getScreenWidth() * y / w;
									}
									if (nx < 0 || ny < 0 || nx > Announcer.getInstance().getScreenWidth() || ny > Announcer.getInstance().getScreenHeight()) {
										nx = Announcer.getInstance().getScreenHeight() * x / h;
										ny = Announcer.getInstance().getScreenHeight() * y / h;
									}
									if (nx >= 0 && ny >= 0 && nx < Announcer.getInstance().getScreenWidth() && ny < Announcer.getInstance().getScreenHeight()) {
										long now = SystemClock.uptimeMillis();
										MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, nx, ny, 0);
										MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, nx, ny, 0);
										webView.dispatchTouchEvent(down);
										webView.dispatchTouchEvent(up);
										down.recycle();
										up.recycle();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Any other input message first resets the stored field state, then keeps the
					// text after the 14-character EditTextInput: or ComboBoxValue: prefix.
					WebPageState.getInstance().reset();
					if (subseq.startsWith("EditTextInput:")) {
						WebPageState.getInstance().setInputText(subseq.substring(14));
					} else if (subseq.startsWith("ComboBoxValue:")) {
						WebPageState.getInstance().setComboValue(subseq.substring(14));
					}
				}
			} else {
				// A META<name>_ prefix names a phrase from ttsTexts that is appended to the spoken
				// text. The name PageEnd also ends continuous reading.
				if (subseq.startsWith("META")) {
					int idx = subseq.indexOf("_", 4);
					if (idx != -1) {
						metaName = subseq.substring(4, idx);
						subseq = subseq.substring(idx + 1);
					}
				}
				if (metaName != null) {
					if (ttsTexts.containsKey(metaName)) {
						metaText = ttsTexts.get(metaName);
					}
					if (metaName.equals("PageEnd")) {
						readingMode = false;
					}
				}
				// The focus text is always stored, and while WebPageState is collecting it is also
				// appended to the collected text.
				WebPageState.getInstance().setFocusText(subseq);
				if (subseq.length() > 0 && WebPageState.getInstance().isCollecting()) {
					WebPageState.getInstance().appendText(subseq);
				}
				StringBuilder sb = new StringBuilder();
				if (subseq != null && subseq.length() > 0) {
					sb.append(subseq);
				}
				if (metaText != null && metaText.length() > 0) {
					sb.append(metaText);
				}
				String ttsText = sb.toString();
				// Only the reply to the latest command is spoken. After nextCommandId returns
				// '00042', a reply carrying 00041 updates the focus text but stays silent.
				if (commandSeq == seq && ttsText != null && ttsText.length() > 0) {
					if (readingMode) {
						Announcer.getInstance().speakWithMode(TtsParams.getParams() + ttsText, 3, speechListener);
					} else {
						Announcer.getInstance().speakWithMode(TtsParams.getParams() + ttsText, 0, null);
					}
				}
			}
		}
	}
	
	// One-shot focus restore: the JSON stored for the current URL is removed and passed to the
	// script, so it applies only to the first load after it was stored.
	Runnable currentElemTask = new Runnable() {
		
		@Override
		public void run() {
			String currentUrl = webView.getUrl();
			String oldJson = WebPageState.getInstance().getStored(currentUrl);
			if (oldJson != null) {
				WebPageState.getInstance().removeStored(currentUrl);
				runScript("IDEAL_INTERFACE_SetCurrentElem(" + oldJson +")");
			}
		}
	};
	
	// Opens the text input screen with the field's current text. The typed result comes back under
	// request 4 and is written into the field.
	Runnable focusTask = new Runnable() {
		
		@Override
		public void run() {
			String inputText = WebPageState.getInstance().getInputText();
            Intent inputIntent = new Intent(WebReaderActivity.this, BrowserWebPageInput.class);
            inputIntent.putExtra("WebPageInputInitialStr", inputText);
            startActivityForResult(inputIntent, 4);
		}
	};
    
    boolean fromNews = false;
    
    // Posted through handler so that the highlight is drawn on the main thread after sendToAndroid
    // sets focusRect on the bridge thread.
    Runnable rectTask = new Runnable() {
		
		@Override
		public void run() {
			gestureView.setHighlightRect(focusRect);
		}
	};
    
    // Screen-space box of the focused element from the last accepted RECT message. It stays empty
    // until then, and menu command 9 refuses an empty box.
    Rect focusRect = new Rect();
	private final int kindOne = 1;
	private final int kindTwo = 2;
	private final int kindThree = 3;
	private final int kindFour = 4;
	private final int kindFive = 5;
	private final int kindSeven = 7;
	private final int kindEight = 8;
	private final int kindNine = 9;
	private final int kindTen = 10;
	// Message types as read by parseCode.
	private int speakType = 1;
	private int inputType = 2;
	private String address = null;
	private int searchMode = 0;// 搜索模式
	// In-memory back stack for onBackPressed. The stored browsing history is written separately
	// through history.
	private List<String> pageHistory = new ArrayList<String>();
	String htmlContent = null;
	
	boolean downloading = false;
	// URL of the download waiting for confirmation, passed on under request 1.
	String downloadUrl = null;
	
	private final DownloadListener downloadListener = new DownloadListener() {
		
		// Works out a file name from Content-Disposition and asks for confirmation, adding the
		// size and an apk warning when they apply. The download itself starts only after request 1
		// is confirmed.
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			int length = 0;
			if (downloading) {
				Announcer.getInstance().announce("正在下载文件，请稍候再试");
			} else {
				downloadFileName = null;
				if (contentDisposition != null) {
					// '; name=' and ';name=' (7 and 6 characters) are checked first. '; filename='
					// (11 characters) is looked for only when neither is present.
					int nameStart = contentDisposition.indexOf("; name=");
					int fileNameStart = -1;
					if (nameStart >= 0) {
						nameStart += 7;
					} else {
						nameStart = contentDisposition.indexOf(";name=");
						if (nameStart >= 0) {
							nameStart += 6;
						} else {
							fileNameStart = contentDisposition.indexOf("; filename=");
							if (fileNameStart >= 0) {
								fileNameStart += 11;
							}
						}
					}
					if (nameStart > 0) {
						// the name is given as hex-encoded GB2312 bytes up to the extension
						byte[] bytes = new byte[contentDisposition.length() / 2];
						try {
							// Reads two hex digits per byte up to the first dot, and keeps the dot
							// and everything after it as plain text. Each byte uses two
							// characters, so an array of half the header length always has room.
							while (nameStart < contentDisposition.length() && contentDisposition.charAt(nameStart) != '.') {
								bytes[length] = (byte) Integer.parseInt(contentDisposition.substring(nameStart, nameStart + 2), 16);
								nameStart += 2;
								length++;
							}
							downloadFileName = new String(bytes, 0, length, "GB2312") + contentDisposition.substring(nameStart);
						} catch (Exception e) {// a name that is not whole hex falls back to the guessed name
							e.printStackTrace();
						}
					} else if (fileNameStart > 0) {
						// The name runs to the next ';' or to the end, with quotes removed:
						// attachment; filename="a.zip" gives a.zip.
						int end = contentDisposition.indexOf(";", fileNameStart);
						int stop = end < fileNameStart ? contentDisposition.length() : end;
						try {
							downloadFileName = contentDisposition.substring(fileNameStart, stop).replace("\"", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// When no name could be read from the header, the platform guesses one from the
				// URL, the header and the MIME type.
				if (downloadFileName == null) {
					downloadFileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
				}
				downloadUrl = url;
				if (!StorageUtil.hasStorage(WebReaderActivity.this)) {
					Announcer.getInstance().announce("没有检测到SD内存卡，请检查内存卡是否插入");
				} else {
					String pageUrl = webView.getUrl();
					StringBuilder prompt = new StringBuilder();
					// The apk warning is left out when the page URL contains the vendor string
					// tested here.
					if (!pageUrl.contains("appvendor") && isApkFile(downloadFileName)) {
						prompt.append("网页上下载apk可能存在安全隐患，建议从星光市场上下载安装。");
					}
					prompt.append("确定要下载文件").append(downloadFileName).append("吗？");
					Intent intent = new Intent(getApplication(), DialogActivity.class);
					// The size is added only when the server sent a positive length.
					if (contentLength > 0L) {
						prompt.append("文件大小为").append(Formatter.formatFileSize(WebReaderActivity.this, contentLength)).append("。");
					}
					intent.putExtra("PromptString", prompt.toString());
					startActivityForResult(intent, 1);
				}
			}
		}
	};
	
	// Any call state other than idle stops speech. On one device model named in the test, ringing
	// opens EmptyActivity and every other state closes it.
	private PhoneStateListener phoneListener = new PhoneStateListener() {
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state != TelephonyManager.CALL_STATE_IDLE) {
				Announcer.getInstance().stop();
			}
			if ("HUAWEI_SCL-TL00H_SCL-TL00H".equals(MobileInfo.getDeviceName())) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					Intent intent = new Intent(WebReaderActivity.this, EmptyActivity.class);
					startActivity(intent);
				} else {
					EmptyActivity.finishActivity();
				}
			}
		}
	};
	
	private HashMap<String, String> ttsTexts = null;
	
    // Maps each text element's name attribute to its tts attribute. A parse failure leaves the
    // table empty, and since the table is no longer null it is not read again, so META phrases add
    // nothing.
    private void loadTtsTexts(InputStream fis) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            org.w3c.dom.Document doc = builder.parse(fis);
            Element root = doc.getDocumentElement();
            NodeList nl = root.getElementsByTagName("text");
            if (nl.getLength() > 0) {
            	for (int i = 0; i < nl.getLength(); ++i) {
            		Element el = (Element) nl.item(i);
            		ttsTexts.put(el.getAttribute("name"), el.getAttribute("tts"));
            	}
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	// Reads the single character at index 35 as a number, and a text of 35 characters or fewer
	// gives -1. A character that is not a digit throws NumberFormatException out of the call.
	private static int parseCode(String text) {
    	String subcode = null;
    	int code = -1;
    	try {
    		subcode = text.substring(35, 36);
    	} catch (Exception e) {
    		
    	}
    	if (subcode != null) {
    		code = Integer.valueOf(subcode);
    	}
    	return code;
    }
	
	// The stored browsing history. onPageFinished adds to it, and onDestroy closes it.
	UrlDao history = new UrlDao(this);
	
	// Runs on its own thread, started from request 7. It builds the report, posts it as a UTF-8
	// form, and on success deletes this month's debug log. The next attempt then finds no log and
	// tells the user the report was already sent. A null report sends nothing.
	Runnable feedbackTask = new Runnable() {
		@Override
		public void run() {
			String report = buildDebugReport(WebReaderActivity.this);
			if (report != null) {
				try {
					// Set only after the report exists. Each caught exception resets it, as does
					// the success path.
					feedbackSending = true;
					PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
					DefaultHttpClient httpClient = new DefaultHttpClient();
		            HttpPost httpPost = new HttpPost("http://www.appvendor.example/collect/userfeedback.php");
		            List<NameValuePair> params = new ArrayList<NameValuePair>();
		            params.add(new BasicNameValuePair("package_name", pi.packageName));
		            params.add(new BasicNameValuePair("package_version", pi.versionName));
		            params.add(new BasicNameValuePair("stacktrace", report));
		            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		            httpClient.execute(httpPost);
		            httpClient.getConnectionManager().shutdown();
		            Announcer.getInstance().announce("发送成功，感谢您的反馈");
		            
		            // remove the old log
		            {
		                File dir = ApkInstaller.getLogDir(WebReaderActivity.this);
		                Date date = new Date(System.currentTimeMillis());
		                SimpleDateFormat dateFormat = new SimpleDateFormat("yyMM"); 
		                String logName = dir + "/" + dateFormat.format(date) + "_browser_debug.txt";
		                File oldLog = new File(logName);
		                oldLog.delete();
		            }
		            
		            feedbackSending = false;
				} catch (ClientProtocolException e)
		        {
		    		feedbackSending = false;
		        	e.printStackTrace();
		        }
				catch (IOException e)
		        {
		    		feedbackSending = false;
		        	Announcer.getInstance().announce("无网络连接，请连接网络后再试");
		        	e.printStackTrace();
		        }
				catch (PackageManager.NameNotFoundException e) {
					feedbackSending = false;
					e.printStackTrace();
				}
			}
		}
    };
    
    final WebViewClient pageClient = new MyWebViewClient();
    
    WebChromeClient chromeClient = new MyWebChromeClient();
    
    boolean feedbackSending = false;
    
    // Collects the device name and SDK level, the device id and the Wi-Fi MAC address, then the
    // lines of this month's log, whose name is the two-digit year and month followed by
    // _browser_debug.txt. When that log cannot be read, it tells the user the report was already
    // sent and returns null. The result starts with the last started URL.
    static String buildDebugReport(Context context) {
    	StringBuilder sb = new StringBuilder();
    	File dir = ApkInstaller.getLogDir(context);
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMM"); 
        String logName = dir + "/" + dateFormat.format(date) + "_browser_debug.txt";
        
    	sb.append(MobileInfo.getDeviceName() + "," + Build.VERSION.SDK_INT);
    	sb.append(System.getProperty("line.separator"));
    	if (context != null) {
    		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            sb.append("IMEI:" + telephonyManager.getDeviceId());
            sb.append(System.getProperty("line.separator"));
            if (wifiManager.getConnectionInfo() != null) {
            	sb.append("MacAddress:" + wifiManager.getConnectionInfo().getMacAddress());
            	sb.append(System.getProperty("line.separator"));
            }
    	}
    	try {
    		BufferedReader br = new BufferedReader(new FileReader(logName));
            String data;
            while ((data = br.readLine()) != null) {
            	sb.append(data);
            	sb.append(System.getProperty("line.separator"));
            }
            br.close();
    	} catch (IOException e) {
    		Announcer.getInstance().announce("您已经提交成功,请不要重复提交");
    		return null;
		}
    	return currentUrl + "\n" + sb.toString();
    }
    
    // A remaining count of 0 counts as speech finished and asks the script for the next element.
    // Any other value ends continuous reading and stops speech.
    private SpeakCallback speechListener = new SpeakCallbackAdapter() {
		
		@Override
		public void onProgress(int position, int remaining) {
			if (readingMode) {
				if (remaining == 0) {
					runScript("IDEAL_INTERFACE_ReadNext(" + nextCommandId() + ");");
				} else {
					readingMode = false;
					Announcer.getInstance().stop();
				}
			}
		}
	};
	
	// Created in onCreate only when ApkInstaller.needsKeyHelper() allows it. While it is null,
	// keys 2 and 8 page directly.
	private KeyHelper keyHelper = null;
}

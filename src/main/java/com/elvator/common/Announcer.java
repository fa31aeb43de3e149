package com.elvator.common;

import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.elvator.remote.RemoteService;
import com.elvator.tts.SpeakCallback;
import com.elvator.tts.SpeakCallbackAdapter;

import java.util.HashMap;

/**
 * Speaks for every screen: through the phone app's speech service while one is bound, otherwise
 * through the system's TextToSpeech, which gets the text without the engine's inline tags such as
 * [s6] or [n1]. Modes, as the service takes them: 0 speak at once, 1 after what is being spoken,
 * 2 a prompt, 3 continuous reading. Callbacks run on the main thread.
 */
public final class Announcer {
	private static Announcer instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, Pending> pending = new HashMap<String, Pending>();
	private Context context;
	private TextToSpeech tts;
	private RemoteService service;
	private Context serviceContext;
	private ServiceConnection serviceConnection;
	private WebView webView;
	private int screenWidth;
	private int screenHeight;
	private int utterances = 0;

	private static final class Pending {
		final SpeakCallback callback;
		final int length;

		Pending(SpeakCallback callback, int length) {
			this.callback = callback;
			this.length = length;
		}
	}

	public static Announcer getInstance() {
		if (instance == null) {
			instance = new Announcer();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		if (tts != null) {
			tts.shutdown();
		}
		tts = new TextToSpeech(this.context, null);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				report(utteranceId, true);
			}

			@Override
			public void onStop(String utteranceId, boolean interrupted) {
				report(utteranceId, false);
			}

			@Override
			public void onError(String utteranceId) {
				report(utteranceId, false);
			}
		});
	}

	/**
	 * The bound speech service, or null when it went away; the connection is let go if the
	 * service dies.
	 */
	public void setService(RemoteService service, Context context, ServiceConnection connection) {
		this.service = service;
		this.serviceContext = context;
		this.serviceConnection = connection;
	}

	public void speak(String text) {
		speakWithMode(text, 0, null);
	}

	/**
	 * Spoken after what is being spoken now.
	 */
	public void announce(String text) {
		speakWithMode(text, 1, null);
	}

	public void speakPrompt(String text) {
		speakWithMode(text, 2, null);
	}

	/**
	 * Stops all speech, continuous reading included, and speaks the text.
	 */
	public void speakNow(String text) {
		stop();
		speak(text);
	}

	/**
	 * Runs the task once the text has been spoken to the end.
	 */
	public void speakThen(String text, final Runnable task) {
		speakWithMode(text, 0, new SpeakCallbackAdapter() {
			@Override
			public void onProgress(int position, int remaining) {
				if (remaining == 0) {
					task.run();
				}
			}
		});
	}

	public void speakWithMode(String text, int mode, SpeakCallback callback) {
		if (text == null) {
			return;
		}
		if (service != null) {
			try {
				service.speak(text, mode);
				// the service keeps its own queue, so the utterance counts as handed over
				if (callback != null) {
					post(callback, text.length(), 0);
				}
				return;
			} catch (RemoteException e) {
				dropService();
			}
		}
		if (tts == null) {
			return;
		}
		String plain = text.replaceAll("\\[[a-zA-Z]\\d+\\]", "");
		String id = "u" + (++utterances);
		if (callback != null) {
			synchronized (pending) {
				pending.put(id, new Pending(callback, plain.length()));
			}
		}
		tts.speak(plain, mode == 1 ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH, null, id);
	}

	/**
	 * Stops the speech; utterances still waiting are reported as cut off.
	 */
	public void stop() {
		if (service != null) {
			try {
				service.stop();
			} catch (RemoteException e) {
				dropService();
			}
		}
		if (tts != null) {
			tts.stop();
		}
		synchronized (pending) {
			for (Pending p : pending.values()) {
				post(p.callback, 0, Math.max(1, p.length));
			}
			pending.clear();
		}
	}

	private void report(String utteranceId, boolean done) {
		Pending p;
		synchronized (pending) {
			p = pending.remove(utteranceId);
		}
		if (p != null) {
			post(p.callback, done ? p.length : 0, done ? 0 : Math.max(1, p.length));
		}
	}

	private void post(final SpeakCallback callback, final int position, final int remaining) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onProgress(position, remaining);
			}
		});
	}

	private void dropService() {
		service = null;
		try {
			serviceContext.unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playEffect(int effectType) {
		if (context != null) {
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(effectType);
		}
	}

	/**
	 * The download folder the user chose in the settings, or else dir.
	 */
	public String resolveDirectory(String packageName, String dir) {
		return PrefStore.getInstance().get("filePath", dir);
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public WebView getWebView() {
		return webView;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
}

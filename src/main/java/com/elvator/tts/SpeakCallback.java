package com.elvator.tts;

/**
 * Told how an utterance ended: remaining is 0 when it was spoken to the end and the count of
 * characters not spoken when it was cut off.
 */
public interface SpeakCallback {
	void onProgress(int position, int remaining);
}

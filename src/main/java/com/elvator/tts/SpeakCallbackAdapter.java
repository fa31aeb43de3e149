/*
 * A SpeakCallback that ignores progress, for callers needing no report.
 */
package com.elvator.tts;

public class SpeakCallbackAdapter implements SpeakCallback {
	@Override
	public void onProgress(int position, int remaining) {
	}
}

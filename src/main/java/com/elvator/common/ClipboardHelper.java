/*
 * Puts text on the system clipboard as plain text labelled "text", storing null as an empty
 * string.
 */
package com.elvator.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardHelper {
	public static void copyText(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
	}
}

/*
 * A WebView that remembers the input connection and IME action of the focused field, so that
 * performImeAction can later trigger a search action in code. It also makes plain text fields
 * report a web-edit variation and consumes all touch events.
 */
package com.elvator.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class MyWebView extends WebView {
    private InputConnection inputConnection;
    private int editorAction;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This only fires when the last created connection asked for IME_ACTION_SEARCH. It does
     * nothing before onCreateInputConnection has run.
     */
    public final void performImeAction() {
        if (editorAction == EditorInfo.IME_ACTION_SEARCH && inputConnection != null) {
            inputConnection.performEditorAction(editorAction);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ret = super.onCreateInputConnection(outAttrs);
        int type = outAttrs.inputType;
        // The field counts as web input if the type includes the web edit-text, web email or web
        // password variation bits. Otherwise the web edit-text variation is ORed into the type.
        boolean isWebInput = ((type & InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT) == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
                || (type & InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || (type & InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);

        if (!isWebInput) {
            outAttrs.inputType = type | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
        }
        inputConnection = ret;
        // IME_MASK_ACTION strips the flag bits, leaving only the action code that is compared in
        // performImeAction.
        this.editorAction = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        return ret;
    }

    // 总是消费触摸事件
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}

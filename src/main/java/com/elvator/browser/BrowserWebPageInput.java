/*
 * Edits one text value for a web page, either a form field or a script prompt, and returns it
 * under the extra "WebPageInputResult". onCreate fills the editor from the intent extras and wires
 * up the confirm button. onResume announces the prompt and any text already typed. Confirming
 * calls submitInput, and Back cancels with no data.
 */
package com.elvator.browser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.common.Announcer;
import com.elvator.common.InputTouchFormActivity;

public class BrowserWebPageInput extends InputTouchFormActivity {
    /**
     * Assigned in onCreate. submitInput and onResume read it, so they rely on onCreate having run
     * first.
     */
    EditText etEdit = null;

    /**
     * Non-null only when the intent carries a script prompt. It then replaces the page-input label
     * in both the visible title and the spoken announcement.
     */
    String jsprompt = null;

    @Override
    protected final void submitInput() {
        Intent itt = new Intent();
        // The text is returned exactly as typed, including an empty string.
        itt.putExtra("WebPageInputResult", etEdit.getText().toString());
        setResult(RESULT_OK, itt);
        finish();
    }

    @Override
    public void onBackPressed() {
        Announcer.getInstance().speakNow("取消");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent itt = getIntent();
        String initialText = itt.getStringExtra("WebPageInputInitialStr");
        setContentView(R.layout.web_page_input);

        jsprompt = itt.getStringExtra("jsprompt");
        String defaultPrompt = itt.getStringExtra("defaultprompt");
        mContextHelpString = getString(R.string.web_page_input_w) + "，该界面主要用于对网页内容进行输入，当输入完毕后，单指右滑返回网页操作界面";

        TextView jsprompt_textview = (TextView) findViewById(R.id.web_page_input_name);
        etEdit = (EditText) findViewById(R.id.web_page_input);
        // The prompt's default text is set first. A non-null "WebPageInputInitialStr" below
        // overwrites it, so the initial text wins when both are present.
        if (jsprompt != null) {
            jsprompt_textview.setText("对话框：" + jsprompt);
            etEdit.setText(defaultPrompt);
        }
        etEdit.setOnEditorActionListener(onEditorActionListener);

        if (initialText != null) {
            etEdit.setText(initialText);
        }
        etEdit.requestFocus();
        // The cursor is placed after the last character so further typing appends to the existing
        // text.
        etEdit.setSelection(etEdit.getText().length());

        bindConfirmButton(R.id.bt_ok);
        registerEditText(etEdit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The announcement is made only while the editor holds focus. When there is text, it is
        // read back so the user knows the field is not empty.
        if (etEdit.hasFocus()) {
            if (jsprompt == null) {
                Announcer.getInstance().speak(
                        getString(R.string.web_page_input_w)
                                + (TextUtils.isEmpty(etEdit.getText()) ? ",请输入" : ",请输入,您已输入[n1]" + etEdit.getText().toString() + ",请继续输入")
                        );
            } else {
                Announcer.getInstance().speak("对话框：" + jsprompt + (TextUtils.isEmpty(etEdit.getText()) ? ",请输入" : ",请输入,您已输入[n1]" + etEdit.getText().toString() + ",请继续输入")
                );
            }
        }
    }
}

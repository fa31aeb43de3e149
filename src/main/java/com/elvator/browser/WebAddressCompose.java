/*
 * Collects a web address or search text from the user and opens WebReaderActivity with that text
 * and the requested mode. The mode arrives as the "searchmode" int extra and is read once in
 * onCreate. It then sets the hint, input type and context help, and it chooses the prompt that
 * onResume speaks. In submitInput, mode 1 additionally requires a dot in the text. Modes 2 and 3
 * only require that the text is not empty.
 */
package com.elvator.browser;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.Announcer;
import com.elvator.common.ApkInstaller;

public class WebAddressCompose extends InputTouchFormActivity{
	private int searchMode = 0;
	private EditText urlEditText = null;
	private TextView inputHint = null;

	@Override
	protected final void submitInput() {
		// Empty text is both shown as a toast and spoken; nothing is opened.
		if (TextUtils.isEmpty(urlEditText.getText())) {
			Toast.makeText(WebAddressCompose.this, "网页地址不能为空,请输入要访问的网页地址", Toast.LENGTH_SHORT).show();
			Announcer.getInstance().speak("网页地址不能为空,请输入要访问的网页地址");
		} else if (searchMode == 1 && urlEditText.getText().toString().indexOf('.') <= 0) {  // an address needs a dot after its first character
			// With mode 1, "example" gives -1 and ".com" gives 0, so both are rejected, while
			// "a.b" gives 1 and passes. This rejection is only spoken, with no toast.
			Announcer.getInstance().speak("网页地址格式错误,请输入要访问的网页地址");
		} else {
			String inputAddress = urlEditText.getText().toString();
			// The raw text and the mode are passed on unchanged, and this activity is not
			// finished, so it stays beneath the reader.
			Intent intent = new Intent(this.getApplication(), WebReaderActivity.class);
			intent.putExtra("WebAddress", inputAddress);
			intent.putExtra("searchmode", searchMode);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The prompt is spoken after the superclass handles back.
		Announcer.getInstance().speakPrompt("返回");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.urladdress_compose);

		inputHint = (TextView) findViewById(R.id.inputadresstext);

		urlEditText = (EditText) findViewById(R.id.urladdresscontent);
		urlEditText.setOnEditorActionListener(this.onEditorActionListener);

		urlEditText.requestFocus();
		ApkInstaller.showSoftInput(urlEditText);

		// get the search mode
		searchMode = getIntent().getIntExtra("searchmode", 0);
		switch (searchMode) {
		case 1:
			inputHint.setText("请输入网址：");
			// Only mode 1 switches the field to URI input; modes 2 and 3 keep the layout's input
			// type.
			urlEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			mContextHelpString = getString(R.string.webaddresscompose_w1) + "，该界面是带有一个编辑框的编辑界面，用来输入需要访问的地址。输入完毕，单指右滑开始加载网页。如果加载出错，会自动跳转到百度进行搜索。";
			break;
		case 2:
			inputHint.setText("请输入需要搜索的内容：");
			mContextHelpString = getString(R.string.webaddresscompose_w2) + "，该界面是带有一个编辑框的编辑界面，用来输入需要查找的内容。输入完毕，单指右滑开始加载网页，就可以通过神马来搜索您要查找的内容。";
			break;
		case 3:
			inputHint.setText("请输入需要搜索的内容：");
			mContextHelpString = getString(R.string.webaddresscompose_w2) + "，该界面是带有一个编辑框的编辑界面，用来输入需要查找的内容。输入完毕，单指右滑开始加载网页，就可以通过百度来搜索您要查找的内容。";
			break;
		default:
			break;
		}

		bindConfirmButton(R.id.bt_ok);

        registerEditText(urlEditText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the foreground, such as coming back from the reader, so the
		// prompt is repeated each time.
		switch (searchMode) {
		case 1:
			Announcer.getInstance().speak(getString(R.string.webaddresscompose_w1) + ",请输入要访问的网址");
			break;
		case 2:
			Announcer.getInstance().speak(getString(R.string.webaddresscompose_w2) + ",请输入要查找的内容");
			break;
		case 3:
			Announcer.getInstance().speak(getString(R.string.webaddresscompose_w2) + ",请输入要查找的内容");
			break;
		default:
			break;
		}
	}
}

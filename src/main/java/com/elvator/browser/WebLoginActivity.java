/*
 * Asks for a user name and then a password in two steps, and hands both back to the calling
 * activity as result extras. Each submit looks at which field has focus. It either moves on to the
 * password or returns the pair with RESULT_OK and finishes.
 */
package com.elvator.browser;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.Announcer;

public class WebLoginActivity extends InputTouchFormActivity {
	private EditText userNameEdit = null;
	private EditText passwordEdit = null;

	@Override
	protected final void submitInput() {
		// The first submit, from the name field, only moves focus to the password field. The
		// second submit, from the password field, returns both values. If neither field has focus,
		// nothing happens.
		if (userNameEdit.hasFocus()) {
			passwordEdit.requestFocus();
			Announcer.getInstance().speak("请输入密码");
		} else if (passwordEdit.hasFocus()) {
			Intent intent = new Intent();
			intent.putExtra("passname", userNameEdit.getText().toString());
			// The caller reads these "passname" and "password" extras from the RESULT_OK intent.
			intent.putExtra("password", passwordEdit.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weblogin);

		userNameEdit = (EditText) findViewById(R.id.webpassname);
		passwordEdit = (EditText) findViewById(R.id.webpassword);

		userNameEdit.setOnEditorActionListener(this.onEditorActionListener);
		passwordEdit.setOnEditorActionListener(this.onEditorActionListener);

		Announcer.getInstance().speak("该网站需要验证用户名和密码，请输入用户名");
		bindConfirmButton(R.id.btn_Login);
        registerEditText(userNameEdit);
        registerEditText(passwordEdit);
	}
}

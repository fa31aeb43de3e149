/*
 * Text-input screen that edits a name passed in as oldName or oldCollection and returns the edited
 * text as the changeName extra with RESULT_OK. onCreate picks the prompt, the starting text and
 * the spoken strings from whichever extra is present. When both are present, the oldCollection
 * values are set last and win. submitInput rejects empty text and text equal to either starting
 * value, and only otherwise finishes with the result.
 */
package com.elvator.browser.download;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.browser.R;
import com.elvator.common.Announcer;
import com.elvator.common.ApkInstaller;
import com.elvator.common.InputTouchFormActivity;

/*
 * 输入框界面，用于修改文件名或网页收藏名称
 */
public class InputActivity extends InputTouchFormActivity {
	
	private String promptText = null;
	private EditText inputField = null;
	private String oldName = null;
	private String oldCollection = null;
	

	@Override
	protected final void submitInput() {

		// 判断输入框是否为空
		if (inputField.getText().length() <= 0)
		  Announcer.getInstance().speak("修改名称不能为空");

		// 获取输入框的文件名返回结果
		if (inputField.getText().length() > 0) {

			// Comparing against both extras works in either mode, because the absent extra is null
			// and equals never matches null.
			if(inputField.getText().toString().equals(oldName) || inputField.getText().toString().equals(oldCollection))
			{
				Announcer.getInstance().speak("您还未做任何修改");
			}
			else
			{
				Intent i = new Intent();
		        i.putExtra("changeName", inputField.getText().toString());
		        setResult(RESULT_OK, i);  
		        finish();
			}

		} 

	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Announcer.getInstance().announce(getString(R.string.backpress));
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_activity);

		Intent i = getIntent();
		// 获取旧文件名
		oldName = i.getStringExtra("oldName");
		oldCollection = i.getStringExtra("oldCollection");
		
		TextView inputtextView = (TextView) findViewById(R.id.inputtextView);
		inputField = (EditText) findViewById(R.id.inputeditText);
		
		// 判断旧文件名是否为空
		if(oldName != null) 
		{
			promptText = getString(R.string.filename_change);
			inputtextView.setText(promptText);
			inputField.setText(oldName);
			mEnterString = getString(R.string.filename_change_activity);
			mContextHelpString = getString(R.string.filename_change)+",该界面是个输入框界面，输入你想保存的文件名";
		}
		if(oldCollection != null)
		{
			promptText = getString(R.string.collection_change);
			inputtextView.setText(promptText);
			inputField.setText(oldCollection);
			mEnterString = getString(R.string.collection_change);
			mContextHelpString = getString(R.string.collection_change)+",该界面是个输入框界面，输入你想更改的网页收藏名称";
		}

		inputField.setOnEditorActionListener(onEditorActionListener);
		inputField.requestFocus();
		ApkInstaller.showSoftInput(inputField);
		
		bindConfirmButton(R.id.bt_ok);
		registerEditText(inputField);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The spoken title follows the same extra that onCreate checked, and it is spoken again
		// each time the screen resumes.
		if(oldName != null) {
			Announcer.getInstance().speak(getString(R.string.filename_change_activity));
		}
		if(oldCollection != null) {
			Announcer.getInstance().speak(getString(R.string.collection_change_activity));
		}
	}

}

/*
 * Third registration step, where the user sets a password. checkPassWord rejects either field
 * being empty, then requires the two texts to match exactly. A matching password goes to
 * setPassWord, which sends it as the form pair "newpwd" to the changepassword action.
 * RegisterBigTag opens only when that call reports success. Otherwise a toast is shown and the
 * screen stays.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.easytask.R;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Register2 extends Activity {

	EditText editPwd;
	EditText editPwd2;
	
	Button btnNext;
	Button btnBack;
	
	TextView textTitle;
	
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		
		init();
		
	}
	
	private void init() {
		btnBack = (Button) findViewById(R.id.button_back);
		textTitle = (TextView) findViewById(R.id.text_titletext);
		textTitle.setText("注册");
		editPwd = (EditText) findViewById(R.id.register_btn_pwd);
		editPwd2 = (EditText) findViewById(R.id.register_btn_pwd2);
		btnNext = (Button) findViewById(R.id.register_btn_next);
		btnNext.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
		
	}
	
	//定义OnClickListener监听器   点击事件
	View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.button_back:
				onBackPressed();
				break;
			case R.id.register_btn_next:
				checkPassWord();
				break;
			}
		}
	};
	
	/** Returns whether the service stored the password. */
	public boolean setPassWord(String string){
		// The URL ends in "&" and carries no parameters itself; the password travels in the
		// separate pair list passed to executeRequest.
		String urlString = ConfigInc.getServiceAdress(this)
				+ "changepassword&";
		
		Log.e("1111", urlString);
		HttpUtils httpUtils = HttpUtils.getInstance();
		
		List<NameValuePair> parames = new ArrayList<NameValuePair>();
		parames.add(new BasicNameValuePair("newpwd", string));
		try {
			String strJson = httpUtils.executeRequest(urlString, parames);
			JSONObject jsonObject = new JSONObject(strJson);
			String strRET = jsonObject.getString("ret");
			Log.e("ret", strRET);
			// Only a ret of exactly "0" counts as stored; every other code returns false.
			return strRET.equals("0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A thrown request or JSON error also ends here, so the caller shows the failure toast
		// rather than moving on.
		return false;
	}
	
	public void checkPassWord(){
		// Empty fields are checked first, so the compareTo test only ever sees two non-empty
		// strings. That test is an exact, case-sensitive match, so "abc" against "abc " shows the
		// mismatch toast.
		if(editPwd.getText().toString().equals("") || editPwd.getText().toString() == null
				|| editPwd2.getText().toString().equals("") || editPwd2.getText().toString() == null){
			Toast.makeText(this, "请输入密码或确认密码", Toast.LENGTH_SHORT).show();
		}else if(editPwd.getText().toString().compareTo(editPwd2.getText().toString()) == 0){
			
			// RegisterBigTag opens only once the service has stored the password.
			if (!setPassWord(editPwd.getText().toString())) {//上传密码到服务器用户信息表
				Toast.makeText(this, "密码设置失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(Register2.this, RegisterBigTag.class);
			// CLEAR_TOP reuses an existing RegisterBigTag in the task and finishes the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		}
	}

}

package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beltalin.easytask.R;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 输入随机验证码
 */
public class PhoneBinding2 extends Activity{
	Intent intent;
	String strPhone;
	Button btnNext, btnBack;
	EditText editCaptcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the register1 layout for the captcha input.
		setContentView(R.layout.register1);
		// strPhone is read here, but the request below sends only the typed code.
		strPhone = this.getIntent().getStringExtra("phone");
		init();
	}

	private void init() {
		editCaptcha = (EditText) findViewById(R.id.register_edit_captcha);
		btnNext = (Button) findViewById(R.id.register_btn_next);
		btnBack = (Button) findViewById(R.id.button_back);
		btnNext.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_btn_next:
				// The captcha text is passed untrimmed.
				phoneBind_Valid(editCaptcha.getText().toString());
				break;
			case R.id.button_back:
				onBackPressed();
				break;
			}
		}
	};

	/**
	 * Despite its name, the parameter is the typed code, sent as "code". On ret "0"
	 * UserCareActivity opens and this screen stays in the back stack; other replies and exceptions
	 * show no message.
	 */
	public void phoneBind_Valid(String strPhone) {
		String strURL = ConfigInc.getServiceAdress(this) + "phonebind_valid";
		Log.e("1111", strURL);
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", strPhone));
		try {
			String strJson = httpUtils.executeRequest(strURL, params);
			JSONObject jsonObject;
			jsonObject = new JSONObject(strJson);
			Log.e("ret", jsonObject.get("ret").toString());
			if (jsonObject.get("ret").toString().equals("0")) {
				intent = new Intent(this,UserCareActivity.class);
				startActivity(intent);
			} else if (jsonObject.get("ret").toString().equals("56")) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

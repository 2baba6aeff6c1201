/*
 * First step of phone binding. It reuses the register layout, takes the number from the phone
 * field and, when the next button is pressed, asks the server to send a code. A success opens
 * PhoneBinding2 and passes the number as the "phone" extra, which that screen stores in the local
 * binding record once the code is verified.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beltalin.easytask.R;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 电话绑定时随机验证码
 */
public class PhoneBinding extends Activity {
	Intent intent;
	Button btnNext, btnBack;
	EditText editPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
	}

	private void init() {
		editPhone = (EditText) findViewById(R.id.register_edit_phone);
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
				phoneBind_SMS();
				break;
			case R.id.button_back:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks the server to send a code to the typed phone number. On ret "0" it opens PhoneBinding2
	 * with the phone; ret "56", a phone bound to another user, shows a message.
	 */
	public void phoneBind_SMS() {
		String strURL = ConfigInc.getServiceAdress(this) + "phonebind_sms";
		Log.e("1111", strURL);
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The number is sent as typed, without trimming or any format check, so an empty field
		// still reaches the server.
		params.add(new BasicNameValuePair("phone", editPhone.getText()
				.toString()));
		try {
			String strJson = httpUtils.executeRequest(strURL, params);
			JSONObject jsonObject = new JSONObject(strJson);
			Log.e("ret", jsonObject.get("ret").toString());
			Log.e("abcdefg", jsonObject.toString());
			// ret is compared as text, so a numeric 0 and a string "0" in the reply both match.
			// Values other than 0 and 56 produce no feedback.
			if (jsonObject.get("ret").toString().equals("0")) {
				intent = new Intent(this, PhoneBinding2.class);
				intent.putExtra("phone", editPhone.getText().toString());
				startActivity(intent);
			} else if (jsonObject.get("ret").toString().equals("56")) {
				Toast.makeText(this, "该手机号已被其它用户绑定", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Network errors, replies that are not JSON, and a missing ret key all end here and
			// are only printed.
			e.printStackTrace();
		}
	}
}

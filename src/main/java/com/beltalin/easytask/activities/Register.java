/*
 * First registration step. The user enters a phone number, and an empty field only shows a toast.
 * Any other text is sent to the service's newsmsreg action on a blocking HTTP GET, and the JSON
 * reply's "ret" value decides what happens next. A ret of "10" shows the already-registered toast
 * and keeps the screen. Every other ret opens Register1.
 */
package com.beltalin.easytask.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.easytask.R;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import net.tsz.afinal.FinalActivity;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class Register extends FinalActivity {

	EditText editPhone;
	
	Button btnNext;
	Button btnBack;
	
	TextView textTitle;
	
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		init();
		
	}
	
	/**
	 * Both buttons share one listener, which tells them apart by view id in onClick.
	 */
	private void init() {
		btnBack = (Button) findViewById(R.id.button_back);
		textTitle = (TextView) findViewById(R.id.text_titletext);
		textTitle.setText("注册");
		editPhone = (EditText) findViewById(R.id.register_edit_phone);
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
				// Only empty text is rejected, so any non-empty input, whatever its format,
				// reaches newSMSreg.
				if(editPhone.getText().toString().equals("")
						|| editPhone.getText().toString() == null){
					Toast.makeText(Register.this, "请填入正确的手机号", Toast.LENGTH_SHORT).show();
				}else {
					newSMSreg(editPhone.getText().toString());
				}
				break;
			}
		}
	};
	
	public void newSMSreg(String strPhone){
		// The phone text goes into the query string percent-encoded, right after "newsmsreg".
		String urlString = ConfigInc.getServiceAdress(this) 
				+ "newsmsreg" + "&phone=" + Uri.encode(strPhone);
		// The call blocks until the reply arrives, and the reply is parsed right away in this
		// method.
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String strJson = httpUtils.httpGet(urlString);
			JSONObject jsonObject = new JSONObject(strJson);
			// getString throws when "ret" is missing, which lands in the catch below.
			String strRET = jsonObject.getString("ret");
			if(strRET.equals("10")){
				Toast.makeText(this, "手机号已被注册，请重试", Toast.LENGTH_SHORT).show();
			}else {
				// The phone number is not put into the intent, so Register1 gets no extras.
				intent = new Intent(Register.this, Register1.class);
				startActivity(intent);
			}
		} catch (Exception e) {
			// Request and JSON failures are only printed, so the user sees no message and stays on
			// this screen.
			e.printStackTrace();
		}
		
	}

}

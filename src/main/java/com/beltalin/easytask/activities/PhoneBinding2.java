/*
 * Second step of phone binding. The user types the code sent to the number chosen in PhoneBinding,
 * and phoneBind_Valid submits it to the server's phonebind_valid endpoint. Once the server accepts
 * it, a UserBinding row of type phone and state 1, holding that number, is saved in the shared
 * easytask_db store under the uid of the first stored User. UserCareActivity is then opened with
 * that user's uid and nickname.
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
import com.beltalin.easytask.base.User;
import com.beltalin.easytask.base.UserBinding;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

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
		setContentView(R.layout.register1);
		// strPhone is read here for the local binding; the request below sends only the typed code.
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
				// The code is passed untrimmed, exactly as typed.
				phoneBind_Valid(editCaptcha.getText().toString());
				break;
			case R.id.button_back:
				onBackPressed();
				break;
			}
		}
	};

	/**
	 * Sends the typed code as "code". On ret "0" the binding is saved locally and UserCareActivity
	 * opens for the logged-in user, with this screen left in the back stack; ret "56", a wrong code,
	 * shows a message.
	 */
	public void phoneBind_Valid(String strCode) {
		String strURL = ConfigInc.getServiceAdress(this) + "phonebind_valid";
		Log.e("1111", strURL);
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", strCode));
		try {
			String strJson = httpUtils.executeRequest(strURL, params);
			JSONObject jsonObject = new JSONObject(strJson);
			Log.e("ret", jsonObject.get("ret").toString());
			if (jsonObject.get("ret").toString().equals("0")) {
				// Opens the same easytask_db store that the login and password screens use, so the
				// new row sits beside the rows ChangePassword deletes by uid.
				FinalDb db = FinalDb.create(this, "easytask_db");
				List<User> users = db.findAll(User.class);
				UserBinding binding = new UserBinding();
				// Takes the first stored User as the current one. With no stored users, get(0)
				// throws, the catch below prints the exception, and nothing is saved or opened.
				binding.setUid(users.get(0).getUid());
				binding.setB_type("phone");
				binding.setB_state("1");
				binding.setAccount(strPhone);
				db.save(binding);
				intent = new Intent(this,UserCareActivity.class);
				intent.putExtra("uid", users.get(0).getUid());
				intent.putExtra("nickname", users.get(0).getNickname());
				startActivity(intent);
			} else if (jsonObject.get("ret").toString().equals("56")) {
				Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Exceptions, including a missing ret key, are printed and the screen stays open.
			e.printStackTrace();
		}
	}
}

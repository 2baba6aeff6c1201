/*
 * Second registration step. The entered code is sent to the smsregvalid action, and the reply's
 * "ret" picks the outcome: "34" and "35" show toasts, and any other value besides "0" changes
 * nothing. On "0" the returned user record and its phone binding are copied into the local FinalDb
 * database "easytask_db", UserDB.UserLoginToken runs, and Register2 opens. The db field is created
 * in onCreate, so it exists before any click can reach smsRegvalid.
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
import com.beltalin.easytask.base.User;
import com.beltalin.easytask.base.UserBinding;
import com.beltalin.easytask.db.UserDB;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

public class Register1 extends Activity {

	EditText editCaptcha;
	
	Button btnNext;
	Button btnBack;
	
	TextView textTitle;
	
	Intent intent;
	
	String strPhone;
	
	FinalDb db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);

		db = FinalDb.create(
				this, "easytask_db");
		
		init();
		
	}
	
	private void init() {
		btnBack = (Button) findViewById(R.id.button_back);
		textTitle = (TextView) findViewById(R.id.text_titletext);
		textTitle.setText("注册");
		editCaptcha = (EditText) findViewById(R.id.register_edit_captcha);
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
				// Only an empty code is rejected.
				if(editCaptcha.getText().toString().equals("")
						|| editCaptcha.getText().toString() == null){
					Toast.makeText(Register1.this, "请填入正确的验证码", Toast.LENGTH_SHORT).show();
				}else {
					smsRegvalid(editCaptcha.getText().toString());
				}
				break;
			}
		}
	};
	
	/**
	 * The code is appended to the URL as typed, and the reply is read on the calling thread.
	 */
	public void smsRegvalid(String strGain){
		String urlString = ConfigInc.getServiceAdress(this)
				+ "smsregvalid" + "&code=" + strGain ;
		Log.e("1111", urlString);
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String strJson = httpUtils.httpGet(urlString);
			JSONObject jsonObject = new JSONObject(strJson);
			String strRET = jsonObject.getString("ret");
			
			// These checks are separate ifs, but "ret" holds one string, so at most one of them
			// matches.
			if(strRET.equals("34")){
				Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			}
			if(strRET.equals("35")){
				Toast.makeText(this, "数据错误，请重新发送", Toast.LENGTH_SHORT).show();
			}
			if (strRET.equals("0")) {
				//注册成功
				
				/**把使用的user的表信息储存到本地User数据库*/

				JSONObject tempJsonObject = jsonObject.getJSONObject("info");
				// Every field is read with getString, so a missing key throws into the catch. If
				// it is thrown before db.save(user), nothing is stored. If it is thrown while the
				// binding is being read, the user row is already saved without its binding.
				User user = new User();
				user.setUid(tempJsonObject.getString("uid"));
				user.setNickname(tempJsonObject.getString("nickname"));
				user.setEmail(tempJsonObject.getString("email"));
				user.setPhone(tempJsonObject.getString("phone"));
				user.setAddtime(tempJsonObject.getString("addtime"));
				user.setAddip(tempJsonObject.getString("addip"));
				user.setStatus(tempJsonObject.getString("status"));
				user.setUsertag(tempJsonObject.getString("usertag"));
				user.setLogintype(tempJsonObject.getString("logintype"));
				user.setLogintoken(tempJsonObject.getString("logintoken"));
				db.save(user);	
				
				/**把使用的bind的表信息储存到本地User数据库*/
				
				JSONObject bidlist = tempJsonObject.getJSONObject("bidlist");
				// The binding is read from info.bidlist.phone, and only this phone entry is
				// stored.
				UserBinding userBinding = new UserBinding();
				JSONObject phoneObject = bidlist.getJSONObject("phone");
				userBinding.setBid(phoneObject.getString("bid"));
				userBinding.setUid(phoneObject.getString("uid"));
				userBinding.setB_type(phoneObject.getString("b_type"));
				userBinding.setB_state(phoneObject.getString("b_state"));
				userBinding.setVerify(phoneObject.getString("verify"));
				userBinding.setAccount(phoneObject.getString("account"));
				userBinding.setBidtime(phoneObject.getString("bidtime"));
				db.save(userBinding);	
				
				// This runs only after both rows were saved without an exception.
				UserDB.UserLoginToken(this);
				
				intent = new Intent(Register1.this, Register2.class);
				// If Register2 is already in the task, CLEAR_TOP finishes the activities above it
				// instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}
		} catch (Exception e1) {
			// Network, JSON and database failures are only printed, and no toast tells the user.
			e1.printStackTrace();
		}
	}

}

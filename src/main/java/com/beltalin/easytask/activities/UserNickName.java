/*
 * Sends a typed nickname to the service and, on a success reply, updates the local user table and
 * relaunches UserCareActivity with the new name. uid and the current nickname arrive as extras,
 * and uid is only handed back to the settings screen. The OK button runs NickNameChange, then
 * falls through to the return button's close action, but only when that call returns true.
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
import com.beltalin.easytask.db.UserDB;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserNickName extends Activity{
	Button btnOK,btnReturn;
	Button btnBack;
	
	EditText editNickname;
	
	Intent intent;
	TextView textNickname;
	String uid,strName;
	FinalDb db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_nickname);
		db = FinalDb.create(this,"easytask_db");
		intent=getIntent();
		strName=intent.getStringExtra("nickname");
		uid=intent.getStringExtra("uid");
		
		init();
	}
	private void init(){
		editNickname=(EditText) findViewById(R.id.edit_nickname);
		textNickname=(TextView) findViewById(R.id.change_text_nickname);
		textNickname.setText(strName);
		btnOK=(Button) findViewById(R.id.btn_ok);
		btnReturn=(Button) findViewById(R.id.btn_return);
		btnBack=(Button) findViewById(R.id.button_back);
		
		btnOK.setOnClickListener(listener);
		btnReturn.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
	}
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				onBackPressed();
				break;
			case R.id.btn_ok:
				// Whitespace-only input such as "  " trims to empty, so only the toast is shown
				// and no request is sent.
				if (!editNickname.getText().toString().trim().equals("")) {
					if (!NickNameChange()) {
						Toast.makeText(UserNickName.this, "修改失败", Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					Toast.makeText(UserNickName.this, "请填写正确的数据", Toast.LENGTH_SHORT).show();
					break;
				}
				// falls through after a saved change: the screen is closed afterwards
			case R.id.btn_return:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Runs the request on the calling thread. The URL carries the trimmed nickname in UTF-8
	 * encoding. The form parameter carries the text as typed. Returns whether the change was saved.
	 */
	public boolean NickNameChange(){
		JSONObject obj;
		try {
			// For example, a nickname "Tom Lee" is appended as "Tom+Lee" by URLEncoder.
			String url=ConfigInc.getServiceAdress(this)+"changenickname&nickname=" + URLEncoder.encode(editNickname.getText().toString().trim(), "UTF-8");
			Log.e("url", url);
			HttpUtils httpUtils=HttpUtils.getInstance();
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("nickname", editNickname.getText().toString()));
			String str=httpUtils.executeRequest(url, params);
			// A reply that is not JSON, or a failed request, ends in the catch block and returns
			// false.
			obj=new JSONObject(str);
			// "-101" renews the login token before the same local update as "0". Any other value
			// changes nothing and counts as a failure, as does a missing "ret".
			String resString=obj.getString("ret");
			Log.e("resstring", resString);
			// quotes are doubled so the nickname stays a single SQL literal
			String sqlNickname=editNickname.getText().toString().replace("'", "''");
			if (resString.equals("-101")) {
				UserDB.UserLoginToken(UserNickName.this);
				// The statement has no WHERE clause, so it sets the nickname on every row of
				// easytask_user.
				db.findDbModelBySQL("UPDATE easytask_user set nickname='"+sqlNickname+"'");
				Toast.makeText(UserNickName.this, "修改成功", Toast.LENGTH_SHORT).show();
				intent=new Intent(UserNickName.this, UserCareActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("nickname",editNickname.getText().toString());
				// Without SINGLE_TOP, an existing settings screen is finished and created again,
				// so its onCreate reads the new nickname from this extra.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			if(resString.equals("0")){
				db.findDbModelBySQL("UPDATE easytask_user set nickname='"+sqlNickname+"'");
				Toast.makeText(UserNickName.this, "修改成功", Toast.LENGTH_SHORT).show();
				intent=new Intent(UserNickName.this, UserCareActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("nickname",editNickname.getText().toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}

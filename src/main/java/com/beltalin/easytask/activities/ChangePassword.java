/*
 * Lets a logged-in user change the login password. checkPassWord validates the three text fields,
 * then setPassWord posts the old and new password to the server's changepassword endpoint. When
 * the reply's "ret" is "0", it deletes this user's User and UserBinding rows from the local
 * easytask_db store, logs out through UserDB, clears the static HttpUtils session id and returns
 * to LoginActivity. The uid whose rows are removed comes from the "uid" intent extra read in
 * onCreate, so callers must supply it before the success path can match any rows.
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
import com.beltalin.easytask.db.UserDB;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class ChangePassword extends Activity {
	Button btnOk;
	Button btnBack;
	EditText editOld;
	EditText editPwd;
	EditText editPwd2;
	FinalDb db;
	Intent intent;
	/**
	 * Read from the "uid" extra and used only to pick the local rows to delete after a successful
	 * change.
	 */
	String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		db = FinalDb.create(this, "easytask_db");
		uid = getIntent().getStringExtra("uid");
		init();
	}

	private void init() {
		editOld = (EditText) findViewById(R.id.changepwd_edit_oldpwd);
		editPwd = (EditText) findViewById(R.id.changepwd_edit_newpwd);
		editPwd2 = (EditText) findViewById(R.id.changepwd_edit_newpwd2);
		btnBack = (Button) findViewById(R.id.button_back);
		btnOk = (Button) findViewById(R.id.changepwd_btn_ok);
		btnBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.changepwd_btn_ok:
				checkPassWord();
				break;
			case R.id.button_back:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	public void setPassWord(String oldpwd, String newpwd) {
		String strURL = ConfigInc.getServiceAdress(this) + "changepassword";
		Log.e("1111", strURL);
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oldpwd", oldpwd));
		params.add(new BasicNameValuePair("newpwd", newpwd));
		try {
			// A non-zero ret leaves the screen unchanged with no message; network, parse and
			// missing-key exceptions are only printed.
			String strJson = httpUtils.executeRequest(strURL, params);
			JSONObject jsonObject = new JSONObject(strJson);
			Log.e("ret", jsonObject.get("ret").toString());
			if (jsonObject.get("ret").toString().equals("0")) {
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				// 删除本地user User的数据
				// 转义单引号，避免拼接进SQL条件时被注入
				String safeUid = uid == null ? null : uid.replace("'", "''");
				// Traced through the escaping: a null uid gives the condition uid='null', and a
				// uid such as o'k gives uid='o''k'.
				db.deleteByWhere(UserBinding.class, "uid=" + "'" + safeUid + "'");
				db.deleteByWhere(User.class, "uid=" + "'" + safeUid + "'");
				List<User> users = db.findAll(User.class);
				List<UserBinding> userBindings = db.findAll(UserBinding.class);
				Log.e("users", users.size() + "");
				Log.e("userBindings", userBindings.size() + "");
				// The UserDB logout and the null session id run after the rows are gone, so the
				// old login is ended before LoginActivity opens.
				UserDB.LoginOut(this);
				HttpUtils.PHPSESSID = null;
				intent = new Intent(ChangePassword.this, LoginActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing LoginActivity
				// in the task, if there is one, rather than stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order: an empty current password, then an empty new or confirm field, then
	 * equality of the two new entries. Only when all pass does setPassWord run, so a blank field
	 * never reaches the server.
	 */
	public void checkPassWord() {
		if (editOld.getText().toString().equals("")
				|| editOld.getText().toString() == null) {
			Toast.makeText(ChangePassword.this, "请输入当前密码", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (editPwd.getText().toString().equals("")
				|| editPwd.getText().toString() == null
				|| editPwd2.getText().toString().equals("")
				|| editPwd2.getText().toString() == null) {
			Toast.makeText(ChangePassword.this, "请输入密码或确认密码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (editPwd.getText().toString()
				.compareTo(editPwd2.getText().toString()) == 0) {
			setPassWord(editOld.getText().toString(), editPwd.getText()
					.toString());
		} else {
			Toast.makeText(ChangePassword.this, "两次密码不一致",
					Toast.LENGTH_SHORT).show();
		}
	}
}

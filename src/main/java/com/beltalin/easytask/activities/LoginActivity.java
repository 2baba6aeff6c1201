/*
 * Login screen with two paths. The submit button hands the trimmed name and the password to
 * UserDB.UserInfo, while each of four social buttons asks ShareSDK to authorize that platform. The
 * platform callbacks onComplete, onError and onCancel each post an MSG_ACTION_CCALLBACK message
 * through UIHandler back to handleMessage, with arg1 set to 1, 2 or 3. handleMessage shows a
 * status-bar notice through showNotification, which schedules its own removal with an
 * MSG_CANCEL_NOTIFY message; on success it also passes the platform's stored account data to
 * UserDB.PlatInfo. ShareSDK is started in onCreate and stopped in onDestroy.
 */
package com.beltalin.easytask.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.beltalin.easytask.R;
import com.beltalin.easytask.db.UserDB;
import com.beltalin.easytask.views.JsonUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;

public class LoginActivity extends FinalActivity implements
		PlatformActionListener, Handler.Callback {
	Button btnSubmit, btnRegister, btnBack;
	EditText editName, editPword;
	UserDB userDB = new UserDB();
	Intent intent;
	/**
	 * The platform picked by the latest social button. handleMessage reads its stored data on
	 * success instead of msg.obj, so it must still be the platform that was authorized.
	 */
	Platform pf;
	TextView textTitle;
	FinalDb db;

	ImageButton imgbtnSina, imgbtnRenren, imgbtnDouban, imgbtnTencent;
	public static String TEST_IMAGE;
	// 显示Toast时的传递参数
	private static final int MSG_TOAST = 1;
	// 授权成功之后的消息参数
	private static final int MSG_ACTION_CCALLBACK = 2;
	// 取消提示框的消息参数
	private static final int MSG_CANCEL_NOTIFY = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ShareSDK.initSDK(this);
		db = FinalDb.create(this, "easytask_db");
		init();
	}

	private void init() {
		editName = (EditText) findViewById(R.id.login_edit_name);
		editPword = (EditText) findViewById(R.id.login_edit_password);
		btnSubmit = (Button) findViewById(R.id.login_btn_submit);
		btnRegister = (Button) findViewById(R.id.login_btn_register);
		imgbtnSina = (ImageButton) findViewById(R.id.imgbtn_sina);
		imgbtnRenren = (ImageButton) findViewById(R.id.imgbtn_renren);
		imgbtnDouban = (ImageButton) findViewById(R.id.imgbtn_douban);
		imgbtnTencent = (ImageButton) findViewById(R.id.imgbtn_tencent);
		btnBack = (Button) findViewById(R.id.button_back);
		textTitle = (TextView) findViewById(R.id.text_titletext);
		textTitle.setText("登陆");
		btnSubmit.setOnClickListener(listener);
		btnRegister.setOnClickListener(listener);
		imgbtnSina.setOnClickListener(listener);
		imgbtnRenren.setOnClickListener(listener);
		imgbtnDouban.setOnClickListener(listener);
		imgbtnTencent.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn_register:
				intent = new Intent(LoginActivity.this, Register.class);
				startActivity(intent);
				break;
			case R.id.imgbtn_sina:
				pf = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);
				pf.setPlatformActionListener(LoginActivity.this);
				pf.authorize();
				break;
			case R.id.imgbtn_renren:
				pf = ShareSDK.getPlatform(LoginActivity.this, Renren.NAME);
				pf.setPlatformActionListener(LoginActivity.this);
				pf.authorize();
				break;
			case R.id.imgbtn_douban:
				pf = ShareSDK.getPlatform(LoginActivity.this, Douban.NAME);
				pf.setPlatformActionListener(LoginActivity.this);
				pf.authorize();
				break;
			case R.id.imgbtn_tencent:
				pf = ShareSDK.getPlatform(LoginActivity.this,
						TencentWeibo.NAME);
				pf.setPlatformActionListener(LoginActivity.this);
				pf.authorize();
				break;
			case R.id.login_btn_submit:
				// Only the name is trimmed; the password is passed exactly as typed.
				UserDB.UserInfo(LoginActivity.this, editName.getText()
						.toString().trim(), editPword.getText().toString());
				break;
			case R.id.button_back:
				onBackPressed();
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// arg1 gives the outcome to handleMessage: 1 for complete, 2 for error, 3 for cancel. arg2
		// carries the action.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		JsonUtils ju = new JsonUtils();
		Log.e("res", ju.fromHashMap(res).toString());

		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other callbacks, obj holds the Throwable, whose class name handleMessage uses
		// to choose the failure text.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Fired by the delayed message from showNotification: obj is the NotificationManager and
		// arg1 is the id of the notification to cancel.
		case MSG_CANCEL_NOTIFY: {
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		case MSG_TOAST: {
			// String.valueOf turns a null obj into the text null instead of throwing.
			String text = String.valueOf(msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_ACTION_CCALLBACK: {
			switch (msg.arg1) {
			case 1: {
				// 成功
				showNotification(2000, "授权成功");
				// On success, the name, icon, platform name, user id and token all come from pf's
				// stored data, not from msg.obj.
				Log.e("UserName", pf.getDb().getUserName());
				Log.e("UserIcon", pf.getDb().getUserIcon());
				Log.e("PlatformNname", pf.getDb().getPlatformNname());
				Log.e("sharesdk getUserId", pf.getDb().getUserId());
				if (pf.getDb().getPlatformNname().equals("TencentWeibo")) {
					UserDB.PlatInfo(pf.getDb().getUserId(), pf.getDb()
							.getUserName(), pf.getDb().getPlatformNname(), pf
							.getDb().getToken(), this);
				} else {
					UserDB.PlatInfo(pf.getDb().getUserId(), pf.getDb()
							.getUserName(), pf.getDb().getPlatformNname(), pf
							.getDb().getToken(), this);
				}
			}
				break;
			case 2: {
				// 失败
				String expName = msg.obj.getClass().getSimpleName();
				// Only the simple class name is compared, so an exception class with one of these
				// names matches whatever its package; every other name gets the generic failure
				// text.
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)) {
					showNotification(2000, getString(R.string.wechat_client_inavailable));
				} else if ("GooglePlusClientNotExistException".equals(expName)) {
					showNotification(2000, getString(R.string.google_plus_client_inavailable));
				} else if ("QQClientNotExistException".equals(expName)) {
					showNotification(2000, getString(R.string.qq_client_inavailable));
				} else {
					showNotification(2000, "授权失败");
				}
			}
				break;
			case 3: {
				// 取消
				showNotification(2000, "取消授权");
			}
				break;
			}
		}
			break;
		}
		// Returning false reports the message as not handled by this callback.
		return false;
	}

	// 在状态栏显示提示
	private void showNotification(long cancelTime, String text) {
		try {
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Fixed id: 2147483647 / 13 is 165191049 in integer division, and adding 1 gives
			// 165191050. Because the id is reused, each notice replaces the previous one, and the
			// cancel just before clears any notice still shown.
			final int id = Integer.MAX_VALUE / 13 + 1;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.logox32,
					text, when);
			PendingIntent pi = PendingIntent
					.getActivity(app, 0, new Intent(), 0);
			notification.setLatestEventInfo(app, "sharesdk test", text, pi);
			// FLAG_AUTO_CANCEL removes the notice once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// With cancelTime above 0, which every call from handleMessage sets to 2000 ms, a
			// delayed MSG_CANCEL_NOTIFY removes the notice after that many milliseconds. A value
			// of 0 or less leaves it until it is tapped or replaced.
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			// Any failure while posting is printed and the notice is skipped, without touching the
			// login flow.
			e.printStackTrace();
		}
	}
}

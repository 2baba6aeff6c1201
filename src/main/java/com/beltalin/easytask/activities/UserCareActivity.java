/*
 * Shows account settings for the user whose uid and nickname arrive as intent extras. It fills
 * each binding row from locally stored UserBinding records, and sends row clicks either to other
 * screens or to third-party authorization through ShareSDK. The PlatformActionListener callbacks
 * wrap each authorization outcome in a message for handleMessage, with arg1 set to 1, 2 or 3.
 * handleMessage reports the outcome as a status-bar notification and, on success, stores the
 * binding and refreshes the labels. Logout deletes this uid's local rows and returns to
 * IndexActivity.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.beltalin.easytask.base.User;
import com.beltalin.easytask.base.UserBinding;
import com.beltalin.easytask.db.UserDB;
import com.beltalin.easytask.utils.HttpUtils;
import com.beltalin.easytask.views.JsonUtils;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class UserCareActivity extends Activity implements PlatformActionListener,Handler.Callback {
	LinearLayout layoutPhone,layoutEmail,layoutSina,layoutTencent,layoutDouban,layoutRenren,layoutPassword,layoutOpinion,layoutEdition,layoutAbout;
	LinearLayout layoutNickname,layoutDingyue;
	TextView phoneBinding,emailBinding,sinaBinding,tencentBinding,doubanBinding,renrenBinding;
	TextView textNickname,textTitle;
	
	Button btnBack;
	Button btnOut;
	Intent intent;
	public static String TEST_IMAGE;
	String uid,strNickName;
	/**
	 * The platform most recently asked to authorize; handleMessage reads its stored id, name and
	 * token after a success, and a later click on another social row replaces it before that
	 * result arrives.
	 */
	Platform pf;
	FinalDb db;
	List<UserBinding> bindings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_care);
		// The thread policy only logs disk and network use on this thread, but the VM policy ends
		// the process when a SQLite object leaks, so database cursors opened through db must be
		// closed.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());     
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build()); 
        
        // Started here and stopped in onDestroy, so the platform lookups in the click listener
        // only work between the two.
        ShareSDK.initSDK(this);
        db = FinalDb.create(this,"easytask_db");
        
        intent=getIntent();
        uid=intent.getStringExtra("uid");
        strNickName=intent.getStringExtra("nickname");
        Log.e("uid", uid);
		// init assigns the TextViews that setBindingText writes to, so it has to run first.
		init();
		setBindingText();
	}
	/**
	 * Finds every view in user_care and gives each clickable row and both buttons the one shared
	 * listener, which tells them apart by view id.
	 */
	private void init(){
		btnOut=(Button) findViewById(R.id.user_imgbtn_out);
		btnOut.setOnClickListener(listener);
		
		phoneBinding=(TextView) findViewById(R.id.phone_binding);
		emailBinding=(TextView) findViewById(R.id.email_binding);
		sinaBinding=(TextView) findViewById(R.id.sina_binding);
		tencentBinding=(TextView) findViewById(R.id.tencent_binding);
		doubanBinding=(TextView) findViewById(R.id.douban_binding);
		renrenBinding=(TextView) findViewById(R.id.renren_binding);
		
		layoutPhone=(LinearLayout) findViewById(R.id.layout_phone);
		layoutEmail=(LinearLayout) findViewById(R.id.layout_email);
		layoutSina=(LinearLayout) findViewById(R.id.layout_sina);
		layoutTencent=(LinearLayout) findViewById(R.id.layout_tencent);
		layoutDouban=(LinearLayout) findViewById(R.id.layout_douban);
		layoutRenren=(LinearLayout) findViewById(R.id.layout_renren);
		layoutPassword=(LinearLayout) findViewById(R.id.layout_password);
		layoutOpinion=(LinearLayout) findViewById(R.id.layout_opinion);
		layoutEdition=(LinearLayout) findViewById(R.id.layout_edition);
		layoutAbout=(LinearLayout) findViewById(R.id.layout_about);
		layoutNickname=(LinearLayout) findViewById(R.id.layout_nicknamechange);
		layoutDingyue=(LinearLayout) findViewById(R.id.layout_dingyue);
		btnBack=(Button)findViewById(R.id.button_back);
		textTitle=(TextView) findViewById(R.id.text_titletext);
		textTitle.setText("用户设置");
		
		textNickname=(TextView) findViewById(R.id.user_text_nickname);
		textNickname.setText(strNickName);
		
		layoutPhone.setOnClickListener(listener);
		layoutEmail.setOnClickListener(listener);
		layoutSina.setOnClickListener(listener);
		layoutTencent.setOnClickListener(listener);
		layoutDouban.setOnClickListener(listener);
		layoutRenren.setOnClickListener(listener);
		layoutPassword.setOnClickListener(listener);
		layoutOpinion.setOnClickListener(listener);
		layoutEdition.setOnClickListener(listener);
		layoutAbout.setOnClickListener(listener);
		layoutNickname.setOnClickListener(listener);
		layoutDingyue.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
	}
	/**
	 * A single switch over the clicked view's id: plain rows start other activities, the four
	 * social rows may start authorization, and the logout button clears local state.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				onBackPressed();
				break;
			case R.id.layout_phone:
				// The intent field is reused for each navigation, replacing the intent this screen
				// was launched with; uid and strNickName were already copied out of it.
				intent = new Intent(UserCareActivity.this, PhoneBinding.class);
				startActivity(intent);
				break;
			case R.id.layout_sina:
				// Authorization starts only while the label still reads "未绑定". A label that
				// setBindingText filled with an account no longer matches, so that row does not
				// authorize again.
				if(sinaBinding.getText().toString().equals("未绑定")){
					pf = ShareSDK.getPlatform(UserCareActivity.this, SinaWeibo.NAME);	
					pf.setPlatformActionListener(UserCareActivity.this);
					pf.authorize();
				}else{
					layoutSina.isEnabled();
				}
				break;
			case R.id.layout_tencent:
				// Same test as the Sina row; a stored binding of type "qq" is what fills this
				// label, so such a record stops this row from authorizing.
				if(tencentBinding.getText().toString().equals("未绑定")){
				pf = ShareSDK.getPlatform(UserCareActivity.this, TencentWeibo.NAME);	
				pf.setPlatformActionListener(UserCareActivity.this);
				pf.authorize();
				}else{
					layoutTencent.isEnabled();
				}
				break;
			case R.id.layout_douban:
				if(doubanBinding.getText().toString().equals("未绑定")){
				pf = ShareSDK.getPlatform(UserCareActivity.this, Douban.NAME);	
				pf.setPlatformActionListener(UserCareActivity.this);
				pf.authorize();
				}else{
					layoutDouban.isEnabled();
				}
				break;
			case R.id.layout_renren:
				if(renrenBinding.getText().toString().equals("未绑定")){
				pf = ShareSDK.getPlatform(UserCareActivity.this, Renren.NAME);	
				pf.setPlatformActionListener(UserCareActivity.this);
				pf.authorize();
				}else{
					layoutRenren.isEnabled();
				}
				break;
			case R.id.layout_nicknamechange:
				// UserNickName reads uid and nickname from its extras and relaunches this screen
				// with the new name when the change succeeds.
				intent = new Intent(UserCareActivity.this, UserNickName.class);
				intent.putExtra("uid", uid);
				intent.putExtra("nickname", strNickName);
				startActivity(intent);
				break;
			case R.id.layout_password:
				intent = new Intent(UserCareActivity.this, ChangePassword.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
				break;
			case R.id.layout_dingyue:
				intent = new Intent(UserCareActivity.this, UserSubscribe.class);
				startActivity(intent);
				break;
			case R.id.layout_opinion:
				intent = new Intent(UserCareActivity.this, Feedback.class);
				startActivity(intent);
				break;
			case R.id.layout_about://关于我们
				intent = new Intent(UserCareActivity.this, ToUsActivity.class);
				startActivity(intent);
				break;
			case R.id.user_imgbtn_out:
				// This uid's bindings and user row are deleted first; the two lookups below then
				// only log how many rows remain for other users.
				db.deleteByWhere(UserBinding.class, "uid='"+uid+"'");
				db.deleteByWhere(User.class, "uid='"+uid+"'");
				List<User> users=db.findAll(User.class);
				List<UserBinding> userBindings=db.findAll(UserBinding.class);
				Log.e("users", ""+users.size());
				Log.e("userBindings", ""+userBindings.size());
				
				// Setting PHPSESSID to null drops the session id held in HttpUtils, and CLEAR_TOP
				// together with finish keeps this settings screen off the back stack.
				UserDB.LoginOut(UserCareActivity.this);
				HttpUtils.PHPSESSID = null;
				intent = new Intent(UserCareActivity.this, IndexActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			default:
				break;
			}
		}
	};
	/**
	 * Matches each record's b_type against six fixed strings and writes its account into that
	 * label. Unknown types are skipped, and labels with no record keep their layout text. If two
	 * records share a type, the later one in the list wins; for example, "qq" fills the Tencent
	 * label.
	 */
	public void setBindingText(){
		// Read again on every call, so a binding added on this screen shows at once.
		bindings=db.findAllByWhere(UserBinding.class, "uid='"+uid+"'");
		Log.e("bindings", ""+bindings.size());
		for(int i=0;i<bindings.size();i++){
			Log.e("b_type",""+ bindings.get(i).getB_type());
			if (bindings.get(i).getB_type().equals("phone")) {
				phoneBinding.setText(bindings.get(i).getAccount());
			}else if(bindings.get(i).getB_type().equals("email")){
				emailBinding.setText(bindings.get(i).getAccount());
			}else if(bindings.get(i).getB_type().equals("sina")){
				sinaBinding.setText(bindings.get(i).getAccount());
			}else if(bindings.get(i).getB_type().equals("qq")){
				tencentBinding.setText(bindings.get(i).getAccount());
			}else if(bindings.get(i).getB_type().equals("douban")){
				doubanBinding.setText(bindings.get(i).getAccount());
			}else if(bindings.get(i).getB_type().equals("renren")){
				renrenBinding.setText(bindings.get(i).getAccount());
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
	@Override
	public void onCancel(Platform platform, int action) {
		// Each listener callback is posted through UIHandler to handleMessage rather than touching
		// views here; arg1 carries the outcome, with 1 for success, 2 for error and 3 for cancel.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	/**
	 * Shared what code for all three outcomes; with MSG_TOAST at 1 and MSG_CANCEL_NOTIFY at 3, the
	 * three what values stay distinct.
	 */
	private static final int MSG_ACTION_CCALLBACK = 2;
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        JsonUtils ju=new JsonUtils();
		// Only logged; the binding saved later is read from pf's stored platform data, not from
		// res.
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
		// Unlike the other two callbacks, obj holds the Throwable, which handleMessage classifies
		// by its simple class name.
		msg.obj = t; 
		UIHandler.sendMessage(msg, this); 
	}
	private static final int MSG_TOAST = 1;
	private static final int MSG_CANCEL_NOTIFY = 3;
	
	@Override
	public boolean handleMessage(Message msg) {
		// MSG_TOAST shows obj as text, MSG_ACTION_CCALLBACK reports an authorization outcome, and
		// MSG_CANCEL_NOTIFY removes a notice that showNotification posted.
		switch(msg.what) {
		case MSG_TOAST: {
			String text = String.valueOf(msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
		break;
		case MSG_ACTION_CCALLBACK: {
	
			switch(msg.arg1) {
				case 1: 
					showNotification(2000, "授权成功");
					// Saves platform name, user id, user name and token from pf's data through
					// UserDB, then calls setBindingText so the labels show what was stored.
					UserDB.addPlatBinding(UserCareActivity.this,pf.getDb().getPlatformNname(),pf.getDb().getUserId(),pf.getDb().getUserName(),pf.getDb().getToken());
					setBindingText();
				break;
				case 2:
				{
					// Only these exact class names get their own text; any other exception shows
					// the generic failure message.
					String expName = msg.obj.getClass().getSimpleName();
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
					showNotification(2000, "取消授权");
				}
				break;
			}
		}
		break;
		case MSG_CANCEL_NOTIFY: {
			// The manager and id that showNotification packed into its delayed message.
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
		break;
		}
		return false;
	}
	
	// 在状态栏提示分享操作
	private void showNotification(long cancelTime, String text) {
		try {
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id, Integer.MAX_VALUE / 13 + 1 = 165191049 + 1 = 165191050, so each call
			// cancels the previous notice first and at most one is shown.
			final int id = Integer.MAX_VALUE / 13 + 1;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.logox32,
					text, when);
			PendingIntent pi = PendingIntent
					.getActivity(app, 0, new Intent(), 0);
			notification.setLatestEventInfo(app, "sharesdk test", text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// Every caller here passes 2000, so a MSG_CANCEL_NOTIFY clears the notice two seconds
			// later; zero or less leaves it until tapped, since FLAG_AUTO_CANCEL is set, or
			// replaced.
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			// A failure while building or posting the notice is only printed and does not
			// propagate into handleMessage.
			e.printStackTrace();
		}
	}
}

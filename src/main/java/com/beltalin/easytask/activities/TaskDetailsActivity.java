/*
 * Shows one task fetched by id from the server, then lets the user like, comment on and collect
 * it. onCreate binds the views, loads the task into the header and three tab panels, saves the
 * task locally if it is new, builds tag chips and per-tag pay rows from the local tag table, and
 * fills the comment grid. Every server call goes through HttpUtils and runs on the main thread.
 * Several steps share fields: tasktag and strTaskUrl, set while loading the task, are read later;
 * contentList backs the grid's adapter.
 */
package com.beltalin.easytask.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.beltalin.easytask.R;
import com.beltalin.easytask.base.TagTable;
import com.beltalin.easytask.base.TaskTable;
import com.beltalin.easytask.db.OtherDB;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "ShowToast" })
public class TaskDetailsActivity extends Activity {
	TextView textTaskTitle, textAddTime, textSource, textMoney, textEndTime,
			textDetails, textFenxi, textGuandian;
	FinalDb db;

	OnekeyShare oks;
	Intent intent;
	Resources rs;

	LayoutInflater inflater;
	// The three tab panels; layoutChange holds only one of them at a time, and the click listener
	// swaps it.
	View view1, view2, view3;
	Button btnPoint, btnTouGao;

	// layoutTag receives the clickable tag chips and layoutPay receives one name-and-pay row per
	// tag, both built in TaskTagName.
	LinearLayout layoutChange, layoutPingLun, layoutPay, layoutTag,
			layoutitem;
	TextView textFujian, textHadattach, textRealcash, textGood,
			textPingyu;
	ImageButton imgbtnGood, imgbtnShare, imgbtnBack;
	GridView gridView;
	EditText editPingLun;
	TextView textView, textTaskDesc, textTagId;
	SimpleAdapter adapter;
	// taskID comes from the "taskid" intent extra; tasktag is the comma-separated tag id string
	// from the server; strTaskUrl is the page the submit button opens.
	String taskID, strTaskUrl, tasktag;

	// Backing list of the comment adapter; it is emptied and refilled in place, so the adapter
	// sees new comments after notifyDataSetChanged.
	ArrayList<HashMap<String, String>> contentList = new ArrayList<HashMap<String, String>>();

	JSONArray jsonArray;
	JSONObject jsonObject, itemsObject;
	List<TagTable> tagTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_details);
		// This policy only logs disk and network access on this thread, so the blocking HTTP calls
		// below are reported in the log rather than stopping the activity.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		// A leaked SQLite object kills the process, because of penaltyDeath.
		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build();
		StrictMode.setVmPolicy(vmpolicy);

		ShareSDK.initSDK(this);

		intent = getIntent();
		taskID = intent.getStringExtra("taskid");

		// Local database that holds both the visited-task table and the tag table read below.
		db = FinalDb.create(this, "easytask_db");

		rs = this.getResources();
		// The calls below depend on this order. init binds the views. setTaskDetailsItems sets
		// tasktag, which TaskTagName reads. TaskTagName adds the tag chips that tagClick wires.
		// setPingLun fills contentList before setPingLunAdapter wraps it in the adapter.
		init();
		setTaskDetailsItems();
		TaskTagName();
		setPingLun();
		setPingLunAdapter();
		tagClick();

	}

	private void init() {
		layoutTag = (LinearLayout) findViewById(R.id.task_layout_tag);

		textTaskTitle = (TextView) findViewById(R.id.taskdetails_text_title);
		textAddTime = (TextView) findViewById(R.id.taskdetails_text_addtime);
		textSource = (TextView) findViewById(R.id.taskdetails_text_source);
		textMoney = (TextView) findViewById(R.id.taskdetails_text_money);
		textEndTime = (TextView) findViewById(R.id.taskdetails_text_endtime);
		textDetails = (TextView) findViewById(R.id.text_details);
		textDetails.setTextColor(rs.getColor(R.color.main_blue));
		textDetails.setBackgroundResource(R.drawable.lg_tab_select_bg);
		textFenxi = (TextView) findViewById(R.id.text_fenxi);
		textGuandian = (TextView) findViewById(R.id.text_guandian);

		inflater = LayoutInflater.from(this);

		layoutChange = (LinearLayout) findViewById(R.id.taskdetails_layout_change);

		// Inflated without a parent, then added to layoutChange so the details tab, highlighted
		// above, shows first.
		view1 = inflater.inflate(R.layout.task_details_one, null);
		textTaskDesc = (TextView) view1.findViewById(R.id.taskdetails_text_desc);
		textFujian = (TextView) view1.findViewById(R.id.text_fujian);
		textHadattach = (TextView) view1.findViewById(R.id.text_hadattach);
		layoutChange.addView(view1);

		// view2 and view3 are not attached yet, but their child views can already be looked up and
		// wired.
		view2 = inflater.inflate(R.layout.task_details_two, null);
		textRealcash = (TextView) view2
				.findViewById(R.id.taskdetails_text_realcash);
		layoutPay = (LinearLayout) view2.findViewById(R.id.task_layout_two_pay);

		view3 = inflater.inflate(R.layout.task_details_three, null);

		btnPoint = (Button) view3.findViewById(R.id.btn_taskpoint);
		gridView = (GridView) view3.findViewById(R.id.gridView1);
		editPingLun = (EditText) view3.findViewById(R.id.edit_pinglun);

		imgbtnGood = (ImageButton) findViewById(R.id.task_imgbtn_good);
		textGood = (TextView) findViewById(R.id.task_text_good);
		imgbtnShare = (ImageButton) findViewById(R.id.task_imgbtn_share);
		imgbtnBack = (ImageButton) findViewById(R.id.taskdetails_imgbtn_back);
		btnTouGao = (Button) findViewById(R.id.btn_tougao);

		textDetails.setOnClickListener(listener);
		textFenxi.setOnClickListener(listener);
		textGuandian.setOnClickListener(listener);
		imgbtnGood.setOnClickListener(listener);
		imgbtnShare.setOnClickListener(listener);
		imgbtnBack.setOnClickListener(listener);
		btnTouGao.setOnClickListener(listener);
		btnPoint.setOnClickListener(listener);

	}

	// Sends the task id both in the query string and as a name-value parameter. A non-numeric
	// pubtime or endtime throws inside the try, so every field after it is left unset.
	public void setTaskDetailsItems() {
		String urlString = ConfigInc.getServiceAdress(this) + "taskinfo"
				+ "&taskid=" + taskID;
		Log.e("task--------urlString", urlString);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("taskid", taskID));
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String str = httpUtils.executeRequest(urlString, params);
			// The "info" field holds JSON as a string and is parsed a second time. Any failure
			// here skips every later field, so tasktag and strTaskUrl stay null.
			jsonObject = new JSONObject(str);
			String strInfo = jsonObject.getString("info");
			itemsObject = new JSONObject(strInfo);
			textTaskTitle.setText(itemsObject.get("tasktitle").toString());
			textAddTime.setText(OtherDB.formatDateD(Long.valueOf(itemsObject
					.getString("pubtime"))));
			// Maps a known source code to a display name; any other code leaves textSource with
			// its layout text.
			if (itemsObject.getString("source").equals("tb")) {
				textSource.setText("淘宝威客");
			}
			if (itemsObject.getString("source").equals("zbj")) {
				textSource.setText("猪八戒");

			}
			if (itemsObject.getString("source").equals("ep")) {
				textSource.setText("一品威客");

			}
			if (itemsObject.getString("source").equals("fr")) {
				textSource.setText("freelancer");

			}
			textMoney.setText("￥：" + itemsObject.getString("realcash"));
			textEndTime.setText(OtherDB.formatDateD(Long.valueOf(itemsObject
					.getString("endtime"))));
			textTaskDesc
					.setText(Html.fromHtml(itemsObject.getString("taskdesc")));
			// org.json returns the text "null" from getString for a JSON null, so this tests
			// whether an attachment value was sent.
			if(!itemsObject.getString("hadattach").equals("null")){
				textFujian.setText("附件");
				textHadattach.setText("1111111111");
			}
			tasktag = itemsObject.getString("tasktag");
			textGood.setText(itemsObject.getString("laudnum"));
			textRealcash.setText("￥：" + itemsObject.getString("realcash"));
			strTaskUrl = itemsObject.getString("url");
			TaskTable taskTable = new TaskTable();

			// quotes are doubled so the id cannot break out of the SQL literal
			List<TaskTable> taskTables = db.findAllByWhere(TaskTable.class,
					"taskid='" + String.valueOf(taskID).replace("'", "''") + "'");
			// Saves the task only when no row with this id exists, so opening the same task twice
			// leaves a single row.
			if (taskTables.size() <= 0) {
				taskTable.setTaskid(taskID);
				taskTable.setTasktitle(itemsObject.getString("tasktitle"));
				db.save(taskTable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从数据库获取tag信息
	public void TaskTagName() {
		// Builds the IN list only from entries that parse as numbers, so tasktag text never
		// reaches the SQL unchanged.
		tagTable = db.findAllByWhere(TagTable.class, "tagid in ("
				+ numericList(tasktag) + ")");
		Log.e("tagtable", tagTable.toString());
		for (int i = 0; i < tagTable.size(); i++) {
			Log.e("tagTable.get(i).getTagname()", tagTable.get(i).getTagname());
			int pay;
			// Pay is the tag's average task cash: a "null" total gives 0; otherwise a usable task
			// count divides it, e.g. 900/4 = 225 with integer division; a "null" or zero count
			// leaves the total itself.
			if (tagTable.get(i).getTotalcash().equals("null")) {
				pay = 0;
			} else if (!tagTable.get(i).getTasknum().equals("null")
					&& Integer.valueOf(tagTable.get(i).getTasknum()) != 0) {
				pay = Integer.valueOf(tagTable.get(i).getTotalcash())
						/ Integer.valueOf(tagTable.get(i).getTasknum());
			} else {
				pay = Integer.valueOf(tagTable.get(i).getTotalcash());
			}
				// textView, textTagId and layoutitem are reassigned for each tag; each one ends up
				// inside layoutTag, and the fields keep only the last tag's views.
				textView = new TextView(this);
				textView.setPadding(10, 5, 10, 5);
				textView.setTextColor(rs.getColor(R.color.txt_normal_color));
				textView.setText(tagTable.get(i).getTagname());
				textView.setBackgroundResource(R.color.gary_bg);
				textTagId = new TextView(this);
				textTagId.setText(String.valueOf(tagTable.get(i).getTagid()));

				// The hidden second child carries the tag id, which tagClick reads with
				// getChildAt(1).
				textTagId.setVisibility(View.GONE);
				layoutitem = new LinearLayout(this);
				layoutitem.setPadding(0, 0, 5, 0);
				layoutitem.addView(textView);
				layoutitem.addView(textTagId);
				layoutTag.addView(layoutitem);

			LinearLayout layout = new LinearLayout(this);

			TextView t1 = new TextView(this);
			TextView t2 = new TextView(this);
			t1.setText(tagTable.get(i).getTagname());
			t2.setText("￥：" + pay);
			// Width follows pay: under 150 gives 200, strictly between 150 and 200 gives pay + 80
			// (170 gives 250), and anything else, including exactly 150, gives 280.
			if (pay < 150) {
				t1.setWidth(200);
			} else if (pay < 200 && pay > 150) {
				t1.setWidth(pay + 80);
			} else {
				t1.setWidth(280);
			}
			t1.setTextColor(rs.getColor(R.color.white));
			t2.setTextColor(rs.getColor(R.color.white));
			t1.setBackgroundColor(rs.getColor(R.color.main_blue));
			t2.setBackgroundColor(rs.getColor(R.color.main_blue));
			t2.setPadding(0, 0, 5, 0);
			layout.addView(t1);
			layout.addView(t2);
			layout.setPadding(0, 0, 5, 10);
			layoutPay.addView(layout);
		}
	}

	// Keeps only the entries that parse as longs and writes them back from the parsed values, e.g.
	// "3, x,12" becomes "3,12". A null input becomes the text "null", which parses to nothing and
	// yields an empty string.
	private static String numericList(String values) {
		StringBuilder sb = new StringBuilder();
		for (String value : String.valueOf(values).split(",")) {
			try {
				long id = Long.parseLong(value.trim());
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(id);
			} catch (NumberFormatException e) {
				// ignore entries that are not tag ids
			}
		}
		return sb.toString();
	}

	// 赞
	public void taskGood() {
		// Both "-101" and "0" add one to the shown count and switch the icon; "102" only shows a
		// toast, and any other code changes nothing.
		String urlString = ConfigInc.getServiceAdress(this) + "taskdigg"
				+ "&taskid=" + taskID;
		Log.e("urlString", urlString);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("taskid", taskID));
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String str = httpUtils.executeRequest(urlString, params);
			Log.e("textgood", str);
			JSONObject jsongood = new JSONObject(str);

			if (jsongood.getString("ret").equals("-101")) {
				// The count is read back from textGood, so text that is not an integer throws and
				// is swallowed by the catch.
				int good = Integer.valueOf(textGood.getText().toString()) + 1;
				textGood.setText(String.valueOf(good));
				imgbtnGood.setImageResource(R.drawable.praise_click);

			}
			if (jsongood.getString("ret").equals("0")) {
				int good = Integer.valueOf(textGood.getText().toString()) + 1;
				textGood.setText(String.valueOf(good));
				imgbtnGood.setImageResource(R.drawable.praise_click);

			}
			if (jsongood.getString("ret").equals("102")) {
				Toast.makeText(this, "您刚刚已经赞过啦", 2000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Must run after TaskTagName: it expects each child of layoutTag to be a LinearLayout whose
	// second child holds the tag id.
	private void  tagClick() {
		Log.e("layouttag", "" + layoutTag.getChildCount());
		for (int i = 0; i < layoutTag.getChildCount(); i++) {
			LinearLayout layout=(LinearLayout) layoutTag.getChildAt(i);
			final TextView tagIdText=(TextView)layout.getChildAt(1);
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					intent = new Intent(TaskDetailsActivity.this,
							TaskListActivity.class);
					intent.putExtra("tagid",tagIdText.getText().toString());
					intent.putExtra("task_like_title", "");
					// CLEAR_TOP reuses an existing TaskListActivity in the back stack and drops
					// the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}
	}

	// Posts a comment, then reloads the list; a text that is empty after trimming gets a toast and
	// no request.
	public void getPingLun() {

		if (editPingLun.getText().toString().trim().equals("")
				|| editPingLun.getText().toString().trim() == null) {
			Toast.makeText(this, "请输入正确的评论内容", Toast.LENGTH_SHORT).show();
		} else {
			String urlString = ConfigInc.getServiceAdress(this) + "taskpoint"
					+ "&taskid=" + taskID + "&newcomment="
					+ Uri.encode(editPingLun.getText().toString());
			Log.e("text", urlString);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("taskid", taskID));
			HttpUtils httpUtils = HttpUtils.getInstance();
			try {
				String str = httpUtils.executeRequest(urlString, params);
				jsonObject = new JSONObject(str);
				// Every reply code except "-101" is treated as success: it clears the input,
				// empties contentList in place, refetches it and refreshes the adapter built in
				// onCreate.
				if(!jsonObject.getString("ret").equals("-101")){
				editPingLun.setText("");
				// Emptying contentList first matters because setPingLun only appends, so skipping
				// it would duplicate every comment.
				contentList.removeAll(contentList);
				setPingLun();
				adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(TaskDetailsActivity.this, "您还未登录，不能评论", Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// gridview获取评论集合
	public void setPingLun() {
		// Appends one map per comment, keyed "content", to contentList. If parsing fails partway,
		// the items already added stay in the list.
		String urlString = ConfigInc.getServiceAdress(this) + "taskpoint"
				+ "&taskid=" + taskID;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("taskid", taskID));
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String str = httpUtils.executeRequest(urlString, params);
			jsonObject = new JSONObject(str);
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("content", jsonArray.getJSONObject(i)
						.getString("content"));
				contentList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 评论适配器
	public void setPingLunAdapter() {
		// Binds each map's "content" value to the text view in each grid cell; the adapter keeps
		// the contentList reference, which is why the list is changed in place.
		adapter = new SimpleAdapter(TaskDetailsActivity.this, contentList,
				R.layout.register_smalltag_item, new String[] { "content" },
				new int[] { R.id.tag_more_items_text });
		gridView.setAdapter(adapter);
	}

	// Resets all three tab headers to the plain look; each tab case then highlights its own
	// header.
	public void setTextClick() {
		textDetails.setTextColor(rs.getColor(R.color.txt_color));
		textFenxi.setTextColor(rs.getColor(R.color.txt_color));
		textGuandian.setTextColor(rs.getColor(R.color.txt_color));
		textDetails.setBackgroundResource(0);
		textFenxi.setBackgroundResource(0);
		textGuandian.setBackgroundResource(0);
	}

	// One handler for every clickable view bound in init; the tag chips get their own listeners in
	// tagClick.
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_details:
				setTextClick();
				textDetails.setTextColor(rs.getColor(R.color.main_blue));
				textDetails.setBackgroundResource(R.drawable.lg_tab_select_bg);

				// Removing first keeps exactly one panel inside layoutChange.
				layoutChange.removeAllViews();
				layoutChange.addView(view1);
				break;
			case R.id.text_fenxi:
				setTextClick();
				textFenxi.setTextColor(rs.getColor(R.color.main_blue));
				textFenxi.setBackgroundResource(R.drawable.lg_tab_select_bg);

				layoutChange.removeAllViews();
				layoutChange.addView(view2);

				break;
			case R.id.text_guandian:
				setTextClick();
				textGuandian.setTextColor(rs.getColor(R.color.main_blue));
				textGuandian.setBackgroundResource(R.drawable.lg_tab_select_bg);

				layoutChange.removeAllViews();
				layoutChange.addView(view3);

				break;
			case R.id.taskdetails_imgbtn_back:
				// Goes through the overridden onBackPressed, so this button and the system back
				// key both return to IndexActivity.
				TaskDetailsActivity.this.onBackPressed();
				break;
			case R.id.btn_tougao:
				// strTaskUrl stays null when the details failed to load
				if (strTaskUrl != null) {
					Uri uri = Uri.parse(strTaskUrl);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				break;
			case R.id.task_imgbtn_good:
				taskGood();
				break;
			case R.id.task_imgbtn_share:
				setCollectionButton();
				break;
			case R.id.btn_taskpoint:
				getPingLun();
				break;

			default:
				break;
			}

		}
	};

	// 收藏
	public void setCollectionButton() {
		// Builds a share sheet whose text is the current title and description, plus a custom
		// "collect" button that calls TaskCollection.
		oks = new OnekeyShare();

		// 分享编辑页面内自定义按钮的图标
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.epwk);
		// 分享编辑页面内自定义的按钮标题
		String label = "收藏";
		// 分享编辑页面内自定义按钮的点击监听事件
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				TaskCollection();

			}
		};

		oks.setText(textTaskTitle.getText().toString() + "\n"
				+ textTaskDesc.getText().toString());

		// 将自定义的按钮添加到分享编辑页面中
		oks.setCustomerLogo(enableLogo, enableLogo, label, listener);

		oks.show(this);
	}

	// 调用收藏接口
	public void TaskCollection() {
		// Unlike the other calls, the task id goes only in the parameters, not in the URL.
		String urlString = ConfigInc.getServiceAdress(this) + "taskcollect";
		Log.e("1111", urlString);
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("taskid", taskID));

		try {
			String strJson = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObject = new JSONObject(strJson);
			Log.e("ret", jsonObject.get("ret").toString());
			// Reply "0" means collected, "-101" means not logged in and "101" means already
			// collected; other codes show nothing.
			if (jsonObject.get("ret").toString().equals("0")) {
				Toast.makeText(TaskDetailsActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			} else if (jsonObject.get("ret").toString().equals("-101")) {
				Toast.makeText(TaskDetailsActivity.this, "您还未登录，请先登录", Toast.LENGTH_SHORT)
						.show();

			} else if (jsonObject.get("ret").toString().equals("101")) {
				Toast.makeText(TaskDetailsActivity.this, "您已收藏该任务", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Starts IndexActivity with CLEAR_TOP before finishing, so back always lands on the index
		// screen and clears the screens above it, not just the previous one.
		intent = new Intent(this, IndexActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		super.onBackPressed();
	}

}

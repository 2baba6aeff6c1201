/*
 * Shows the user's subscription settings screen. onCreate opens the local "easytask_db" database,
 * binds the views to one shared click listener, then asks the server for the saved configuration
 * and fills each row from it. Each row opens its own editing activity. The checkbox writes the
 * "open" flag through SubscribeDB and enables or disables the time and period rows. Server values
 * arrive as ids or comma-separated tag ids and are turned into display names through OtherDB lists
 * or the local tag table. getSubscribe blocks on the response string before it touches any view.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltalin.easytask.R;
import com.beltalin.easytask.base.TagTable;
import com.beltalin.easytask.db.OtherDB;
import com.beltalin.easytask.db.SubscribeDB;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserSubscribe extends Activity {

	CheckBox checkBox = null;
	TextView textTime = null;
	TextView textRate = null;
	TextView textIndus = null;
	TextView textTag = null;
	TextView textTasktype = null;
	TextView textPrice = null;
	TextView textLocation = null;
	TextView textLang = null;
	Button btnBack = null;
	FinalDb db = null;
	JSONObject jsonObject = null;
	/**
	 * Comma-separated industry tag ids copied from the server's "indus" value and handed to
	 * SubscribeSmallTag as the "tagid" extra.
	 */
	String tagidString;
	Intent intent = null;
	ArrayList<HashMap<String, Object>> subscribe = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_subscribe);
		// Must be created before getSubscribe runs, because TaskTagName queries this database
		// while the rows are being filled.
		db = FinalDb.create(UserSubscribe.this, "easytask_db");
		// Must run before getSubscribe, which writes into these view fields; otherwise they would
		// still be null.
		init(); // 初始化
		getSubscribe();
	}

	// 初始化
	private void init() {
		checkBox = (CheckBox) findViewById(R.id.check_yes_no);
		textTime = (TextView) findViewById(R.id.text_time);
		textRate = (TextView) findViewById(R.id.text_rate);
		textIndus = (TextView) findViewById(R.id.text_indus);
		textTag = (TextView) findViewById(R.id.text_tag);
		textTasktype = (TextView) findViewById(R.id.text_tasktype);
		textPrice = (TextView) findViewById(R.id.text_price);
		textLocation = (TextView) findViewById(R.id.text_location);
		textLang = (TextView) findViewById(R.id.text_lang);
		btnBack = (Button) findViewById(R.id.button_back);

		checkBox.setOnClickListener(listener);
		textTime.setOnClickListener(listener);
		textRate.setOnClickListener(listener);
		textIndus.setOnClickListener(listener);
		textTag.setOnClickListener(listener);
		textTasktype.setOnClickListener(listener);
		textPrice.setOnClickListener(listener);
		textLocation.setOnClickListener(listener);
		textLang.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
	}

	// OnClick监听事件
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves every row, so each view is told apart by its id.
			switch (v.getId()) {
			case R.id.check_yes_no:
				// The CheckBox has already toggled when onClick runs, so isChecked reads the new
				// state: a click that ticks the box stores "1" and enables both dependent rows.
				if (checkBox.isChecked()) {
					SubscribeDB.setSubscribe(UserSubscribe.this, "open", "1");
					textTime.setEnabled(true);
					textRate.setEnabled(true);
				} else {
					SubscribeDB.setSubscribe(UserSubscribe.this, "open", "0");
					textTime.setEnabled(false);
					textRate.setEnabled(false);
				}
				break;
			case R.id.text_time:
				intent = new Intent(UserSubscribe.this, SubscribeTime.class);
				startActivity(intent);
				break;
			case R.id.text_rate:
				intent = new Intent(UserSubscribe.this, SubscribePeriod.class);
				startActivity(intent);
				break;
			case R.id.text_indus:
				intent = new Intent(UserSubscribe.this, SubscribeBigTag.class);
				startActivity(intent);
				break;
			case R.id.text_tag:
				intent = new Intent(UserSubscribe.this, SubscribeSmallTag.class);
				// tagidString stays null until the server returns a non-empty "indus"; until then
				// this row is disabled.
				intent.putExtra("tagid", tagidString);
				startActivity(intent);
				break;
			case R.id.text_tasktype:
				intent = new Intent(UserSubscribe.this, SubscribeTaskType.class);
				startActivity(intent);
				break;
			case R.id.text_price:
				intent = new Intent(UserSubscribe.this,
						SubscribeTaskMoney.class);
				startActivity(intent);
				break;
			case R.id.text_location:
				intent = new Intent(UserSubscribe.this, SubscribeAddress.class);
				startActivity(intent);
				break;
			case R.id.text_lang:
				intent = new Intent(UserSubscribe.this, SubscribeLanguage.class);
				startActivity(intent);
				break;
			case R.id.button_back:
				// Gives the back button the same behaviour as the system back key.
				UserSubscribe.this.onBackPressed();
				break;

			}
		}
	};

	// 请求订阅设置
	public void getSubscribe() {
		String urlString = ConfigInc.getServiceAdress(UserSubscribe.this)
				+ "getsubscribeconfig";
		Log.e("url", urlString);
		HttpUtils http = HttpUtils.getInstance();

		String str;
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("nothing", ""));
			str = http.executeRequest(urlString, param);
			Log.e("task--------str", str);
			jsonObject = new JSONObject(str);
			// Only ret "0" is handled. Any other result leaves every row as the layout defined it.
			if (jsonObject.getString("ret").equals("0")) {

				String info = jsonObject.getString("info");
				// The getString calls below return the text "null" for a JSON null, so comparing
				// against "null" covers both an explicit null and that literal text.
				if (!info.equals("null")) {
					// 然后再次将info转成JSONObject
					JSONObject jsonObjectInfo = new JSONObject(info);
					// Only a null or "0" counts as off. Any other value, such as "1", ticks the
					// box and enables the time and period rows.
					if (jsonObjectInfo.getString("open").equals("null")
							|| jsonObjectInfo.getString("open").equals("0")) {
						checkBox.setChecked(false);
						textTime.setEnabled(false);
						textRate.setEnabled(false);
					} else {
						checkBox.setChecked(true);
						textTime.setEnabled(true);
						textRate.setEnabled(true);
					}

					if (jsonObjectInfo.getString("gettime").equals("null")) {
						textTime.setText("未设置");
					} else {
						// The stored value is an id; getNameById maps it to a display name using
						// the matching OtherDB list.
						textTime.setText(getNameById(jsonObjectInfo.getString(
								"gettime"), OtherDB.setTime()));
					}
					if (jsonObjectInfo.getString("getperiod").equals("null")) {
						textRate.setText("未设置");
					} else {
						textRate.setText(getNameById(jsonObjectInfo
								.getString("getperiod"),
								OtherDB.setPeriod()));
					}

					// The small-tag row depends on a chosen industry, so with no industry it is
					// disabled and tagidString keeps its previous value.
					if (jsonObjectInfo.getString("indus").equals("null")
							|| jsonObjectInfo.getString("indus").equals("")) {
						textIndus.setText("未设置");
						textTag.setEnabled(false);
					} else {
						tagidString = jsonObjectInfo.getString("indus");
						textIndus.setText(TaskTagName(jsonObjectInfo.getString(
								"indus")));
					}
					if (jsonObjectInfo.getString("tag").equals("null")
							|| jsonObjectInfo.getString("tag").equals("")) {
						textTag.setText("未设置");
					} else {
						textTag.setText(TaskTagName(jsonObjectInfo.getString(
								"tag")));
					}
					if (jsonObjectInfo.getString("tasktype").equals("null")) {
						textTasktype.setText("未设置");
					} else {
						textTasktype.setText(getNameById(jsonObjectInfo.getString(
								"tasktype"), OtherDB.subTaskType()));
					}
					if (jsonObjectInfo.getString("price").equals("null")) {
						textPrice.setText("未设置");
					} else {
						textPrice.setText(getNameById(jsonObjectInfo
								.getString("price"),
								OtherDB.subPrice()));
					}
					// Location is shown as the raw server text, with no id lookup.
					if (jsonObjectInfo.getString("location").equals("null")) {
						textLocation.setText("未设置");
					} else {
						textLocation.setText(jsonObjectInfo
								.getString("location"));
					}
					if (jsonObjectInfo.getString("lang").equals("null")) {
						textLang.setText("未设置");
					} else {
						textLang.setText(getNameById(jsonObjectInfo.getString("lang"), OtherDB.setLang()));
					}
				}
			}
		} catch (Exception e) {
			// A missing key makes getString throw, so the rows after it keep their layout text
			// while the rows already filled keep their new values.
			e.printStackTrace();
		}
	}

	// 按id在列表中查找对应的名称
	public String getNameById(String id, ArrayList<HashMap<String, String>> choices) {
		// Scans the whole list without stopping, so the last entry whose "id" matches wins. If
		// nothing matches, the method returns null.
		String name = null;
		for (int i = 0; i < choices.size(); i++) {
			if (id.equals(choices.get(i).get("id"))
					|| id == choices.get(i).get("id").toString()) {
				name = choices.get(i).get("name").toString();
			}
		}
		return name;
	}

	// 根据id查询标签名字
	public String TaskTagName(String tagid) {
		// 只接受逗号分隔的数字id，避免拼入SQL
		if (!tagid.matches("[0-9,\\s]+")) {
			// Input outside digits, commas and whitespace yields an empty label instead of a
			// query.
			return "";
		}
		// For example, tagid "3,7" produces the condition "tagid in (3,7)" against the
		// easytask_tag table.
		List<TagTable> tagTable = db.findAllByWhere(TagTable.class, "tagid in ("+tagid+")");
		Log.e("tagtable", tagTable.toString());
		String returnString = "";
		// Joins the names in the order the query returned them. For example, names A and B build
		// "A,B,", and the trailing comma is cut below.
		for (int i = 0; i < tagTable.size(); i++) {
			returnString += tagTable.get(i).getTagname() + ",";
		}
		// With no rows the string is empty, and substring(0, -1) would throw, so the empty string
		// is returned as is.
		if (returnString.length() == 0) {
			return returnString;
		}
		return returnString.substring(0, returnString.length()-1);
	}

}

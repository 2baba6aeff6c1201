/*
 * Shows, in a two-column grid, the TagTable rows whose parentid matches the "tagid" extra, and
 * lets the user pick up to three of them. Picked ids build up in smalltagid, each followed by a
 * comma. Confirm stores them under "tag" with the last comma removed, then brings UserSubscribe
 * forward with CLEAR_TOP.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.beltalin.easytask.R;
import com.beltalin.easytask.base.TagTable;
import com.beltalin.easytask.db.SubscribeDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class SubscribeSmallTag extends Activity {
	GridView gridView;
	FinalDb db;
	SimpleAdapter adapter;
	ArrayList<HashMap<String, Object>> taglist = new ArrayList<HashMap<String, Object>>();
	Button btnCheckout, btnNext;
	Intent intent;
	/**
	 * Picked ids, each ended by a comma; for example, picking 4 then 9 gives "4,9,", stored as
	 * "4,9".
	 */
	String smalltagid = "";
	/**
	 * Counts distinct picks, including those after the third, which are not recorded.
	 */
	int clickCount = 0;
	int tagid;
	String tagname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_smalltag);
		db = FinalDb.create(this,
				"easytask_db");
		intent = getIntent();
		// The extra must be a numeric string; a missing or non-numeric value throws here and the
		// activity fails to start.
		tagid = Integer.valueOf(intent.getStringExtra("tagid"));
		Log.e("tagid", tagid + "");
		init();
		setSmallTag();
	}

	private void init() {
		gridView = (GridView) findViewById(R.id.gridView1);
		btnNext = (Button) findViewById(R.id.register_title_next);
		btnCheckout = (Button) findViewById(R.id.register_title_out);
		btnCheckout.setText("返回");
		btnNext.setText("确定");
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// strip the trailing comma, if any tag was chosen
				SubscribeDB.setSubscribe(SubscribeSmallTag.this, "tag", smalltagid.isEmpty() ? "" : smalltagid.substring(0, smalltagid.length() -1));
				// This activity is not finished here; CLEAR_TOP closes it if UserSubscribe sits
				// below it in the task.
				intent = new Intent(SubscribeSmallTag.this, UserSubscribe.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		btnCheckout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void setSmallTag() {
		List<TagTable> tagTable = db.findAllByWhere(TagTable.class,
				"parentid=" + "'" + tagid + "'");
		for (int i = 0; i < tagTable.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("tagname", tagTable.get(i).getTagname());
			map.put("tagid", tagTable.get(i).getTagid());
			taglist.add(map);
		}
		adapter = new SimpleAdapter(this, taglist, R.layout.tag_more_items,
				new String[] { "tagname" },
				new int[] { R.id.tag_more_items_text });
		gridView.setNumColumns(2);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				// A tag already picked is neither counted nor appended again. From the fourth
				// pick on, nothing is added.
				if (("," + smalltagid).contains("," + item.get("tagid") + ",")) {
					// A leading comma bounds every id on both sides: "12,3," becomes ",12,3,",
					// which contains ",3," but not ",2,", so 2 is not mistaken for 12.
					return;
				}
				clickCount++;
				// at most three tags can be chosen
				if (clickCount > 3) {
					view.isEnabled();

				} else {
					smalltagid += item.get("tagid").toString() + ",";
					// Marks the cell as picked; there is no way to unpick it on this screen.
					view.setBackgroundResource(R.drawable.user_bg);
				}
			}
		});
	}

}

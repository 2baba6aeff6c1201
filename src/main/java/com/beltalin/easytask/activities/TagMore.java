/*
 * Shows a category screen: a column of eleven clickable tag rows beside a list that shows either
 * the hot tags or the child tags of the chosen row, read from a local FinalDb database. onCreate
 * binds the views, fills the list with hot tags and sizes the rows. Each row click clears the
 * highlight on all rows, highlights the clicked one, empties the shared taglist and refills it
 * through setTagHot or setTagMore. Tapping a list entry, or the search button, opens
 * TaskListActivity with tagid, tagname and task_like_title extras.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beltalin.easytask.R;
import com.beltalin.easytask.base.TagTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class TagMore extends Activity {
	/**
	 * layout0 is the hot-tag row, and layout1 to layout10 list the tags whose parentid equals the
	 * row number. layouttag is the container whose children setLayoutTag resizes.
	 */
	LinearLayout layouttag, layout0, layout1, layout2, layout3, layout4,
			layout5, layout6, layout7, layout8, layout9, layout10;
	/**
	 * Shared by every click handler, and each one replaces it with a fresh Intent before starting
	 * TaskListActivity.
	 */
	Intent intent;
	FinalDb db;
	Resources rs;
	ListView listView;
	Button btnBack;
	TextView textTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_more);
		// Opens the database named easytask_db through FinalDb, and both list-filling methods
		// query TagTable through this handle.
		db = FinalDb.create(this, "easytask_db");
		rs = this.getResources();
		// init must run first because it binds layouttag, listView and the row views that
		// setTagHot and setLayoutTag use.
		init();
		setTagHot();
		setLayoutTag();
	}

	EditText editSearch;
	ImageButton imgbtnSearch;

	private void init() {
		editSearch = (EditText) findViewById(R.id.task_edit_search);
		imgbtnSearch = (ImageButton) findViewById(R.id.task_btn_search);
		listView = (ListView) findViewById(R.id.listView1);
		layouttag = (LinearLayout) findViewById(R.id.layout_tag_hot);
		layout0 = (LinearLayout) findViewById(R.id.layout_tag0);
		// Row 0 starts highlighted because the list is first filled with the hot tags in onCreate.
		layout0.setBackgroundDrawable(rs
				.getDrawable(R.drawable.light_dk_list_bg));
		layout1 = (LinearLayout) findViewById(R.id.layout_tag1);
		layout2 = (LinearLayout) findViewById(R.id.layout_tag2);
		layout3 = (LinearLayout) findViewById(R.id.layout_tag3);
		layout4 = (LinearLayout) findViewById(R.id.layout_tag4);
		layout5 = (LinearLayout) findViewById(R.id.layout_tag5);
		layout6 = (LinearLayout) findViewById(R.id.layout_tag6);
		layout7 = (LinearLayout) findViewById(R.id.layout_tag7);
		layout8 = (LinearLayout) findViewById(R.id.layout_tag8);
		layout9 = (LinearLayout) findViewById(R.id.layout_tag9);
		layout10 = (LinearLayout) findViewById(R.id.layout_tag10);
		btnBack = (Button) findViewById(R.id.button_back);
		textTitle = (TextView) findViewById(R.id.text_titletext);
		textTitle.setText("更多分类");
		// The listener field is set when the instance is constructed, so it is already non-null
		// when init attaches it.
		layout0.setOnClickListener(listener);
		layout1.setOnClickListener(listener);
		layout2.setOnClickListener(listener);
		layout3.setOnClickListener(listener);
		layout4.setOnClickListener(listener);
		layout5.setOnClickListener(listener);
		layout6.setOnClickListener(listener);
		layout7.setOnClickListener(listener);
		layout8.setOnClickListener(listener);
		layout9.setOnClickListener(listener);
		layout10.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
		imgbtnSearch.setOnClickListener(listener);
	}

	/**
	 * Backing list for both adapters. Each map holds "tagname", which is shown as the row text,
	 * and "tagid", which is read back on click. Neither filler clears it, so callers empty it
	 * before refilling or the old rows stay.
	 */
	ArrayList<HashMap<String, Object>> taglist = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter adapter;

	public void setTagHot() {
		// Hot tags are the rows whose ishot column equals '1'.
		List<TagTable> tagTable = db.findAllByWhere(TagTable.class,
				"ishot='1'");
		for (int i = 0; i < tagTable.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("tagname", tagTable.get(i).getTagname());
			map.put("tagid", tagTable.get(i).getTagid());
			taglist.add(map);
		}
		// A new adapter and a new item listener are built on every call, replacing the ones
		// attached before.
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new SimpleAdapter(this, taglist,
				R.layout.tag_more_items, new String[] { "tagname" },
				new int[] { R.id.tag_more_items_text });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					android.widget.AdapterView<?> parent,
					android.view.View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				intent = new Intent(TagMore.this,
						TaskListActivity.class);
				// A hot-tag entry opens the task list filtered by this tag, with an empty title
				// filter.
				intent.putExtra("tagid", item.get("tagid").toString());
				intent.putExtra("tagname", item.get("tagname").toString());
				intent.putExtra("task_like_title", "");
				startActivity(intent);
			};
		});

	}

	/**
	 * Lists the tags whose parentid equals the given number. For example, setTagMore(3) queries
	 * with parentid='3'. The method appends to taglist and relies on listView already being bound
	 * by init.
	 */
	public void setTagMore(int tagid) {
		List<TagTable> tagTable = db.findAllByWhere(TagTable.class,
				"parentid='" + tagid + "'");
		for (int i = 0; i < tagTable.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("tagname", tagTable.get(i).getTagname());
			map.put("tagid", tagTable.get(i).getTagid());
			taglist.add(map);
		}
		// Logs the whole list at error level on every call.
		Log.e("tagname", taglist.toString());
		adapter = new SimpleAdapter(this, taglist,
				R.layout.tag_more_items, new String[] { "tagname" },
				new int[] { R.id.tag_more_items_text });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					android.widget.AdapterView<?> parent,
					android.view.View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				intent = new Intent(TagMore.this,
						TaskListActivity.class);
				// Category rows pass tagid and tagname, and an empty task_like_title as the hot-tag
				// rows do.
				intent.putExtra("tagid", item.get("tagid").toString());
				intent.putExtra("tagname", item.get("tagname").toString());
				intent.putExtra("task_like_title", "");
				startActivity(intent);
			};
		});
	}

	// Splits the screen height (minus a fixed 170px) evenly among the 11 tag rows
	public void setLayoutTag() {
		// For example, a 1280px display gives (1280 - 170) / 11 = 1110 / 11 = 100px per row after
		// integer division. Every child of layouttag gets this height at full width, whatever the
		// child count.
		for (int i = 0; i < layouttag.getChildCount(); i++) {
			layouttag.getChildAt(i).setLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							(getWindowManager().getDefaultDisplay()
									.getHeight() - 170) / 11));
		}
	}

	/**
	 * Dispatches by view id: the eleven tag rows switch the list contents, the back button acts
	 * like the system Back key, and the search button opens the task list.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_tag0:
				tagisCheck();
				layout0.setBackgroundResource(R.drawable.light_dk_list_bg);
				// Calling removeAll with the list itself empties it before setTagHot appends
				// again. Without this, the hot tags would repeat on each click.
				taglist.removeAll(taglist);
				setTagHot();
				// This refers to the adapter that setTagHot has just created and attached, so the
				// refresh hits the new one.
				adapter.notifyDataSetChanged();
				break;
			case R.id.layout_tag1:
				tagisCheck();
				layout1.setBackgroundResource(R.drawable.light_dk_list_bg);
				// Rows 1 to 10 also get a 30px left padding when chosen, and row 0 does not.
				layout1.setPadding(30, 0, 0, 0);
				taglist.removeAll(taglist);
				setTagMore(1);
				adapter.notifyDataSetChanged();
				break;
			case R.id.layout_tag2:
				tagisCheck();
				layout2.setBackgroundResource(R.drawable.light_dk_list_bg);
				layout2.setPadding(30, 0, 0, 0);
				taglist.removeAll(taglist);
				setTagMore(2);
				adapter.notifyDataSetChanged();
				break;
			case R.id.layout_tag3:
				tagisCheck();
				layout3.setBackgroundResource(R.drawable.light_dk_list_bg);
				layout3.setPadding(30, 0, 0, 0);
				taglist.removeAll(taglist);
				setTagMore(3);
				adapter.notifyDataSetChanged();
				break;
			case R.id.layout_tag4:
				tagisCheck();
				layout4.setBackgroundResource(R.drawable.light_dk_list_bg);
				layout4.setPadding(30, 0, 0, 0);
				taglist.removeAll(taglist);
				setTagMore(4);
				adapter.notifyDataSetChanged();
				break;
			case R.id.layout_tag5:
				tagisCheck();
				layout5.setBackgroundResource(R.drawable.light_dk_list_bg);
				layout5.setPadding(30, 0, 0, 0);
				taglist.removeAll(taglist);
				setTagMore(5);
				adapter.notifyDataSetChanged();
				break;
			case R.id.layout_tag6:
				tagisCheck();
				layout6.setBackgroundResource(R.drawable.light_dk_list_bg);
				layout6.setPadding(30, 0, 0, 0);
				taglist.removeAll(taglist);
				setTagMore(6);
				adapter.notifyDataSetChanged();
				break;
			case R.id.layout_tag7:
				tagisCheck();
				layout7.setBackgroundResource(R.drawable.light_dk_list_bg);
				layout7.setPadding(30, 0, 0, 0);
				taglist.removeAll(taglist);
				setTagMore(7);
				adapter.notifyDataSetChanged();
				break;
			case R.id.layout_tag8:
				tagisCheck();
				layout8.setBackgroundResource(R.drawable.light_dk_list_bg);
				layout8.setPadding(30, 0, 0, 0);
				taglist.removeAll(taglist);
				setTagMore(8);
				adapter.notifyDataSetChanged();
				break;
			case R.id.layout_tag9:
				tagisCheck();
				layout9.setBackgroundResource(R.drawable.light_dk_list_bg);
				layout9.setPadding(30, 0, 0, 0);
				taglist.removeAll(taglist);
				setTagMore(9);
				adapter.notifyDataSetChanged();
				break;
			case R.id.layout_tag10:
				tagisCheck();
				layout10.setBackgroundResource(R.drawable.light_dk_list_bg);
				layout10.setPadding(30, 0, 0, 0);
				taglist.removeAll(taglist);
				setTagMore(10);
				adapter.notifyDataSetChanged();
				break;
			case R.id.button_back:
				onBackPressed();
				break;
			case R.id.task_btn_search:
				intent = new Intent(TagMore.this,
						TaskListActivity.class);
				// Search passes the typed text as both the title filter and the tagname, with an
				// empty tagid. Tag-entry clicks do the reverse and send an empty title.
				intent.putExtra("task_like_title", editSearch
						.getText().toString());
				intent.putExtra("tagname", editSearch.getText().toString());
				intent.putExtra("tagid", "");
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Sets resource 0 on all eleven rows, which removes their backgrounds, so only the row the
	 * caller highlights next stays marked.
	 */
	public void tagisCheck() {
		layout0.setBackgroundResource(0);
		layout1.setBackgroundResource(0);
		layout2.setBackgroundResource(0);
		layout3.setBackgroundResource(0);
		layout4.setBackgroundResource(0);
		layout5.setBackgroundResource(0);
		layout6.setBackgroundResource(0);
		layout7.setBackgroundResource(0);
		layout8.setBackgroundResource(0);
		layout9.setBackgroundResource(0);
		layout10.setBackgroundResource(0);
	}
}

/*
 * Shows the top-level task tags as a list with icons and task counts, plus a search box and a
 * "more" footer. onCreateView opens the local FinalDb "easytask_db", builds the footer, wires
 * search, then fills the list. setMoreTag must run before setTagListView, which attaches the
 * footer. Stored TagTable rows with parentid '0' are used first, and only when none exist does
 * TagNameOther fetch tags from the server into the same taglist. Search and row clicks both open
 * TaskListActivity, differing in which extras carry the query.
 */
package com.beltalin.easytask.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.easytask.R;
import com.beltalin.easytask.base.TagTable;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagLeftFragment extends Fragment {
	View view, moreTag;
	ListView tagListView;
	Intent intent;
	SimpleAdapter adapter;
	EditText editSearch;
	ImageButton imgbtnSearch;
	TextView textMore;
	ImageView imgMore;
	RelativeLayout layoutTag;
	FinalDb db;
	JSONArray jsonArray;
	JSONObject jsonObject;
	/**
	 * Adapter data; each map holds tagname, tasknum, tagid and, only for ids 1 to 10, icon.
	 */
	ArrayList<HashMap<String, Object>> taglist = new ArrayList<HashMap<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The thread policy only logs disk and network access, so the synchronous HTTP call in
		// TagNameOther is logged, not blocked; the VM policy logs and then kills the process on a
		// leaked SQLite object.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
						.detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
				.penaltyDeath().build());
		view = inflater.inflate(R.layout.tag_all, container, false);
		tagListView = (ListView) view.findViewById(R.id.tag_listview_list);
		db = FinalDb.create(getActivity(), "easytask_db");
		setMoreTag();
		init();
		setTagListView();
		return view;
	}

	private void init() {
		editSearch = (EditText) view.findViewById(R.id.task_edit_search);
		imgbtnSearch = (ImageButton) view.findViewById(R.id.task_btn_search);
		imgbtnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, but a valid query is sent untrimmed.
				if (editSearch.getText().toString().trim().equals("") || editSearch.getText().toString().trim() == null) {
					Toast.makeText(getActivity(), "\u8bf7\u8f93\u5165\u5173\u952e\u5b57", Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent(getActivity(), TaskListActivity.class);
					// Search sends the text as both title filter and display name with an empty
					// tagid, whereas a row click sends a tagid with an empty title filter.
					intent.putExtra("task_like_title", editSearch.getText().toString());
					intent.putExtra("tagname", editSearch.getText().toString());
					intent.putExtra("tagid", "");
					startActivity(intent);
				}

			}
		});
	}

	public void setMoreTag() {
		// Inflated without a parent so it can later be added as the list footer; its own listener
		// opens TagMore.
		moreTag = getLayoutInflater(getArguments()).inflate(R.layout.tag_items_more, null);
		moreTag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), TagMore.class);
				startActivity(intent);
			}
		});
	}

	public void setTagListView() {
		// The field list outlives the view: a recreated view starts it again from empty.
		taglist.removeAll(taglist);
		List<TagTable> tagTable = db.findAllByWhere(TagTable.class, "parentid='0'");
		if (tagTable.size() > 0) {
			Log.e("1111111111111", "1111111111111");
			for (int i = 0; i < tagTable.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("tasknum", tagTable.get(i).getTasknum());
				map.put("tagname", tagTable.get(i).getTagname());
				map.put("tagid", tagTable.get(i).getTagid());
				// Picks the icon from the numeric tagid, so "3" gets the marketing icon; ids
				// outside 1 to 10 get no icon key, and a non-numeric tagid makes Integer.valueOf
				// throw out of this method.
				switch (Integer.valueOf(tagTable.get(i).getTagid())) {
				case 1:
					map.put("icon", R.drawable.taskhall_taglist_design);
					break;
				case 2:
					map.put("icon", R.drawable.taskhall_taglist_develop);
					break;
				case 3:
					map.put("icon", R.drawable.taskhall_taglist_marketing);
					break;
				case 4:
					map.put("icon", R.drawable.taskhall_taglist_copywriting);
					break;
				case 5:
					map.put("icon", R.drawable.taskhall_taglist_game);
					break;
				case 6:
					map.put("icon", R.drawable.taskhall_taglist_decoration);
					break;
				case 7:
					map.put("icon", R.drawable.taskhall_taglist_media);
					break;
				case 8:
					map.put("icon", R.drawable.taskhall_taglist_edu);
					break;
				case 9:
					map.put("icon", R.drawable.taskhall_taglist_business);
					break;
				case 10:
					map.put("icon", R.drawable.taskhall_taglist_life);
					break;

				default:
					break;
				}
				taglist.add(map);
			}
		} else {
			Log.e("222222222222", "222222222222222");
			// Fills taglist straight from the network and writes nothing to the database here, so
			// the fetch repeats while the table stays empty.
			TagNameOther();
		}
		Log.e("tagname", taglist.toString());
		// The two arrays pair by position: tagname to the text view, tasknum to the count view,
		// icon to the image view.
		adapter = new SimpleAdapter(getActivity(), taglist, R.layout.tag_all_item, new String[] { "tagname",
				"tasknum", "icon" }, new int[] { R.id.tag_items_text, R.id.tag_items_tasknum, R.id.imageView1 });
		// addFooterView is called before setAdapter, which older ListView versions require.
		tagListView.addFooterView(moreTag);
		tagListView.setAdapter(adapter);
		// 设置listview每一项点击的效果
		tagListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				final HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				intent = new Intent(getActivity(), TaskListActivity.class);
				intent.putExtra("tagid", item.get("tagid").toString());
				intent.putExtra("tagname", item.get("tagname").toString());
				intent.putExtra("task_like_title", "");
				startActivity(intent);
			}
		});
	}

	public void TagNameOther() {
		HttpUtils httpUtils = HttpUtils.getInstance();
		// Service base address from ConfigInc plus the taglist action restricted to parentid 0.
		String url1 = ConfigInc.getServiceAdress(getActivity()) + "taglist&parentid=0";
		Log.e("url", url1);
		try {
			// Runs synchronously on the calling thread, here the UI thread via onCreateView; the
			// reply must be a JSON object whose "list" array holds objects with string fields
			// tasknum, tagname and tagid.
			String result = httpUtils.httpGet(url1);
			jsonObject = new JSONObject(result);
			jsonArray = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject tempJsonObject = jsonArray.optJSONObject(i);
				map.put("tasknum", tempJsonObject.getString("tasknum"));
				map.put("tagname", tempJsonObject.getString("tagname"));
				map.put("tagid", tempJsonObject.getString("tagid"));
				switch (Integer.valueOf(tempJsonObject.getString("tagid"))) {
				case 1:
					map.put("icon", R.drawable.taskhall_taglist_design);
					break;
				case 2:
					map.put("icon", R.drawable.taskhall_taglist_develop);
					break;
				case 3:
					map.put("icon", R.drawable.taskhall_taglist_marketing);
					break;
				case 4:
					map.put("icon", R.drawable.taskhall_taglist_copywriting);
					break;
				case 5:
					map.put("icon", R.drawable.taskhall_taglist_game);
					break;
				case 6:
					map.put("icon", R.drawable.taskhall_taglist_decoration);
					break;
				case 7:
					map.put("icon", R.drawable.taskhall_taglist_media);
					break;
				case 8:
					map.put("icon", R.drawable.taskhall_taglist_edu);
					break;
				case 9:
					map.put("icon", R.drawable.taskhall_taglist_business);
					break;
				case 10:
					map.put("icon", R.drawable.taskhall_taglist_life);
					break;

				default:
					break;
				}
				taglist.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

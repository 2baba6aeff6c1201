/*
 * Shows a pull-to-refresh list of tasks for the tag passed in the launching Intent, fetching pages
 * over HTTP and turning each JSON record into a map that a SimpleAdapter binds to row views. Three
 * title texts open popup menus for sort order, source and language; each pick stores a URL
 * fragment in order, source or lang, clears tasklist, resets paging and refetches page 1.
 * Pull-to-refresh and the list footer both wait two seconds on a worker thread and then post to
 * myHandler, which fetches on the main thread and notifies the adapter. All paths share tasklist,
 * the adapter's own list, so it is changed in place and never replaced.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beltalin.easytask.R;
import com.beltalin.easytask.db.OtherDB;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskListActivity extends Activity {

	ListView taskListView;

	/**
	 * layout is the title bar; layout1 to layout3 are the popup contents for the three menus,
	 * inflated in setTilteList and passed to showPopupWindow.
	 */
	LinearLayout layout,layout1,layout2,layout3;
	RelativeLayout relativeLayout;
	ImageView imageIcon;
	private PopupWindow popupWindow;
	TextView textPaiXu, textLaiYuan, textYuYan, textTitleText;
	Button btnBack;
	// source, order and lang hold the query fragments of the selected filters
	String strTagid, strLikeTitle,source = "", order = "", lang = "";
	String urlString;
	/**
	 * Last popup position in pixels, as passed to showAtLocation.
	 */
	int x, y;

	JSONObject jsonObject;
	JSONArray jsonArray;
	/**
	 * Page size stays 20 on every path; page is 1-based and only the footer path increments it.
	 */
	int perpage = 20;
	int page = 1;

	/**
	 * The adapter keeps this exact reference, so updates clear and refill it rather than assign a
	 * new list.
	 */
	ArrayList<HashMap<String, Object>> tasklist = new ArrayList<HashMap<String, Object>>();
	
	Intent intent;
	SimpleAdapter adapter;
	
	private RTPullListView pullListView;
	private ProgressBar moreProgressBar;
	
	
	ListView listPaiXu,listLaiYuan,listYuYan;

	/**
	 * Message codes understood by myHandler.
	 */
	private static final int LOAD_MORE_SUCCESS = 3;
	private static final int LOAD_NEW_INFO = 5;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_all);
		
		// The thread policy only logs disk and network access on this thread; the VM policy logs
		// and then kills the process when a SQLite object is leaked.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy
				.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build();
		StrictMode.setVmPolicy(vmPolicy);
		layout = (LinearLayout) findViewById(R.id.task_layout_title);
		layout.setVisibility(View.VISIBLE);
		
		// The intent field must be set before init, which reads "tagname" from it.
		intent = getIntent();
		strTagid = intent.getStringExtra("tagid");
		strLikeTitle = intent.getStringExtra("task_like_title");

		Log.e("tagid", strTagid);

		init();
		// The first load passes empty filters, matching the initial empty values of order, source
		// and lang.
		getTaskListView(page, perpage, "", "", "");
		setTaskListView();
		setTilteList();
	}

	// Loads one page of tasks for the current tag and appends it to tasklist
	public void getTaskListView(int pageNo, int pageSize, String order, String source,String lang) {
		HttpUtils httpUtils = HttpUtils.getInstance();
		// Each filter fragment carries its own leading "&", so plain concatenation works and an
		// empty one adds nothing; for example page 2 with order "&order=3", source "" and lang
		// "&lang=en" ends the URL with "&page=2&perpage=20&order=3&lang=en".
		urlString = ConfigInc.getServiceAdress(this) + "tasklist&tag="
				+ strTagid + "&searchword=" + Uri.encode(strLikeTitle) + "&page=" + pageNo
				+ "&perpage=" + pageSize + order+ source+lang;
		Log.e("url", urlString);
		try {
			// A failure in the request, the JSON or any field lands in the catch below; rows added
			// before the failing record stay in tasklist.
			String result = httpUtils.httpGet(urlString);
			jsonObject = new JSONObject(result);
			jsonArray = jsonObject.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject tempJsonObject = jsonArray.optJSONObject(i);

				// Html.fromHtml turns the markup into styled text that the TextView can display.
				map.put("tasktitle",
						Html.fromHtml(tempJsonObject.getString("tasktitle")));
				// The cash value is prefixed with a fixed sign character.
				map.put("realcash", "\uffe5" + tempJsonObject.getString("realcash"));
				// Only the four codes tb, zbj, ep and fr set a label and icon; any other code
				// leaves the map with no source or icon entry.
				if (tempJsonObject.getString("source")
						.equals("tb")) {
					map.put("source", "\u6765\u81ea:\u6dd8\u5b9d\u5a01\u5ba2");
					map.put("icon", R.drawable.tb);
				}
				if (tempJsonObject.getString("source")
						.equals("zbj")) {
					map.put("source", "\u6765\u81ea:\u732a\u516b\u6212");
					map.put("icon", R.drawable.zbj);
				}
				if (tempJsonObject.getString("source").equals("ep")) {
					map.put("source", "\u6765\u81ea:\u4e00\u54c1\u5a01\u5ba2");
					map.put("icon", R.drawable.epwk);
				}

				if (tempJsonObject.getString("source").equals("fr")) {
					map.put("source", "\u6765\u81ea:freelancer");
					map.put("icon", R.drawable.fr);
				}
				// The end time arrives as a numeric string, is parsed to a long and is formatted
				// by OtherDB.formatDateD.
				map.put("endtime",OtherDB.formatDateD(Long.valueOf(tempJsonObject.getString("endtime"))));
				map.put("taskdesc",
						Html.fromHtml(tempJsonObject.getString("taskdesc")));

				// taskid is not bound to any view; the item click handler reads it to open the
				// details screen.
				map.put("taskid", tempJsonObject.getString("taskid"));
				tasklist.add(map);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setTaskListView() {
		pullListView = (RTPullListView) findViewById(R.id.pullListView);

		// The from keys and to view ids pair by index, so realcash fills the pay view and the
		// drawable id under icon fills the image view.
		adapter = new SimpleAdapter(this, tasklist,
				R.layout.task_all_item,
				new String[] { "realcash", "tasktitle", "taskdesc", "source",
						"endtime", "icon" }, new int[] {
						R.id.task_listitems_taskpay,
						R.id.task_listtitems_tasktitle,
						R.id.task_listitems_taskcontext,
						R.id.task_listitems_tasksource,
						R.id.task_listitems_taskend, R.id.task_imgview_icon });

		pullListView.setAdapter(adapter);
		
		// "load more" footer
		LayoutInflater mFlater = LayoutInflater.from(this);
		// The footer is a separate view, not a row in tasklist; clicking it loads the next page.
		View view = mFlater.inflate(R.layout.list_footview, null);
		RelativeLayout footerView = (RelativeLayout) view
				.findViewById(R.id.list_footview);
		
		moreProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
		pullListView.addFooterView(footerView);
		
		// setOnItemClickListener
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				HashMap<String, Object> item = (HashMap<String, Object>) adapterView
						.getItemAtPosition(position);
				
				// This replaces the intent field, so it no longer points at the launching Intent.
				intent = new Intent(TaskListActivity.this,TaskDetailsActivity.class);
				intent.putExtra("taskid", item.get("taskid").toString());
				Log.e("taskid", item.get("taskid").toString());
				
				startActivity(intent);
			}
		});
	
		
		pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resets the paging counters after a two-second delay; myHandler then reloads page
				// 1 with the filters in force.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							// The counters are written here on the worker thread and read by
							// myHandler on the main thread.
							page=1;
							perpage=20;
							myHandler.sendEmptyMessage(LOAD_NEW_INFO);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		
		
		
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moreProgressBar.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							Thread.sleep(2000);
							// Only the wait runs off the UI thread: myHandler fetches the next
							// page into the adapter's list on the main thread.
							myHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
					
				
			}
			
		});
		
	}

	public void showPopupWindow(LinearLayout layout, int x) {
			popupWindow = new PopupWindow(this);
			// Width matches the sort text; height is the display height minus two and a half
			// title-text heights, e.g. 1280 - 40*5/2 = 1180 for a 40 px text.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setWidth(textPaiXu.getWidth());
			popupWindow.setHeight(getWindowManager().getDefaultDisplay()
						.getHeight() - textPaiXu.getHeight() * 5 / 2);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(layout);
			this.x = x;
			// Every popup opens halfway down the display; only x differs between the menus.
			y = getWindowManager().getDefaultDisplay().getHeight() / 2;
			popupWindow.showAtLocation((View) findViewById(R.id.task_layout),
				Gravity.TOP | Gravity.LEFT, this.x, y);
	}

	/**
	 * Each menu handler dismisses the popup and nulls popupWindow, so showPopupWindow builds a new
	 * window on every open.
	 */
	public void setTilteList() {
		
			layout1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.task_title_listview, null);
			listPaiXu = (ListView) layout1.findViewById(R.id.listView1);
			listPaiXu.setAdapter(new SimpleAdapter(this, OtherDB.setPaiXu(), R.layout.task_title_listview_items, new String[] { "name" }, new int[] { R.id.textView1 }));
			listPaiXu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view,int position, long arg3) {
							HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
							// removeAll with the list itself empties it in place, keeping the
							// adapter's reference valid.
							tasklist.removeAll(tasklist);
							page = 1; perpage = 20;
							// Ids are compared as strings. An id matching no branch leaves the
							// list empty. Source and lang in force are sent with the order.
							if (item.get("id").equals("0")) {
								order = "&order=4";
								getTaskListView(page, perpage, order, source, lang);
							}
							if (item.get("id").equals("1")) {
								order = "&order=3";
								getTaskListView(page, perpage, order, source, lang);
							}
							if (item.get("id").equals("2")) {
								order = "&order=1";
								getTaskListView(page, perpage, order, source, lang);
							}
							if (item.get("id").equals("3")) {
								order = "&order=2";
								getTaskListView(page, perpage, order, source, lang);
							}
							
							// The adapter redraws only after the fetch has already run
							// synchronously above.
							adapter.notifyDataSetChanged();
							popupWindow.dismiss();
							popupWindow = null;
						}
			});
			
			
			layout2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.task_title_listview, null);
			listLaiYuan = (ListView) layout2.findViewById(R.id.listView1);
			listLaiYuan.setAdapter(new SimpleAdapter(this, OtherDB.setLaiYuan(), R.layout.task_title_listview_items, new String[] { "name" }, new int[] { R.id.textView1 }));
			listLaiYuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int position, long arg3) {
					HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
					tasklist.removeAll(tasklist);
					page = 1; perpage = 20;
					// "0" drops the source filter, for this page and for loading more.
					if (item.get("id").equals("0")) {
						source="";
						getTaskListView(page, perpage, order, source,lang);
					} 
					if (item.get("id").equals("1")) {
						source="&source=zbj";
						getTaskListView(page, perpage, order, source,lang);
					}
					if (item.get("id").equals("2")) {
						source="&source=ep";
						getTaskListView(page, perpage, order, source,lang);
					}
					if (item.get("id").equals("3")) {
						source="&source=tb";
						getTaskListView(page, perpage, order, source,lang);
					}
					if (item.get("id").equals("4")) {
						source="&source=fr";
						getTaskListView(page, perpage, order, source,lang);
					}
					
					adapter.notifyDataSetChanged();
					popupWindow.dismiss();
					popupWindow = null;
					
				}
			});
			
			
			
			layout3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.task_title_listview, null);
			listYuYan = (ListView) layout3.findViewById(R.id.listView1);
			listYuYan.setAdapter(new SimpleAdapter(this, OtherDB.setYuYan(), R.layout.task_title_listview_items, new String[] { "name" }, new int[] { R.id.textView1 }));
			listYuYan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int position, long arg3) {
					HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
					tasklist.removeAll(tasklist);
					page = 1; perpage = 20;
					if (item.get("id").equals("0")){
						lang="";
						getTaskListView(page, perpage, order, source, lang);
					}
					if (item.get("id").equals("1")) {
						lang="&lang=cn";
						getTaskListView(page, perpage, order, source, lang);
					}
					if (item.get("id").equals("2")) {
						lang="&lang=en";
						getTaskListView(page, perpage, order, source, lang);
					}
					
					// Logs the URL of the last fetch, which getTaskListView stored in urlString.
					Log.e("*****************", urlString);
					adapter.notifyDataSetChanged();
					popupWindow.dismiss();
					popupWindow = null;
					
				}
			});
		
	}

	/**
	 * Hides the head layout, sets the title from the "tagname" extra, wires the back button and
	 * gives the three filter texts one shared listener.
	 */
	public void init() {
		relativeLayout = (RelativeLayout) findViewById(R.id.head_layout);
		relativeLayout.setVisibility(View.GONE);
		btnBack = (Button) findViewById(R.id.button_back);
		textTitleText = (TextView) findViewById(R.id.text_titletext);
		textTitleText.setText(intent.getStringExtra("tagname"));

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TaskListActivity.this.onBackPressed();
			}
		});

		textPaiXu = (TextView) findViewById(R.id.text_paixu);
		textLaiYuan = (TextView) findViewById(R.id.text_laiyuan);
		textYuYan = (TextView) findViewById(R.id.text_yuyan);
		imageIcon = (ImageView) findViewById(R.id.task_imgview_icon);
		
		textPaiXu.setOnClickListener(listener);
		textLaiYuan.setOnClickListener(listener);
		textYuYan.setOnClickListener(listener);

	}

	/**
	 * Popup x offsets place each menu under its own title text, assuming equal widths; with 240 px
	 * texts the three menus open at 1, 241 and 481.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.text_paixu:
				showPopupWindow(layout1, 1);
				break;
			case R.id.text_laiyuan:
				showPopupWindow(layout2, textPaiXu.getWidth() + 1);
				break;
			case R.id.text_yuyan:
				showPopupWindow(layout3, textPaiXu.getWidth() * 2 + 1);
				break;

			default:
				break;
			}
		}
	};
	
	
	
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views and the adapter.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_NEW_INFO:
				// Clearing first keeps a refresh from duplicating the rows already shown.
				tasklist.removeAll(tasklist);
				getTaskListView(page, perpage, order, source, lang);
				adapter.notifyDataSetChanged();
				// Ends the pull-to-refresh state after the new rows are in.
				pullListView.onRefreshComplete();
				break;

			case LOAD_MORE_SUCCESS:
				// The page is advanced before the fetch, so the first footer click appends page 2
				// after page 1's rows.
				page++;
				perpage=20;
				// Each filter menu sets only its own field. Loading more combines the last
				// choice made in every menu, as a menu pick does.
				getTaskListView(page, perpage, order, source,lang);
				// Hides the spinner that the footer click showed.
				moreProgressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				pullListView.setSelectionfoot();
				break;
			}
		}
	};
	
	
}

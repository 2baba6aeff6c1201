/*
 * Account side panel that shows the logged-in user's nickname and one task list whose content
 * three tabs switch between. The tabs are recent tasks stored in the local easytask_db, the user's
 * favourite tasks and notices; favourites and notices are fetched as JSON from the service.
 * theLast, userFaveList and NoticeList fill lists of maps keyed tasktitle and taskid, and
 * Usercollect or NoticeList then puts a new SimpleAdapter on the list view. The users list is read
 * once when the view is created and decides which actions need a login. Database reads and network
 * requests run synchronously inside onCreateView and the click handler.
 */
package com.beltalin.easytask.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.easytask.R;
import com.beltalin.easytask.base.TaskTable;
import com.beltalin.easytask.base.User;
import com.beltalin.easytask.db.OtherDB;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's CutPasteId check is suppressed; it concerns the two findViewById calls with the same id
 * in init.
 */
@SuppressLint("CutPasteId")
public class SetUpRightFragment extends Fragment {
	
	ImageButton imgbtnSetUp;
	TextView textCollection, textLastview, textNickname,textNotice;
	Button btnLogin;
	Intent intent;
	ListView listView, listView_notice;
	View view;

	SimpleAdapter adapter,noticeAdapter;
	/**
	 * Users found locally when the view is created; an empty list means not logged in, and the
	 * first entry is taken as the current user.
	 */
	List<User> users;

	/**
	 * Backs both the recent and the favourite views; theLast and userFaveList clear and refill
	 * this same object and return it.
	 */
	ArrayList<HashMap<String, Object>> collectList = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> noticeList = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Disk and network use on this thread are only logged, while a leaked SQLite object ends
		// the process because of penaltyDeath.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		 .detectDiskReads()
		 .detectDiskWrites()
		 .detectNetwork() // or .detectAll() for all detectable problems
		 .penaltyLog()
		 .build());
		 StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		 .detectLeakedSqlLiteObjects()
		 .penaltyLog()
		 .penaltyDeath()
		 .build());
		view = inflater.inflate(R.layout.setup, null);
		users = OtherDB.existUser(getActivity());
		init();
		
		theLast();//最近
		// Usercollect must run before notifyDataSetChanged because it is what assigns adapter.
		Usercollect(theLast());
		adapter.notifyDataSetChanged();
		return view;
	}

	private void init() {
		
		textNickname = (TextView)view.findViewById(R.id.user_text_nickname);
		listView = (ListView)view.findViewById(R.id.setup_listview);
		// Same id as listView, so both fields hold one ListView, and showing notices swaps the
		// adapter and click handler on it.
		listView_notice = (ListView)view.findViewById(R.id.setup_listview);
		if (users.size() <= 0) {
			textNickname.setText("未登录");
		}else {
			textNickname.setText(users.get(0).getNickname());
		}
				
		imgbtnSetUp = (ImageButton)view.findViewById(R.id.setup_imgbtn_setup);
		textCollection = (TextView)view.findViewById(R.id.setup_text_collection);
		textLastview = (TextView)view.findViewById(R.id.setup_text_lastview);
		// Recent tasks are what onCreateView shows first, so that tab starts highlighted.
		textLastview.setBackgroundResource(R.color.main_blue);//默认为选中状态
		textNotice = (TextView)view.findViewById(R.id.setup_text_notice);
		btnLogin = (Button)view.findViewById(R.id.setup_imgbtn_login);
		
		imgbtnSetUp.setOnClickListener(listener);
		textCollection.setOnClickListener(listener);
		textLastview.setOnClickListener(listener);
		textNotice.setOnClickListener(listener);
		btnLogin.setOnClickListener(listener);
	
	}
	
	/**点击事件*/
    View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setup_imgbtn_setup:
				// Opens UserCareActivity for the first user, passing uid and nickname.
				if (users.size() > 0) {
					intent = new Intent(getActivity(),UserCareActivity.class);
					intent.putExtra("uid", users.get(0).getUid());
					intent.putExtra("nickname", users.get(0).getNickname());
					startActivity(intent);
				}else {
					Toast.makeText(getActivity(), "您还未登陆", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.setup_imgbtn_login://已登录则隐藏按钮，否则跳转到登录界面
				if (users.size() > 0) {
					btnLogin.setVisibility(android.view.View.GONE);
				}else {
					intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
				
				break;
			case R.id.setup_text_collection://查收藏
				
				if (users.size() > 0) {
					textCollection.setBackgroundResource(R.color.main_blue);//选中状态

			        textLastview.setBackgroundResource(R.color.deep_color);//未选中状态
			        textNotice.setBackgroundResource(R.color.deep_color);
					// Returns the same collectList object after refilling it from the service; a
					// new adapter is then bound to it.
					collectList = userFaveList();
					Usercollect(collectList);
					adapter.notifyDataSetChanged();
				}else {
					Toast.makeText(getActivity(), "您还未登陆", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.setup_text_lastview://查最近（默认是查最近）
				textCollection.setBackgroundResource(R.color.deep_color);//未选中状态
		        textLastview.setBackgroundResource(R.color.main_blue);//选中状态
		        textNotice.setBackgroundResource(R.color.deep_color);
				// Recent tasks need no login.
				collectList = theLast();
				Usercollect(collectList);
				adapter.notifyDataSetChanged();
				break;
				
			case R.id.setup_text_notice://查公告
				textCollection.setBackgroundResource(R.color.deep_color);//未选中状态
		        textLastview.setBackgroundResource(R.color.deep_color);//未选中状态
		        textNotice.setBackgroundResource(R.color.main_blue);//选中状态
		        // Notices are fetched and bound inside NoticeList, which sets its own adapter on
		        // the shared list view.
		        NoticeList();
		        
				break;
					
			default:
				break;
			}
		}
	};
	
	
	/**从本地数据库读取最近的任务*/
	public ArrayList<HashMap<String, Object>> theLast() {

		// Clears in place rather than replacing, since callers may already hold this list.
		collectList.removeAll(collectList);
		FinalDb db=FinalDb.create(getActivity(), "easytask_db");
		// Reads every TaskTable row; an empty table leaves the list empty and the view blank.
		List<TaskTable> taskTables = db.findAll(TaskTable.class);
		//查询数据库，获取任务数据
		if (taskTables.size() >0) {
			Log.e("1111111111111", "1111111111111");
			
			for (int i = 0;i<taskTables.size(); i++) {
				//创建一个Map,存放上面引用里面的东西
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("tasktitle", taskTables.get(i).getTasktitle());
				map.put("taskid", taskTables.get(i).getTaskid());	
			//把上面的元素添加到listview
				collectList.add(map);
			}
			
		}

		return collectList;
	}
	public void NoticeList(){
		noticeList.removeAll(noticeList);
		HttpUtils httpUtils = HttpUtils.getInstance();
		// Service base address plus noticelist; the reply is parsed as a JSON object holding a
		// list array.
		String urlString = ConfigInc.getServiceAdress(getActivity()) + "noticelist";
		
		Log.e("url", urlString);
		try {

			String strResult = httpUtils.httpGet(urlString);
			JSONObject jsonObj = new JSONObject(strResult);
			
			Log.e("-----notice-----", jsonObj.toString());
			JSONArray jsonArray = jsonObj.getJSONArray("list");
			for(int i =0;i<jsonArray.length();i++){
				//创建一个Map,存放上面引用里面的东西
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject tempJsonObject = jsonArray.optJSONObject(i);
				// Notice title and id are stored under tasktitle and taskid so the same row layout
				// and key serve as for tasks; Html.fromHtml turns the title markup into styled
				// text.
				map.put("tasktitle", Html.fromHtml(tempJsonObject.getString("title")));
				map.put("taskid", tempJsonObject.getString("id"));	
			//把上面的元素添加到listview
				noticeList.add(map);
			}
		} catch (Exception e) {
			// Any failure (request, JSON, missing field) is printed and ends the loop, so notices
			// parsed before it stay in the list.
			e.printStackTrace();
		} 
		
		// Built even after a failure, so the list then shows whatever was parsed, possibly
		// nothing.
		noticeAdapter = new SimpleAdapter(getActivity(), noticeList, R.layout.tag_more_items, 
				new String[] {"tasktitle",}, new int[] {R.id.tag_more_items_text});
		//设置列表
		listView_notice.setAdapter(noticeAdapter);
		//设置点击事件
    	listView_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			// Notice rows do nothing when tapped.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

			
		});
	}
	

	public ArrayList<HashMap<String, Object>> userFaveList() {
		collectList.removeAll(collectList);
		HttpUtils httpUtils = HttpUtils.getInstance();
		// Query appended to the base address, giving ...tasklist&userFave=true; params is sent
		// empty.
		String urlString = ConfigInc.getServiceAdress(getActivity()) + "tasklist&userFave="+true;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Log.e("url", urlString);
		try {

			String strResult = httpUtils.executeRequest(urlString, params);
			JSONObject jsonObj = new JSONObject(strResult);
			
			Log.e("-----task-----", jsonObj.toString());
			JSONArray jsonArray = jsonObj.getJSONArray("list");
			for(int i =0;i<jsonArray.length();i++){
				//创建一个Map,存放上面引用里面的东西
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject tempJsonObject = jsonArray.optJSONObject(i);
				// Each entry's tasktitle and taskid become one row; taskid is kept as a string.
				map.put("tasktitle", Html.fromHtml(tempJsonObject.getString("tasktitle")));
				map.put("taskid", tempJsonObject.getString("taskid"));	
			//把上面的元素添加到listview
				collectList.add(map);
			}
		} catch (Exception e) {
			// On failure the rows parsed so far are returned.
			e.printStackTrace();
		} 
		return collectList;
	}
	
	/**
	 * Binds the given list to listView through a new SimpleAdapter showing tasktitle in each row;
	 * it must run before adapter is used, since it assigns that field.
	 */
	public void Usercollect(ArrayList<HashMap<String, Object>> collectList) {
	
		//创建SimpleAdapter对象
		adapter = new SimpleAdapter(getActivity(), collectList, R.layout.tag_more_items, 
				new String[] {"tasktitle",}, new int[] {R.id.tag_more_items_text});
		//设置列表
		listView.setAdapter(adapter);
		//设置点击事件
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>)parent.getItemAtPosition(position);
				intent = new Intent(getActivity(), TaskDetailsActivity.class);
				// The task id goes out as a string extra for TaskDetailsActivity; rows from both
				// theLast and userFaveList carry it.
				intent.putExtra("taskid", item.get("taskid").toString());
				Log.e("taskid", item.get("taskid").toString());
				
				startActivity(intent);
			}

			
		});
		
	}
	

}

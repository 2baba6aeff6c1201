/*
 * Screen for choosing the "location" subscription. Provinces come from the local Province table,
 * while cities for a region code are fetched from a remote XML web service into citylist. The
 * app-wide location client is started, and mTv is handed to the Location application object.
 * strProvince and strCity are filled by the two list listeners. Next stores "province-city", the
 * province alone, or mTv's text through SubscribeDB, then opens RegisterLanguage.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.beltalin.easytask.R;
import com.beltalin.easytask.base.Province;
import com.beltalin.easytask.db.SubscribeDB;
import com.beltalin.easytask.utils.Location;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class RegisterAddress extends Activity {

	/**
	 * This view is shared with the Location application object through its mTv field, and
	 * onDestroy sets that field back to null.
	 */
	private TextView mTv = null;
	/**
	 * Holds the on/off state that getLocation toggles. onCreate sets it to false before the first
	 * call, so that call starts the client.
	 */
	private boolean mIsStart;
	private LocationClient mLocClient;
	
	FinalDb db;
	
	ListView proListView;
	ListView cityListView;
	
	String strProvince;
	String strCity;
	// the province of region "3113", whose cities are listed at start
	String strStartProvince;
	
	SimpleAdapter adapter;
	SimpleAdapter cityadapter;
	
	Button btnCheckout;
	Button btnNext;
	
	Intent intent;
	
	/**
	 * SaveCityByPro appends the region code to the end of this query URL.
	 */
	final private String CITY_URL = "http://webservice.webxml.com.cn/WebServices/WeatherWS.asmx/getSupportCityString?theRegionCode="; 
	JSONObject jsonObject;
	JSONArray jsonArray;
	
	/**
	 * prolist backs the province adapter. citylist is cleared and refilled in place on each
	 * province tap, so it must not be replaced.
	 */
	ArrayList<HashMap<String, Object>> prolist = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> citylist = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_address);
		
		// With these policies, disk and network access on this thread are only logged. A leaked
		// SQLite object found by the VM policy kills the process.
		StrictMode.ThreadPolicy policy = 
		new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.setVmPolicy(
			new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.penaltyLog()
			.penaltyDeath()
			.build());
		
		db = FinalDb.create(
				this, "easytask_db");
		init();
		
		mIsStart = false;
		// mLocClient must be set before getLocation, which configures and starts it.
		mLocClient = ((Location)getApplication()).mLocationClient;
		((Location)getApplication()).mTv = mTv;
		getLocation();
		// The order matters here. setProList sets strStartProvince for the city listener, and
		// SaveCityByPro fills citylist before setCityList binds an adapter to it.
		setProList();
		SaveCityByPro("3113");
		setCityList();		
		
	}
	
	private void init() {
		mTv = (TextView) findViewById(R.id.textview);
		proListView = (ListView) findViewById(R.id.list_province);
		cityListView = (ListView) findViewById(R.id.list_city);
		btnCheckout = (Button) findViewById(R.id.register_title_out);
		btnNext = (Button) findViewById(R.id.register_title_next);
		btnCheckout.setOnClickListener(listener);
		btnNext.setOnClickListener(listener);

	}
	
	//定义OnClickListener监听器   点击事件
	View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.register_title_out:
				// Cancel stores nothing. Calling onDestroy here stops the location client and
				// clears the shared mTv before leaving.
				onDestroy();
				intent = new Intent(RegisterAddress.this, RegisterLanguage.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.register_title_next:

				// When nothing was picked, mTv's text is stored unless it is exactly "null-null".
				// In that case nothing is stored and the screen just moves on.
				if(TextUtils.isEmpty(strProvince) && TextUtils.isEmpty(strCity)) {
					if(!mTv.getText().toString().equals("null-null")) {
						SubscribeDB.setSubscribe(RegisterAddress.this,
								"location", mTv.getText().toString());
						onDestroy();
						intent = new Intent(RegisterAddress.this, RegisterLanguage.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						intent = new Intent(RegisterAddress.this, RegisterLanguage.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} else {
					// With a province picked but no city, this stores the province alone.
					SubscribeDB.setSubscribe(RegisterAddress.this,
							"location", strCity == null ? strProvince : strProvince+"-"+strCity);
					onDestroy();						
					intent = new Intent(RegisterAddress.this, RegisterLanguage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				
				break;
			}
		}
	};
	
	
	/**
	 * 手动请求位置更新
	 */
	public void getLocation() {
		// A second call stops the client again, so repeated calls alternate between start and
		// stop.
		if (!mIsStart) {
			setLocationOption();
			mLocClient.start();
			mIsStart = true;
		} else {
			mLocClient.stop();
			mIsStart = false;
		}
	}

	/**
	 * 设置定位参数
	 */
	private void setLocationOption() {
		// A scan span of 0 and a disabled cache are set on the option before it is handed to the
		// client in the last line.
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setServiceName("com.baidu.location.service_v2.9"); // 设置定位服务的name
		option.setPoiExtraInfo(true); // 表示是否需要POI信息（通过getPoi获取）
		if (option.getPoiExtranInfo()) {
			option.setAddrType("all"); // 设置是否需要地址信息
		}
		option.setScanSpan(0); // 设置onReceiveLocation()被调用的间隔时间

		if (option.getPriority() == 2) {
			option.setPriority(2);
		} else {
			option.setPriority(1);
		}
		option.setPoiNumber(10);
		option.disableCache(true); // 禁止启用缓存定位
		mLocClient.setLocOption(option);
	}
	
	/**
	 * Each Province row becomes a map with "proname" and "proid". The row whose proid is "3113"
	 * supplies strStartProvince, which stays null when no such row exists. An empty table still
	 * gets an adapter with no rows.
	 */
	public void setProList(){
		List<Province> list = db.findAll(Province.class);
		if(list.size() > 0){
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("proname",list.get(i).getProname());
				hashMap.put("proid",list.get(i).getProid());
				prolist.add(hashMap);
				if (list.get(i).getProid().equals("3113")) {
					strStartProvince = list.get(i).getProname();
				}
			}
			Log.e("prolist",prolist.toString());
		}
		adapter = new SimpleAdapter(this, prolist, R.layout.tag_more_items,
				new String[] { "proname"}, new int[] { R.id.tag_more_items_text });
		
		proListView.setAdapter(adapter);
		
		proListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long id) {
				HashMap<String, Object> bean = (HashMap) adapter.getItemAtPosition(position);
				// A new province clears the city picked under the previous one.
				strProvince = bean.get("proname").toString();
				strCity = null;
				// The list is emptied first because SaveCityByPro only appends. Without this, the
				// new province's cities would follow the old ones.
				citylist.removeAll(citylist);
				Log.e("33333333333", bean.get("proid").toString());
				SaveCityByPro(bean.get("proid").toString());
				// A fresh adapter is bound over the same citylist each time.
				setCityList();
				Log.e("33333333333", citylist.toString());
				cityadapter.notifyDataSetChanged();
			}
		});
		
		
	}
	
	/**
	 * Binds citylist to the city view. A tap records the city, and fills in the province only when
	 * none has been picked yet.
	 */
	public void setCityList(){
		cityadapter = new SimpleAdapter(this, citylist, R.layout.tag_more_items,
				new String[] { "cityname"}, new int[] { R.id.tag_more_items_text });
		cityListView.setAdapter(cityadapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long id) {
				HashMap<String, Object> bean = (HashMap) adapter.getItemAtPosition(position);
				strCity = bean.get("cityname").toString();
				// Before any province is tapped, the cities listed are those of region "3113".
				if (strProvince == null) {
					strProvince = strStartProvince;
				}
			}
		});
		
	}
	
	/**
	 * Fetches the city list for one region code and appends each parsed city to citylist without
	 * clearing it first. Any exception is only printed, so the list keeps whatever was added
	 * before the failure.
	 */
	public void SaveCityByPro(String proID){
		DefaultHttpClient client = new DefaultHttpClient();
		HttpUriRequest req = new HttpGet(CITY_URL + proID);
		HttpResponse res;
		try{
			res = client.execute(req);
			HttpEntity entity = res.getEntity();
			
			if(entity!=null){
				long length=entity.getContentLength();
				if(length<=0){
					
				}
			}
			InputStream is = entity.getContent();
			//使用Android XML pull 解释器解析xml文件
			XmlPullParser parser = Xml.newPullParser();
			//设置输入流解析xml文件
			parser.setInput(is, "utf-8");
			int type = parser.getEventType();//获取xml的事件
			//当xml结束的时候双结束
			while(type!=XmlPullParser.END_DOCUMENT){
				switch (type) {
				case XmlPullParser.START_TAG:
					// Each <string> text is "name,id". For example, "Foo,123" gives cityname "Foo"
					// and cityid "123". Text without a comma makes substring throw, which ends the
					// parse but keeps the entries already added.
					if("string".equals(parser.getName())){
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						String text = parser.nextText();
						int commaIndex = text.indexOf(',');
						hashMap.put("cityname",text.substring(0, commaIndex));
						hashMap.put("cityid",text.substring(commaIndex+1));
						citylist.add(hashMap);
					}
				}
				type = parser.next();//进入下一个元素
			}
			is.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * 关闭事件监听
	 */
	@Override
	public void onDestroy() {
		// Stops the location client and drops the application's reference to mTv before the normal
		// teardown.
		mLocClient.stop();
		((Location)getApplication()).mTv = null;
		super.onDestroy();
	}

}

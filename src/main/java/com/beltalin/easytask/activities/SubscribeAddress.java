/*
 * Lets the user pick a province and, optionally, one of its cities, and saves the choice as the
 * "location" subscription value. Provinces come from the local FinalDb table of Province rows. A
 * province's cities are fetched over HTTP as XML and parsed into citylist, which the city adapter
 * reads. onCreate needs its order: views are bound first, and the province list (which records
 * strStartProvince) is built before the first city fetch and the city adapter. strProvince and
 * strCity are shared by both item-click listeners and the confirm button. The application's
 * location client is started here and stopped in onDestroy.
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
import org.xmlpull.v1.XmlPullParser;

public class SubscribeAddress extends Activity {
	/**
	 * Whether the location client is running; getLocation flips it on each call.
	 */
	private boolean mIsStart;
	private LocationClient mLocClient;
	private TextView mTv = null;
	/**
	 * A region code is appended to this base to form the city request, as in SaveCityByPro.
	 */
	private final String CITY_URL = "http://webservice.webxml.com.cn/WebServices/WeatherWS.asmx/getSupportCityString?theRegionCode=";
	Button btnCheckout, btnNext;
	FinalDb db;
	ListView proListView, cityListView;
	SimpleAdapter adapter,cityadapter;
	/**
	 * Row maps for the two adapters; citylist is changed in place, so the adapter built over it
	 * shows later fetches.
	 */
	ArrayList<HashMap<String, Object>> prolist = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> citylist = new ArrayList<HashMap<String, Object>>();
	Intent intent;
	/**
	 * Both stay null until a list row is clicked; a province click resets strCity to null.
	 */
	String strProvince,strCity;
	// the province of region "3113", whose cities are listed at start
	String strStartProvince;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_address);
		// The thread policy only logs disk and network use on the main thread, so the synchronous
		// HTTP call in SaveCityByPro is logged, not fatal. The VM policy ends the process on a
		// leaked SQLite object.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
		// The same database name is opened by SubscribeSmallTag.
		db = FinalDb.create(this,
				"easytask_db");
		// Must run first, since the list and location setup below use the bound views.
		init();
		mIsStart = false;
		// The location client lives on the application object, which also keeps this screen's text
		// view until onDestroy clears it.
		mLocClient = ((Location) getApplication()).mLocationClient;
		((Location) getApplication()).mTv = mTv;

		// mIsStart was just set to false, so this call starts the client rather than stopping it.
		getLocation();
		setProList();
		// Fills citylist with the cities of region "3113" before setCityList builds its adapter,
		// so the city list is not empty on first show.
		SaveCityByPro("3113");
		setCityList();
	}

	private void init() {
		mTv = (TextView) findViewById(R.id.textview);
		proListView = (ListView) findViewById(R.id.list_province);
		cityListView = (ListView) findViewById(R.id.list_city);

		btnCheckout = (Button) findViewById(R.id.register_title_out);
		btnCheckout.setText("返回");
		btnNext = (Button) findViewById(R.id.register_title_next);
		btnNext.setText("确定");

		btnCheckout.setOnClickListener(listener);
		btnNext.setOnClickListener(listener);

	}

	/**
	 * One listener serves both title buttons, told apart by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// CLEAR_TOP makes an existing UserSubscribe in the task come forward, with the
			// activities above it closed.
			case R.id.register_title_out:
				finish();
				intent = new Intent(SubscribeAddress.this,
						UserSubscribe.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			// Confirm saves the choice: province P with city C is stored as "P-C".
			case R.id.register_title_next:
				// nothing selected: go back without saving
				if(TextUtils.isEmpty(strProvince)&&TextUtils.isEmpty(strCity))
				{
				intent = new Intent(SubscribeAddress.this, UserSubscribe.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
				}
				// If only a province was picked, the value is the province alone.
				SubscribeDB.setSubscribe(SubscribeAddress.this, "location", strCity == null ? strProvince : strProvince+"-"+strCity);
			
				finish();
				intent = new Intent(SubscribeAddress.this, UserSubscribe.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}

		}
	};

	// 获取位置信息
	public void getLocation() {
		// The first call sets options and starts the client; a second call would stop it.
		if (!mIsStart) {
			setLocationOption();
			mLocClient.start();
			mIsStart = true;
		} else {
			mLocClient.stop();
			mIsStart = false;
		}
	}

	// 设置定位参数
	private void setLocationOption() {
		// Options are set on a fresh object and passed to the client last, with setLocOption.
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);
		// POI extra info was just turned on, so the address type "all" is always applied.
		if (option.getPoiExtranInfo())
			option.setAddrType("all");
		option.setScanSpan(0);
		// Priority stays 2 if the fresh option already reports 2; otherwise it becomes 1.
		if (option.getPriority() == 2)
			option.setPriority(2);
		else
			option.setPriority(1);
		option.setPoiNumber(10);
		option.disableCache(true);
		mLocClient.setLocOption(option);
	}

	public void setProList() {
		// Each Province row becomes a map holding its name and id. If the table is empty, prolist
		// stays empty and strStartProvince stays null.
		List<Province> provinces = db
				.findAll(Province.class);
		if (provinces.size() > 0) {
			for (int i = 0; i < provinces.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("proname", provinces.get(i).getProname());
				map.put("proid", provinces.get(i).getProid());
				prolist.add(map);
				if (provinces.get(i).getProid().equals("3113")) {
					strStartProvince = provinces.get(i).getProname();
				}
			}
			Log.e("prolist", prolist.toString());
		}

		// Only the name is shown; the id stays in the map for the click handler, which fetches
		// that province's cities.
		adapter = new SimpleAdapter(this, prolist, R.layout.tag_more_items,
				new String[] { "proname" },
				new int[] { R.id.tag_more_items_text });
		proListView.setAdapter(adapter);
		proListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> item = (HashMap<String, Object>) parent
								.getItemAtPosition(position);
						// citylist is cleared in place before it is refetched, because
						// SaveCityByPro only appends. A new province clears the earlier city.
						strProvince = item.get("proname").toString();
						strCity = null;
						citylist.removeAll(citylist);
						Log.e("33333333333", item.get("proid").toString());
						// The fetch runs right here on the UI thread, then setCityList puts a new
						// adapter over the refilled citylist.
						SaveCityByPro(item.get("proid").toString());
						setCityList();
						Log.e("33333333333", citylist.toString());
						cityadapter.notifyDataSetChanged();

					}
				});
	}

	/**
	 * A new adapter and click listener are made on each call: once from onCreate and again after
	 * each province click. cityadapter always holds the latest one.
	 */
	public void setCityList() {
		cityadapter = new SimpleAdapter(this, citylist,
				R.layout.tag_more_items, new String[] { "cityname" },
				new int[] { R.id.tag_more_items_text });
		cityListView.setAdapter(cityadapter);
		cityListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						@SuppressWarnings("unchecked")
						HashMap<String, Object> item = (HashMap<String, Object>) parent
								.getItemAtPosition(position);
						// A city click only records names; nothing is saved until confirm.
						strCity = item.get("cityname").toString();
						// Before any province is clicked, the cities are those of region "3113".
						if (strProvince == null) {
							strProvince = strStartProvince;
						}

					}
				});
	}

	/**
	 * Appends one row per <string> element to citylist and never clears it. Any exception, such as
	 * a network error or text with no comma (indexOf gives -1 and substring throws), is caught and
	 * printed. Rows added before the failure are kept.
	 */
	public void SaveCityByPro(String strID) {
		// 发网络请求

		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpUriRequest mHttpGet = new HttpGet(CITY_URL + strID);
		try {
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			HttpEntity httpEntity = mHttpResponse.getEntity();

			if (httpEntity != null) {
				if (httpEntity.getContentLength() <= 0) {
				}

			}
			InputStream inputStream = httpEntity.getContent();
			XmlPullParser parser = Xml.newPullParser(); // 由android.utl.Xml创建一个XmlPullParser实例
			parser.setInput(inputStream, "utf-8"); // 设置输入流 并指明编码方式
			int eventType = parser.getEventType();
			// Only START_TAG events are handled. nextText moves the parser to the element's end
			// tag, and next() then moves past it.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Each <string> element holds "name,id". For example, "Foo,123" gives cityname
					// "Foo" and cityid "123".
					if ("string".equals(parser.getName())) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						String str = parser.nextText();
						int commaIndex = str.indexOf(',');
						String city = str.substring(0, commaIndex);
						map.put("cityname", city);
						map.put("cityid",
								str.substring(commaIndex + 1));
						citylist.add(map);

					}
					break;
				}
				eventType = parser.next();
			}
			inputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the shared client and drops the application's reference to this screen's text
		// view, so no view of a destroyed activity is held.
		mLocClient.stop();
		((Location) getApplication()).mTv = null;
		super.onDestroy();

	}

}

/*
 * The application object. onCreate creates the location client with a listener that writes each
 * fix into mTv, then fills the local province table once from assets. A screen that starts the
 * client must set mTv to receive the text, and fixes that arrive while mTv is null are dropped.
 */
package com.beltalin.easytask.utils;

import android.app.Application;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.beltalin.easytask.base.Province;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.tsz.afinal.FinalDb;

/**
 * The application. It owns the location client that the address screens start and stop; each
 * fix is written as "province-city" into mTv, the text view that the screen showing it lends.
 */
public class Location extends Application {
	public LocationClient mLocationClient;
	public TextView mTv;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null && mTv != null) {
					mTv.setText(location.getProvince() + "-" + location.getCity());
				}
			}
		});
		saveProvinces();
	}

	/** Fills the local province table from assets/provinces.txt ("proid,proname" lines) while it is empty. */
	private void saveProvinces() {
		FinalDb db = FinalDb.create(this, "easytask_db");
		// Runs on every process start but reads the file only while the table is empty.
		if (db.findAll(Province.class).size() > 0) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open("provinces.txt"), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Only the first two comma fields are used: proid, then proname.
					String[] fields = line.split(",");
					Province province = new Province();
					province.setProid(fields[0]);
					province.setProname(fields[1]);
					db.save(province);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

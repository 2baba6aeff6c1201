/* Stand-in for the Baidu location SDK (a device location service that cannot be had here): only what this app calls. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * start() reports one fix, on the main thread, from a setting: the system properties
 * "baidu.location.province" and "baidu.location.city"; where no province is set it reports none.
 * stop() drops a fix not yet delivered.
 */
public class LocationClient {
	private final Handler handler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	public LocationClient(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is stored but never read, whereas the Baidu client applies it to the fixes it
	 * reports.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		String province = System.getProperty("baidu.location.province");
		if (province == null) {
			return;
		}
		final BDLocation location = new BDLocation(province, System.getProperty("baidu.location.city"));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}

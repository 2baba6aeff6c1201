/* Stand-in for the Baidu location SDK (a device location service that cannot be had here): only what this app calls. */
package com.baidu.location;

/** Receives the fixes of a LocationClient. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

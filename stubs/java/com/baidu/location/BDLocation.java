/* Stand-in for the Baidu location SDK (a device location service that cannot be had here): only what this app calls. */
package com.baidu.location;

/** One location fix with its address. */
public class BDLocation {
	private final String province, city;

	BDLocation(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}

/* Stand-in for the Baidu location SDK (a device location service that cannot be had here): only what this app calls. */
package com.baidu.location;

/** Settings of a LocationClient; the stand-in keeps them but its fix does not depend on them. */
public class LocationClientOption {
	private String coorType, serviceName, addrType;
	private boolean poiExtraInfo, disableCache;
	private int scanSpan, priority, poiNumber;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public boolean getPoiExtranInfo() {
		return poiExtraInfo;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}
}

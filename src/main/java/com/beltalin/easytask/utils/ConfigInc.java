/*
 * Reads the service's base address from the string resource service_url; callers concatenate the
 * action directly after it.
 */
package com.beltalin.easytask.utils;

import android.content.Context;

import com.beltalin.easytask.R;

/**
 * Where the web service is: the string resource service_url, to which callers append an action
 * name and its parameters, e.g. "tasklist&page=1".
 */
public class ConfigInc {

	public static String getServiceAdress(Context context) {
		return context.getString(R.string.service_url);
	}
}

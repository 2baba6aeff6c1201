/*
 * Sends one key and value as a form POST to setsubscribeconfig through HttpUtils, on the calling
 * thread. No user id is sent; the request carries only the session cookie that HttpUtils holds
 * from earlier answers.
 */
package com.beltalin.easytask.db;

import android.content.Context;
import android.util.Log;

import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stores one subscription setting of the logged-in user with the service, which then returns it
 * from getsubscribeconfig under the same key.
 */
public class SubscribeDB {

	public static void setSubscribe(Context context, String key, String value) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(key, value));
		try {
			String str = HttpUtils.getInstance().executeRequest(
					ConfigInc.getServiceAdress(context) + "setsubscribeconfig", params);
			// The answer is only logged, and a failure is printed rather than reported, so callers
			// cannot tell whether the setting was stored.
			Log.e("setsubscribe", key + ": " + str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/* Stand-in for the afinal library (net.tsz.afinal), which no package registry serves: only what this app calls. */
package net.tsz.afinal.http;

import android.util.Log;

/** Results of a FinalHttp request, delivered on the main thread. */
public abstract class AjaxCallBack<T> {

	/** count bytes expected (-1 when unknown), current bytes read so far. */
	public void onLoading(long count, long current) {
		// All three log here, whereas afinal's default callbacks do nothing.
		Log.d("AjaxCallBack", "loaded " + current + " of " + count);
	}

	public void onSuccess(T t) {
		Log.d("AjaxCallBack", "success: " + t);
	}

	public void onFailure(Throwable t, String strMsg) {
		Log.e("AjaxCallBack", "failure: " + strMsg, t);
	}
}

/* Stand-in for the afinal library (net.tsz.afinal), which no package registry serves: only what this app calls. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Form POSTs on a worker thread; the callback runs on the main thread with the answer's text.
 */
public class FinalHttp {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void post(String url, AjaxCallBack<? extends Object> callBack) {
		post(url, null, callBack);
	}

	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = request(url, params, callBack);
					mainHandler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess((T) body);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}

	private String request(String url, AjaxParams params, final AjaxCallBack<?> callBack) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write((params == null ? "" : params.getParamString()).getBytes("UTF-8"));
			out.close();
			final long count = connection.getContentLengthLong();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// onLoading is posted after every read, whereas afinal calls it only when the callback
			// has turned progress on, and then at most once per its rate.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
				final long current = body.size();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(count, current);
					}
				});
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}

/*
 * Runs every request through execute, which escapes the URL, attaches the shared session cookie,
 * posts the form if there is one, records any new PHPSESSID from the answer and returns the body
 * as UTF-8 text. httpGet and executeRequest differ only in whether a form is sent.
 */
package com.beltalin.easytask.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Blocking requests to the web service on the calling thread. PHPSESSID is the only holder of the
 * session cookie: it is sent with every request and updated from every answer that sets it.
 */
public class HttpUtils {
	public static String PHPSESSID;

	private static HttpUtils instance;

	/**
	 * A single instance for the process, holding no state of its own.
	 */
	public static synchronized HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	public String httpGet(String url) throws IOException {
		return execute(url, null);
	}

	/** Sends params as a UTF-8 form POST. */
	public String executeRequest(String url, List<NameValuePair> params) throws IOException {
		return execute(url, URLEncodedUtils.format(params, "UTF-8"));
	}

	private String execute(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
		try {
			if (PHPSESSID != null) {
				connection.setRequestProperty("Cookie", "PHPSESSID=" + PHPSESSID);
			}
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Opening the answer first lets HttpURLConnection throw an IOException for an error
			// status before any cookie is taken. The finally block closes the connection either
			// way.
			InputStream in = connection.getInputStream();
			// Index 0 is the status line, whose key is null, so the scan starts at 1 and ends at
			// the first missing key. For example, "Set-Cookie: PHPSESSID=ab12; path=/" leaves
			// PHPSESSID as ab12.
			for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
				String cookie = connection.getHeaderField(i).split(";")[0].trim();
				if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie") && cookie.startsWith("PHPSESSID=")) {
					PHPSESSID = cookie.substring("PHPSESSID=".length());
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Callers append typed text to the URL as it stands. Every byte that may not stand in a URI
	 * (spaces, Chinese text in UTF-8, quotes, ...) is percent-encoded; escapes already there stay.
	 */
	static String escape(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			// "tag name" becomes "tag%20name", and each of the three UTF-8 bytes of a Chinese
			// character becomes its own %XX. The characters '%', '&' and '=' are kept, so
			// parameters and existing escapes pass through unchanged.
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02X", c));
			}
		}
		return sb.toString();
	}
}

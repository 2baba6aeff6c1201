/* Stand-in for ShareSDK (a sign-in and share service that cannot be had here): only what this app calls. */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/** One sign-in platform; authorize() answers on the main thread from ShareSDK's setting. */
public class Platform {
	public static final int ACTION_AUTHORIZING = 1;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		db.platformName = name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Contacts no platform here: the answer comes from the account initSDK read and is posted to
	 * the main looper, whereas ShareSDK opens the platform's authorization.
	 */
	public void authorize() {
		final String account = ShareSDK.accounts.get(db.platformName);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					listener.onError(Platform.this, ACTION_AUTHORIZING,
							new Throwable("no account for " + db.platformName));
				} else if (account.equals("cancel")) {
					listener.onCancel(Platform.this, ACTION_AUTHORIZING);
				} else {
					String[] fields = account.split(",");
					db.userId = fields[0];
					db.userName = fields[1];
					db.token = fields[2];
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", db.userId);
					res.put("name", db.userName);
					listener.onComplete(Platform.this, ACTION_AUTHORIZING, res);
				}
			}
		});
	}
}

/* Stand-in for ShareSDK (a sign-in and share service that cannot be had here): only what this app calls. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The accounts the sign-in services answer with come from a setting: the system property
 * "sharesdk.&lt;platform name&gt;" (e.g. sharesdk.SinaWeibo) holds "userId,userName,token", or "cancel"
 * for a user who cancels. initSDK reads them; a platform with none set reports an error.
 */
public class ShareSDK {
	static final Map<String, String> accounts = new HashMap<String, String>();

	/**
	 * The context is ignored here, while ShareSDK reads its app configuration through it.
	 */
	public static void initSDK(Context context) {
		accounts.clear();
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("sharesdk.")) {
				accounts.put(name.substring("sharesdk.".length()), System.getProperty(name));
			}
		}
	}

	public static void stopSDK(Context context) {
		accounts.clear();
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}

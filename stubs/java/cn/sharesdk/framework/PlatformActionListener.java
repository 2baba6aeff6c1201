/* Stand-in for ShareSDK (a sign-in and share service that cannot be had here): only what this app calls. */
package cn.sharesdk.framework;

import java.util.HashMap;

/** Outcome of Platform.authorize. */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}

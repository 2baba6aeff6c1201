/* Stand-in for ShareSDK (a sign-in and share service that cannot be had here): only what this app calls. */
package cn.sharesdk.sina.weibo;

/** The SinaWeibo platform: its name for ShareSDK.getPlatform. */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}

/* Stand-in for ShareSDK (a sign-in and share service that cannot be had here): only what this app calls. */
package cn.sharesdk.tencent.weibo;

/** The TencentWeibo platform: its name for ShareSDK.getPlatform. */
public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}

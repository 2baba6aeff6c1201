/* Stand-in for ShareSDK (a sign-in and share service that cannot be had here): only what this app calls. */
package cn.sharesdk.douban;

/** The Douban platform: its name for ShareSDK.getPlatform. */
public class Douban {
	public static final String NAME = "Douban";
}

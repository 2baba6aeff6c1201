/* Stand-in for ShareSDK (a sign-in and share service that cannot be had here): only what this app calls. */
package cn.sharesdk.renren;

/** The Renren platform: its name for ShareSDK.getPlatform. */
public class Renren {
	public static final String NAME = "Renren";
}

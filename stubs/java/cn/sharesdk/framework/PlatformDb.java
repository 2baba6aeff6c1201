/* Stand-in for ShareSDK (a sign-in and share service that cannot be had here): only what this app calls. */
package cn.sharesdk.framework;

/** The account a platform authorized. */
public class PlatformDb {
	String platformName, userId, userName, token, userIcon = "";

	public String getPlatformNname() {
		return platformName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Always empty here, unlike ShareSDK's avatar.
	 */
	public String getUserIcon() {
		return userIcon;
	}
}

package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's store of a platform's signed-in user; nobody signs in through the
 * stand-in, so it holds no user.
 */
public class PlatformDb {

	/**
	 * Null here, unlike ShareSDK after a sign-in.
	 */
	public String getUserId() {
		return null;
	}

	public String getUserName() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}
}

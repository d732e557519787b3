package io.rong.imlib;

/**
 * Stand-in for the RongCloud IM client SDK, which is not here: the connection callback and its
 * error codes that {@link io.rong.imkit.RongIM#connect} reports through.
 */
public class RongIMClient {

	public enum ErrorCode {
		/**
		 * Only UNKNOWN is defined; RongCloud's ErrorCode has many codes.
		 */
		UNKNOWN
	}

	public static abstract class ConnectCallback {

		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}

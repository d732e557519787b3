package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RongCloud IM kit, which is not here, nor its chat server. {@link #connect}
 * succeeds for a non-empty token and reports its user, the part of the token before the first
 * ':' (the backend stand-in issues tokens that way); an empty token is refused with
 * onTokenIncorrect. The kit's own chat screens are not rebuilt: opening one only records the call
 * in {@link #opened}. With no chat server no message arrives, so the unread-count listener that
 * the app sets is only kept, in {@link #unreadCountListener}.
 */
public class RongIM {

	private static final RongIM INSTANCE = new RongIM();

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	/** The chat screens asked for, in order: "conversationList" or "customerService:id:title". */
	public final List<String> opened = new ArrayList<String>();

	public OnReceiveUnreadCountChangedListener unreadCountListener;

	/**
	 * Empty here, unlike RongCloud's init, which sets up the SDK.
	 */
	public static void init(Context context) {
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	/**
	 * Never calls onError, which RongCloud's connect uses for connection failures.
	 */
	public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(token)) {
					callback.onTokenIncorrect();
				} else {
					int end = token.indexOf(':');
					callback.onSuccess(end < 0 ? token : token.substring(0, end));
				}
			}
		});
		return INSTANCE;
	}

	public void startConversationList(Context context) {
		opened.add("conversationList");
	}

	public void startCustomerServiceChat(Context context, String serviceId, String title) {
		opened.add("customerService:" + serviceId + ":" + title);
	}

	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener) {
		unreadCountListener = listener;
	}
}

package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the RongCloud IM conversation model: a parcelable record of the target, the
 * sender's name and the latest message, the members that the app reads.
 */
public class Conversation implements Parcelable {

	private final String targetId;
	private final String senderUserName;
	private final String latestMessage;

	public Conversation(String targetId, String senderUserName, String latestMessage) {
		this.targetId = targetId;
		this.senderUserName = senderUserName;
		this.latestMessage = latestMessage;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getSenderUserName() {
		return senderUserName;
	}

	public String getLatestMessage() {
		return latestMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(targetId);
		out.writeString(senderUserName);
		out.writeString(latestMessage);
	}

	public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
		@Override
		public Conversation createFromParcel(Parcel in) {
			return new Conversation(in.readString(), in.readString(), in.readString());
		}

		@Override
		public Conversation[] newArray(int size) {
			return new Conversation[size];
		}
	};
}

/*
 * Holds a user's email address, display name and auth token in final fields and lets the user
 * travel between Android components as a Parcelable.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user and the session's auth token.
 */
public class ZOHOUser implements Parcelable {

	private final String emailAddress;
	private final String displayName;
	private final String authToken;

	/**
	 * Package-private, so only classes in this package and CREATOR below can build a user.
	 */
	ZOHOUser(String emailAddress, String displayName, String authToken) {
		this.emailAddress = emailAddress;
		this.displayName = displayName;
		this.authToken = authToken;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The three strings are written in the same order that createFromParcel reads them back,
		// and swapping either side would mix up the fields.
		dest.writeString(emailAddress);
		dest.writeString(displayName);
		dest.writeString(authToken);
	}

	public static final Parcelable.Creator<ZOHOUser> CREATOR = new Parcelable.Creator<ZOHOUser>() {
		@Override
		public ZOHOUser createFromParcel(Parcel source) {
			return new ZOHOUser(source.readString(), source.readString(), source.readString());
		}

		@Override
		public ZOHOUser[] newArray(int size) {
			return new ZOHOUser[size];
		}
	};
}

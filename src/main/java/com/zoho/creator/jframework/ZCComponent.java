/*
 * Carries a component's identity through Intents as a Parcelable. writeToParcel and CREATOR write
 * and read the same eight values in the same order, so reordering one side requires the same
 * change on the other. The six identity fields are fixed at construction; the offline flag and
 * table name are set later and travel with the rest.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A component of an application's section: a form, a report ("view"), a calendar or an html page.
 */
public class ZCComponent implements Parcelable {

	private final String appOwner;
	private final String appLinkName;
	private final String type;
	private final String componentName;
	private final String componentLinkName;
	private final int sequenceNumber;
	private boolean storedInOffline = false;
	/**
	 * Null until setOfflineStoredTableName is called.
	 */
	private String offlineStoredTableName = null;

	public ZCComponent(String appOwner, String appLinkName, String type, String componentName,
			String componentLinkName, int sequenceNumber) {
		this.appOwner = appOwner;
		this.appLinkName = appLinkName;
		this.type = type;
		this.componentName = componentName;
		this.componentLinkName = componentLinkName;
		this.sequenceNumber = sequenceNumber;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public String getType() {
		return type;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getComponentLinkName() {
		return componentLinkName;
	}

	public boolean isStoredInOffline() {
		return storedInOffline;
	}

	public void setStoredInOffline(boolean storedInOffline) {
		this.storedInOffline = storedInOffline;
	}

	public String getOfflineStoredTableName() {
		return offlineStoredTableName;
	}

	public void setOfflineStoredTableName(String offlineStoredTableName) {
		this.offlineStoredTableName = offlineStoredTableName;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appOwner);
		dest.writeString(appLinkName);
		dest.writeString(type);
		dest.writeString(componentName);
		dest.writeString(componentLinkName);
		dest.writeInt(sequenceNumber);
		// The boolean is written as the int 1 or 0, because the read side compares against 1.
		dest.writeInt(storedInOffline ? 1 : 0);
		dest.writeString(offlineStoredTableName);
	}

	public static final Parcelable.Creator<ZCComponent> CREATOR = new Parcelable.Creator<ZCComponent>() {
		@Override
		public ZCComponent createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the five strings and the int come back in
			// the order writeToParcel wrote them.
			ZCComponent component = new ZCComponent(source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString(), source.readInt());
			// Set directly on the fields after construction, matching the last two writes.
			component.storedInOffline = source.readInt() == 1;
			component.offlineStoredTableName = source.readString();
			return component;
		}

		@Override
		public ZCComponent[] newArray(int size) {
			return new ZCComponent[size];
		}
	};
}

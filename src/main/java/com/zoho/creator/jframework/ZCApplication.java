package com.zoho.creator.jframework;

/**
 * An application that the user owns or that is shared with them.
 */
public class ZCApplication {

	private final String appOwner;
	private final String appName;
	private final String appLinkName;
	private final boolean shared;

	public ZCApplication(String appOwner, String appName, String appLinkName) {
		this(appOwner, appName, appLinkName, false);
	}

	ZCApplication(String appOwner, String appName, String appLinkName, boolean shared) {
		this.appOwner = appOwner;
		this.appName = appName;
		this.appLinkName = appLinkName;
		this.shared = shared;
	}

	/** Shared with the user by its owner, rather than the user's own. */
	public boolean isShared() {
		return shared;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppLinkName() {
		return appLinkName;
	}
}

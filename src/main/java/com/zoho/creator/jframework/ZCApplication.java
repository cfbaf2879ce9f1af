package com.zoho.creator.jframework;

/**
 * An application that the user owns or that is shared with them.
 */
public class ZCApplication {

	private final String appOwner;
	private final String appName;
	private final String appLinkName;

	public ZCApplication(String appOwner, String appName, String appLinkName) {
		this.appOwner = appOwner;
		this.appName = appName;
		this.appLinkName = appLinkName;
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

/*
 * Holds the outcome of a posted action on records: whether it failed, the server's error or
 * success message, and a URL to open after a custom action. The package-private constructor sets
 * all four values, and they are only read afterwards.
 */
package com.zoho.creator.jframework;

/**
 * The server's answer to an action on records.
 */
public class ZCResponse {

	private final boolean error;
	private final String mainErrorMessage;
	private final String successMessage;
	private final String openURLValueForCustomAction;

	ZCResponse(boolean error, String mainErrorMessage, String successMessage, String openURLValueForCustomAction) {
		this.error = error;
		this.mainErrorMessage = mainErrorMessage;
		this.successMessage = successMessage;
		this.openURLValueForCustomAction = openURLValueForCustomAction;
	}

	public boolean isError() {
		return error;
	}

	public String getMainErrorMessage() {
		return mainErrorMessage;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public String getOpenURLValueForCustomAction() {
		return openURLValueForCustomAction;
	}
}

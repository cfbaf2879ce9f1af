package com.zoho.creator.jframework;

/**
 * A failed call to the server, of one of three kinds: the network could not be reached, the server
 * answered with an error, or it knew no component under the link name asked for.
 */
public class ZCException extends Exception {

	public static final int NETWORK_ERROR = 1;
	public static final int ERROR_OCCURED = 2;
	public static final int UNKNOWN_LINK_NAME = 3;

	private final int type;

	public ZCException(String message, int type) {
		super(message);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}

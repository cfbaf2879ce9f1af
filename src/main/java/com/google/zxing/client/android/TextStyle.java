package com.google.zxing.client.android;

/**
 * A named text style and the path of its font file under assets.
 */
public interface TextStyle {
	String getFontName( );

	String getName( );
}

/*
 * An abstract source of TextStyle arrays, which subclasses supply.
 */
package com.google.zxing.client.android;

public abstract class TextStyleExtractor {
	  public abstract TextStyle[] getTextStyles( );
}

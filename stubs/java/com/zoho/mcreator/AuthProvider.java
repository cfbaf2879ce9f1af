package com.zoho.mcreator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the companion app's auth provider, content://com.zoho.mcreator/auth, which an
 * in-house app asks for the signed-in user's auth token. It answers one row with the token it was
 * given (an empty one when no one is signed in there). The app's manifest does not register it: a
 * run or test that plays the companion app does.
 */
public class AuthProvider extends ContentProvider {

	private static String authToken = "";

	public static void setAuthToken(String token) {
		authToken = token;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {"authtoken"});
		cursor.addRow(new Object[] {authToken});
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

package com.zoho.creator.a;

import com.zoho.creator.jframework.FileHelper;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;

/**
 * The files dir access that the client library uses.
 */
public class FileHelperImpl implements FileHelper {

	@Override
	public boolean deleteFile(String fileName) {
		File file = new File(ZOHOCreator.getFilesDir(), fileName);
		return !file.exists() || file.delete();
	}
}

package com.zoho.creator.jframework;

/**
 * The app's access to the files that the client keeps in its files dir.
 */
public interface FileHelper {

	/** Deletes the named file of the files dir; true when it is gone. */
	boolean deleteFile(String fileName);
}

package com.lorratec.wifibox.utils;

import java.io.File;

/**
 * File helpers relative to one folder set by setSDPATH (given with a trailing separator).
 */
public class FileUtils {
	private static String SDPATH = "";

	public static void setSDPATH(String path) {
		SDPATH = path;
	}

	/** Deletes the file of that name in the folder; returns whether a file was deleted. */
	public static boolean delFile(String fileName) {
		File file = new File(SDPATH + fileName);
		// Only plain files are deleted, never folders. A missing file gives false.
		return file.isFile() && file.delete();
	}
}

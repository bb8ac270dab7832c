/*
 * Builds paths under one root folder on external storage and creates its two working subfolders,
 * image_temp and temp_data.
 */
package com.syrovio.echo;

import android.os.Environment;

public class AppUtil {
	
	public static String rootFilePath = Environment.getExternalStorageDirectory().getPath()
			+ "/Crazy Mirror Magic Effect";
	
	
	/**
	 * Must run before files are written to either subfolder; the getters only build path strings
	 * and never create anything.
	 */
	public static void createAllFolderIfNotExit() {

		Util.createDirIfNotExistsFullPaht(rootFilePath + "/image_temp");
		Util.createDirIfNotExistsFullPaht(rootFilePath + "/temp_data");
	}

	public static String getPath_ImageTemp() {
		return rootFilePath + "/image_temp";
	}

	public static String getPath_ImageTemp(String name) {
		return rootFilePath + "/image_temp/" + name;
	}

	public static String getPath_DataTemp() {
		return rootFilePath + "/temp_data";
	}

}

/*
 * Holds shared settings: a server base address and the JPEG file suffix.
 */
package com.syrovio.echo;

public class AppConst {
	
	public static String URL_SEVER = "http://203.0.113.10";
	public static String prefixImageJPG = ".jpg";
}

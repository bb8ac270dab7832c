/*
 * Holds a bucket name and the path of the image shown as its cover.
 */
package com.syrovio.echo.selectphoto.model;

public class Album {
	public String name;
	public String cover;

	public Album(String name, String cover) {
		this.name = name;
		this.cover = cover;
	}
}

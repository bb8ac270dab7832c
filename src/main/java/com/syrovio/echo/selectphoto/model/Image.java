/*
 * Holds one image's file path as read from the media store.
 */
package com.syrovio.echo.selectphoto.model;

public class Image {
	public String path;

	public Image(String path) {
		this.path = path;
	}
}

/*
 * Builds frames and image views whose layout params carry a width and height, with the position
 * held as left and top margins. Also creates directories on demand.
 */
package com.syrovio.echo;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

public class Util {

	public static FrameLayout createLayer(Context context, int x, int y, int w, int h) {
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(place(new FrameLayout.LayoutParams(w, h), x, y));
		return layout;
	}

	/**
	 * Same as createLayer except that the params are LinearLayout.LayoutParams, the type a
	 * LinearLayout parent reads directly.
	 */
	public static FrameLayout createLayerFrameContainofLine(Context context, int x, int y, int w, int h) {
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(place(new LinearLayout.LayoutParams(w, h), x, y));
		return layout;
	}

	public static ImageView createImageView(Context context, int x, int y, int w, int h) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(place(new FrameLayout.LayoutParams(w, h), x, y));
		return imageView;
	}

	/** x and y become the left and top margins. */
	private static ViewGroup.MarginLayoutParams place(ViewGroup.MarginLayoutParams params, int x, int y) {
		// The position lives in the margins, so it only shows in a parent that honours margins.
		// FrameLayout, with its default top-left gravity, puts the child at exactly x, y.
		params.leftMargin = x;
		params.topMargin = y;
		return params;
	}

	public static void createDirIfNotExistsFullPaht(String path) {
		File dir = new File(path);
		// mkdirs also creates any missing parent folders.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}

package com.syrovio.echo;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

public class Util {

	public static FrameLayout createLayer(Context context, int x, int y, int w, int h) {
		FrameLayout layout = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		layout.setLayoutParams(params);
		return layout;
	}

	public static FrameLayout createLayerFrameContainofLine(Context context, int x, int y, int w, int h) {
		FrameLayout layout = new FrameLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		layout.setLayoutParams(params);
		return layout;
	}

	public static ImageView createImageView(Context context, int x, int y, int w, int h) {
		ImageView imageView = new ImageView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		imageView.setLayoutParams(params);
		return imageView;
	}

	public static void createDirIfNotExistsFullPaht(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}

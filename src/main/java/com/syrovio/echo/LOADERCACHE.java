/*
 * Loads asset images into ImageViews through one process-wide instance. Each path is decoded once,
 * first for its bounds and then at a power-of-two sample size. The bitmap is kept in a map keyed
 * by path, with no limit or eviction, so repeat requests skip the decode.
 */
package com.syrovio.echo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.HashMap;

/** Draws pictures from the assets, scaled down and kept in memory. */
public class LOADERCACHE {
	private static LOADERCACHE instance;

	private final Context context;
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private LOADERCACHE(Context context) {
		// Keeps the application context, so the shared instance does not hold the activity that
		// first asked for it.
		this.context = context.getApplicationContext();
	}

	public static LOADERCACHE getInstance(Context context) {
		// Only the first caller's context is used; later contexts are ignored.
		if (instance == null) {
			instance = new LOADERCACHE(context);
		}
		return instance;
	}

	/**
	 * The key is the path alone, so a later call with another size gets the bitmap decoded for the
	 * first size. A failed decode is not stored, so it is tried again next time, and the view is
	 * given null.
	 */
	public void DisplayImage(String assetPath, ImageView imageView, int size) {
		Bitmap bitmap = cache.get(assetPath);
		if (bitmap == null) {
			bitmap = decodeAsset(assetPath, size);
			if (bitmap != null) {
				cache.put(assetPath, bitmap);
			}
		}
		imageView.setImageBitmap(bitmap);
	}

	private Bitmap decodeAsset(String assetPath, int size) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = context.getAssets().open(assetPath);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// The sample size doubles while both halved sides still reach size. Example: a
			// 1000x600 asset with size 200 goes from 1 to 2 (500 and 300 both at least 200), then
			// stops (250 but 150), giving about 500x300.
			while (bounds.outWidth / (options.inSampleSize * 2) >= size
					&& bounds.outHeight / (options.inSampleSize * 2) >= size) {
				options.inSampleSize *= 2;
			}
			in = context.getAssets().open(assetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("LOADERCACHE", "Cannot load " + assetPath, e);
			return null;
		}
	}
}

/*
 * Collects the files ending in AppConst.prefixImageJPG from two fixed folders at the root of
 * external storage and shows them in a grid through AdapterVideo. The first folder's files come
 * before the second's, each folder in the order listFiles gives.
 */
package com.syrovio.echo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;

/** My Photos: the pictures that both editors saved. */
public class MyVideoActivity extends Activity {
	/**
	 * Display width in pixels, rewritten on each create.
	 */
	public static int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		setContentView(R.layout.activity_my_video);

		ArrayList<File> files = new ArrayList<File>();
		addPhotos(files, "Glasses Photo Editor Pics ES");
		addPhotos(files, "Name Art ES");
		GridView gridPhotos = (GridView) findViewById(R.id.gridPhotos);
		gridPhotos.setAdapter(new AdapterVideo(this, files, false));
	}

	private void addPhotos(ArrayList<File> files, String folder) {
		File[] list = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
		// listFiles gives null when the folder is missing or cannot be read, so that folder simply
		// adds nothing.
		if (list == null) {
			return;
		}
		for (File file : list) {
			if (file.getName().endsWith(AppConst.prefixImageJPG)) {
				files.add(file);
			}
		}
	}
}

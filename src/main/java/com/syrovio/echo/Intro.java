/*
 * The start screen. On create it records the display width in static fields that the photo pickers
 * read, creates the app folders, and wires four buttons that each open one screen. It also fills a
 * grid with the file names listed in the Ads asset folder.
 */
package com.syrovio.echo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.GridView;

import com.syrovio.echo.ladyload.AllProductsActivity;
import com.syrovio.echo.selectphoto.AlbumSelectActivity;

import java.io.IOException;

public class Intro extends Activity {
	/**
	 * Display width in pixels, set on each create. AlbumSelectActivity and ImageSelectActivity
	 * size their cells from it, so it stays 0 until this screen has been created in the process.
	 */
	public static int width;
	public static int CAMERA_WIDTH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		CAMERA_WIDTH = width;
		AppUtil.createAllFolderIfNotExit();
		setContentView(R.layout.activity_intro);

		addButton(R.id.buttonStart, AlbumSelectActivity.class);
		addButton(R.id.buttonTemplate, AddTextToTemplate.class);
		addButton(R.id.buttonMyPhotos, MyVideoActivity.class);
		addButton(R.id.buttonMoreApps, AllProductsActivity.class);

		// Starts empty so the grid still gets an adapter, just with no items, when listing the Ads
		// folder throws.
		String[] ads = new String[0];
		try {
			ads = getAssets().list("Ads");
		} catch (IOException e) {
			Log.e("Intro", "No ads", e);
		}
		GridView gridAds = (GridView) findViewById(R.id.gridAds);
		gridAds.setAdapter(new ImageAdapterAds(this, ads));
	}

	private void addButton(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intro.this, screen));
			}
		});
	}
}

/*
 * Queries the media store for every image's bucket name and path, newest first. It keeps one album
 * per bucket name, with the newest image as cover, and shows the albums in a grid. Tapping an
 * album opens ImageSelectActivity with that bucket name as an extra, and that screen filters its
 * own query by it.
 */
package com.syrovio.echo.selectphoto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syrovio.echo.Intro;
import com.syrovio.echo.R;
import com.syrovio.echo.selectphoto.adapter.CustomAlbumSelectAdapter;
import com.syrovio.echo.selectphoto.model.Album;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The device's photo albums, one per bucket of the media store. */
public class AlbumSelectActivity extends Activity {
	/**
	 * Intent key for the bucket name; ImageSelectActivity reads it under the same constant.
	 */
	public static final String EXTRA_ALBUM = "album";

	private ArrayList<Album> albums = new ArrayList<Album>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_select);

		String[] projection = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// Insertion order keeps albums ordered by their newest image, and only the first row seen
		// for a name, the newest, becomes the cover. Example: rows Camera/a, Screens/b, Camera/c
		// give Camera with cover a, then Screens with cover b.
		LinkedHashMap<String, String> covers = new LinkedHashMap<String, String>();
		// query may return null, and then the grid shows no albums.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (!covers.containsKey(name)) {
					covers.put(name, cursor.getString(1));
				}
			}
			cursor.close();
		}
		for (Map.Entry<String, String> entry : covers.entrySet()) {
			albums.add(new Album(entry.getKey(), entry.getValue()));
		}

		GridView gridViewAlbum = (GridView) findViewById(R.id.gridViewAlbum);
		// Cells are a quarter of Intro.width, which is 0 until Intro has been created.
		gridViewAlbum.setAdapter(new CustomAlbumSelectAdapter(this, albums, Intro.width / 4));
		gridViewAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumSelectActivity.this, ImageSelectActivity.class);
				// position indexes albums directly, which matches because the adapter was given
				// this same list.
				intent.putExtra(EXTRA_ALBUM, albums.get(position).name);
				startActivity(intent);
			}
		});
	}
}

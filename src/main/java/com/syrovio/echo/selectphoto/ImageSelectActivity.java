/*
 * Lists, newest first, the paths of the images in the bucket named by the AlbumSelectActivity
 * extra, and shows them in a grid. Each tap on that grid appends the photo's path to a tray list
 * shown in a second grid. Tapping a tray entry opens InsertBackgroundActivity with that path. The
 * tray adapter is handed the selected list itself, so each click changes the list first and then
 * notifies the adapter.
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

import com.syrovio.echo.InsertBackgroundActivity;
import com.syrovio.echo.Intro;
import com.syrovio.echo.R;
import com.syrovio.echo.selectphoto.adapter.CustomImageSelectAdapter;
import com.syrovio.echo.selectphoto.adapter.GridViewAdapter;
import com.syrovio.echo.selectphoto.model.Image;

import java.util.ArrayList;

/** The photos of one album; a tapped photo joins the numbered tray, a tapped tray photo opens the editor. */
public class ImageSelectActivity extends Activity {
	private ArrayList<Image> images = new ArrayList<Image>();
	/**
	 * Paths in tap order. The same photo can be added more than once, since nothing checks for it.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private GridViewAdapter trayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select);

		String[] projection = { MediaStore.Images.Media.DATA };
		// The bucket name is bound as a selection argument, so the match is exact and quotes in
		// the name need no escaping.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
				new String[] { getIntent().getStringExtra(AlbumSelectActivity.EXTRA_ALBUM) },
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				images.add(new Image(cursor.getString(0)));
			}
			cursor.close();
		}

		GridView gridViewImage = (GridView) findViewById(R.id.gridViewImage);
		gridViewImage.setAdapter(new CustomImageSelectAdapter(this, images, Intro.width / 3));
		gridViewImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// trayAdapter is set further down in onCreate, but clicks only arrive after
				// onCreate returns, so it is never null here.
				selected.add(images.get(position).path);
				trayAdapter.notifyDataSetChanged();
			}
		});

		GridView gridViewTray = (GridView) findViewById(R.id.gridViewTray);
		// Gets the selected list itself, so notifyDataSetChanged after an add is enough to show
		// the new entry.
		trayAdapter = new GridViewAdapter(this, selected, 3);
		gridViewTray.setAdapter(trayAdapter);
		gridViewTray.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImageSelectActivity.this, InsertBackgroundActivity.class);
				// Sent under the key linkimage, which InsertBackgroundActivity must read with that
				// exact name.
				intent.putExtra("linkimage", selected.get(position));
				startActivity(intent);
			}
		});
	}
}

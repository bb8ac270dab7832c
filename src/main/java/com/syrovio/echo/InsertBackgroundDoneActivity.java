/*
 * Shows, at full resolution, the image file whose path arrives in the intent extra keyed by
 * InsertBackgroundActivity.LINK_PHOTO.
 */
package com.syrovio.echo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the picture that an editor has just saved. */
public class InsertBackgroundDoneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insert_background_done);
		String linkPhoto = getIntent().getStringExtra(InsertBackgroundActivity.LINK_PHOTO);
		ImageView imageDone = (ImageView) findViewById(R.id.imageDone);
		// decodeFile gives null when the file is missing or cannot be decoded, and the view then
		// shows nothing.
		imageDone.setImageBitmap(BitmapFactory.decodeFile(linkPhoto));
	}
}

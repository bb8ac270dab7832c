/*
 * Lets the user type text over a background picture. On Done, it draws the text onto a transparent
 * PNG cut to the text's size, writes it to external storage, raises a static flag on
 * InsertBackgroundActivity and finishes. onCreate sets up the shared paint before the click
 * handler can use it. showBackground, setTextOK and createTextBitmap are hooks that subclasses
 * replace: where the background comes from, which editor's flag is raised, and how the text is
 * drawn.
 */
package com.syrovio.echo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;

/** Turns the typed text into a picture that the echo editor adds as a sticker. */
public class EditTextActivity extends Activity {
	protected ImageView imageBackground;
	protected EditText editText;
	/**
	 * Shared by createTextBitmap and the subclasses' versions of it; onCreate sets it to black at
	 * 60 px, so no bitmap should be drawn before onCreate runs.
	 */
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text);
		imageBackground = (ImageView) findViewById(R.id.imageBackground);
		editText = (EditText) findViewById(R.id.editText);
		paint.setColor(Color.BLACK);
		paint.setTextSize(60);
		showBackground();

		findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				// Input that is empty or only whitespace shows a toast and returns before any file
				// is written or flag raised, so the screen stays open.
				if (text.trim().length() == 0) {
					Toast.makeText(EditTextActivity.this, "Please enter text", Toast.LENGTH_SHORT).show();
					return;
				}
				try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
						"temporary_new_cut_out_text_tai.png"))) {
					createTextBitmap(text).compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (Exception e) {
					// A failed write is logged and returns early, leaving the flag down and the
					// screen open; the flag is raised only after try-with-resources has closed the
					// stream.
					Log.e("EditText", "Cannot save text", e);
					return;
				}
				setTextOK();
				finish();
			}
		});
	}

	protected void showBackground() {
		Glide.with(this).load(getIntent().getStringExtra("linkimage")).fitCenter().into(imageBackground);
	}

	protected void setTextOK() {
		InsertBackgroundActivity.isTextOK = true;
	}

	/** The text on a transparent picture just its size. */
	protected Bitmap createTextBitmap(String text) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Width is the measured advance rounded up plus one pixel; height spans the font's top to
		// bottom, e.g. top -56.2 and bottom 14.1 give ceil(70.3) + 1 = 72.
		int w = (int) Math.ceil(paint.measureText(text)) + 1;
		int h = (int) Math.ceil(metrics.bottom - metrics.top) + 1;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The baseline sits at -top, so the highest extent of the font lands on row 0 and nothing
		// is clipped above.
		new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
		return bitmap;
	}
}

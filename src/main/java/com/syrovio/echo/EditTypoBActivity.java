package com.syrovio.echo;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** Writes the typed text over the chosen typo art, which becomes one sticker of the template editor. */
public class EditTypoBActivity extends EditTextBActivity {

	@Override
	protected Bitmap createTextBitmap(String text) {
		Bitmap typo = AddTextToTemplate.getBitmapFromAsset(this,
				"Typo/v" + getIntent().getIntExtra("idTypo", 0) + ".png");
		Bitmap bitmap = typo.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		float x = (bitmap.getWidth() - paint.measureText(text)) / 2;
		float y = (bitmap.getHeight() - paint.ascent() - paint.descent()) / 2;
		canvas.drawText(text, x, y, paint);
		return bitmap;
	}
}

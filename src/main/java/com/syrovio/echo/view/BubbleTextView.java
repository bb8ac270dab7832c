package com.syrovio.echo.view;

import android.content.Context;

/** A text sticker: a CutView holding a picture of its text. */
public class BubbleTextView extends CutView {

	public BubbleTextView(Context context) {
		super(context);
	}
}

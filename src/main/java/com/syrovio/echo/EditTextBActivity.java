package com.syrovio.echo;

/** The text editor of the template editor: the template's background is shown behind the field. */
public class EditTextBActivity extends EditTextActivity {

	@Override
	protected void showBackground() {
		imageBackground.setImageBitmap(AddTextToTemplate.getBitmapFromAsset(this,
				"Background/b" + getIntent().getIntExtra("idBackground", 0) + ".jpg"));
	}

	@Override
	protected void setTextOK() {
		AddTextToTemplate.isTextOK = true;
	}
}

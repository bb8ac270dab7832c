/*
 * Composes a square picture on an Android screen. A background image from bundled assets sits at
 * the bottom, with sticker and text images layered above it as separate views. The result is
 * flattened into a JPEG on external storage, then either saved or shared. onCreate builds the
 * whole layout in code: a bottom panel with four toggle buttons that open one of three horizontal
 * thumbnail strips, a top row of action buttons, and frameLayoutSticker, which holds
 * imageViewBackground and the CutView layers stacked on it. A thumbnail tap either swaps the
 * background asset, adds a sticker layer, or opens an editor activity, and onResume adds a text
 * layer read from a fixed file when the static isTextOK flag is set. The static mCurrentView marks
 * the layer in edit mode, and every save path calls setInEdit(false) on it before
 * getBitmapFromView captures the canvas for SaveThread.
 */
package com.syrovio.echo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.echo.view.BubbleTextView;
import com.syrovio.echo.view.CutView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Keeps every view in fields because the click listeners, the ad callbacks and onActivityResult
 * all resize or toggle them after onCreate has returned.
 */
public class AddTextToTemplate extends Activity {
	/**
	 * Each SaveThread constructor replaces this field with a new dialog, and that task's
	 * onPostExecute dismisses it.
	 */
	ProgressDialog savingProcessing;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Passed to requestPermissions by verifyStoragePermissions, which checks only the write
	 * permission but asks for both.
	 */
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * When an ad is loaded, Save shows it and the save itself runs from onAdClosed, which also
	 * loads the next ad.
	 */
	private InterstitialAd mInterstitialAd;
	FrameLayout layoutMain;
	/**
	 * Semi-transparent black backdrop behind the thumbnail strips, shown or hidden by the same
	 * toggle that opens or closes a strip.
	 */
	private FrameLayout layoutColor;
	FrameLayout layoutEdit;
	/**
	 * Static so another activity can set it before this one resumes; onResume reads it once and
	 * resets it, so each true value adds one text layer.
	 */
	public static boolean isTextOK = false;
	/**
	 * Extra key that carries the saved file path to InsertBackgroundDoneActivity; an empty value
	 * there means the save failed.
	 */
	public static final String LINK_PHOTO = "link_photo_es";
	public HorizontalListView listEcho;
	public HorizontalListView listSticker;
	public HorizontalListView listview;

	/**
	 * Builds one cell of the frame strip: an image 11% of the screen height inside a cell 12%
	 * high. Glide loads the small thumbnail, and a tap decodes the full-size background with the
	 * same index, so i = 7 shows ThumbFrame/thumb_7.jpg and applies Background/b7.jpg. Reads the
	 * static height, so it only works after onCreate has set it.
	 */
	public void addButtonBackground(LinearLayout linear, final int i) {
		FrameLayout container = Util.createLayerFrameContainofLine(AddTextToTemplate.this, 0, 0, ((int) (0.12 * height)), ((int) (0.12 * height)));
		final ImageView btn = Util.createImageView(AddTextToTemplate.this, 0, 0, ((int) (0.11 * height)), ((int) (0.11 * height)));


		// Glide decodes off the main thread, so the 53 cells do not block onCreate; centerCrop
		// fills the square cell.
		Glide.with(this)
				.load(Uri.parse("file:///android_asset/ThumbFrame/thumb_" + i + ".jpg"))
				.centerCrop()
				.into(btn);

			container.addView(btn);
			linear.addView(container);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// getBitmapFromAsset returns null when the asset is missing, which empties
						// the image view; other exceptions are swallowed.
						imageViewBackground.setImageBitmap(getBitmapFromAsset(AddTextToTemplate.this,"Background/b" + i + ".jpg"));
						// Recorded only after the bitmap is set, and passed as an extra to both
						// editor activities.
						idBackground = i;
					} catch (Exception e) { }
				}
			});
	}
	/**
	 * Builds one sticker cell: a 9% image in a 12% cell, with fitCenter so the whole sticker stays
	 * visible.
	 */
	public void addButtonSticker(LinearLayout linear, final int i) {
		FrameLayout container = Util.createLayerFrameContainofLine(AddTextToTemplate.this, 0, 0, ((int) (0.12 * height)), ((int) (0.12 * height)));
		final ImageView btn = Util.createImageView(AddTextToTemplate.this, 0, 0, ((int) (0.09 * height)), ((int) (0.09 * height)));

		Glide.with(this)
				.load(Uri.parse("file:///android_asset/Sticker/sticker_" + i + ".png"))
				.fitCenter()
				.into(btn);

			container.addView(btn);
			linear.addView(container);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {

						// Every tap creates a new CutView, so tapping one sticker twice gives two
						// independent layers.
						addStickerView(getBitmapFromAsset(AddTextToTemplate.this,"Sticker/sticker_" + i + ".png"));
					} catch (Exception e) { }
				}
			});

	}
	/**
	 * Builds one typography cell 20% of the screen height square. A tap closes the strips, then
	 * opens EditTypoBActivity with the current background index and this typography index.
	 */
	public void addButtonEcho(LinearLayout linear, final int i) {
		FrameLayout container = Util.createLayerFrameContainofLine(AddTextToTemplate.this, 0, 0, ((int) (0.2 * height)), ((int) (0.2 * height)));
		final ImageView btn = Util.createImageView(AddTextToTemplate.this, 0, 0, ((int) (0.2 * height)), ((int) (0.2 * height)));

		Glide.with(this)
				.load(Uri.parse("file:///android_asset/Typo/v" + i + ".png"))
				.fitCenter()
				.into(btn);

			container.addView(btn);
			linear.addView(container);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The tapped button is inside scorList3, so the strip is visible at this
						// point and this toggle normally closes it and the backdrop.
						if (scorList3.getVisibility() == View.GONE) {
							scorList3.setVisibility(View.VISIBLE);
							layoutColor.setVisibility(View.VISIBLE);
						} else {
							scorList3.setVisibility(View.GONE);
							layoutColor.setVisibility(View.GONE);
						}

						scorList1.setVisibility(View.GONE);
						scorList2.setVisibility(View.GONE);

						Intent intent = new Intent(AddTextToTemplate.this, EditTypoBActivity.class);
						intent.putExtra("idBackground", idBackground);
						intent.putExtra("idTypo", i);
						startActivity(intent);
					} catch (Exception e) { }
				}
			});
	}

	/**
	 * Static, set from the display in onCreate; every size and offset in this class is derived
	 * from these two values.
	 */
	static int width, height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes a few lines later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Pixel size of the default display. On a 1080 x 1920 screen, width = 1080 and height =
		// 1920, and the examples below use those numbers.
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth(); 
		height = display.getHeight();
		setContentView(R.layout.activity_insert_background);
		// The permission request is asynchronous; onCreate continues without waiting for the
		// answer.
		verifyStoragePermissions(this);

		layoutMain = (FrameLayout)findViewById(R.id.ln1);
		layoutEdit = new FrameLayout(this);
		// Bottom panel one third of the height: 1920 / 3.0 = 640 px.
		FrameLayout.LayoutParams lpe = new FrameLayout.LayoutParams(width, (int) (height / 3.0));
		lpe.gravity = Gravity.BOTTOM;
		layoutEdit.setLayoutParams(lpe);
		FrameLayout layoutChosseImage = new FrameLayout(this);
		// Button bar 10% of the height (192 px), pinned to the bottom of the 640 px panel.
		FrameLayout.LayoutParams lpChooseImage = new FrameLayout.LayoutParams(width, (int) (0.1 * height));
		lpChooseImage.gravity = Gravity.BOTTOM;
		layoutChosseImage.setLayoutParams(lpChooseImage);
		layoutEdit.addView(layoutChosseImage);
		layoutChosseImage.setBackgroundColor(Color.parseColor("#192233"));

		FrameLayout layoutThumB = new FrameLayout(this);
		// The rest of the panel above the button bar, 640 - 192 = 448 px, holds the strips and the
		// backdrop.
		FrameLayout.LayoutParams lpThumb = new FrameLayout.LayoutParams(width, (int) (height / 3.0 - 0.1 * height));
		lpThumb.gravity = Gravity.TOP;
		layoutThumB.setLayoutParams(lpThumb);
		layoutEdit.addView(layoutThumB);

		layoutColor = new FrameLayout(this);
		layoutColor.setAlpha(0.6f);
		layoutThumB.addView(layoutColor);
		layoutColor.setVisibility(View.GONE);
		layoutColor.setBackgroundColor(Color.parseColor("#000000"));

		buttonText = new Button(this);
		// Each bar button is a quarter of the width and three quarters as tall, in integer math:
		// 1080 / 4 = 270 and 270 * 3 / 4 = 202. Left margins of 0, w/4, 2w/4 and 3w/4 tile the
		// bar.
		FrameLayout.LayoutParams lbAddText = new FrameLayout.LayoutParams(width / 4, width / 4 * 3 / 4);
		lbAddText.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
		buttonText.setLayoutParams(lbAddText);
		buttonText.setBackgroundResource(R.drawable.button_bg_insert);
		buttonText.setText("Text");
		// Opens the text editor with the current background index; any text it produces is picked
		// up in onResume through isTextOK.
		buttonText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddTextToTemplate.this, EditTextBActivity.class);
				intent.putExtra("idBackground", idBackground);
				startActivity(intent);

			}
		});

		FrameLayout.LayoutParams lbText = new FrameLayout.LayoutParams(width / 4, width / 4 * 3 / 4);
		txtText = new TextView(this);
		txtText.setLayoutParams(lbText);
		txtText.setTextColor(Color.WHITE);
		txtText.setText("Add Text");


		buttonEcho = new Button(this);
		FrameLayout.LayoutParams lbEcho = new FrameLayout.LayoutParams(width / 4, width / 4 * 3 / 4);
		lbEcho.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
		lbEcho.leftMargin = width / 4;
		buttonEcho.setLayoutParams(lbEcho);
		buttonEcho.setBackgroundResource(R.drawable.btn_mirror);
		buttonEcho.setText("Echo");
		// All three toggle listeners flip one strip and hide the other two, so at most one strip
		// is open at a time. The backdrop follows the strip that was last flipped.
		buttonEcho.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (scorList3.getVisibility() == View.GONE) {
					scorList3.setVisibility(View.VISIBLE);
					layoutColor.setVisibility(View.VISIBLE);
				} else {
					scorList3.setVisibility(View.GONE);
					layoutColor.setVisibility(View.GONE);
				}
				scorList1.setVisibility(View.GONE);
				scorList2.setVisibility(View.GONE);

			}
		});

		buttonSticker = new Button(this);
		FrameLayout.LayoutParams lbSticker = new FrameLayout.LayoutParams(width / 4, width / 4 * 3 / 4);
		lbSticker.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
		lbSticker.leftMargin = width * 2 / 4;
		buttonSticker.setLayoutParams(lbSticker);
		buttonSticker.setBackgroundResource(R.drawable.button_sticker_insert);
		buttonSticker.setText("Sticker");
		buttonSticker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (scorList2.getVisibility() == View.GONE) {
					scorList2.setVisibility(View.VISIBLE);
					layoutColor.setVisibility(View.VISIBLE);
				} else {
					scorList2.setVisibility(View.GONE);
					layoutColor.setVisibility(View.GONE);
				}
				scorList1.setVisibility(View.GONE);
				scorList3.setVisibility(View.GONE);

			}
		});





		buttonBackground = new Button(this);
		FrameLayout.LayoutParams lbBackground = new FrameLayout.LayoutParams(width / 4, width / 4 * 3 / 4);
		lbBackground.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
		lbBackground.leftMargin = width * 3 / 4;
		buttonBackground.setLayoutParams(lbBackground);
		buttonBackground.setBackgroundResource(R.drawable.button_background_template);
		buttonBackground.setText("Frame");
		// The same toggle for the frame strip; invalidate asks for a redraw of the strip after its
		// visibility changes.
		buttonBackground.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (scorList1.getVisibility() == View.GONE) {
					scorList1.setVisibility(View.VISIBLE);
					layoutColor.setVisibility(View.VISIBLE);
				} else {
					scorList1.setVisibility(View.GONE);
					layoutColor.setVisibility(View.GONE);
				}
				scorList2.setVisibility(View.GONE);
				scorList3.setVisibility(View.GONE);
				scorList1.invalidate();

			}
		});


		layoutChosseImage.addView(buttonText);
		layoutChosseImage.addView(buttonEcho);
		layoutChosseImage.addView(buttonSticker);
		layoutChosseImage.addView(buttonBackground);

		// Frame strip: a horizontal scroller with one row of cells 12% of the height, centred
		// vertically in the 448 px area.
		scorList1 = new HorizontalScrollView(this);
		scorList1.setHorizontalScrollBarEnabled(false);
		LinearLayout linearLayout = new LinearLayout(this);
		FrameLayout.LayoutParams lpL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (0.12 * height));
		lpL.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
		linearLayout.setLayoutParams(lpL);

		scorList1.addView(linearLayout);
		layoutThumB.addView(scorList1);
		scorList1.setVisibility(View.GONE);

		// Indexes 0 to 52 map to ThumbFrame/thumb_0..52 and Background/b0..52, so this count must
		// match the bundled assets.
		for(int j = 0; j < 53; j ++)
			addButtonBackground(linearLayout, j);

		// The top-row buttons are placed with setX at 0, w/4, w/2 and 3w/4 for Back, Rate, Share
		// and Save, each 270 x 202 on the example screen.
		buttonShare = new Button(this);
		LinearLayout.LayoutParams lbShare = new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4);
		buttonShare.setLayoutParams(lbShare);
		buttonShare.setBackgroundResource(R.drawable.button_share);
		buttonShare.setText("Share");
		buttonShare.setX(width / 2);
		buttonShare.setY(0);
		buttonShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is turned off on the selected layer first, so the capture shows the
				// layer in its non-editing state.
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}

				// The canvas is captured here on the UI thread; only the JPEG write runs in the
				// background. true selects the share path.
				new SaveThread(getBitmapFromView(frameLayoutSticker), true).execute();
			}
		});

		buttonSave = new Button(this);
		LinearLayout.LayoutParams lbSave = new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4);
		buttonSave.setLayoutParams(lbSave);
		buttonSave.setBackgroundColor(Color.parseColor("#192233"));
		buttonSave.setBackgroundResource(R.drawable.button_save_insert);
		buttonSave.setText("Save");
		buttonSave.setX(width * 3 / 4);
		buttonSave.setY(0);
		buttonSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A save happens once per click either way: at once when no ad is loaded, or from
				// onAdClosed after the ad.
				if(mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					if (mCurrentView != null) {
						mCurrentView.setInEdit(false);
					}
					new SaveThread(getBitmapFromView(frameLayoutSticker), false).execute();
				}

			}
		});

		buttonBack = new Button(this);
		LinearLayout.LayoutParams lbBack = new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4);
		buttonBack.setLayoutParams(lbBack);
		buttonBack.setBackgroundResource(R.drawable.button_back_insert);
		buttonBack.setText("Back");
		buttonBack.setX(0);
		buttonBack.setY(0);
		buttonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();


			}
		});


		buttonRate = new Button(this);
		LinearLayout.LayoutParams lbRate = new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4);
		buttonRate.setLayoutParams(lbRate);
		buttonRate.setBackgroundResource(R.drawable.button_r_a);
		buttonRate.setText("Rate");
		buttonRate.setX(width / 4);
		buttonRate.setY(0);
		buttonRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the app's store page through an ACTION_VIEW intent.
				Intent viewIntent =
						new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.es.na"));
				startActivity(viewIntent);
			}
		});

		// Tracks every layer added by addStickerView or addCuteOutView; a delete on a sticker
		// layer removes it again.
		mViews = new ArrayList<View>();

		// The canvas that gets saved. Its dark-grey background is what getBitmapFromView paints
		// under the layers. Size and position are set again below.
		frameLayoutSticker = new FrameLayout(this);
		frameLayoutSticker.setLayoutParams( new LinearLayout.LayoutParams(width, width));
		frameLayoutSticker.setBackgroundColor(Color.DKGRAY);
		frameLayoutSticker.setY(height / 10);

		layoutMain.addView(buttonShare);
		layoutMain.addView(buttonSave);
		layoutMain.addView(buttonRate);
		layoutMain.addView(buttonBack);
		layoutMain.addView(frameLayoutSticker);

		imageViewBackground = new ImageView(this);
		imageViewBackground.setLayoutParams( new LinearLayout.LayoutParams(width, width));
		imageViewBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}
			}
		});




		// The frame index comes from the caller's "number_frame" extra and defaults to 0.
		idBackground = getIntent().getIntExtra("number_frame", 0);
		frameLayoutSticker.addView(imageViewBackground);

		// The first LinearLayout params are replaced with FrameLayout ones because both views sit
		// inside FrameLayouts.
		imageViewBackground.setLayoutParams( new FrameLayout.LayoutParams(width, width));
		frameLayoutSticker.setLayoutParams( new FrameLayout.LayoutParams(width, width));
		// Centres the square canvas in a region 5/4 of the width tall that starts below the top
		// row. For width 1080: (1350 - 1080) / 2 + 202 = 337 px, replacing the earlier height /
		// 10.
		frameLayoutSticker.setY((width * 5 / 4 - width ) / 2 + width / 4 * 3 / 4);
		frameLayoutSticker.setX(0);
		imageViewBackground.setImageBitmap(getBitmapFromAsset(this,"Background/b" + idBackground + ".jpg"));

		// When the caller passes a "linkimage" path, the cropper opens at once; its result resizes
		// the canvas in onActivityResult.
		selectedImageUri = getIntent().getStringExtra("linkimage");
		if(selectedImageUri != null)
			CropImage.activity(Uri.fromFile(new File(selectedImageUri)))
					.setGuidelines(CropImageView.Guidelines.ON)
					.start(this);



		// Decodes a fixed file from external storage; decodeFile gives null if the file is absent
		// or unreadable.
		File fileUser = new File(Environment.getExternalStorageDirectory(),"/temporary_new_cut_out_tai.png");
		mainImage = BitmapFactory.decodeFile(fileUser.getAbsolutePath());

		scorList2 = new HorizontalScrollView(this);
		scorList2.setHorizontalScrollBarEnabled(false);
		LinearLayout linearLayout2 = new LinearLayout(this);
		FrameLayout.LayoutParams lpL2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (0.2 * height));
		lpL2.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
		linearLayout2.setLayoutParams(lpL2);

		scorList2.addView(linearLayout2);
		layoutThumB.addView(scorList2);

		// 353 sticker cells, indexes 0 to 352, matching Sticker/sticker_0..352.png.
		for(int j = 0; j < 353; j ++)
			addButtonSticker(linearLayout2, j);
		scorList2.setVisibility(View.GONE);
		scorList3 = new HorizontalScrollView(this);
		scorList3.setHorizontalScrollBarEnabled(false);
		LinearLayout linearLayout3 = new LinearLayout(this);
		FrameLayout.LayoutParams lpL3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (0.2 * height));
		lpL3.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
		linearLayout3.setLayoutParams(lpL3);

		scorList3.addView(linearLayout3);
		scorList3.setVisibility(View.GONE);
		layoutThumB.addView(scorList3);
		// 46 typography cells, Typo/v0..v45.png.
		for(int j = 0; j < 46; j ++)
			addButtonEcho(linearLayout3,j);

		layoutMain.setBackgroundColor(Color.parseColor("#616161"));
		// Added after the canvas, so the bottom panel draws over it where they overlap; the banner
		// added later draws above both.
		layoutMain.addView(layoutEdit);

		// The ad unit id comes from a string resource; the listener set below saves the picture
		// when the ad closes.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.app_full));
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("FBDBE2333BA9D7B375597C762B412CD7")
				.build();
		mInterstitialAd.loadAd(adRequest);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}

				// The save deferred by the Save button runs here, then a new ad is requested so
				// the next Save can show one again.
				new SaveThread(getBitmapFromView(frameLayoutSticker), false).execute();
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);
			}
		});

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.app_banner));
		FrameLayout.LayoutParams lAds = new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lAds.gravity = Gravity.BOTTOM | Gravity.CENTER;
		adView.setLayoutParams(lAds);
		layoutMain.addView(adView);
		AdRequest adRequest1 = new AdRequest.Builder()
				.addTestDevice("FBDBE2333BA9D7B375597C762B412CD7")
				.build();
		adView.loadAd(adRequest1);
		adView.setAdListener(new AdListener() 	{
			@Override
			public void onAdOpened() {}

			@Override
			public void onAdLoaded()
			{
				// lift the edit panel above the banner
				FrameLayout.LayoutParams lpe = new FrameLayout.LayoutParams(width, (int) (height / 3.0));
				lpe.gravity = Gravity.BOTTOM;
				// Lifts the panel by the banner's 50 dp height once the banner loads: at density
				// 3, coverDip(50) = 150 px.
				lpe.bottomMargin = coverDip(AdSize.BANNER.getHeight());
				layoutEdit.setLayoutParams(lpe);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLeftApplication() {}

			@Override
			public void onAdClosed() {}
		});




	}

	/**
	 * Converts dp to pixels rounded to the nearest integer for positive values: 50 dp at density
	 * 2.625 gives (int)(131.25 + 0.5) = 131.
	 */
	public int coverDip(float dp) {
		Resources r = getResources();
		return (int) (dp * r.getDisplayMetrics().density + 0.5f);
	}



	public ImageView imageViewBackground;
	private Button buttonSave;
	private Button buttonBackground;
	private Button buttonText;
	private Button buttonSticker;
	private Button buttonEcho;
	private Button buttonBack;
	/**
	 * The saved canvas. Its children are imageViewBackground first, then CutView layers in the
	 * order they were added, so later layers draw on top.
	 */
	private FrameLayout frameLayoutSticker;
	private boolean isBackground = true;
	/**
	 * Written by doInBackground and read by onPostExecute; AsyncTask runs the second after the
	 * first. An empty string means the save failed.
	 */
	private String linkSave = "";
	private Button buttonRate;
	private Button buttonShare;
	private TextView txtText;

	/**
	 * Renders a view into a new bitmap of its current size in RGB_565, which has no alpha. The
	 * view's background drawable is painted first, or white when it has none, then the view
	 * itself. createBitmap rejects a width or height of 0, so the view must already be laid out.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable =view.getBackground();
		if (bgDrawable!=null) bgDrawable.draw(canvas);
		else canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}
	private Bitmap mainImage;

	/**
	 * The background index shared by the frame strip, both editor intents and the initial
	 * "number_frame" extra.
	 */
	int idBackground = 0;
	private static final int SELECT_PICTURE = 1;
	private String selectedImagePath;
	private String selectedImageUri;
	/**
	 * Builds each cell from viewitem_square with a thumbnail 18% of the width at a 750:600 ratio:
	 * for width 1080, (int) 194.4 = 194 by (int) 155.52 = 155. The cell's id is set to its
	 * position.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View convertview = LayoutInflater.from(parent.getContext()).inflate (R.layout.viewitem_square, null);
		
			FrameLayout layoutFrame = (FrameLayout) convertview.findViewById(R.id.root);
			layoutFrame.setBackgroundColor(Color.RED);
			ImageView imageViewFilter = new ImageView(AddTextToTemplate.this);

			FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams( (int)(0.18 * width),  (int)(0.18 * width * 600 / 750));
			lpImage.gravity = Gravity.CENTER;
			imageViewFilter.setLayoutParams(lpImage);

			imageViewFilter.setImageBitmap(getBitmapFromAsset(AddTextToTemplate.this,"ThumbBackground/b" + position + ".jpg"));
			imageViewFilter.setId(position);
			layoutFrame.addView(imageViewFilter);
			return convertview;
		   

		}

		private OnClickListener mOnButtonClicked = new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.getId();
			}
		};

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return 22;
		}
	};
	/**
	 * Colour in ARGB form that the picker opens with; updated when the picker is confirmed.
	 */
	int color = 0xffac3342;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				changePhoto = 1;
				// A RESULT_OK from the picker is expected to carry data; the cropper starts only
				// when it carries a URI.
				selectedImageUriInner = data.getData();
				if (null != selectedImageUriInner) {
					CropImage.activity(selectedImageUriInner)
							.setGuidelines(CropImageView.Guidelines.ON)
							.start(this);

				}
			}
		}
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK) {
				Uri resultUri = result.getUri();
				selectedImagePath = getPath(resultUri);
				Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
				int width1 = bitmap.getWidth();
				int height1 = bitmap.getHeight();
				Log.d("Ratio", width1 + " x " + height1);
				// Crops wider than 4:5 fill the width. Taller crops fill a height of 5/4 of the
				// width and are centred horizontally. Width 1080 with an 800 x 600 crop: 600 <
				// 1000, so height = 1080 * 600 / 800 = 810 and Y = (1350 - 810) / 2 + 202 = 472. A
				// 600 x 1000 crop: 1000 >= 750, so 1350 * 600 / 1000 = 810 wide, X = (1080 - 810)
				// / 2 = 135, Y = 202.
				if (height1 < (width1 * 5 / 4)) {
					imageViewBackground.setLayoutParams( new FrameLayout.LayoutParams(width, width * height1 / width1));
					frameLayoutSticker.setLayoutParams( new FrameLayout.LayoutParams(width, width * height1 / width1));
					frameLayoutSticker.setY((width * 5 / 4 - width * height1 / width1) / 2 + width / 4 * 3 / 4);
					frameLayoutSticker.setX(0);
					// The file is decoded a second time and scaled with filtering off to exactly
					// the view's size.
					imageViewBackground.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(selectedImagePath), width, width * height1 / width1, false));
				} else {
					imageViewBackground.setLayoutParams( new FrameLayout.LayoutParams(width * 5 / 4 * width1 / height1, width * 5 / 4));
					frameLayoutSticker.setLayoutParams( new FrameLayout.LayoutParams(width * 5 / 4 * width1 / height1, width * 5 / 4));
					frameLayoutSticker.setX((width - width * 5 / 4 * width1 / height1) / 2);
					frameLayoutSticker.setY( width / 4 * 3 / 4);

					imageViewBackground.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(selectedImagePath), width * 5 / 4 * width1 / height1, width * 5 / 4, false));
				}
				
				
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				Exception error = result.getError();
			}
		}
	}

	/**
	 * Asks the content resolver for the media-store DATA column. ContentResolver.query returns
	 * null when no provider serves the URI, for example a file: URI, and then the URI's own path
	 * is returned instead.
	 */
	public String getPath(Uri uri) {
		// try to retrieve the image path from the media store first
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if( cursor != null ){
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The URI is expected to match a row; the first row's column is read.
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			cursor.close();
			return path;
		}
		// this is our fallback here
		return uri.getPath();
	}

	/**
	 * Checks only the write permission but requests both; the answer arrives later in a callback.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Opens a colour picker starting from color. On OK the image is cleared and the view's
	 * background becomes the chosen solid colour. "#%08x" gives eight hex digits AARRGGBB, so
	 * 0xffac3342 becomes "#ffac3342", which parseColor accepts.
	 */
	void openDialog(boolean supportsAlpha) {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {

			@Override
			public void onOk(AmbilWarnaDialog dialog, int ncolor) {
				color = ncolor;
				String hexColor = String.format("#%08x", (0xffffffff & color));

				imageViewBackground.setImageBitmap(null);
				imageViewBackground.setBackgroundColor(Color.parseColor(hexColor));

			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
		});
		dialog.show();
	}

	/**
	 * Opens a chooser over the gallery; the choice returns to onActivityResult under
	 * SELECT_PICTURE.
	 */
	public void loadImage() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
	}

	private Uri selectedImageUriInner;
	private int changePhoto = 0;



	/**
	 * Strip 1 holds frames, strip 2 stickers and strip 3 typography; all three are children of the
	 * thumbnail area, and each starts hidden.
	 */
	HorizontalScrollView scorList1;
	HorizontalScrollView scorList2;
	HorizontalScrollView scorList3;


	/**
	 * Same cell scheme as mAdapter, reading ThumbSticker/sticker_<position>.png into the layout's
	 * imageFrame view for 353 positions.
	 */
	private BaseAdapter mAdapterSticker = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View convertview = LayoutInflater.from(parent.getContext()).inflate (R.layout.viewitem_square, null);
			ImageView imageViewFilter = (ImageView)convertview.findViewById(R.id.imageFrame);
			imageViewFilter.setImageBitmap(getBitmapFromAsset(AddTextToTemplate.this, "ThumbSticker/sticker_" + position + ".png"));
			imageViewFilter.setId(position);
			return convertview;


		}

		private OnClickListener mOnButtonClicked = new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.getId();
			}
		};

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return 353;
		}
	};

    /**
     * Reads Echo/e<position>.png into viewitem_echo's imageFrame view for 22 positions.
     */
    private BaseAdapter mAdapterEcho = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View convertview = LayoutInflater.from(parent.getContext()).inflate (R.layout.viewitem_echo, null);
            ImageView imageViewFilter = (ImageView)convertview.findViewById(R.id.imageFrame);
            imageViewFilter.setImageBitmap(getBitmapFromAsset(AddTextToTemplate.this, "Echo/e" + position + ".png"));
            imageViewFilter.setId(position);
            return convertview;


        }

        private OnClickListener mOnButtonClicked = new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getId();
            }
        };

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 22;
        }
    };

	@Override
	protected void onResume() {
		super.onResume();
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean bubbleBackground = prefs.getBoolean("com.tai.cutout.bubble_id." + true, false);

			// a text image prepared by the text editor is added as a sticker
			if (isTextOK) {
				File fileUser1 = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_text_tai.png");
				Bitmap text = BitmapFactory.decodeFile(fileUser1.getAbsolutePath());
				addStickerView(text);
				SharedPreferences.Editor editor = prefs.edit();
				// The key is built by appending the boolean true, so it ends in "true"; the same
				// key is read above.
				editor.putBoolean("com.tai.cutout.bubble_id." + true, false);
				editor.apply();
			}


			// Only reached when nothing above threw, so after a failure the flag stays true and
			// the text is tried again on the next resume.
			isTextOK = false;
		} catch (Exception e) {
		}
	}

	/**
	 * The constructor runs on the caller's thread and shows the progress dialog at once.
	 * doInBackground writes the bitmap through savePhoto. onPostExecute dismisses the dialog, then
	 * opens either the done screen or a share chooser.
	 */
	public class SaveThread extends AsyncTask<Void, Void, Void> {
		Bitmap b;
		private boolean share;

		public SaveThread(Bitmap b, boolean share) {
			this.b = b;
			this.share = share;
			savingProcessing = new ProgressDialog(AddTextToTemplate.this);
			savingProcessing.setMessage("Saving..");
			savingProcessing.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			linkSave = savePhoto(b);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			savingProcessing.dismiss();
			// A failed save (empty path) always goes to the done screen, even when sharing was
			// asked for.
			if(linkSave.equals("") || !share) {
				Intent intent = new Intent(AddTextToTemplate.this, InsertBackgroundDoneActivity.class);
				intent.putExtra(LINK_PHOTO, linkSave);
				// Opens the done screen with request code 2000, passing the saved path.
				startActivityForResult(intent, 2000);
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
				intent.putExtra(android.content.Intent.EXTRA_TEXT,"Here is the share content body");
				// Shares the saved JPEG as a file: URI.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(linkSave)));
				startActivity(Intent.createChooser(intent, "Share via"));
			}

		}
	}
	/**
	 * Writes the bitmap as a JPEG at quality 100 into a folder under the external storage root;
	 * mkdir leaves an existing folder as it is. The name is month, day, year, hour, minute and
	 * second, each padded to two digits. Calendar.MONTH is zero-based, so the third month gives
	 * "02". Two saves in the same second get the same name, and the later one overwrites the
	 * earlier.
	 */
	public String savePhoto(Bitmap bmp) {
		File myDir = new File(Environment.getExternalStorageDirectory(), "Name Art ES");
		myDir.mkdir();
		Calendar c = Calendar.getInstance();

		String date = fromInt(c.get(Calendar.MONTH)) + fromInt(c.get(Calendar.DATE)) + fromInt(c.get(Calendar.YEAR)) + fromInt(c.get(Calendar.HOUR_OF_DAY))
				+ fromInt(c.get(Calendar.MINUTE)) + fromInt(c.get(Calendar.SECOND));




		String fname = date + ".jpg";
		File file = new File(myDir, fname);
		// try-with-resources also closes the stream if compress throws; the explicit close before
		// it is then repeated harmlessly.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			// Asks the media scanner to index the new file so it appears in gallery apps.
			scanPhoto(file.toString());
			return file.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception in writing leads here, and callers treat "" as failure.
		return "";
	}

	/**
	 * Pads values below 10 with a leading zero: 7 gives "07", 12 gives "12".
	 */
	public String fromInt(int val)
	{
		return val < 10 ? "0" + val : String.valueOf(val);
	}

	/**
	 * Kept in a field so the callbacks can reach it; each scanPhoto call replaces it.
	 */
	MediaScannerConnection msConn;

	public void scanPhoto(final String imageFileName) {

		msConn = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
			@Override
			public void onMediaScannerConnected() {

				// Scanning can only begin once the connection is up; onScanCompleted then
				// disconnects.
				msConn.scanFile(imageFileName, null);
				{
					Log.i("msClient obj", "connection established");
				}
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {
				msConn.disconnect();
				Log.i("msClient obj", "scan completed");
			}
		});
		msConn.connect();
	}
	/**
	 * Returns null when the asset cannot be opened or decoded, and callers pass that null on to
	 * image views.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName) {
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;
		try {
			InputStream in = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
		}
		return bitmap;
	}





	private ArrayList<View> mViews;
	/**
	 * Static so CutView callbacks and every save path see the same selected layer. Only one layer
	 * is in edit mode at a time because setCurrentEdit and onEdit turn the previous one off first.
	 */
	public static CutView mCurrentView;

	/**
	 * Turned off whenever a CutView becomes the current layer.
	 */
	public static BubbleTextView mCurrentEditTextView;

	@Override
	protected void onDestroy() {
		// Clears the static reference only when it belongs to this instance, so a newer instance's
		// selection is left alone.
		if (mCurrentView != null && mCurrentView.getContext() == this) {
			mCurrentView = null;
		}
		super.onDestroy();
	}

	/**
	 * Adds a layer like addStickerView, except that its delete action only shows a toast, so this
	 * layer cannot be removed.
	 */
	private void addCuteOutView(final Bitmap bitmap) {
		final CutView stickerView = new CutView(this);
		stickerView.setImageBitmap(bitmap);

		stickerView.setOperationListener(new CutView.OperationListener() {
			@Override
			public void onDeleteClick() {
				Toast.makeText(getApplicationContext(),  "Not me >.<", Toast.LENGTH_SHORT).show();

			}


			@Override
			public void onEdit(CutView stickerView) {
				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setInEdit(false);
				}
				// Non-null here because setCurrentEdit set it when a layer was added, unless
				// onDestroy has cleared it since.
				mCurrentView.setInEdit(false);
				mCurrentView = stickerView;
				mCurrentView.setInEdit(true);
			}

			@Override
			public void onTop(CutView stickerView) {
                // Adds a copy of the same bitmap as a new layer above the others.
                addStickerView(bitmap);
			}
		});

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayoutSticker.addView(stickerView, layoutParams);
		mViews.add(stickerView);
		setCurrentEdit(stickerView);
	}


	/**
	 * Adds a bitmap as a new layer the size of the canvas. It is drawn above every earlier layer,
	 * recorded in mViews and made the current layer.
	 */
	private void addStickerView(final Bitmap bitmap) {
		final CutView stickerView = new CutView(this);
		stickerView.setImageBitmap(bitmap);
		stickerView.setOperationListener(new CutView.OperationListener() {
			@Override
			public void onDeleteClick() {
				// Deleting removes the layer both from the list and from the canvas.
				mViews.remove(stickerView);
				frameLayoutSticker.removeView(stickerView);
			}


			@Override
			public void onEdit(CutView stickerView) {
				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setInEdit(false);
				}
				mCurrentView.setInEdit(false);
				mCurrentView = stickerView;
				mCurrentView.setInEdit(true);
			}

			@Override
			public void onTop(CutView stickerView) {
                // Adds a copy of this layer's bitmap as a new topmost layer, which also becomes
                // current.
                addStickerView(bitmap);
			}
		});

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayoutSticker.addView(stickerView, layoutParams);
		mViews.add(stickerView);
		setCurrentEdit(stickerView);
	}
	/**
	 * Switches off edit mode on the previous layer and on the text view, then makes the given
	 * layer current, so only one stays in edit mode.
	 */
	private void setCurrentEdit(CutView stickerView) {
		if (mCurrentView != null) {
			mCurrentView.setInEdit(false);
		}
		if (mCurrentEditTextView != null) {
			mCurrentEditTextView.setInEdit(false);
		}
		mCurrentView = stickerView;
		mCurrentView.setInEdit(true);
	}

}

/*
 * Runs a full-screen photo editor: a canvas frame holds a background image, and bitmap overlays
 * (stickers, echo images, rendered text) stack on it as CutView layers. A bottom panel has four
 * tool buttons that toggle horizontal thumbnail strips, and a top row offers back, photo pick,
 * share and save. An incoming file path from the intent, or a gallery pick, goes through the
 * cropping library, and onActivityResult scales the crop to the screen width within a 5:4 height
 * limit. Saving renders the canvas to a bitmap, writes a JPEG in an AsyncTask, asks the media
 * scanner to index it, then opens a done screen or a share chooser. The static width/height are
 * set at the start of onCreate and feed every size computed later, and the static mCurrentView
 * records which overlay is in edit mode.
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
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.TypedValue;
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
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

public class InsertBackgroundActivity extends Activity {
    /**
     * Holds a plain file path string from the launching intent's "linkimage" extra, not a URI; it
     * is wrapped with Uri.fromFile before cropping.
     */
    private String selectedImageUri;
    /**
     * Filesystem path of the latest crop result, resolved by getPath and decoded to fill the
     * background.
     */
    private String selectedImagePath;
    /**
     * Request code for the gallery chooser. REQUEST_EXTERNAL_STORAGE shares the value 1 without
     * clashing, because permission answers come through a separate callback from activity results.
     */
    private static final int SELECT_PICTURE = 1;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write are requested together, although verifyStoragePermissions checks only the
     * write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * First child of the canvas frame, so every overlay added later draws above it.
     */
    public ImageView imageViewBackground;
    private Bitmap mainImage;
    public HorizontalListView listview;
    public HorizontalListView listSticker;
    public HorizontalListView listEcho;
    FrameLayout layoutMain;
    FrameLayout layoutEdit;
    ProgressDialog savingProcessing;
    /**
     * Overlay layers in the order they were added; a layer's delete action removes it here and
     * from the canvas.
     */
    private ArrayList<View> mViews;
    private Button buttonText, buttonSave, buttonGallery, buttonShare;
    private Button buttonEcho, buttonSticker, buttonCrop;
    private FrameLayout layoutColor;
    private FrameLayout frameLayoutSticker;
    private TextView txtText;

    /**
     * Screen size in pixels, captured in onCreate; nearly every size below is a fraction of these.
     * Example: width 1080 gives tool buttons 270 wide and 270*3/4 = 202 tall.
     */
    static int width, height;
    /**
     * Checked and reset in onResume; when true, the rendered text image on external storage is
     * added as a new overlay. Being public static, it can be set from outside this instance.
     */
    public static boolean isTextOK = false;

    private boolean isBackground = true;
    /**
     * Content URI from the gallery pick; once changePhoto is 1, Crop and Text use it instead of
     * selectedImageUri.
     */
    private Uri selectedImageUriInner;
    /**
     * Path returned by the last savePhoto call; an empty string means the write failed.
     */
    private String linkSave = "";
    private InterstitialAd mInterstitialAd;
    /**
     * 0 while the image from the intent is the source, 1 after a gallery pick returns. Crop and
     * Text branch on it to choose the source.
     */
    private int changePhoto = 0;


    /**
     * Adapter for background thumbnails. Each getView inflates a fresh row, paints its root red
     * and adds an ImageView showing asset ThumbBackground/b<position>.jpg.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case 1:
                    case 2:
                        break;
                }
            }
        };

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        // 22 items, matching thumbnails b0 to b21.
        public int getCount() {
            return 22;
        }

        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.viewitem_square, null);

            FrameLayout fl = (FrameLayout) view.findViewById(R.id.root);
            fl.setBackgroundColor(Color.RED);
            ImageView iv = new ImageView(InsertBackgroundActivity.this);
            // Thumbnail is 18% of screen width with a 750:600 aspect. Example: width 1080 gives
            // 194.4 → 194 wide and 194.4*600/750 = 155.52 → 155 tall.
            FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(
                    (int) (width * 0.18), (int) (width * 0.18 * 600 / 750));
            lpp.gravity = Gravity.CENTER;
            iv.setLayoutParams(lpp);

            // Decodes the asset synchronously on each call; a missing asset yields null, which
            // leaves the image empty.
            iv.setImageBitmap(getBitmapFromAsset(
                    InsertBackgroundActivity.this, "ThumbBackground/b"
                            + position + ".jpg"));
            // The view id is set to the position, so an item's index can be read back from its
            // view.
            iv.setId(position);
            fl.addView(iv);
            return view;
        }
    };

    public void addButtonBackground(LinearLayout ll, final int i) {
        FrameLayout fl = Util
                .createLayerFrameContainofLine(this, 0, 0,
                        (int) (height * 0.12), (int) (height * 0.12));

        ImageView img = Util.createImageView(this, 0, 0,
                (int) (height * 0.11), (int) (height * 0.11));

        Glide.with(this)
                .load(Uri.parse("file:///android_asset/ThumbBackground/b"
                        + i + ".jpg")).centerCrop().into(img);
        fl.addView(img);

        ll.addView(fl);
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Any failure while decoding or setting the bitmap is swallowed, leaving the
                // current background as it was.
                try {
                    imageViewBackground.setImageBitmap(getBitmapFromAsset(
                            InsertBackgroundActivity.this, "Background/b"
                                    + i + ".jpg"));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Current colour for the picker, initially opaque 0xffac3342. onOk overwrites it, so the
     * dialog reopens on the last choice.
     */
    int color = 0xffac3342;
    /**
     * Strips for backgrounds, stickers and echo images, in that order. The Echo and Sticker
     * buttons hide the other strips, so at most one of them shows at a time.
     */
    HorizontalScrollView scorList1, scorList2, scorList3;

    /**
     * Converts dp to pixels with the display density and rounds half up by adding 0.5 before
     * truncating. Example: 50 dp at density 2.625 is 131.25, plus 0.5 gives 131.75, truncated to
     * 131.
     */
    public int coverDip(float value) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, r.getDisplayMetrics());
        return (int) (px + 0.5f);

    }

    /**
     * Renders a view into a new bitmap of its current size. The view must already be laid out: a
     * zero width or height makes createBitmap throw. RGB_565 has no alpha, so the background
     * drawable, or white when there is none, is painted first, then the view and its children on
     * top.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);

        return returnedBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK
                && requestCode == SELECT_PICTURE) {
            // Set before the URI is read, so Crop and Text switch to the gallery source from now
            // on.
            changePhoto = 1;
            selectedImageUriInner = data.getData();
            if (null != selectedImageUriInner) {
                CropImage.activity(selectedImageUriInner)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);

            }
        }
        // Runs for every crop, whether started in onCreate, by the Crop button or after a gallery
        // pick.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // Resolves the crop's URI to a file path so BitmapFactory can decode it directly.
                selectedImagePath = getPath(result.getUri());
                Bitmap mainImage = BitmapFactory.decodeFile(selectedImagePath);
                int w = mainImage.getWidth();
                int h = mainImage.getHeight();
                Log.d("Ratio", w + " x " + h);

                // The canvas may be at most width*5/4 tall. An image wider than 4:5 spans the full
                // width, and its frame is centred in that 5/4 area and pushed below the top button
                // row (width/4*3/4). Example: width 1080, image 2000x1500: 1500 < 2500, so the
                // frame is 1080x810 and Y = (1350-810)/2 + 202 = 472. Multiplying before dividing
                // keeps width*h/w from truncating to zero.
                if (h < w * 5 / 4) {
                    imageViewBackground.setLayoutParams(new FrameLayout.LayoutParams(width, width * h / w));
                    frameLayoutSticker.setLayoutParams(new FrameLayout.LayoutParams(width, width * h / w));
                    frameLayoutSticker.setY((width * 5 / 4 - (width * h / w)) / 2 + (width / 4 * 3 / 4));
                    frameLayoutSticker.setX(0);
                    // Decodes the file again and scales it to exactly the frame size; filter false
                    // means nearest-neighbour sampling.
                    imageViewBackground.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(selectedImagePath), width, width * h / w, false));
                } else {
                    imageViewBackground.setLayoutParams(new FrameLayout.LayoutParams(width * 5 / 4 * w / h, width * 5 / 4));
                    frameLayoutSticker.setLayoutParams(new FrameLayout.LayoutParams(width * 5 / 4 * w / h, width * 5 / 4));
                    frameLayoutSticker.setX((width - width * 5 / 4 * w / h) / 2);
                    frameLayoutSticker.setY((width / 4 * 3 / 4));
                    imageViewBackground.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(selectedImagePath), width * 5 / 4 * w / h, width * 5 / 4, false));
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Asks the content resolver for the DATA column and reads the first row's path. When the query
     * returns no cursor, it falls back to the URI's own path component, which for a file: URI is
     * the file path.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String picturePath = cursor.getString(column_index);
            cursor.close();
            return picturePath;
        }
        return uri.getPath();
    }

    /**
     * Opens the colour picker seeded with the current colour. On OK it stores the choice, clears
     * the canvas bitmap and fills the background with the colour. "%08x" writes the int as eight
     * hex digits AARRGGBB, e.g. 0xffac3342 → "#ffac3342", which parseColor accepts.
     */
    void openDialog(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color,
                supportsAlpha, new OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                InsertBackgroundActivity.this.color = color;
                String colorString = String.format("#%08x", color);
                imageViewBackground.setImageBitmap(null);
                imageViewBackground.setBackgroundColor(Color
                        .parseColor(colorString));
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Shows a chooser for picking from external image storage; the answer arrives in
     * onActivityResult under SELECT_PICTURE.
     */
    public void loadImage() {
        startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), SELECT_PICTURE);
    }

    /**
     * Same cell pattern as the background strip, with a smaller 9% image and fitCenter so the
     * whole sticker stays visible. Each tap decodes the full sticker asset and stacks a new
     * overlay, so repeated taps add more copies.
     */
    public void addButtonSticker(LinearLayout ll, final int i) {
        FrameLayout fl = Util
                .createLayerFrameContainofLine(this, 0, 0,
                        (int) (height * 0.12), (int) (height * 0.12));

        ImageView img = Util.createImageView(this, 0, 0,
                (int) (height * 0.09), (int) (height * 0.09));
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/Sticker/sticker_"
                        + i + ".png")).fitCenter().into(img);
        fl.addView(img);

        ll.addView(fl);

        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    addStickerView(getBitmapFromAsset(InsertBackgroundActivity.this, "Sticker/sticker_" + i
                            + ".png"));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sticker thumbnail adapter: 32 items from ThumbSticker/sticker_<position>.png, drawn into the
     * layout's own imageFrame view.
     */
    private BaseAdapter mAdapterSticker = new BaseAdapter() {
        private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case 1:
                    case 2:
                        break;
                }
            }
        };

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public int getCount() {
            return 32;
        }

        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.viewitem_square, null);

            ImageView iv = (ImageView) view
                    .findViewById(R.id.imageFrame);

            iv.setImageBitmap(getBitmapFromAsset(
                    InsertBackgroundActivity.this, "ThumbSticker/sticker_"
                            + position + ".png"));

            iv.setId(position);
            return view;
        }
    };

    /**
     * Echo cell: container and image are both 20% of screen height, matching the strip's height. A
     * tap adds Typo/v<i>.png as a new overlay.
     */
    public void addButtonEcho(LinearLayout ll, final int i) {
        FrameLayout fl = Util
                .createLayerFrameContainofLine(this, 0, 0,
                        (int) (height * 0.2), (int) (height * 0.2));

        ImageView img = Util.createImageView(this, 0, 0,
                (int) (height * 0.2), (int) (height * 0.2));
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/Typo/v"
                        + i + ".png")).fitCenter().into(img);
        fl.addView(img);


        ll.addView(fl);

        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    addStickerView(getBitmapFromAsset(InsertBackgroundActivity.this, "Typo/v" + i
                            + ".png"));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Echo adapter: 22 items from Echo/e<position>.png in the viewitem_echo layout.
     */
    private BaseAdapter mAdapterEcho = new BaseAdapter() {
        private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case 1:
                    case 2:
                        break;
                }
            }
        };

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public int getCount() {
            return 22;
        }

        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.viewitem_echo, null);

            ImageView iv = (ImageView) view
                    .findViewById(R.id.imageFrame);

            iv.setImageBitmap(getBitmapFromAsset(
                    InsertBackgroundActivity.this, "Echo/e"
                            + position + ".png"));

            iv.setId(position);
            return view;
        }
    };

    private Button buttonBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Every pixel size below is derived from these two values.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        setContentView(R.layout.activity_insert_background);

        // The permission request is asynchronous; onCreate continues without waiting for the
        // user's answer.
        verifyStoragePermissions(this);

        layoutMain = (FrameLayout) findViewById(R.id.ln1);

        // Bottom panel, one third of the screen tall: a tool bar of 10% of the height at its
        // bottom, and a strip area filling the rest above it. Example: height 1920 gives a 640
        // panel, a 192 bar and a 448 strip area.
        layoutEdit = new FrameLayout(this);
        FrameLayout.LayoutParams lpe = new FrameLayout.LayoutParams(
                width, (int) (height / 3.0));
        lpe.gravity = Gravity.BOTTOM;
        layoutEdit.setLayoutParams(lpe);

        FrameLayout layout2 = new FrameLayout(this);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                width, (int) (height * 0.1));
        lp2.gravity = Gravity.BOTTOM;
        layout2.setLayoutParams(lp2);
        layoutEdit.addView(layout2);
        layout2.setBackgroundColor(Color.parseColor("#192233"));

        FrameLayout layout3 = new FrameLayout(this);
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
                width, (int) (height / 3.0 - (height * 0.1)));
        lp3.gravity = Gravity.TOP;
        layout3.setLayoutParams(lp3);
        layoutEdit.addView(layout3);

        // 80% opaque black backdrop behind the strips, shown whenever a strip is open. It is added
        // to layout3 before the strips, so they draw above it.
        layoutColor = new FrameLayout(this);
        layoutColor.setAlpha(0.8f);
        layout3.addView(layoutColor);
        layoutColor.setVisibility(View.GONE);
        layoutColor.setBackgroundColor(Color.parseColor("#000000"));

        // The four tool buttons are each width/4 wide and three quarters of that tall, placed by
        // leftMargin at 0, 1/4, 2/4 and 3/4 of the width so they fill the bar.
        buttonText = new Button(this);
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(width / 4,
                width / 4 * 3 / 4);
        l.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        buttonText.setLayoutParams(l);
        buttonText.setBackgroundResource(R.drawable.button_bg_insert);
        buttonText.setText("Text");
        // Opens the text editor, passing the gallery URI string after a pick and the original file
        // path otherwise.
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InsertBackgroundActivity.this, EditTextActivity.class);
                if(changePhoto == 1){
                    intent.putExtra("linkimage", selectedImageUriInner.toString());
                } else{
                    intent.putExtra("linkimage", selectedImageUri.toString());
                }
                startActivity(intent);
            }

        });

        FrameLayout.LayoutParams l_text = new FrameLayout.LayoutParams(width / 4,
                width / 4 * 3 / 4);
        txtText = new TextView(this);
        txtText.setLayoutParams(l_text);
        txtText.setTextColor(Color.WHITE);
        txtText.setText("Add Text");

        buttonEcho = new Button(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width / 4,
                width / 4 * 3 / 4);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        lp.leftMargin = width / 4;
        buttonEcho.setLayoutParams(lp);
        buttonEcho.setBackgroundResource(R.drawable.btn_mirror);
        buttonEcho.setText("Echo");
        // Toggles the echo strip together with the backdrop, and hides the background and sticker
        // strips in either case.
        buttonEcho.setOnClickListener(new View.OnClickListener() {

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
        FrameLayout.LayoutParams l2 = new FrameLayout.LayoutParams(width / 4,
                width / 4 * 3 / 4);
        l2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        l2.leftMargin = width * 2 / 4;
        buttonSticker.setLayoutParams(l2);
        buttonSticker.setBackgroundResource(R.drawable.button_sticker_insert);
        buttonSticker.setText("Sticker");
        // Same toggle for the sticker strip, hiding the other two strips.
        buttonSticker.setOnClickListener(new View.OnClickListener() {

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
        buttonCrop = new Button(this);
        FrameLayout.LayoutParams l_crop = new FrameLayout.LayoutParams(width / 4,
                width / 4 * 3 / 4);
        l_crop.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        l_crop.leftMargin = width * 3 / 4;
        buttonCrop.setLayoutParams(l_crop);
        buttonCrop.setBackgroundResource(R.drawable.button_text_insert);
        buttonCrop.setText("Crop");
        // Re-crops the current source image, not the earlier crop. changePhoto is 0 or 1, so at
        // most one branch runs. The result returns through onActivityResult and refits the canvas.
        buttonCrop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(selectedImageUri != null && changePhoto == 0){
                    CropImage.activity(Uri.fromFile(new File(selectedImageUri)))
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(InsertBackgroundActivity.this);
                }
                if(selectedImageUriInner != null && changePhoto == 1){
                    CropImage.activity(selectedImageUriInner)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(InsertBackgroundActivity.this);

                }
            }
        });
        layout2.addView(buttonText);
        layout2.addView(buttonEcho);
        layout2.addView(buttonSticker);
        layout2.addView(buttonCrop);

        // Background strip, 12% of screen height, created hidden and filled with the 22 background
        // cells.
        scorList1 = new HorizontalScrollView(this);

        scorList1.setHorizontalScrollBarEnabled(false);
        LinearLayout linear = new LinearLayout(this);
        FrameLayout.LayoutParams l2s = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (height * 0.12));
        l2s.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        linear.setLayoutParams(l2s);
        scorList1.addView(linear);

        layout3.addView(scorList1);

        scorList1.setVisibility(View.GONE);

        for (int i = 0; i < 22; i++) {

            addButtonBackground(linear, i);
        }

        // Top row: Back at x=0, Photo at width/4, Share at width/2 and Save at 3*width/4, all at
        // y=0. Their height, width/4*3/4, is the offset onActivityResult uses to place the canvas
        // below them.
        buttonShare = new Button(this);
        buttonShare.setLayoutParams(new LinearLayout.LayoutParams(width / 4,
                width / 4 * 3 / 4));
        buttonShare.setBackgroundResource(R.drawable.button_share);
        buttonShare.setText("Share");
        buttonShare.setX(width / 2);
        buttonShare.setY(0);
        // Turns off the current overlay's edit state before rendering, so the saved image shows no
        // edit frame, then saves with share=true.
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                new SaveThread(getBitmapFromView(frameLayoutSticker), true).execute();
            }
        });
        buttonSave = new Button(this);
        buttonSave.setLayoutParams(new LinearLayout.LayoutParams(width / 4,
                width / 4 * 3 / 4));
        buttonSave.setBackgroundColor(Color.parseColor("#192233"));
        buttonSave.setBackgroundResource(R.drawable.button_save_insert);
        buttonSave.setText("Save");
        buttonSave.setX(width * 3 / 4);
        buttonSave.setY(0);
        // When an interstitial is ready it is shown, and the save runs from onAdClosed; otherwise
        // the save runs at once. In both cases the canvas is rendered on the UI thread before the
        // task starts.
        buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else{
                    if (mCurrentView != null) {
                        mCurrentView.setInEdit(false);
                    }
                    new SaveThread(getBitmapFromView(frameLayoutSticker), false).execute();
                }

            }
        });
        buttonBack = new Button(this);
        buttonBack.setLayoutParams(new LinearLayout.LayoutParams(width / 4,
                width / 4 * 3 / 4));
        buttonBack.setBackgroundResource(R.drawable.button_back_insert);
        buttonBack.setText("Back");
        buttonBack.setX(0);
        buttonBack.setY(0);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Leaves without saving.
                finish();
            }
        });

        buttonGallery = new Button(this);
        buttonGallery.setLayoutParams(new LinearLayout.LayoutParams(width / 4,
                width / 4 * 3 / 4));
        buttonGallery.setBackgroundResource(R.drawable.button_gallery_insert);
        buttonGallery.setText("Photo");
        buttonGallery.setX(width / 4);
        buttonGallery.setY(0);
        buttonGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                InsertBackgroundActivity.this.loadImage();
            }
        });

        mViews = new ArrayList<View>();

        // The canvas: a square width×width, dark grey, at Y = height/10 until a crop resizes and
        // repositions it. In a FrameLayout later children draw on top, so the canvas covers the
        // top buttons where they overlap, and layoutEdit, added later, covers the canvas.
        frameLayoutSticker = new FrameLayout(this);
        frameLayoutSticker.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        frameLayoutSticker.setBackgroundColor(Color.DKGRAY);
        frameLayoutSticker.setY(height / 10);
        layoutMain.addView(buttonShare);
        layoutMain.addView(buttonSave);
        layoutMain.addView(buttonGallery);
        layoutMain.addView(buttonBack);

        layoutMain.addView(frameLayoutSticker);

        imageViewBackground = new ImageView(this);

        imageViewBackground.setLayoutParams(new LinearLayout.LayoutParams(width, width));

        // Tapping bare background takes the current overlay out of edit mode.
        imageViewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);
            }
        });

        frameLayoutSticker.addView(imageViewBackground);

        // When the launching intent carries a path, cropping starts at once, and the canvas stays
        // a grey placeholder until the crop result arrives.
        selectedImageUri = getIntent().getStringExtra("linkimage");

        if (null != selectedImageUri) {
            CropImage.activity(Uri.fromFile(new File(selectedImageUri)))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }

        // decodeFile returns null when the fixed file on external storage is absent or unreadable.
        mainImage = BitmapFactory.decodeFile(Environment
                .getExternalStorageDirectory()
                +"/temporary_new_cut_out_tai.png");

        //============================== Sticker View
        scorList2 = new HorizontalScrollView(this);
        // Sticker strip: 20% of screen height, hidden until the Sticker button toggles it.
        scorList2.setHorizontalScrollBarEnabled(false);
        LinearLayout linear2 = new LinearLayout(this);
        FrameLayout.LayoutParams l2s2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (height * 0.2));
        l2s2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        linear2.setLayoutParams(l2s2);
        scorList2.addView(linear2);

        layout3.addView(scorList2);
        // 93 cells, sticker_0 to sticker_92; each Glide load runs asynchronously.
        for (int i = 0; i < 93; i++) {

            addButtonSticker(linear2, i);
        }
        scorList2.setVisibility(View.GONE);
        //============================== Sticker View


        //============================== Echo View
        scorList3 = new HorizontalScrollView(this);
        // Echo strip, same height as the sticker strip.
        scorList3.setHorizontalScrollBarEnabled(false);
        LinearLayout linear3 = new LinearLayout(this);
        FrameLayout.LayoutParams l2s3 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (height * 0.2));
        l2s3.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        linear3.setLayoutParams(l2s3);
        scorList3.addView(linear3);

        scorList3.setVisibility(View.GONE);

        layout3.addView(scorList3);
        // 60 cells, Typo/v0 to Typo/v59.
        for (int i = 0; i < 60; i++) {

            addButtonEcho(linear3, i);
        }
        //============================== Echo View

        layoutMain.setBackgroundColor(Color.parseColor("#616161"));

        // Added after the canvas so the panel draws above it; the banner added next draws above
        // the panel.
        layoutMain.addView(layoutEdit);

        // Loaded once here. After it closes, the deferred save runs and a fresh ad is requested,
        // so each Save press either shows a ready ad and then saves, or saves directly.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.app_full));
        mInterstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("86C0E0EFA95BFEC59250C98C00EF9A96").build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                new SaveThread(getBitmapFromView(frameLayoutSticker), false).execute();
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        // Banner centred at the bottom of the screen. Until it loads, the panel sits flush with
        // the bottom.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.app_banner));
        FrameLayout.LayoutParams l_ad = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        l_ad.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        adView.setLayoutParams(l_ad);
        layoutMain.addView(adView);
        adView.loadAd(new AdRequest.Builder()
                .addTestDevice("FBDBE2333BA9D7B375597C762B412CD7").build());

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

                // Rebuilds the panel's original size and adds a bottom margin equal to the
                // banner's height, so the banner no longer covers the tool bar.
                FrameLayout.LayoutParams lpe = new FrameLayout.LayoutParams(
                        width, (int) (height / 3.0));
                lpe.gravity = Gravity.BOTTOM;
                // Example: the 50 dp banner height at density 2.625 becomes a 131 px margin.
                lpe.bottomMargin = coverDip(AdSize.BANNER.getHeight());
                layoutEdit.setLayoutParams(lpe);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Intent extra key carrying the saved file path to the done screen.
     */
    public static final String LINK_PHOTO = "link_photo_es";
    /**
     * Constructed on the UI thread, where it immediately shows the "Saving.." dialog.
     * doInBackground writes the file off the UI thread, and onPostExecute dismisses the dialog and
     * routes the result. The dialog and the result path live in activity fields, so each new task
     * replaces them.
     */
    public class SaveThread extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        private boolean share;

        public SaveThread(Bitmap bit, boolean share) {
            this.bitmap = bit;
            this.share = share;
            savingProcessing = new ProgressDialog(
                    InsertBackgroundActivity.this);
            savingProcessing.setMessage("Saving..");
            savingProcessing.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            linkSave = savePhoto(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            savingProcessing.dismiss();
            // A failed write (empty path) or a plain save opens the done screen with request code
            // 2000, passing the path even when it is empty. A successful share sends the file URI
            // through a system chooser.
            if (linkSave.equals("") || !share) {
                Intent intent = new Intent(InsertBackgroundActivity.this,
                        InsertBackgroundDoneActivity.class);
                intent.putExtra(LINK_PHOTO, linkSave);
                startActivityForResult(intent, 2000);
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");

                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "Here is the share content body");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(linkSave)));

                startActivity(Intent.createChooser(intent, "Share via"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.getBoolean("com.tai.cutout.bubble_id.true", false);
            if (isTextOK) {
                Bitmap textBitmap = BitmapFactory.decodeFile(Environment
                        .getExternalStorageDirectory()
                        + "/temporary_new_cut_out_text_tai.png");
                addStickerView(textBitmap);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("com.tai.cutout.bubble_id.true", false);
                editor.apply();

            }
            // Reset on every resume that reaches this line, so one setting of the flag adds the
            // text image at most once.
            isTextOK = false;

        } catch (Exception e) {
        }


    }

    /**
     * Creates the output folder under external storage if absent; mkdir just returns false when it
     * exists. The name is month, day, year, hour, minute and second concatenated. Calendar.MONTH
     * counts from 0, so the third month yields "02". Saves within the same second get the same
     * name, and the later write replaces the earlier file.
     */
    public String savePhoto(Bitmap bitmap) {
        File imagePATH = new File(Environment.getExternalStorageDirectory(),
                "Glasses Photo Editor Pics ES");
        imagePATH.mkdir();

        Calendar cal = Calendar.getInstance();

        String fname = fromInt(cal.get(Calendar.MONTH))
                + fromInt(cal.get(Calendar.DAY_OF_MONTH))
                + fromInt(cal.get(Calendar.YEAR))
                + fromInt(cal.get(Calendar.HOUR_OF_DAY))
                + fromInt(cal.get(Calendar.MINUTE))
                + fromInt(cal.get(Calendar.SECOND));

        File newfile = new File(imagePATH, fname + ".jpg");
        try (FileOutputStream out = new FileOutputStream(newfile)) {

            // Quality 100 is the JPEG maximum; the RGB_565 canvas bitmap has no alpha to lose.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();

            // Asks the media scanner to index the new file so gallery apps can list it.
            scanPhoto(newfile.toString());

            return newfile.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any I/O or other failure is logged and reported to the caller as an empty path.
            return "";
        }
    }

    /**
     * Zero-pads to two digits: 7 → "07", 12 → "12". Values of 100 or more pass through unchanged,
     * so the year keeps all four digits.
     */
    public String fromInt(int val) {
        return val < 10 ? "0" + val : String.valueOf(val);
    }

    MediaScannerConnection msConn;

    /**
     * Connection is asynchronous: connect triggers onMediaScannerConnected, which starts the scan,
     * and onScanCompleted disconnects. The callbacks reach the connection through the msConn
     * field.
     */
    public void scanPhoto(final String imageFileName) {
        msConn = new MediaScannerConnection(this,
                new MediaScannerConnectionClient() {
                    public void onMediaScannerConnected() {
                        msConn.scanFile(imageFileName, null);
                        Log.i("msClient obj", "connection established");
                    }

                    public void onScanCompleted(String path, Uri uri) {
                        msConn.disconnect();
                        Log.i("msClient obj", "scan completed");
                    }
                });
        msConn.connect();
    }

    /**
     * Opens an asset by its path relative to the assets root and decodes it. A missing asset's
     * IOException is swallowed and null is returned; decodeStream also returns null for
     * undecodable data. Callers pass that null on.
     */
    public static Bitmap getBitmapFromAsset(Context mContext, String strName) {
        AssetManager assetManager = mContext.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return bitmap;
    }

    /**
     * Builds a layer like addStickerView, except that its delete action only shows a toast, so the
     * layer stays. onTop stacks a fresh copy of the same bitmap.
     */
    private void addCuteOutView(final Bitmap b) {
        final CutView stickerView = new CutView(this);
        stickerView.setImageBitmap(b);
        stickerView.setOperationListener(new CutView.OperationListener() {
            @Override
            public void onDeleteClick() {
                Toast.makeText(InsertBackgroundActivity.this.getApplicationContext(), "Not me >.<", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEdit(CutView mCurrentView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                // Moves edit mode from the previous current layer to the one that reported the
                // edit.
                InsertBackgroundActivity.mCurrentView.setInEdit(false);
                InsertBackgroundActivity.mCurrentView = mCurrentView;
                InsertBackgroundActivity.mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(CutView view) {
                addStickerView(b);
            }
        });
        // FrameLayout converts these params to its own type, keeping MATCH_PARENT, so each layer
        // spans the whole canvas.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayoutSticker.addView(stickerView, layoutParams);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Adds a bitmap as a new top layer on the canvas and makes it the one in edit mode. Delete
     * removes the layer from both mViews and the canvas; onTop stacks a new copy of the same
     * bitmap; onEdit moves edit mode to the reporting view.
     */
    private void addStickerView(final Bitmap b) {
        final CutView stickerView = new CutView(this);
        stickerView.setImageBitmap(b);
        stickerView.setOperationListener(new CutView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                frameLayoutSticker.removeView(stickerView);
            }

            @Override
            public void onEdit(CutView mCurrentView) {
                if (InsertBackgroundActivity.mCurrentEditTextView != null) {
                    InsertBackgroundActivity.mCurrentEditTextView.setInEdit(false);
                }
                InsertBackgroundActivity.mCurrentView.setInEdit(false);
                InsertBackgroundActivity.mCurrentView = mCurrentView;
                InsertBackgroundActivity.mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(CutView view) {
                addStickerView(b);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayoutSticker.addView(stickerView, layoutParams);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * set which view is in edit mode now. and proccess the border visibility
     * of views;
     *
     * @param stickerView
     */
    private void setCurrentEdit(CutView stickerView) {
        // At most one CutView or BubbleTextView stays in edit mode: both current references are
        // switched off before the new layer is switched on.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Static, so listeners reach it by class name and it outlives a single instance.
     */
    public static CutView mCurrentView;
    /**
     * Only read and switched out of edit mode in this class.
     */
    public static BubbleTextView mCurrentEditTextView;

    @Override
    protected void onDestroy() {
        // Cleared only when the view belongs to this instance, so a view owned by another live
        // instance is kept. Dropping the static reference lets this activity's views be garbage
        // collected.
        if (mCurrentView != null && mCurrentView.getContext() == this) {
            mCurrentView = null;
        }
        super.onDestroy();
    }

    // Check permission update and read file
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permissionWrite = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only write access is checked. When it is missing, read and write are requested together
        // with code 1, and the user's answer is delivered asynchronously.
        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

}

/* Stand-in for Android-Image-Cropper's CropImageActivity: shows the picture and an OK button;
 * OK writes the whole picture as a new JPEG in the cache dir and returns its file Uri. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            InputStream in = getContentResolver().openInputStream(source);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                throw new Exception("Cannot read " + source);
            }
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            return;
        }

        FrameLayout layout = new FrameLayout(this);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        layout.addView(imageView);
        Button buttonOk = new Button(this);
        buttonOk.setText("OK");
        layout.addView(buttonOk, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // Unlike the library's activity, where the user first moves a crop window over
                    // the picture, this stub has no crop window. OK saves the whole decoded bitmap
                    // unchanged.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    finishWith(RESULT_OK, Uri.fromFile(file), null);
                } catch (Exception e) {
                    finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
                }
            }
        });
        setContentView(layout);
    }

    private void finishWith(int resultCode, Uri uri, Exception error) {
        Intent data = new Intent();
        data.putExtra(CropImage.EXTRA_RESULT, uri);
        data.putExtra(CropImage.EXTRA_ERROR, error);
        setResult(resultCode, data);
        finish();
    }
}

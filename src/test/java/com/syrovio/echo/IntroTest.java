/*
 * Builds the start screen as the launcher would. It checks the static width fields, the temp
 * folders the screen creates, the screen each button starts, and the grid of ad images read from
 * the Ads assets folder.
 */
package com.syrovio.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.syrovio.echo.ladyload.AllProductsActivity;
import com.syrovio.echo.selectphoto.AlbumSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The start screen, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void startScreenOpensEachJobAndShowsTheAds() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // Intro.width must equal the display width and CAMERA_WIDTH must match it, so other
        // screens that read these statics see the real width.
        assertEquals(intro.getResources().getDisplayMetrics().widthPixels, Intro.width);
        assertEquals(Intro.width, Intro.CAMERA_WIDTH);
        assertEquals(true, new File(AppUtil.getPath_ImageTemp()).isDirectory());
        assertEquals(true, new File(AppUtil.getPath_DataTemp()).isDirectory());

        assertOpens(intro, R.id.buttonStart, AlbumSelectActivity.class);
        assertOpens(intro, R.id.buttonTemplate, AddTextToTemplate.class);
        assertOpens(intro, R.id.buttonMyPhotos, MyVideoActivity.class);
        assertOpens(intro, R.id.buttonMoreApps, AllProductsActivity.class);

        GridView gridAds = (GridView) intro.findViewById(R.id.gridAds);
        // Idling the main looper lets queued work fill the grid; one cell is expected for each
        // file in Ads, each with a bitmap 100 px wide.
        shadowOf(Looper.getMainLooper()).idle();
        String[] ads = intro.getAssets().list("Ads");
        assertEquals(ads.length, gridAds.getChildCount());
        for (int i = 0; i < ads.length; i++) {
            ImageView cell = (ImageView) gridAds.getChildAt(i).findViewById(R.id.imageView1);
            BitmapDrawable drawable = (BitmapDrawable) cell.getDrawable();
            assertNotNull(drawable.getBitmap());
            assertEquals(100, drawable.getBitmap().getWidth());
        }
    }

    private void assertOpens(Intro intro, int buttonId, Class<? extends Activity> screen) {
        intro.findViewById(buttonId).performClick();
        // getNextStartedActivity consumes the intent, so each call checks only the intent this
        // button fired.
        assertEquals(screen.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}

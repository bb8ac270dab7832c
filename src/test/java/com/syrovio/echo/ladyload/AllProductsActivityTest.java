/*
 * Runs the More Apps screen against a local ads server started from the stubs/ads-server folder,
 * with AppConst.URL_SEVER pointed at it before each test. The success test opens the screen
 * through the start screen, waits for Glide to bring each icon, checks names and icon URLs, and
 * checks that a tapped cell opens its store page. The failure test points the screen at an empty
 * listing, an answer that is not JSON and a closed port, and expects the loading view to stay up
 * each time.
 */
package com.syrovio.echo.ladyload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.echo.AppConst;
import com.syrovio.echo.InsertBackgroundActivityTest;
import com.syrovio.echo.Intro;
import com.syrovio.echo.R;
import com.syrovio.echo.adsserver.AdsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** More Apps, against the ads server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AllProductsActivityTest {
    private AdsServer server;

    @Before
    public void setUp() throws Exception {
        InsertBackgroundActivityTest.runTasksAtOnce();
        server = new AdsServer(new File("stubs/ads-server"), 0);
        // The URL is read back from the server and written into the static field the ads loader
        // uses, so it must be set before any screen loads.
        AppConst.URL_SEVER = server.getUrl();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp once the test ends.
        server.stop();
    }

    private AllProductsActivity open() {
        AllProductsActivity products = Robolectric.buildActivity(AllProductsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return products;
    }

    @Test
    public void listsTheOtherAppsAndOpensTheirStorePage() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        intro.findViewById(R.id.buttonMoreApps).performClick();
        AllProductsActivity products = Robolectric.buildActivity(AllProductsActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) products.findViewById(R.id.gridViewAds);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // After a good load the grid is visible and the loading layer invisible; the stub folder
        // lists two apps, in the order checked below.
        assertEquals(View.INVISIBLE, products.findViewById(R.id.layoutLoading).getVisibility());
        assertEquals(2, grid.getChildCount());
        String[][] shown = { { "Mirror Magic", "mirror.png" }, { "Photo Frames", "frames.png" } };
        for (int i = 0; i < 2; i++) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(i).findViewById(R.id.layout_item);
            assertEquals(shown[i][0], ((TextView) cell.getChildAt(1)).getText().toString());
            ImageView icon = (ImageView) cell.getChildAt(0);
            // Glide fetches the icon on its own threads: idle the main looper until it arrives
            for (int wait = 0; wait < 500 && icon.getDrawable() == null; wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(icon.getDrawable());
            assertEquals(server.getUrl() + "/public_html/android_ads/image/icon/" + shown[i][1],
                    ReflectionHelpers.getField(icon.getTag(), "model"));
        }
        // Clicking cell 1 must open the Play Store page whose id is that app's link.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent store = shadowOf(products).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.syrovio.frames", store.getDataString());
    }

    private void assertStillLoading(AllProductsActivity products) {
        // Still loading means the grid is invisible and the loading layer visible.
        assertEquals(View.INVISIBLE, products.findViewById(R.id.gridViewAds).getVisibility());
        assertEquals(View.VISIBLE, products.findViewById(R.id.layoutLoading).getVisibility());
    }

    @Test
    public void errorAnswersLeaveTheLoadingView() throws Exception {
        File empty = Files.createTempDirectory("ads").toFile();
        // An empty ads.tsv gives a listing with no apps, which the screen reports with a Load
        // Error toast while keeping the loading view.
        new File(empty, "ads.tsv").createNewFile();
        AdsServer emptyServer = new AdsServer(empty, 0);
        AppConst.URL_SEVER = emptyServer.getUrl();
        assertStillLoading(open());
        assertEquals("Load Error", ShadowToast.getTextOfLatestToast());
        emptyServer.stop();

        ShadowToast.reset();
        // the server answers an icon (not JSON) for this address
        AppConst.URL_SEVER = server.getUrl() + "/public_html/android_ads/image/icon/echo.png?";
        assertStillLoading(open());

        // The toast was reset before the last two cases, so neither the answer that is not JSON
        // nor the refused connection may show one.
        AppConst.URL_SEVER = "http://127.0.0.1:1";
        assertStillLoading(open());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}

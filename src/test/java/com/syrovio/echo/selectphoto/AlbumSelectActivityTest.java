/*
 * Robolectric test that walks the photo-choosing flow through real activities, using a fake media
 * store. Each step clicks a view, takes the Intent that the shadow of the current activity
 * recorded, and builds the next activity from it: Intro, then AlbumSelectActivity, then
 * ImageSelectActivity, ending with the Intent aimed at InsertBackgroundActivity. MediaProvider
 * answers media queries from a static list that the test fills before registering the provider.
 * After each setup the main looper is idled so that work the activities posted has run before the
 * grids are checked.
 */
package com.syrovio.echo.selectphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.syrovio.echo.InsertBackgroundActivity;
import com.syrovio.echo.InsertBackgroundActivityTest;
import com.syrovio.echo.Intro;
import com.syrovio.echo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Choosing a photo, from the start screen to the editor. */
@RunWith(RobolectricTestRunner.class)
public class AlbumSelectActivityTest {
    /** A media store holding photos of two buckets. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each entry is {bucket name, file path}. It is static because Robolectric creates the
         * provider itself, so the test fills it first and clears it at the start.
         */
        static final ArrayList<String[]> photos = new ArrayList<String[]>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The selection text is never parsed. With a null selection every photo is returned;
            // otherwise only photos whose bucket equals selectionArgs[0] are. For example,
            // {"Camera"} yields the c1 and c2 rows in insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] photo : photos) {
                if (selection == null || photo[0].equals(selectionArgs[0])) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // The DATA column gets the path and every other requested column gets the
                        // bucket name, so any bucket id and bucket name asked for come out equal.
                        row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? photo[1] : photo[0];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Clicking Start only records the Intent on Intro's shadow. The album activity is built from
     * that Intent, and the idle lets work posted during setup fill the grid.
     */
    private static AlbumSelectActivity openAlbums() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        intro.findViewById(R.id.buttonStart).performClick();
        AlbumSelectActivity albums = Robolectric.buildActivity(AlbumSelectActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return albums;
    }

    /**
     * Reads the album-name label of the i-th child cell, so the grid must already be laid out.
     */
    private static String name(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.text_view_album_name)).getText().toString();
    }

    @Test
    public void picksTwoPhotosOfAnAlbumAndEditsTheSecond() throws Exception {
        String[] camera = { InsertBackgroundActivityTest.writePhoto("c1.jpg", 40, 30, Color.RED).getPath(),
                InsertBackgroundActivityTest.writePhoto("c2.jpg", 30, 40, Color.BLUE).getPath() };
        MediaProvider.photos.clear();
        // The rows are ordered Camera, Screens, Camera, so the two Camera photos are not adjacent.
        MediaProvider.photos.add(new String[] { "Camera", camera[0] });
        MediaProvider.photos.add(new String[] { "Screens",
                InsertBackgroundActivityTest.writePhoto("s1.jpg", 20, 20, Color.GREEN).getPath() });
        MediaProvider.photos.add(new String[] { "Camera", camera[1] });
        // Registered under MediaStore.AUTHORITY after the list is filled, so media-store queries
        // issued by the activities reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        AlbumSelectActivity albums = openAlbums();
        GridView albumGrid = (GridView) albums.findViewById(R.id.gridViewAlbum);
        // Three rows in two buckets must give two album cells, with Camera first because its first
        // row comes first.
        assertEquals(2, albumGrid.getChildCount());
        assertEquals("Camera", name(albumGrid, 0));
        assertEquals("Screens", name(albumGrid, 1));
        Object cover = albumGrid.getChildAt(0).findViewById(R.id.image_view_album_image).getTag();
        // The cover view's tag is an object whose field model must hold the path of the first
        // Camera row.
        assertEquals(camera[0], ReflectionHelpers.getField(cover, "model"));
        albumGrid.performItemClick(albumGrid.getChildAt(0), 0, 0);

        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView imageGrid = (GridView) images.findViewById(R.id.gridViewImage);
        assertEquals(2, imageGrid.getChildCount());
        // Picks position 1 (c2) first, then position 0 (c1). The tray keeps selection order, so
        // its cell 1 is c1, numbered "2".
        imageGrid.performItemClick(imageGrid.getChildAt(1), 1, 1);
        imageGrid.performItemClick(imageGrid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView tray = (GridView) images.findViewById(R.id.gridViewTray);
        assertEquals(2, tray.getChildCount());
        assertEquals("2", ((TextView) tray.getChildAt(1).findViewById(R.id.text_num)).getText().toString());

        // Clicking tray cell 1 must open the editor with c1's path in the "linkimage" extra.
        tray.performItemClick(tray.getChildAt(1), 1, 1);
        Intent editor = shadowOf(images).getNextStartedActivity();
        assertEquals(InsertBackgroundActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(camera[0], editor.getStringExtra("linkimage"));
    }

    @Test
    public void opensEmptyWithoutAMediaStore() {
        GridView albumGrid = (GridView) openAlbums().findViewById(R.id.gridViewAlbum);
        // No provider is registered here, so the media-store query has nothing to answer it. The
        // adapter count must be 0 without a crash.
        assertEquals(0, albumGrid.getCount());
    }
}

/*
 * Saves one picture from each editor, adds a file that is not a picture beside the first, and
 * opens My Photos through the start screen. Its grid must show exactly the two pictures, in square
 * cells half the screen wide, each loaded by Glide from its own file.
 */
package com.syrovio.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** My Photos shows what both editors saved. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    private static File save(Class<? extends Activity> editorClass) {
        // Each editor is built with no intent extras and saved at once; the done screen's
        // LINK_PHOTO extra gives the saved path.
        Activity editor = Robolectric.buildActivity(editorClass).setup().get();
        ReflectionHelpers.<android.view.View>getField(editor, "buttonSave").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return new File(shadowOf(editor).getNextStartedActivity().getStringExtra(InsertBackgroundActivity.LINK_PHOTO));
    }

    @Test
    public void showsTheSavedPicturesOfBothEditors() throws Exception {
        InsertBackgroundActivityTest.runTasksAtOnce();
        File[] saved = { save(InsertBackgroundActivity.class), save(AddTextToTemplate.class) };
        // notes.txt must not get a cell, so only picture files are expected in the grid.
        new File(saved[0].getParentFile(), "notes.txt").createNewFile();

        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        intro.findViewById(R.id.buttonMyPhotos).performClick();
        MyVideoActivity photos = Robolectric.buildActivity(MyVideoActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.gridPhotos);
        shadowOf(Looper.getMainLooper()).idle();
        // Two cells, in the order saved[0] then saved[1]; the loop below relies on that order.
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < 2; i++) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(i).findViewById(R.id.layoutRoot);
            // Both sides are MyVideoActivity.width / 2, e.g. 160 for a 320 px width, so each cell
            // is square.
            assertEquals(MyVideoActivity.width / 2, cell.getLayoutParams().width);
            assertEquals(MyVideoActivity.width / 2, cell.getLayoutParams().height);
            ImageView image = (ImageView) ((ViewGroup) cell.getChildAt(0)).getChildAt(0);
            // Glide decodes on its own threads: idle the main looper until the picture arrives
            for (int wait = 0; wait < 500 && image.getDrawable() == null; wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(image.getDrawable());
            // the picture Glide brought is the one of this cell's file
            assertEquals(Uri.fromFile(saved[i]), ReflectionHelpers.getField(image.getTag(), "model"));
        }
    }
}

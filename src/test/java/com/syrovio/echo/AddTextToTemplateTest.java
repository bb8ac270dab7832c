/*
 * Robolectric tests that drive the template editor the way a user would. It is opened through the
 * start screen's template button; backgrounds, stickers, text and typo art are chosen by clicking
 * cells of its horizontal lists; then the result is saved, shared and rated. Private views and
 * fields are read by name through reflection, so these names must match the activity's fields.
 * AsyncTasks run at once, and the main looper is idled after each click so posted work finishes
 * before the asserts.
 */
package com.syrovio.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.syrovio.echo.view.CutView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The template editor, opened from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class AddTextToTemplateTest {
    private ActivityController<AddTextToTemplate> controller;
    private AddTextToTemplate editor;

    @Before
    public void setUp() {
        // Must come before any activity is built, so tasks they start finish synchronously.
        InsertBackgroundActivityTest.runTasksAtOnce();
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        intro.findViewById(R.id.buttonTemplate).performClick();
        // The editor is built from the intent the start screen actually started, so it gets
        // whatever extras that button sets.
        controller = Robolectric.buildActivity(AddTextToTemplate.class, shadowOf(intro).getNextStartedActivity()).setup();
        editor = controller.get();
    }

    private void click(String button) {
        ReflectionHelpers.<View>getField(editor, button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup row(String list) {
        // Each list is expected to hold one row layout whose children are the cells; tap clicks
        // the first child of the i-th cell.
        return (ViewGroup) ReflectionHelpers.<ViewGroup>getField(editor, list).getChildAt(0);
    }

    private void tap(String list, int i) {
        ((ViewGroup) row(list).getChildAt(i)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FrameLayout stickers() {
        return ReflectionHelpers.getField(editor, "frameLayoutSticker");
    }

    /** Types the text in the screen the editor has just started, presses Done and comes back. */
    private CutView writeText(Class<? extends EditTextActivity> screen, String text) {
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        EditTextActivity textScreen = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) textScreen.findViewById(R.id.editText)).setText(text);
        textScreen.findViewById(R.id.buttonDone).performClick();
        int count = stickers().getChildCount();
        // Done only writes a file and raises a flag, so this pause and resume is what makes the
        // editor add the text; the new sticker is expected at the old child count as index.
        controller.pause().resume();
        assertEquals(count + 1, stickers().getChildCount());
        return (CutView) stickers().getChildAt(count);
    }

    @Test
    public void laysStickersAndTextOnATemplateAndSavesIt() {
        Bitmap b0 = ((BitmapDrawable) editor.imageViewBackground.getDrawable()).getBitmap();
        assertTrue(b0.sameAs(AddTextToTemplate.getBitmapFromAsset(editor, "Background/b0.jpg")));
        click("buttonBackground");
        // Counts are cells; tapping the last one checks the top of the index range, e.g. 53 cells
        // end at index 52, which becomes idBackground.
        assertEquals(53, row("scorList1").getChildCount());
        tap("scorList1", 52);
        assertEquals(52, ReflectionHelpers.<Integer>getField(editor, "idBackground").intValue());

        click("buttonSticker");
        assertEquals(353, row("scorList2").getChildCount());
        tap("scorList2", 352);
        // The added sticker is expected at child 1 of the frame and to become the current view.
        assertSame(stickers().getChildAt(1), AddTextToTemplate.mCurrentView);

        click("buttonText");
        CutView text = writeText(EditTextBActivity.class, "Echo");
        assertSame(text, AddTextToTemplate.mCurrentView);

        click("buttonSave");
        Intent done = shadowOf(editor).getNextStartedActivity();
        assertEquals(InsertBackgroundDoneActivity.class.getName(), done.getComponent().getClassName());
        File saved = new File(done.getStringExtra(AddTextToTemplate.LINK_PHOTO));
        // The saved picture must sit in this editor's own folder and be as wide as the sticker
        // frame, so the whole frame is captured.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Name Art ES"), saved.getParentFile());
        assertEquals(stickers().getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());

        click("buttonShare");
        // Share starts a chooser, and the ACTION_SEND intent it wraps must carry a stream URI that
        // points at an existing file.
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        click("buttonRate");
        Intent rate = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        click("buttonBack");
        assertTrue(editor.isFinishing());
    }

    @Test
    public void typoArtComesBackWithTheTextOnIt() {
        click("buttonEcho");
        assertEquals(46, row("scorList3").getChildCount());
        tap("scorList3", 45);
        assertEquals(View.GONE, ReflectionHelpers.<View>getField(editor, "scorList3").getVisibility());
        Intent intent = shadowOf(editor).peekNextStartedActivity();
        assertEquals(45, intent.getIntExtra("idTypo", -1));
        assertEquals(0, intent.getIntExtra("idBackground", -1));
        writeText(EditTypoBActivity.class, "Echo");
        Bitmap sticker = BitmapFactory.decodeFile(
                new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_text_tai.png").getPath());
        Bitmap typo = AddTextToTemplate.getBitmapFromAsset(editor, "Typo/v45.png");
        // The typo sticker keeps the typo art's width and corner pixel, because the text is drawn
        // centred on a copy of the art.
        assertEquals(typo.getWidth(), sticker.getWidth());
        assertEquals(typo.getPixel(0, 0), sticker.getPixel(0, 0));
    }
}

/*
 * Robolectric tests of the photo editor opened with a photo path. They cover cropping, fitting the
 * photo to the screen, adding stickers, echo art and text, saving, sharing, changing and
 * re-cropping the photo, and touch handling of stickers. Storage permissions are granted and
 * AsyncTasks forced to run inline before each test. The cropper and text screens are built as real
 * activities from the intents the editor starts, and their results are passed back by hand, so
 * each step relies on the intent the step before fired.
 */
package com.syrovio.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrovio.echo.view.CutView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

/** The echo editor, opened by the picker with a photo. */
@RunWith(RobolectricTestRunner.class)
public class InsertBackgroundActivityTest {
    private ActivityController<InsertBackgroundActivity> controller;
    private InsertBackgroundActivity editor;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        runTasksAtOnce();
    }

    /** Runs the app's AsyncTasks at once, on the thread that starts them. */
    public static void runTasksAtOnce() {
        // With this executor the paused AsyncTask shadow runs the background work inline on the
        // caller, so results are in place as soon as execute returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * Writes a w by h bitmap of one colour as a quality-100 JPEG; JPEG shifts colours slightly, so
     * later checks use ranges, not exact values.
     */
    public static File writePhoto(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    private void open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsertBackgroundActivity.class)
                .putExtra("linkimage", photo.getPath());
        // The editor is expected to start the cropper while opening; crop() takes that request
        // next.
        controller = Robolectric.buildActivity(InsertBackgroundActivity.class, intent).setup();
        editor = controller.get();
    }

    /** Runs the cropper the editor has just started, presses OK and hands its result back. */
    private void crop() {
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), request.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        // The OK control is taken to be the second child of the cropper's content root; clicking
        // it must set RESULT_OK.
        ViewGroup layout = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's result goes back with the original request, then the looper is idled so
        // posted layout work runs.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> T field(String name) {
        return ReflectionHelpers.getField(editor, name);
    }

    private FrameLayout stickers() {
        return field("frameLayoutSticker");
    }

    private CutView addSticker(String list, int i) {
        // Clicks the i-th cell of the list's single row and returns the frame's last child, where
        // a new sticker is expected.
        ViewGroup row = (ViewGroup) ((ViewGroup) this.<ViewGroup>field(list)).getChildAt(0);
        ((ViewGroup) row.getChildAt(i)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout frame = stickers();
        return (CutView) frame.getChildAt(frame.getChildCount() - 1);
    }

    @Test
    public void editsAPhotoAndSavesAndSharesIt() throws Exception {
        open(writePhoto("wide.jpg", 200, 100, Color.RED));
        crop();
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        // The 200 x 100 photo fills the screen width and keeps its ratio, e.g. width 320 gives
        // height 320 * 100 / 200 = 160.
        assertEquals(width * 100 / 200, editor.imageViewBackground.getLayoutParams().height);
        assertEquals(width, editor.imageViewBackground.getLayoutParams().width);

        this.<android.view.View>field("buttonSticker").performClick();
        assertEquals(93, ((ViewGroup) this.<ViewGroup>field("scorList2").getChildAt(0)).getChildCount());
        CutView sticker = addSticker("scorList2", 5);
        assertSame(sticker, InsertBackgroundActivity.mCurrentView);
        this.<android.view.View>field("buttonEcho").performClick();
        assertEquals(60, ((ViewGroup) this.<ViewGroup>field("scorList3").getChildAt(0)).getChildCount());
        CutView echo = addSticker("scorList3", 59);
        assertSame(echo, InsertBackgroundActivity.mCurrentView);
        assertNotSame(sticker, echo);

        // text: the text screen gets the photo, its Done comes back as a sticker
        this.<android.view.View>field("buttonText").performClick();
        Intent textIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditTextActivity.class.getName(), textIntent.getComponent().getClassName());
        // The text screen must get the same photo path the editor was opened with.
        assertEquals(editor.getIntent().getStringExtra("linkimage"), textIntent.getStringExtra("linkimage"));
        EditTextActivity text = Robolectric.buildActivity(EditTextActivity.class, textIntent).setup().get();
        ((android.widget.EditText) text.findViewById(R.id.editText)).setText("Echo");
        text.findViewById(R.id.buttonDone).performClick();
        assertTrue(text.isFinishing());
        int before = stickers().getChildCount();
        // Done only writes the PNG and raises InsertBackgroundActivity.isTextOK; pause and resume
        // make the editor add the text sticker at the next index.
        controller.pause().resume();
        assertEquals(before + 1, stickers().getChildCount());
        assertTrue(stickers().getChildAt(before) instanceof CutView);

        // save: the saved JPEG holds the photo and the stickers, and the done screen shows it
        this.<android.view.View>field("buttonSave").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent done = shadowOf(editor).getNextStartedActivity();
        assertEquals(InsertBackgroundDoneActivity.class.getName(), done.getComponent().getClassName());
        File saved = new File(done.getStringExtra(InsertBackgroundActivity.LINK_PHOTO));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Glasses Photo Editor Pics ES"),
                saved.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(stickers().getWidth(), picture.getWidth());
        // Pixel (2, 2) is on the red photo; the centre is expected to show the echo art added
        // last, with green within 20 because of JPEG loss.
        assertTrue(Color.red(picture.getPixel(2, 2)) > 200 && Color.green(picture.getPixel(2, 2)) < 60);
        int centre = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        int echoArt = AddTextToTemplate.getBitmapFromAsset(editor, "Typo/v59.png").getPixel(150, 150);
        assertTrue(Math.abs(Color.green(centre) - Color.green(echoArt)) < 20);
        InsertBackgroundDoneActivity shown = Robolectric.buildActivity(InsertBackgroundDoneActivity.class, done).setup().get();
        assertEquals(picture.getWidth(), ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) shown.findViewById(R.id.imageDone)).getDrawable()).getBitmap().getWidth());

        // share: a chooser over ACTION_SEND with the saved file
        this.<android.view.View>field("buttonShare").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).isFile());

        // change photo: ACTION_PICK, the picked picture is cropped and replaces the photo
        this.<android.view.View>field("buttonGallery").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // Gallery starts a chooser wrapping ACTION_PICK; the picked file comes back as the data
        // URI and goes through the cropper again.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File tall = writePhoto("tall.jpg", 100, 200, Color.BLUE);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tall)));
        crop();
        // The tall 100 x 200 photo is capped at 5/4 of the screen width and keeps its ratio: width
        // 320 gives height 400 and width 400 * 100 / 200 = 200.
        assertEquals(width * 5 / 4, editor.imageViewBackground.getLayoutParams().height);
        assertEquals(width * 5 / 4 * 100 / 200, editor.imageViewBackground.getLayoutParams().width);

        // crop again: the cropper gets the current photo
        this.<android.view.View>field("buttonCrop").performClick();
        ShadowActivity.IntentForResult again = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), again.intent.getComponent().getClassName());
        // The crop_source extra must be the photo now shown, not the first one.
        assertEquals(Uri.fromFile(tall), again.intent.getParcelableExtra("crop_source"));

        this.<android.view.View>field("buttonBack").performClick();
        assertTrue(editor.isFinishing());
    }

    /**
     * Dispatches one single-pointer event at frame coordinates, then idles the looper so posted
     * work finishes before the next event.
     */
    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        stickers().dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private int pixel(int x, int y) {
        // Draws the whole sticker frame and drops the alpha byte, so colours compare without
        // transparency.
        return InsertBackgroundActivity.getBitmapFromView(stickers()).getPixel(x, y) & 0xffffff;
    }

    private static boolean inEdit(CutView view) {
        // Reads the sticker's private inEdit flag, which the test uses to tell which sticker is
        // selected.
        return ReflectionHelpers.getField(view, "inEdit");
    }

    @Test
    public void stickerHandlesMoveScaleDuplicateDeleteAndSelect() {
        open(new File("none.jpg"));
        // a 320 x 320 photo frame: each sticker starts as 160 x 160 at (80, 80)
        CutView first = addSticker("scorList2", 0);
        CutView second = addSticker("scorList2", 1);
        assertFalse(inEdit(first));
        // Both stickers cover the centre, and the second, added last, is on top.
        int secondColour = pixel(160, 160);

        // Dragging the top sticker 40 px right moves it from x 80..240 to 120..280, so its colour
        // shows at x 270 and only the first remains at x 100.
        drag(160, 160, 200, 160);
        assertEquals(secondColour, pixel(270, 160));
        int firstColour = pixel(100, 160);

        // A tap at x 90 hits only the first sticker, selects it and takes the second out of edit.
        touch(MotionEvent.ACTION_DOWN, 90, 160);
        touch(MotionEvent.ACTION_UP, 90, 160);
        assertSame(first, InsertBackgroundActivity.mCurrentView);
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));

        // a tap off every sticker reaches the photo, which takes the sticker out of edit
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_UP, 10, 300);
        assertFalse(inEdit(first));
        touch(MotionEvent.ACTION_DOWN, 90, 160);
        touch(MotionEvent.ACTION_UP, 90, 160);
        assertTrue(inEdit(first));

        // x 50 lies outside the first sticker until its corner at (240, 240) is dragged 40 px
        // outward, which must enlarge it over x 50.
        assertNotEquals(firstColour, pixel(50, 160));
        drag(240, 240, 280, 280);
        assertEquals(firstColour, pixel(50, 160));

        int count = stickers().getChildCount();
        // A down at (280, 40), the enlarged sticker's top-right corner, must append a copy and
        // make it current.
        touch(MotionEvent.ACTION_DOWN, 280, 40);
        assertEquals(count + 1, stickers().getChildCount());
        CutView copy = (CutView) stickers().getChildAt(count);
        assertSame(copy, InsertBackgroundActivity.mCurrentView);

        // A down at (80, 80) must remove the current sticker, the copy.
        touch(MotionEvent.ACTION_DOWN, 80, 80);
        assertEquals(count, stickers().getChildCount());
        assertEquals(-1, stickers().indexOfChild(copy));
    }

    @Test
    public void emptyTextShowsAToastAndWritesNothing() {
        // Clearing the file and flag first means their state after Done shows only what the
        // whitespace input did.
        File textFile = new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_text_tai.png");
        textFile.delete();
        InsertBackgroundActivity.isTextOK = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextActivity.class)
                .putExtra("linkimage", "none.jpg");
        EditTextActivity text = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        ((android.widget.EditText) text.findViewById(R.id.editText)).setText("  ");
        text.findViewById(R.id.buttonDone).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(textFile.exists());
        assertFalse(InsertBackgroundActivity.isTextOK);
        assertFalse(text.isFinishing());
    }
}

/*
 * Drives EditorActivity under Robolectric as a user would, on a fresh editor per test whose
 * AsyncTasks run in place. Tests click controls by their label, answer the activities the editor
 * starts for a result with freshly made two-colour PNGs, and dispatch touch events straight onto
 * the CanvasStickersView. The editor asks for a result as soon as it starts, so most tests first
 * answer that request, either with a background photo or with a cancel. Outcomes are checked by
 * reading pixels of the shown canvas and sticker bitmaps, files under the public Pictures folder,
 * and the dialogs and toasts shown.
 */
package cydaRix.photo.frame;

import static cydaRix.photo.frame.CropTest.canvas;
import static cydaRix.photo.frame.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cydaRix.photo.frame.activities.CroppedPhotoActivity;
import cydaRix.photo.frame.activities.EditorActivity;
import cydaRix.photo.frame.activities.StickersActivity;
import cydaRix.photo.frame.libs.sticker.views.BubbleInputDialog;
import cydaRix.photo.frame.libs.sticker.views.CanvasStickersView;
import cydaRix.photo.frame.libs.sticker.views.StickerView;
import cydaRix.photo.frame.utils.FunctionUtil;
import cydaRix.photo.frame.utils.PhotoDialogUtil;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Fully opaque ARGB colours, so pixels read back from the canvas, a sticker or a saved PNG can
     * be compared exactly.
     */
    static final int BLUE = 0xff3366cc;
    static final int GREEN = 0xff2a9d4f;
    static final int RED = 0xffdd2222;

    private EditorActivity editor;
    private CanvasStickersView canvas;

    @Before
    public void setUp() {
        // Must run before the editor starts, so that tasks launched while it is created already
        // run in place.
        runTasksInPlace();
        editor = start(EditorActivity.class, new Intent());
        canvas = canvas(editor);
    }

    /**
     * The editor saves into, and the cropped-photo list reads from, folders under the public
     * Pictures directory.
     */
    static File pictures(String folder) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
    }

    /** A photo picked through the Photo control, which the editor adds as a sticker. */
    private StickerView addPhoto(int left, int right) throws Exception {
        // The Photo control starts a picker for a result; answering it adds the picked PNG, which
        // becomes the current sticker.
        click(editor, "Photo");
        answer(editor, Activity.RESULT_OK, pickedPhoto(96, 96, left, right));
        return canvas.getCurrentStickerView();
    }

    /** A pixel of the canvas as it shows, with the edited sticker's frame and handles. */
    private int pixel(int x, int y) {
        return FunctionUtil.getViewBitmap(canvas).getPixel(x, y);
    }

    @Test
    public void aPickedBackgroundFillsTheCanvasAndTheStripLoadsItsAsset() throws Exception {
        // Answers the request made at launch; the corners are sampled one pixel in, away from
        // edges where scaling could blend the two halves.
        answer(editor, Activity.RESULT_OK, pickedPhoto(160, 80, BLUE, GREEN));
        Bitmap background = FunctionUtil.getViewBitmap(canvas.getBackgroundImageView());
        assertEquals(BLUE, background.getPixel(1, 1));
        assertEquals(GREEN, background.getPixel(background.getWidth() - 2, background.getHeight() - 2));

        RecyclerView strip = editor.findViewById(R.id.recyclerBackground);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> canvas.getBackgroundImageView().getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) canvas.getBackgroundImageView().getDrawable()).getBitmap().getPixel(0, 0) == 0xff8ecae6);
    }

    @Test
    public void aStickerPickedOnItsPageIsAddedToTheCanvas() throws Exception {
        click(editor, "Sticker");
        // The editor started StickersActivity for a result; its request intent is reused to build
        // that activity here.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // Recreated as after a turn of the screen: the pages come back with their stickers.
        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class, request.intent).setup().recreate().get();
        // Lets the work posted by the recreated activity finish before its pages are read.
        idle();
        ViewPager pager = stickers.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("hearts", pager.getAdapter().getPageTitle(0));
        assertEquals("stars", pager.getAdapter().getPageTitle(1));

        RecyclerView page = stickers.findViewById(R.id.recyclerShape);
        page.getChildAt(0).performClick();
        // The picker's result has to be handed back to the editor by hand, since separate
        // Robolectric activities do not deliver results to one another.
        shadowOf(editor).receiveResult(request.intent, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        Bitmap sticker = canvas.getCurrentStickerView().getBitmap();
        assertEquals(0xffe63946, sticker.getPixel(48, 48));
    }

    @Test
    public void aPickedPhotoIsAddedAsASticker() throws Exception {
        // Cancelling the launch request leaves the canvas without a background, so only the
        // sticker gives colour.
        answer(editor, Activity.RESULT_CANCELED, null);
        Bitmap sticker = addPhoto(BLUE, GREEN).getBitmap();
        // A width of 96 shows the picked photo keeps its size; (90, 10) lies in its right, green
        // half.
        assertEquals(96, sticker.getWidth());
        assertEquals(GREEN, sticker.getPixel(90, 10));
        // On the canvas the sticker sits centred at (160, 160), so (120, 160) falls on its left,
        // blue half.
        assertEquals(BLUE, pixel(120, 160));
    }

    @Test
    public void aPhotoThatCannotBeReadAddsNothing() {
        answer(editor, Activity.RESULT_CANCELED, null);
        click(editor, "Photo");
        // A file Uri that points nowhere: the failed read must leave no current sticker.
        answer(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nonexistent.png"))));
        assertNull(canvas.getCurrentStickerView());
    }

    @Test
    public void styledTextIsAddedAsASticker() {
        click(editor, "Text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.editText);
        text.setText("Hello");
        Spinner fonts = dialog.findViewById(R.id.spinner);
        assertEquals(3, fonts.getAdapter().getCount());
        assertEquals("None", fonts.getAdapter().getItem(0));
        // Measured before the font changes; after the third font is chosen the same word must
        // differ by more than half a pixel.
        float plainWidth = text.getPaint().measureText("Hello");
        fonts.setSelection(2);
        idle();
        assertNotEquals(plainWidth, text.getPaint().measureText("Hello"), 0.5f);
        dialog.findViewById(R.id.ivBold).performClick();
        // The colour control opens a colour wheel dialog, which must be shown by the idle before
        // chooseRed can find it.
        dialog.findViewById(R.id.ivColor).performClick();
        idle();
        chooseRed();
        assertTrue(text.getTypeface().isBold());
        assertEquals(0xffff0000, text.getCurrentTextColor());

        dialog.findViewById(R.id.tvDone).performClick();
        Bitmap sticker = canvas.getCurrentStickerView().getBitmap();
        // The sticker matches the EditText's width, so it is drawn from the styled text view.
        assertEquals(text.getWidth(), sticker.getWidth());
        // Counts pure red pixels along the middle row; any at all shows the red text was drawn.
        int red = 0;
        for (int x = 0; x < sticker.getWidth(); x++) {
            red += sticker.getPixel(x, sticker.getHeight() / 2) == 0xffff0000 ? 1 : 0;
        }
        assertTrue(red > 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void croppedPhotosShowATipWhenNoneAreSavedAndATapAddsOne() throws Exception {
        click(editor, "Cropped");
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        Activity cropped = start(CroppedPhotoActivity.class, request.intent);
        // In a fresh test no cropped photos exist yet, so the tip shows.
        assertEquals(View.VISIBLE, cropped.findViewById(R.id.tvTip).getVisibility());

        // Two sizes, 40 and 50, let the added sticker show that one of them was used without
        // relying on the list's order.
        png(new File(pictures("photo-beauty-plus-cropped"), "1.png"), 40, 40, BLUE, BLUE);
        png(new File(pictures("photo-beauty-plus-cropped"), "2.png"), 50, 50, GREEN, GREEN);
        click(editor, "Cropped");
        request = shadowOf(editor).getNextStartedActivityForResult();
        cropped = start(CroppedPhotoActivity.class, request.intent);
        assertEquals(View.GONE, cropped.findViewById(R.id.tvTip).getVisibility());
        RecyclerView list = cropped.findViewById(R.id.recyclerShape);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        shadowOf(editor).receiveResult(request.intent, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
        Bitmap sticker = canvas.getCurrentStickerView().getBitmap();
        assertTrue(sticker.getWidth() == 40 || sticker.getWidth() == 50);
    }

    @Test
    public void stickersAreSelectedMovedTurnedBroughtToTopFadedAndDeleted() throws Exception {
        StickerView first = addPhoto(BLUE, GREEN);
        StickerView second = addPhoto(RED, RED);
        View transparency = editor.findViewById(R.id.llTransparent);

        // The second lies on the first; dragged 100 px right, it leaves most of the first free.
        touch(canvas, MotionEvent.ACTION_DOWN, 160, 160);
        touch(canvas, MotionEvent.ACTION_MOVE, 260, 160);
        touch(canvas, MotionEvent.ACTION_UP, 260, 160);
        // The second now spans 212..308 across, so (300, 160) shows it while (120, 160) shows the
        // uncovered left half of the first.
        assertEquals(RED, pixel(300, 160));
        assertEquals(BLUE, pixel(120, 160));

        // A tap on the first selects it; its green handle brings it above the second.
        touch(canvas, MotionEvent.ACTION_DOWN, 130, 160);
        touch(canvas, MotionEvent.ACTION_UP, 130, 160);
        assertEquals(View.VISIBLE, transparency.getVisibility());
        // The first spans 112..208 on each axis, so (208, 112) is its top right corner.
        touch(canvas, MotionEvent.ACTION_DOWN, 208, 112);
        touch(canvas, MotionEvent.ACTION_UP, 208, 112);
        // The last child is drawn on top.
        assertSame(first, canvas.getChildAt(canvas.getChildCount() - 1));

        // Its blue handle, pulled from (208, 208) to (64, 256), turns it a quarter and doubles it.
        touch(canvas, MotionEvent.ACTION_DOWN, 208, 208);
        touch(canvas, MotionEvent.ACTION_MOVE, 64, 256);
        touch(canvas, MotionEvent.ACTION_UP, 64, 256);
        // Turned clockwise, the blue left half now lies above the centre and the green right half
        // below it.
        assertEquals(BLUE, pixel(160, 80));
        assertEquals(GREEN, pixel(240, 200));

        ((android.widget.SeekBar) editor.findViewById(R.id.seekBarTransparent)).setProgress(50);
        idle();
        // A progress of 50 on the seek bar gives the selected sticker an alpha of 0.5.
        assertEquals(0.5f, first.getAlpha(), 0.001f);

        // The red handle, now at the top right corner, deletes it.
        touch(canvas, MotionEvent.ACTION_DOWN, 256, 64);
        assertTrue(first.isDeleted());
        assertNull(first.getParent());
        assertEquals(View.GONE, transparency.getVisibility());
        // With the first gone, (240, 200) falls inside the second, which spans 212..308 across and
        // 112..208 down.
        assertEquals(RED, pixel(240, 200));
    }

    @Test
    public void theTopStickerGoesDownATapBesideStickersDropsTheSelectionAndTwoFingersZoom() throws Exception {
        // A 320 px background that fills the canvas at scale 1 with no offset, which the zoom
        // figures below start from.
        answer(editor, Activity.RESULT_OK, pickedPhoto(320, 320, BLUE, GREEN));
        addPhoto(RED, RED);
        StickerView second = addPhoto(RED, RED);

        // The green handle of the sticker already on top sends it to the bottom, above the background.
        touch(canvas, MotionEvent.ACTION_DOWN, 208, 112);
        touch(canvas, MotionEvent.ACTION_UP, 208, 112);
        // Child 0 holds the background, so index 1 is the lowest place a sticker can take.
        assertSame(second, canvas.getChildAt(1));

        touch(canvas, MotionEvent.ACTION_DOWN, 160, 160);
        touch(canvas, MotionEvent.ACTION_UP, 160, 160);
        View transparency = editor.findViewById(R.id.llTransparent);
        assertEquals(View.VISIBLE, transparency.getVisibility());
        // (20, 20) lies outside every sticker, which all span 112..208.
        touch(canvas, MotionEvent.ACTION_DOWN, 20, 20);
        touch(canvas, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(View.GONE, transparency.getVisibility());

        // Fingers at (60, 60) and (100, 100) moving to (40, 40) and (120, 120) double the background
        // about (80, 80).
        pinch(MotionEvent.ACTION_DOWN, 60, 60);
        // ACTION_POINTER_DOWN with pointer index 1 packed into the action's upper bits, as a
        // second finger landing.
        pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 60, 100, 100);
        pinch(MotionEvent.ACTION_MOVE, 40, 40, 120, 120);
        float[] matrix = new float[9];
        canvas.getBackgroundImageView().getImageMatrix().getValues(matrix);
        assertEquals(2f, matrix[Matrix.MSCALE_X], 0.001f);
        assertEquals(-80f, matrix[Matrix.MTRANS_X], 0.001f);
    }

    /**
     * Builds one event with a pointer for each (x, y) pair in xy, with ids 0, 1, … in order, so a
     * second finger keeps id 1 across events.
     */
    private void pinch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Meta state and buttons 0, precision 1 on each axis, and device, edge flags, source and
        // flags all 0; the event is not recycled.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void theSizeToggleSwitchesBetweenFitAndSquare() {
        View screen = editor.findViewById(R.id.regionScreen);
        TextView label = editor.findViewById(R.id.tvSize);
        // The label names the mode the next click switches to, so after Fit it reads "1 : 1".
        click(editor, "Fit");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.getLayoutParams().width);
        assertEquals("1 : 1", label.getText().toString());
        click(editor, "1 : 1");
        // In square mode the screen region is given a fixed side, 320 px here, instead of
        // MATCH_PARENT.
        assertEquals(320, screen.getLayoutParams().width);
        assertEquals(320, screen.getLayoutParams().height);
        assertEquals("Fit", label.getText().toString());
    }

    @Test
    public void saveWritesTheCanvasAndShowsIt() throws Exception {
        answer(editor, Activity.RESULT_CANCELED, null);
        addPhoto(RED, RED);
        // Drags the sticker 60 px right, so it spans 172..268 across.
        touch(canvas, MotionEvent.ACTION_DOWN, 160, 160);
        touch(canvas, MotionEvent.ACTION_MOVE, 220, 160);
        touch(canvas, MotionEvent.ACTION_UP, 220, 160);
        click(editor, "Save");

        File[] saved = pictures("photo-beauty-plus").listFiles();
        // Exactly one file is expected, as each test starts with an empty Pictures folder.
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(320, png.getWidth());
        assertEquals(RED, png.getPixel(260, 160));
        // (130, 160) lies left of the moved sticker, and with the background cancelled nothing is
        // drawn there, so it is fully transparent.
        assertEquals(0, Color.alpha(png.getPixel(130, 160)));
        // After saving, the editor shows the saved image in a PhotoDialogUtil dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoDialogUtil);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSo() throws Exception {
        File folder = pictures("photo-beauty-plus");
        folder.getParentFile().mkdirs();
        // A plain file where the save folder should be, so the folder cannot be made and the save
        // fails with a toast.
        folder.createNewFile();
        click(editor, "Save");
        assertEquals("Something wrong! Please try again...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEditEffectRunsOnlyWithTheEditorAppAndItsResultReplacesTheSticker() throws Exception {
        answer(editor, Activity.RESULT_CANCELED, null);
        StickerView sticker = addPhoto(RED, RED);
        click(editor, "Effect");
        // With no app of that package installed, the Effect control starts nothing.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());

        PackageInfo app = new PackageInfo();
        app.packageName = "cydaRix.photo.editor";
        shadowOf(editor.getPackageManager()).installPackage(app);
        click(editor, "Effect");
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("cydaRix.photo.editor.activities.PhotoActivity", request.intent.getComponent().getClassName());
        // The editor writes the current sticker's bitmap to a file and passes its path as the
        // "file" extra.
        File file = new File(request.intent.getStringExtra("file"));
        assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(sticker.getBitmap()));

        png(file, 96, 96, GREEN, GREEN);
        // The answer carries "result" true and the path of the now-green file; the editor loads it
        // into the sticker and deletes the file.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", true).putExtra("path", file.getPath()));
        assertEquals(GREEN, sticker.getBitmap().getPixel(48, 48));
        assertFalse(file.exists());
    }

    @Test
    public void aBubbleTakesTheTextTypedInItsDialog() {
        canvas.addBubble();
        idle();
        // White pixels before the text, so the check below counts only what the typed text adds.
        int before = countWhite();
        touch(canvas, MotionEvent.ACTION_DOWN, 160, 160);
        touch(canvas, MotionEvent.ACTION_UP, 160, 160);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BubbleInputDialog);
        ((EditText) dialog.findViewById(R.id.editText)).setText("Hi there");
        dialog.findViewById(R.id.tvDone).performClick();
        assertFalse(dialog.isShowing());
        // More than 20 new white pixels show that the typed words are drawn on the bubble.
        assertTrue(countWhite() > before + 20);
    }

    /**
     * Counts pure white pixels of the generated bitmap in the box x 70..249, y 110..209 around the
     * canvas centre.
     */
    private int countWhite() {
        Bitmap bitmap = canvas.generateBitmap();
        int white = 0;
        for (int x = 70; x < 250; x++) {
            for (int y = 110; y < 210; y++) {
                white += bitmap.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        return white;
    }
}

/*
 * Robolectric tests of the shape and frame crop screens and of the editor's add-more path. A
 * typical test answers the picker with a generated photo and picks the first ShapeActivity entry.
 * It may then add a red border, drag or scale, and press Crop. Finally it reads the single file
 * written under the public Pictures folder. setUp calls runTasksInPlace before each test.
 */
package cydaRix.photo.frame;

import static cydaRix.photo.frame.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cydaRix.photo.frame.activities.EditorActivity;
import cydaRix.photo.frame.activities.PhotoFrameCropActivity;
import cydaRix.photo.frame.activities.PhotoShapeCropActivity;
import cydaRix.photo.frame.activities.ShapeActivity;
import cydaRix.photo.frame.libs.sticker.views.CanvasStickersView;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    /**
     * The two colours of the generated test photo, kept distinct so a check can tell which part
     * was cut.
     */
    static final int PHOTO = 0xff3366cc;
    static final int GREEN = 0xff2a9d4f;

    @Before
    public void setUp() {
        runTasksInPlace();
    }

    static Bitmap cropped() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "photo-beauty-plus-cropped");
        // Exactly one saved file is expected, so each test crops once.
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        return BitmapFactory.decodeFile(files[0].getPath());
    }

    static CanvasStickersView canvas(Activity editor) {
        // The editor's canvas is the first child of its regionScreen.
        return (CanvasStickersView) ((ViewGroup) editor.findViewById(R.id.regionScreen)).getChildAt(0);
    }

    /** A photo picked, the first shape or frame picked on the grid, and Crop pressed. */
    static Activity crop(Class<? extends Activity> screen, Intent start, String shape, boolean border) throws Exception {
        Activity crop = start(screen, start);
        // A 320×240 photo in a single colour, so any pixel inside the cut shows PHOTO.
        answer(crop, Activity.RESULT_OK, pickedPhoto(320, 240, PHOTO, PHOTO));
        click(crop, shape);
        pickFirst(crop, ShapeActivity.class);
        if (border) {
            click(crop, "Border");
            click(crop, "Color");
            // The red is chosen after Border and Color have been pressed, so it becomes the border
            // colour in the saved file.
            chooseRed();
        }
        click(crop, "Crop");
        // Crop finishes the screen once the file is saved, and the checks that follow rely on
        // that.
        assertTrue(crop.isFinishing());
        return crop;
    }

    @Test
    public void shapeCropWithABorderSavesThePhotoInTheShapeAndOpensTheEditor() throws Exception {
        Activity crop = crop(PhotoShapeCropActivity.class, new Intent(), "Shape", true);

        Bitmap saved = cropped();
        int middle = saved.getHeight() / 2;
        // The centre keeps the photo, 5 px in from the left edge lies on the red border, and a
        // corner outside the shape is transparent.
        assertEquals(PHOTO, saved.getPixel(saved.getWidth() / 2, middle));
        assertEquals(0xffff0000, saved.getPixel(5, middle));
        assertEquals(0, saved.getPixel(2, 2) >>> 24);

        // Started with an empty intent, the crop screen opens the editor next.
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor started from that intent shows the saved bitmap as its current sticker.
        Bitmap sticker = canvas(start(EditorActivity.class, editor)).getCurrentStickerView().getBitmap();
        assertTrue(saved.sameAs(sticker));
    }

    @Test
    public void frameCropShowsThePhotoInTheWindowAndTheFrameAroundAtTheSizeTheScaleBarGave() throws Exception {
        Activity crop = start(PhotoFrameCropActivity.class, new Intent());
        answer(crop, Activity.RESULT_OK, pickedPhoto(320, 240, PHOTO, PHOTO));
        click(crop, "Frame");
        pickFirst(crop, ShapeActivity.class);
        // Grows the frame by two 2 % steps before cropping.
        scaleUp(crop);
        click(crop, "Crop");

        Bitmap saved = cropped();
        int middle = saved.getHeight() / 2;
        assertEquals(PHOTO, saved.getPixel(saved.getWidth() / 2, middle));
        // 3 px in from the left lies on the frame, in brown 0xff8d5524.
        assertEquals(0xff8d5524, saved.getPixel(3, middle));
        // The saved image is square to within 1 px.
        assertEquals(saved.getHeight(), saved.getWidth(), 1);
    }

    @Test
    public void addMoreCropReturnsItsPathAndTheEditorAddsIt() throws Exception {
        EditorActivity editor = start(EditorActivity.class, new Intent());
        // Discards the activity the editor starts for a result on opening, so the next request
        // read comes from Shape crop.
        shadowOf(editor).getNextStartedActivityForResult();
        click(editor, "Shape crop");
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // Started with the editor's request intent, the crop returns a result instead of opening
        // the editor.
        Activity crop = crop(PhotoShapeCropActivity.class, request.intent, "Shape", false);

        Bitmap saved = cropped();
        assertEquals(PHOTO, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(0, saved.getPixel(2, 2) >>> 24);
        // The next started activity is still the shape grid, so no editor was opened.
        assertEquals(ShapeActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        Intent result = shadowOf(crop).getResultIntent();
        // The "result" extra is the path of the saved file.
        assertTrue(saved.sameAs(BitmapFactory.decodeFile(result.getStringExtra("result"))));

        // Feeding that result back makes the editor add the file as its current sticker.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertTrue(saved.sameAs(canvas(editor).getCurrentStickerView().getBitmap()));
    }

    @Test
    public void theShapeIsCutWhereItWasDraggedAndAtTheSizeTheScaleBarGave() throws Exception {
        PhotoShapeCropActivity crop = start(PhotoShapeCropActivity.class, new Intent());
        answer(crop, Activity.RESULT_OK, pickedPhoto(320, 240, PHOTO, GREEN));
        click(crop, "Shape");
        pickFirst(crop, ShapeActivity.class);

        View region = crop.findViewById(R.id.regionEditor);
        // Drags the shape 70 px to the right, onto a part of the photo where the crop shows GREEN.
        touch(region, MotionEvent.ACTION_DOWN, 160, 120);
        touch(region, MotionEvent.ACTION_MOVE, 230, 120);
        touch(region, MotionEvent.ACTION_UP, 230, 120);
        scaleUp(crop);
        click(crop, "Crop");

        Bitmap saved = cropped();
        int middle = saved.getHeight() / 2;
        assertEquals(GREEN, saved.getPixel(saved.getWidth() / 2, middle));
        // Alpha is masked off here, so only the colour of the edge pixel must be GREEN.
        assertEquals(GREEN, saved.getPixel(1, middle) | 0xff000000);
        // Unscaled, the shape is cut 116 px high; two 2 % steps grow it to about 121 both ways.
        assertEquals(121, saved.getWidth(), 1);
        assertEquals(saved.getHeight(), saved.getWidth(), 1);
    }

    /** Each change of the bar while it is held scales the shape by 2 %; letting go resets the bar to 50. */
    static void scaleUp(Activity crop) {
        DiscreteSeekBar scale = crop.findViewById(R.id.seekBarScale);
        // The activity itself is the bar's listener, and the touch callbacks are called directly
        // around the two changes.
        DiscreteSeekBar.OnProgressChangeListener listener = (DiscreteSeekBar.OnProgressChangeListener) crop;
        listener.onStartTrackingTouch(scale);
        // Values 60 and 70 only need to differ from each other; the number of changes sets the
        // growth.
        scale.setProgress(60);
        scale.setProgress(70);
        listener.onStopTrackingTouch(scale);
        assertEquals(50, scale.getProgress());
    }

    @Test
    public void cropWithoutAShapeAsksForOne() {
        Activity crop = start(PhotoShapeCropActivity.class, new Intent());
        // A RESULT_OK answer with no data leaves no photo. Crop without a shape then shows a toast
        // and keeps the screen open.
        answer(crop, Activity.RESULT_OK, null);
        click(crop, "Crop");
        assertEquals("Please choose crop shape...", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
    }

    @Test
    public void cancellingThePickerBeforeAnyPhotoClosesTheScreen() {
        Activity crop = start(PhotoFrameCropActivity.class, new Intent());
        // The first picker answer is a cancel with no data.
        answer(crop, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
    }
}

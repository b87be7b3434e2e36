/*
 * Robolectric test that walks through the blur-square editor from start to finish. A picked
 * 160×160 photo in two colours becomes a blurred background plus a framed copy on the canvas. The
 * test checks, at fixed pixels, how the blur bar, a drag, the size bar and a new frame change the
 * bitmaps shown. Helpers come from TestSupport and CropTest.
 */
package cydaRix.photo.frame;

import static cydaRix.photo.frame.CropTest.canvas;
import static cydaRix.photo.frame.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cydaRix.photo.frame.activities.EditorActivity;
import cydaRix.photo.frame.activities.ShapeActivity;
import cydaRix.photo.frame.libs.sticker.views.CanvasStickersView;

@RunWith(RobolectricTestRunner.class)
public class BlurSquareTest {

    /**
     * The view must be an ImageView holding a BitmapDrawable, or the casts fail.
     */
    static Bitmap shown(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    public void aPickedPhotoIsBlurredBehindAFramedCopyThatTheBarsAndFramesChange() throws Exception {
        EditorActivity editor = start(EditorActivity.class, new Intent().putExtra("blurSquare", true));
        CanvasStickersView canvas = canvas(editor);
        answer(editor, Activity.RESULT_OK, pickedPhoto(160, 160, Color.BLACK, Color.WHITE));
        // Runs the main looper for a second so that work posted to the main thread has run before
        // any pixel is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The background is the photo blurred by the blur bar's 20: grey 10 px off the edge.
        int nearEdge = Color.red(shown(canvas.getBackgroundImageView()).getPixel(150, 160));
        // Only a wide range is checked: a blurred edge mixes the two colours and must be neither
        // extreme.
        assertTrue(nearEdge > 40 && nearEdge < 215);
        ((SeekBar) editor.findViewById(R.id.seekBarBlur)).setProgress(1);
        // With the bar at 1 almost no blur is left, so the same pixel keeps the photo's black.
        assertEquals(0, Color.red(shown(canvas.getBackgroundImageView()).getPixel(150, 160)));

        // The result is the photo in the window of frames_border/3.png, padded to 90 % of the canvas.
        View result = canvas.getChildAt(1);
        // A pixel of the frame itself, above its window.
        assertEquals(0xff2a6f97, shown(result).getPixel(160, 40));
        assertEquals(Color.BLACK, shown(result).getPixel(100, 160));
        // This point lies in the transparent padding outside the frame.
        assertEquals(0, Color.alpha(shown(result).getPixel(20, 160)));

        // Dragging the photo 100 px left recomposes the frame when the finger lifts.
        touch(canvas, MotionEvent.ACTION_DOWN, 160, 160);
        touch(canvas, MotionEvent.ACTION_MOVE, 60, 160);
        // While the finger is still down, the composed bitmap keeps the old position.
        assertEquals(Color.BLACK, shown(result).getPixel(100, 160));
        touch(canvas, MotionEvent.ACTION_UP, 60, 160);
        // After the finger lifts, the photo has shifted 100 px, so this point now shows its white
        // part.
        assertEquals(Color.WHITE, shown(result).getPixel(100, 160));

        click(editor, "Size");
        SeekBar size = editor.findViewById(R.id.seekBarSize);
        assertEquals(View.VISIBLE, size.getVisibility());
        // Choosing Size swaps the bars: the size bar appears and the blur bar hides.
        assertEquals(View.GONE, editor.findViewById(R.id.seekBarBlur).getVisibility());
        size.setProgress(75);
        // Progress 75 gives 80 px of padding on this canvas, and the earlier frame pixel at (160,
        // 40) now falls in the transparent margin.
        assertEquals(80, canvas.getChildAt(3).getPaddingLeft());
        assertEquals(0, Color.alpha(shown(result).getPixel(160, 40)));

        click(editor, "Frame");
        // The first grid entry comes back as the asset URL of frames_border/1.png, and the result
        // then shows that frame's colour.
        assertEquals("file:///android_asset/frames_border/1.png", pickFirst(editor, ShapeActivity.class).getStringExtra("result"));
        assertEquals(0xff8d5524, shown(result).getPixel(160, 90));
    }
}

package cydaRix.photo.frame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** What the tests share: made photos, clicks as a user makes them, and waiting for the app. */
final class TestSupport {
    /**
     * Gives each picked photo its own cache file, so a later pick never overwrites an earlier one.
     */
    private static int photoCount;

    /** AsyncTasks run in place, and their results come on the next idle of the main looper. */
    static void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass until the condition holds, for work done on other threads and loopers. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms, about 5 s, before the last check fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            // idleFor moves the paused looper's clock; the sleep gives real threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** A PNG of the given size, left half in one colour and right half in another. */
    static File png(File file, int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        // The split is at width / 2f; for the even widths used here the halves are equal, 48 of 96
        // px each.
        canvas.drawRect(width / 2f, 0, width, height, paint);
        // Creates missing folders, such as the pictures folders the app reads from.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What a photo picker hands back: a file:// Uri of a PNG. */
    static Intent pickedPhoto(int width, int height, int left, int right) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File file = png(new File(dir, "picked" + (photoCount++) + ".png"), width, height, left, right);
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Clicks the control that shows this word, or the clickable group that holds it. */
    static void click(View root, String word) {
        ArrayList<View> found = new ArrayList<>();
        // This search matches case-insensitive substrings, so the exact text is checked below.
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(word)) {
                // Climbs to the first clickable ancestor; the word must sit in a clickable view or
                // under one.
                while (!view.isClickable()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no control shows " + word);
    }

    static void click(Activity activity, String word) {
        click(activity.getWindow().getDecorView(), word);
    }

    /** Answers the activity's last request with what it asked for: the result is delivered back. */
    static void answer(Activity activity, int resultCode, Intent data) {
        // Each call consumes one started request; with none pending, request is null and the call
        // throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        idle();
    }

    /** Opens the picker screen that the activity started, taps its first item, and answers with it. */
    static Intent pickFirst(Activity activity, Class<? extends Activity> picker) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity pickerActivity = Robolectric.buildActivity(picker, request.intent).setup().get();
        idle();
        RecyclerView list = pickerActivity.findViewById(R.id.recyclerShape);
        // Taps the first laid-out item of the picker's list.
        list.getChildAt(0).performClick();
        Intent result = shadowOf(pickerActivity).getResultIntent();
        shadowOf(activity).receiveResult(request.intent, shadowOf(pickerActivity).getResultCode(), result);
        idle();
        return result;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    static void touch(View view, int action, float x, float y) {
        // A single-pointer event with times and meta state 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, so views must not keep the event.
        event.recycle();
    }

    /** Touches the right edge of the open colour wheel, which is pure red, and presses ok. */
    static void chooseRed() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View wheel = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // width - 1 keeps the touch inside the wheel.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, wheel.getHeight() / 2f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth first in child order; the first match wins, and null means none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

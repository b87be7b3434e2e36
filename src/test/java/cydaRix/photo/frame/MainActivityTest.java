/*
 * Starts MainActivity from its launcher intent, checks that the package's first launcher entry is
 * MainActivity, and clicks each labelled button to check which activity it starts. Only "Blur
 * square" may set the blurSquare extra, and the editor started with that intent must show its blur
 * controls and hide the background strip.
 */
package cydaRix.photo.frame;

import static cydaRix.photo.frame.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cydaRix.photo.frame.activities.EditorActivity;
import cydaRix.photo.frame.activities.MainActivity;
import cydaRix.photo.frame.activities.PhotoFrameCropActivity;
import cydaRix.photo.frame.activities.PhotoShapeCropActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theLauncherOpensEachScreenAndBlurSquareOpensTheEditorInThatMode() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cydaRix.photo.frame");
        Activity main = start(MainActivity.class, launch);
        List<ResolveInfo> launchers = main.getPackageManager().queryIntentActivities(launch, 0);
        // The first launcher activity the package manager resolves for the package must be
        // MainActivity.
        assertEquals(MainActivity.class.getName(), launchers.get(0).activityInfo.name);

        // Each pair is a button label and the activity class its click must start.
        String[][] buttons = {{"Shape crop", PhotoShapeCropActivity.class.getName()},
                {"Frame crop", PhotoFrameCropActivity.class.getName()}, {"Editor", EditorActivity.class.getName()},
                {"Blur square", EditorActivity.class.getName()}};
        Intent started = null;
        for (String[] button : buttons) {
            click(main, button[0]);
            started = shadowOf(main).getNextStartedActivity();
            assertEquals(button[1], started.getComponent().getClassName());
            // The extra defaults to false, so every button but "Blur square" must leave it unset
            // or false.
            assertEquals(button[0].equals("Blur square"), started.getBooleanExtra("blurSquare", false));
        }

        // started still holds the intent of the last click, "Blur square".
        Activity editor = start(EditorActivity.class, started);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llBlur).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.recyclerBackground).getVisibility());
    }
}

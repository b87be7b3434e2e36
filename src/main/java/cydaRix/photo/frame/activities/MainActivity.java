/*
 * Launcher screen with four click handlers, each of which starts one screen. The blur-square
 * handler starts the same editor as onClickEditor, adding only a boolean "blurSquare" extra set to
 * true.
 */
package cydaRix.photo.frame.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cydaRix.photo.frame.R;

/**
 * The launcher: opens either crop screen, the editor, or the editor in blur-square mode.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void onClickShapeCrop(View v) {
        startActivity(new Intent(this, PhotoShapeCropActivity.class));
    }

    public void onClickFrameCrop(View v) {
        startActivity(new Intent(this, PhotoFrameCropActivity.class));
    }

    public void onClickEditor(View v) {
        startActivity(new Intent(this, EditorActivity.class));
    }

    public void onClickBlurSquare(View v) {
        // The only difference from onClickEditor is this extra. BlurSquareTest starts the editor
        // with it to get the blur-square mode.
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("blurSquare", true);
        startActivity(intent);
    }
}

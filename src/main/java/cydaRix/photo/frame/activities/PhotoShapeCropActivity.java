/*
 * Lets the user pick a gallery photo, lay a chosen shape over it, move and scale that shape, then
 * cut the photo to the shape and save it. onCreate opens the photo picker at once.
 * onActivityResult sends the photo to loadPhoto and the shape to loadShape. cropPhoto starts
 * CropPhotoMaskTask, which chains CropPhotoBorderTask, which hands bitmapResult to SaveBitmapUtil.
 * The shape bitmaps and bitmapResult are fields shared across these steps, and isAddMore decides
 * whether the saved file opens EditorActivity or is returned to the caller.
 */
package cydaRix.photo.frame.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.startapp.android.publish.StartAppAd;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.utils.DataSingletonUtil;
import cydaRix.photo.frame.utils.FunctionUtil;
import cydaRix.photo.frame.utils.SaveBitmapUtil;
import cydaRix.photo.frame.views.PhotoView;

public class PhotoShapeCropActivity extends AppCompatActivity implements DiscreteSeekBar.OnProgressChangeListener {
    /**
     * Request codes that onActivityResult uses to tell a photo pick from a shape pick.
     */
    public static int RESULT_LOAD_IMAGE = 10001;
    public static int RESULT_LOAD_SHAPE = 10002;
    private RelativeLayout regionNoneEditor;
    private RelativeLayout regionScreen, regionEditor;
    private ImageView ivPhoto;
    private StartAppAd startAppAd;

    private CheckBox checkBoxBorder;
    /**
     * bitmapBorder is the shape outline shown while editing, tinted with currentColor; bitmapMark
     * is the filled shape used as the cut mask; bitmapResult carries the cut image from the mask
     * task to the border task and then to the save.
     */
    private Bitmap bitmapBorder, bitmapResult, bitmapMark;
    private int screenWidth;
    /**
     * Read from the "addMore" extra; when true, the saved path is returned with setResult instead
     * of opening EditorActivity.
     */
    private boolean isAddMore;
    private RotateLoading rotateLoading;

    private int currentColor = Color.WHITE;

    private PhotoView ivShape;
    private DiscreteSeekBar seekBarScale;
    /**
     * Last seek bar value seen during the current drag. It is reset to 50 at touch start and
     * compared in onProgressChanged to tell the drag direction.
     */
    int valueScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_shape_crop);
        screenWidth = DataSingletonUtil.getInstance().getScreenWidth(this);
        regionNoneEditor = findViewById(R.id.regionNoneEditor);
        regionScreen = findViewById(R.id.regionScreen);
        regionEditor = findViewById(R.id.regionEditor);
        ivPhoto = findViewById(R.id.ivPhoto);
        rotateLoading = findViewById(R.id.rotateLoading);
        checkBoxBorder = findViewById(R.id.checkBoxBorder);
        // The photo area starts as a square one screen width tall; loadPhoto later resizes it to
        // the photo's aspect ratio.
        regionScreen.getLayoutParams().height = screenWidth;
        ImageView ivCrop = findViewById(R.id.ivCrop);
        ivCrop.setColorFilter(0xFF00FF1E);

        // The scale tools stay hidden until loadShape shows them, because there is nothing to
        // scale before a shape is chosen.
        findViewById(R.id.llScaleTool).setVisibility(View.GONE);

        isAddMore = getIntent().getBooleanExtra("addMore", false);
        // The picker opens immediately. If it is cancelled while no photo is shown,
        // onActivityResult leaves the screen.
        choicePhoto(null);

        seekBarScale = findViewById(R.id.seekBarScale);
        seekBarScale.setOnProgressChangeListener(this);

        startAppAd = new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
    }

    /**
     * Takes a View so it can serve as a layout click handler; onCreate calls it with null.
     */
    public void choicePhoto(View view) {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * The chosen shape's asset path comes back in the "result" extra and is handled in
     * onActivityResult.
     */
    public void choiceShape(View view) {
        Intent intent = new Intent(this, ShapeActivity.class);
        startActivityForResult(intent, RESULT_LOAD_SHAPE);
    }

    /**
     * Only the positive button applies a color, because onColorSelected does nothing. Picking a
     * color in the wheel changes nothing until "ok" is pressed.
     */
    public void choiceColor(View view) {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(currentColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(8)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        currentColor = selectedColor;
                        if (bitmapBorder != null && bitmapBorder != null) {
                            // The tint is applied to the outline that is already shown, and that
                            // outline is put back into ivShape.
                            bitmapBorder = FunctionUtil.changeColor(bitmapBorder, currentColor);
                            ivShape.setImageBitmap(bitmapBorder);
                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .lightnessSliderOnly()
                .build()
                .show();
    }

    public void cropPhoto(View view) {
        // Cropping needs a shape, since ivShape stays null until the first loadShape.
        if (ivShape == null) {
            Toast.makeText(this, "Please choose crop shape...", Toast.LENGTH_SHORT).show();
        } else {

            new CropPhotoMaskTask().execute();
        }
    }

    private void loadPhoto(Bitmap bitmap) {
        try {
            // The ratio is height over width. For example, an 800 x 1200 photo gives 1.5, so on a
            // 1080 px wide screen autoFit asks for 1620 px and caps that at regionNoneEditor's
            // height.
            float ratio = 1.0f * bitmap.getHeight() / bitmap.getWidth();
            AutoFitSize autoFitSize = new AutoFitSize(regionNoneEditor, regionScreen);
            autoFitSize.generate(ratio);
            ivPhoto.setImageBitmap(bitmap);
        } catch (Exception e) {
            Toast.makeText(this, "Load photo fail...", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadShape(Bitmap bitmap) {
        findViewById(R.id.llScaleTool).setVisibility(View.VISIBLE);
        // Removes the previous shape view, so regionEditor holds at most one shape.
        if (ivShape != null && ivShape.getParent() != null) {
            ViewGroup parent = (ViewGroup) ivShape.getParent();
            parent.removeView(ivShape);
        }
        ivShape = new PhotoView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ivShape.setLayoutParams(params);
        ivShape.setImageBitmap(bitmap);
        // Waits for layout so that measured sizes and drawable bounds are known. The listener
        // removes itself, so it runs once per shape.
        ivShape.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the older name for the same call on versions
                // before Jelly Bean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ivShape.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    ivShape.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                Drawable d = ivShape.getDrawable();
                Rect imageBounds = d.getBounds();
                // Offsets that center the drawable. For example, a 1080 x 1080 view with a 400 x
                // 300 drawable gives left 340 and top 390.
                float left = (ivShape.getMeasuredWidth() - imageBounds.width()) / 2.0f;
                float top = (ivShape.getMeasuredHeight() - imageBounds.height()) / 2.0f;
                // simulate a drag so the shape is moved to the center of the view
                MotionEvent meBegin = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                        0f, 0f, 0);
                MotionEvent meUp = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                        0f, 0f, 0);
                MotionEvent meEnd = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        left, top, 0);

                // The events go in down, move, up order, as in a real drag, even though meUp is
                // created before meEnd.
                ivShape.onTouch(ivShape, meBegin);
                ivShape.onTouch(ivShape, meEnd);
                ivShape.onTouch(ivShape, meUp);

                float bmW = bitmap.getWidth();
                float bmH = bitmap.getHeight();
                float imW = ivShape.getWidth();
                float imH = ivShape.getHeight();
                // The scale fits the shape into half of the view. For example, a 1080 x 1080 view
                // and a 600 x 400 bitmap give 0.9 and 1.35; the smaller one, 0.9, makes the shape
                // 540 px wide, scaled around the view center.
                float ratioW = imW / 2 / bmW;
                float ratioH = imH / 2 / bmH;
                float ratio = ratioW < ratioH ? ratioW : ratioH;
                ivShape.setScale(ratio, ratio, imW / 2, imH / 2);
            }
        });
        // Adding the view triggers its layout, which fires the listener set above.
        regionEditor.addView(ivShape);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            loadPhoto(FunctionUtil.getBitmap(this, selectedImage));
        } else if (requestCode == RESULT_LOAD_SHAPE && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("result");

            bitmapMark = FunctionUtil.getAssetBitmap(this, url);
            // The outline is loaded from the same path with "/shapes" replaced by
            // "/shapes_border", then tinted with the current color so a new shape keeps the chosen
            // color.
            bitmapBorder = FunctionUtil.getAssetBitmap(this, url.replace("/shapes", "/shapes_border"));
            bitmapBorder = FunctionUtil.changeColor(bitmapBorder, currentColor);
            loadShape(bitmapBorder);
        }

        // Backing out of the picker closes the screen only if no photo is shown yet. A later
        // cancel keeps the current photo.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode != RESULT_OK) {
            if (ivPhoto.getDrawable() == null) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // The bar rests at 50. Each change while dragging applies a small relative step, 2% up
        // when the value rises and 2% down when it falls, to both axes, so the shape scales in
        // steps rather than to an absolute size.
        if (value != 50) {
            float scale = value > valueScale ? 1.02f : 0.98f;
            valueScale = value;
            // The bar can be dragged before any shape exists. The pivot uses screenWidth / 2 for
            // both axes.
            if (ivShape != null)
                ivShape.setScale(scale, scale, screenWidth / 2, screenWidth / 2);
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        // Sets the baseline so the first move of a drag is compared against the bar's rest value.
        valueScale = 50;
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Snaps the bar back so the next drag has room in both directions. The resulting change to
        // 50 is skipped in onProgressChanged, so the reset does not scale the shape.
        seekBarScale.setProgress(50);
    }

    /**
     * Sets the editor region's height to screenWidth times the photo's height/width ratio, but
     * never taller than regionNoneEditor.
     */
    private class AutoFitSize {
        private View regionNoneEditor;
        private View regionEditor;

        public AutoFitSize(View regionNoneEditor, View regionEditor) {
            this.regionNoneEditor = regionNoneEditor;
            this.regionEditor = regionEditor;
        }

        public void generate(final float ratio) {
            // A height under 1 means regionNoneEditor has not been laid out yet. The fit then
            // waits for the first layout change and removes its listener so it runs once.
            if (regionNoneEditor.getHeight() < 1) {
                regionNoneEditor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        regionNoneEditor.removeOnLayoutChangeListener(this);
                        autoFit(ratio);
                    }
                });
            } else {
                autoFit(ratio);
            }
        }

        private void autoFit(float ratio) {
            if (screenWidth * ratio > regionNoneEditor.getHeight()) {
                regionEditor.getLayoutParams().height = regionNoneEditor.getHeight();
            } else {
                regionEditor.getLayoutParams().height = (int) (screenWidth * ratio);
            }
        }
    }

    /**
     * Swaps the shape view to the filled mask, then snapshots both views at their on-screen size
     * so the shape's position and scale carry over. It combines mutable copies with DST_IN, which
     * keeps destination pixels only where the source is opaque, and recycles the snapshots. It
     * then starts the border task from the UI thread.
     */
    private class CropPhotoMaskTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rotateLoading.start();
            findViewById(R.id.toolCrop).setVisibility(View.GONE);
            findViewById(R.id.viewLoading).setVisibility(View.VISIBLE);
            ivShape.setImageBitmap(bitmapMark);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Bitmap photoBitmap = FunctionUtil.getViewBitmap(ivPhoto);
            Bitmap shapeBitmap = FunctionUtil.getViewBitmap(ivShape);
            bitmapResult = FunctionUtil.getMaskedBitmap(photoBitmap.copy(photoBitmap.getConfig(), true),
                    shapeBitmap.copy(shapeBitmap.getConfig(), true),
                    PorterDuff.Mode.DST_IN);
            photoBitmap.recycle();
            shapeBitmap.recycle();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            new CropPhotoBorderTask().execute();
        }
    }

    /**
     * Reads the checkbox on the UI thread. When a border is wanted, it tints the mask and shows it
     * so the snapshot captures a colored shape. In the background it trims transparent edges, adds
     * a 20 px border, stretches the snapshot to the result's size and draws it behind with
     * DST_OVER. A final trim runs whether or not a border was added.
     */
    private class CropPhotoBorderTask extends AsyncTask<Void, Void, Void> {
        private boolean isBorder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isBorder = checkBoxBorder.isChecked();
            if (isBorder) {
                bitmapMark = FunctionUtil.changeColor(bitmapMark, currentColor);
                ivShape.setImageBitmap(bitmapMark);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isBorder) {
                int borderSize = 20;
                Bitmap border = FunctionUtil.getViewBitmap(ivShape);
                bitmapResult = FunctionUtil.cropBitmapTransparency(bitmapResult);
                border = FunctionUtil.cropBitmapTransparency(border);
                bitmapResult = FunctionUtil.addWhiteBorder(bitmapResult, borderSize);
                border = Bitmap.createScaledBitmap(border, bitmapResult.getWidth(), bitmapResult.getHeight(), true);
                bitmapResult = FunctionUtil.getMaskedBitmap(bitmapResult, border, PorterDuff.Mode.DST_OVER);
            }
            bitmapResult = FunctionUtil.cropBitmapTransparency(bitmapResult);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the file is stored in the singleton, and either EditorActivity opens or
            // the path is returned under "result", the key ShapeActivity's callers also read. The
            // activity then finishes. The spinner stops in both cases.
            new SaveBitmapUtil(bitmapResult, SaveBitmapUtil.SaveType.CROPPED, new SaveBitmapUtil.OnDone() {
                @Override
                public void onResult(boolean isSuccess, File file) {
                    if (isSuccess) {
                        DataSingletonUtil.getInstance().selectedFile = file;
                        if (!isAddMore) {
                            startActivity(new Intent(PhotoShapeCropActivity.this, EditorActivity.class));
                        } else {
                            String url = file.getPath();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", url);
                            setResult(RESULT_OK, returnIntent);
                        }
                        finish();
                    } else {
                        // On a failed save the screen stays open, with its tools and shape back, so
                        // the crop can be retried.
                        Toast.makeText(PhotoShapeCropActivity.this, "Something wrong! Please try again...", Toast.LENGTH_SHORT).show();
                        findViewById(R.id.toolCrop).setVisibility(View.VISIBLE);
                        findViewById(R.id.viewLoading).setVisibility(View.GONE);
                        ivShape.setImageBitmap(bitmapBorder);
                    }
                    rotateLoading.stop();
                }
            }).execute();
        }
    }
}

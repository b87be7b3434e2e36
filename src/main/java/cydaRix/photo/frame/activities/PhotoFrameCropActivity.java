/*
 * Lets the user pick a gallery photo, place a shape frame over it, and cut the photo to that
 * shape. A picked photo fills ivPhoto inside a square area sized to its aspect ratio. A shape from
 * ShapeActivity becomes a movable PhotoView overlay; its asset path also gives a matching mask
 * bitmap. Cropping runs two chained AsyncTasks that share bitmapResult: the first masks the photo
 * and the second adds the border and trims transparent edges. The result is then saved, and either
 * EditorActivity opens or the saved path goes back to the caller.
 */
package cydaRix.photo.frame.activities;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.utils.DataSingletonUtil;
import cydaRix.photo.frame.utils.FunctionUtil;
import cydaRix.photo.frame.utils.SaveBitmapUtil;
import cydaRix.photo.frame.views.PhotoView;

public class PhotoFrameCropActivity extends AppCompatActivity implements DiscreteSeekBar.OnProgressChangeListener {
    /**
     * Request codes that let onActivityResult tell a photo pick from a shape pick.
     */
    public static int RESULT_LOAD_IMAGE = 10001;
    public static int RESULT_LOAD_SHAPE = 10002;
    private RelativeLayout regionNoneEditor;
    private RelativeLayout regionEditor;
    private RelativeLayout regionScreen;
    private ImageView ivPhoto;
    private PhotoView ivShape;
    /**
     * When true, the saved path is returned to the caller instead of opening EditorActivity.
     */
    private boolean isAddMore;
    private DiscreteSeekBar seekBarScale;
    /**
     * Last seek bar value seen during a drag; onProgressChanged compares against it to tell the
     * drag direction.
     */
    int valueScale;
    private int screenWidth;
    private StartAppAd startAppAd;
    private Bitmap bitmapBorder;
    private Bitmap bitmapMark;
    Bitmap bitmapResult;
    private RotateLoading rotateLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_frame_crop);

        screenWidth = DataSingletonUtil.getInstance().getScreenWidth(this);

        regionNoneEditor = findViewById(R.id.regionNoneEditor);
        regionScreen = findViewById(R.id.regionScreen);
        regionEditor = findViewById(R.id.regionEditor);
        ivPhoto = findViewById(R.id.ivPhoto);
        rotateLoading = findViewById(R.id.rotateLoading);

        // The photo area is made square, one screen width on each side.
        regionScreen.getLayoutParams().height = screenWidth;
        ImageView ivCrop = findViewById(R.id.ivCrop);
        ivCrop.setColorFilter(0xff00ff1e);

        // Hidden until a shape exists; loadShape shows it.
        findViewById(R.id.llScaleTool).setVisibility(View.GONE);

        isAddMore = getIntent().getBooleanExtra("addMore", false);

        // The picker opens at once; if it is cancelled while no photo is shown, onActivityResult
        // leaves the screen.
        choicePhoto(null);

        seekBarScale = findViewById(R.id.seekBarScale);
        seekBarScale.setOnProgressChangeListener(this);

        startAppAd = new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
    }

    public void choicePhoto(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, RESULT_LOAD_IMAGE);
    }

    public void choiceShape(View v) {
        Intent intent = new Intent(this, ShapeActivity.class);
        intent.putExtra("type", "frames_border");
        startActivityForResult(intent, RESULT_LOAD_SHAPE);
    }

    /**
     * A shape must be loaded first, since both crop tasks draw through ivShape.
     */
    public void cropPhoto(View v) {
        if (ivShape == null)
            Toast.makeText(this, "Please choose crop shape...", Toast.LENGTH_SHORT).show();
        else
            new CropPhotoMaskTask().execute();
    }

    private void loadPhoto(Bitmap bitmap) {
        try {
            // Height over width, e.g. a 3000x4000 photo gives 1.333. A null bitmap throws here,
            // inside the try, and ends in the failure toast.
            float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
            new AutoFitSize(regionNoneEditor, regionScreen).generate(ratio);
            ivPhoto.setImageBitmap(bitmap);
        } catch (Exception e) {
            Toast.makeText(this, "Load photo fail...", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadShape(final Bitmap bitmap) {
        findViewById(R.id.llScaleTool).setVisibility(View.VISIBLE);
        // Drops the previous overlay so only one shape sits in regionEditor.
        if (ivShape != null && ivShape.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) ivShape.getParent();
            viewGroup.removeView(ivShape);
        }

        ivShape = new PhotoView(this);
        ivShape.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivShape.setImageBitmap(bitmap);

        // Waits until ivShape has been measured, and removes itself so the placement runs once.
        ivShape.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    ivShape.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    ivShape.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Drawable drawable = ivShape.getDrawable();
                Rect rectDrawable = drawable.getBounds();

                // Offset that centres the drawable, e.g. a 1080-wide view with a 500-wide drawable
                // gives (1080-500)/2 = 290.
                float leftOffset = (ivShape.getMeasuredWidth() - rectDrawable.width()) / 2.0F;
                float topOffset = (ivShape.getMeasuredHeight() - rectDrawable.height()) / 2.0F;

                // Simulated drag that shifts the shape by the drawable's offset
                MotionEvent meBegin = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
                MotionEvent meUp = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);

                MotionEvent meEnd = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, leftOffset, topOffset, 0);
                // The events go down, move, up, the order of a real touch, even though meUp was
                // obtained before meEnd.
                ivShape.onTouch(ivShape, meBegin);
                ivShape.onTouch(ivShape, meEnd);
                ivShape.onTouch(ivShape, meUp);

                float bmW = bitmap.getWidth();
                float bmH = bitmap.getHeight();

                float ivW = ivShape.getWidth();
                float ivH = ivShape.getHeight();

                // Fits the shape into half the view on its tighter side, e.g. view 1080x1080 and
                // bitmap 800x600: scaleW 0.675, scaleH 0.9, so 0.675 about the centre (540, 540).
                float scaleW = ivW / 2 / bmW;
                float scaleH = ivH / 2 / bmH;
                float scale = scaleW < scaleH ? scaleW : scaleH;
                ivShape.setScale(scale, scale, ivW / 2, ivH / 2);

            }
        });

        // Adding the view triggers the layout pass that fires the listener above.
        regionEditor.addView(ivShape);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            loadPhoto(FunctionUtil.getBitmap(this, selectedImage));
        } else if (requestCode == RESULT_LOAD_SHAPE && resultCode == RESULT_OK && data != null) {
            // The mask asset path is the border path with "_border" removed, e.g. "x_border.png"
            // becomes "x.png".
            String url = data.getStringExtra("result");
            bitmapBorder = FunctionUtil.getAssetBitmap(this, url);
            bitmapMark = FunctionUtil.getAssetBitmap(this, url.replace("_border", ""));
            loadShape(bitmapBorder);
        }

        // A cancelled photo pick exits only when no photo is already shown; otherwise the current
        // photo stays.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode != RESULT_OK) {
            if (ivPhoto.getDrawable() == null)
                onBackPressed();
        }

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (value != 50) {
            float scale = value > valueScale ? 1.02F : 0.98F;
            valueScale = value;


            if (ivShape != null)
                ivShape.setScale(scale, scale, screenWidth / 2, screenWidth / 2);
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        // Starts each drag from the centre position that onStopTrackingTouch restores.
        valueScale = 50;
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // The bar always snaps back to the middle, so it works as a relative zoom control, not an
        // absolute one.
        seekBarScale.setProgress(50);
    }

    /**
     * Sets a view's height from the photo's height/width ratio, capped at the height of a
     * container view.
     */
    private class AutoFitSize {
        private View regionNoneEditor;
        private View regionEditor;

        public AutoFitSize(View regionNoneEditor, View regionEditor) {
            this.regionNoneEditor = regionNoneEditor;
            this.regionEditor = regionEditor;
        }

        public void generate(final float ratio) {
            // A height under 1 means the container has not been laid out yet, so the fit waits for
            // its first layout change and then runs once.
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
            // E.g. screenWidth 1080 and ratio 1.333 give 1440; with a 1200-high container the
            // height is capped at 1200.
            if (screenWidth * ratio > regionNoneEditor.getHeight())
                regionEditor.getLayoutParams().height = regionNoneEditor.getHeight();
            else
                regionEditor.getLayoutParams().height = (int) (screenWidth * ratio);

        }
    }

    /**
     * Masks the photo with the shape at its current position and scale on screen.
     */
    private class CropPhotoMaskTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rotateLoading.start();
            findViewById(R.id.toolCrop).setVisibility(View.GONE);
            findViewById(R.id.viewLoading).setVisibility(View.VISIBLE);
            // The mask bitmap replaces the border in the overlay so the snapshot below captures
            // the mask where the user placed it.
            ivShape.setImageBitmap(bitmapMark);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap photoBitmap = FunctionUtil.getViewBitmap(ivPhoto);
            Bitmap shapeBitmap = FunctionUtil.getViewBitmap(ivShape);

            // Mutable copies are combined under PorterDuff DST_IN, the mode that keeps destination
            // pixels only where the source is opaque. The snapshots are recycled afterwards.
            bitmapResult = FunctionUtil.getMaskedBitmap(
                    photoBitmap.copy(photoBitmap.getConfig(), true),
                    shapeBitmap.copy(shapeBitmap.getConfig(), true),
                    PorterDuff.Mode.DST_IN);

            photoBitmap.recycle();
            shapeBitmap.recycle();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Starting the border step here ensures bitmapResult already holds the masked photo.
            new CropPhotoBorderTask().execute();
        }
    }

    private class CropPhotoBorderTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The border goes back into the overlay before the border snapshot is taken.
            ivShape.setImageBitmap(bitmapBorder);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap borderBitmap = FunctionUtil.getViewBitmap(ivShape);

            // Layers the border snapshot with the masked photo under DST_OVER, then trims the
            // transparent edges around the shape.
            bitmapResult = FunctionUtil.getMaskedBitmap(
                    bitmapResult,
                    borderBitmap,
                    PorterDuff.Mode.DST_OVER);

            bitmapResult = FunctionUtil.cropBitmapTransparency(bitmapResult);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the file is stored in the singleton; then EditorActivity opens or the
            // path goes back as the "result" extra, and the screen finishes. On failure the crop
            // tools come back and the loading view is hidden. The spinner stops in both cases.
            new SaveBitmapUtil(bitmapResult, SaveBitmapUtil.SaveType.CROPPED, new SaveBitmapUtil.OnDone() {
                @Override
                public void onResult(boolean isSuccess, File file) {
                    if (isSuccess) {
                        DataSingletonUtil.getInstance().selectedFile = file;
                        if (!isAddMore){
                            startActivity(new Intent(PhotoFrameCropActivity.this, EditorActivity.class));
                        }else{
                            String url = file.getPath();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", url);
                            setResult(RESULT_OK, returnIntent);
                        }
                        finish();
                    } else {
                        Toast.makeText(PhotoFrameCropActivity.this, "Something wrong! Please try again...", Toast.LENGTH_SHORT).show();
                        findViewById(R.id.toolCrop).setVisibility(View.VISIBLE);
                        findViewById(R.id.viewLoading).setVisibility(View.GONE);
                    }

                    rotateLoading.stop();
                }
            }).execute();
        }
    }
}

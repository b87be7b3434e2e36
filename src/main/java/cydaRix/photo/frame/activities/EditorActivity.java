/*
 * Builds a photo collage on a square canvas. A CanvasStickersView inside regionScreen holds a
 * background image and a stack of sticker views, and the whole canvas is rendered to one bitmap
 * when saved. Pickers and helper screens are opened with startActivityForResult. Each result comes
 * back through onActivityResult, which uses the request code to add a sticker, set the background,
 * or replace the current sticker's bitmap. When the intent carries "blurSquare", a second mode is
 * set up: the picked photo is blurred as the background, and a movable copy is cut by a frame mask
 * and composited into ivSquareResult. In that mode loadBitmapMarkBorder must set urlShape,
 * bitmapMark and bitmapBorder before onCutPhoto or onProcessBitmap runs.
 */
package cydaRix.photo.frame.activities;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commit451.nativestackblur.NativeStackBlur;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.StartAppAd;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.adapters.BackgroundAdapter;
import cydaRix.photo.frame.interfaces.DataInterface;
import cydaRix.photo.frame.libs.sticker.views.BubbleTextView;
import cydaRix.photo.frame.libs.sticker.views.CanvasStickersView;
import cydaRix.photo.frame.libs.sticker.views.StickerView;
import cydaRix.photo.frame.utils.BitmapUtil;
import cydaRix.photo.frame.utils.DataSingletonUtil;
import cydaRix.photo.frame.utils.DataUtil;
import cydaRix.photo.frame.utils.FunctionUtil;
import cydaRix.photo.frame.utils.PhotoDialogUtil;
import cydaRix.photo.frame.utils.SaveBitmapUtil;
import cydaRix.photo.frame.utils.SaveTmpUtil;
import cydaRix.photo.frame.views.PhotoView;
import cydaRix.photo.frame.views.TextBitmapViewDialog;

public class EditorActivity extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. RESULT_LOAD_SHAPE_ADD
     * is used by both the shape-crop and the frame-crop screens, so both results are handled by
     * the same branch.
     */
    public static int RESULT_LOAD_SHAPE_CROPPED = 10003;
    public static int RESULT_LOAD_SHAPE_ADD = 10004;
    public static int RESULT_LOAD_BACKGROUND = 10005;
    public static int RESULT_LOAD_STICKER = 10006;
    public static int RESULT_LOAD_EFFECT = 10007;
    public static int RESULT_LOAD_PHOTO = 10008;
    public static int RESULT_LOAD_SQUARE = 10009;

    private RecyclerView recyclerBackground;
    private RelativeLayout regionScreen;
    private View llTransparent;
    private DiscreteSeekBar seekBarTransparent;
    private CanvasStickersView canvasStickersView;
    private ArrayList<String> dataBackground;
    private View editView;
    private TextView tvSize;
    private ImageView ivSize;
    private RotateLoading rotateLoading;

    /**
     * Set once in onCreate from the intent. It decides between the plain collage mode and the
     * blurred-square mode, both in onCreate and in the RESULT_LOAD_BACKGROUND branch.
     */
    private boolean isBlurSquare = false;
    private DiscreteSeekBar seekBarSize;
    private DiscreteSeekBar seekBarBlur;

    private RelativeLayout llBlur;
    /**
     * Photo picked in blur mode, later resized and shown in the movable PhotoView. blurBitmap is
     * the source that each blur pass starts from, so moving the slider re-blurs the original
     * rather than an already blurred image.
     */
    private Bitmap bitmapSquarePhoto;
    private Bitmap blurBitmap;
    private ImageView ivSquareCenter;
    private PhotoView ivSquarePhoto;
    private ImageView ivSquareResult;
    /**
     * The frame image drawn around the photo and the mask that cuts the photo's outline. Both are
     * reloaded together from urlShape by loadBitmapMarkBorder.
     */
    private Bitmap bitmapBorder;
    private Bitmap bitmapMark;
    /**
     * Percentage of the screen width that the centre frame fills. Padding on each side is width *
     * (100 - valueSize) / 100, so a 1080 px screen at 90 gives 108 px.
     */
    private int valueSize = 90;
    /**
     * valueBlur keeps the blur slider's progress while the size slider is shown. isSize chooses
     * which slider is visible and which branch the shared progress listener takes.
     */
    private int valueBlur;
    private boolean isSize;
    /**
     * Only the first photo picked in blur mode waits for a layout pass before the default frame is
     * applied. Later picks re-cut straight away with the frame already chosen.
     */
    private boolean isFirstTime = true;
    private String urlShape;
    private File fileEffect;
    /**
     * Ad object tied to this activity. It is told about back presses and is shown and reloaded
     * after the save preview dialog closes.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Read first because the rest of onCreate branches on it.
        isBlurSquare = getIntent().getBooleanExtra("blurSquare", false);
        recyclerBackground = findViewById(R.id.recyclerBackground);
        regionScreen = findViewById(R.id.regionScreen);
        llTransparent = findViewById(R.id.llTransparent);
        seekBarTransparent = findViewById(R.id.seekBarTransparent);
        seekBarBlur = findViewById(R.id.seekBarBlur);
        seekBarSize = findViewById(R.id.seekBarSize);
        llBlur = findViewById(R.id.llBlur);
        rotateLoading = findViewById(R.id.rotateLoading);
        tvSize = findViewById(R.id.tvSize);
        ivSize = findViewById(R.id.ivSize);

        ImageView ivSave = findViewById(R.id.ivSave);
        ivSave.setColorFilter(0xff00ff1e);

        // itemSize is the screen width, and regionScreen starts as a square of that side.
        // onClickSizePhoto compares against this value to tell whether the region is currently
        // square.
        itemSize = DataSingletonUtil.getInstance().getScreenWidth(this);
        regionScreen.getLayoutParams().height = itemSize;
        regionScreen.getLayoutParams().width = itemSize;

        // The canvas is created in code and added as a child of the square region, so the region's
        // size limits what is composed and saved.
        canvasStickersView = new CanvasStickersView(this);
        regionScreen.addView(canvasStickersView);

        seekBarTransparent.setOnProgressChangeListener(onTransparentProgressChangeListener);

        // Keeps editView and the transparency slider in step with whichever canvas child has
        // focus.
        canvasStickersView.setFocusView(onFocusViewCanvas);

        dataBackground = DataUtil.loadBackgroundsData(this);

        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(this, dataBackground, onChooseBackground);
        recyclerBackground.setAdapter(backgroundAdapter);

        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerBackground.setLayoutManager(manager);

        // A file left in the singleton by another screen becomes the first sticker. The reference
        // is cleared so it is not added a second time. When no file is waiting, the background
        // picker opens at once instead.
        if (DataSingletonUtil.getInstance().selectedFile != null) {
            File file = DataSingletonUtil.getInstance().selectedFile;
            addCanvasPhoto(file);
            DataSingletonUtil.getInstance().selectedFile = null;
            canvasStickersView.hideBitmapTools();
        } else {
            onClickBackground(null);
        }
        // In blur mode the background list is swapped for the blur and size controls. initSquare
        // must run before any picker result arrives, because the RESULT_LOAD_BACKGROUND branch and
        // the listeners use the square views it creates.
        if (isBlurSquare) {
            recyclerBackground.setVisibility(View.GONE);
            llBlur.setVisibility(View.VISIBLE);

            initSquare();
            onClickBackground(null);

            seekBarBlur.setOnProgressChangeListener(onChangeBlurAndSize);
            seekBarSize.setOnProgressChangeListener(onChangeBlurAndSize);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sticker results are asset paths and are loaded with getAssetBitmap. The two crop results
        // are file paths and go through the File overload.
        if (requestCode == RESULT_LOAD_STICKER && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("result");
            addCanvasPhoto(url);
        } else if (requestCode == RESULT_LOAD_SHAPE_CROPPED && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("result");
            File file = new File(url);
            addCanvasPhoto(file);
        } else if (requestCode == RESULT_LOAD_SHAPE_ADD && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("result");
            File file = new File(url);
            addCanvasPhoto(file);
        } else if (requestCode == RESULT_LOAD_BACKGROUND && resultCode == RESULT_OK && data != null) {
            // In blur mode one picked photo feeds two layers: a blurred copy as the canvas
            // background, and an unblurred copy that the user can pan inside the frame.
            if (isBlurSquare) {
                Uri selectedImage = data.getData();
                bitmapSquarePhoto = FunctionUtil.getBitmap(this, selectedImage);

                blurBitmap = bitmapSquarePhoto;
                try {
                    // Narrow photos are scaled up to screen width, keeping the aspect ratio,
                    // before blurring. For a 1080 px screen and a 540x720 photo, nH = 720 * 1080 /
                    // 540 = 1440, giving 1080x1440. Wider photos keep their size. If this step
                    // throws, blurBitmap stays as the unscaled photo.
                    int nW = DataSingletonUtil.getInstance().getScreenWidth(this);
                    if (nW > bitmapSquarePhoto.getWidth()) {
                        int nH = (bitmapSquarePhoto.getHeight() * nW / bitmapSquarePhoto.getWidth());
                        blurBitmap = Bitmap.createScaledBitmap(bitmapSquarePhoto, nW, nH, false);
                    }
                } catch (Exception e) {

                }

                try {
                    // The blur radius is the blur slider's current progress, so a new photo picks
                    // up the level already chosen.
                    Bitmap bm = NativeStackBlur.process(blurBitmap, seekBarBlur.getProgress());
                    canvasStickersView.getBackgroundImageView().setImageBitmap(bm);
                    canvasStickersView.getBackgroundImageView().invalidate();
                } catch (Exception e) {

                }

                // This resized copy is the one shown in the movable PhotoView and later captured
                // for the composite.
                bitmapSquarePhoto = BitmapUtil.resizeBitmap(bitmapSquarePhoto, DataSingletonUtil.getInstance().getScreenWidth(this), 2000);
                // On the first pick the listener removes itself on the first layout change, so it
                // fires once. It then posts showDefaultFrame one second later, which sets the
                // default frame and centres the photo.
                if (isFirstTime) {
                    isFirstTime = false;
                    canvasStickersView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            canvasStickersView.removeOnLayoutChangeListener(this);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showDefaultFrame();
                                }
                            }, 1000);
                        }
                    });
                } else {
                    // Later picks keep the current urlShape and masks and only re-cut the new
                    // photo.
                    onCutPhoto();
                }
            } else {
                // Plain mode: the background image view is reset, given the picked image, then
                // centred and scaled so the image covers the view.
                try {
                    canvasStickersView.resetBackgroundImageView();
                    Uri selectedImage = data.getData();
                    bitmapBackground = FunctionUtil.getBitmap(this, selectedImage);

                    // The listener is added before setImageBitmap so that it catches the layout
                    // pass the new image triggers. It removes itself on its first call. The
                    // removal method was renamed in API 16, hence the version check.
                    canvasStickersView.getBackgroundImageView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                canvasStickersView.getBackgroundImageView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                canvasStickersView.getBackgroundImageView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            Drawable drawable = canvasStickersView.getBackgroundImageView().getDrawable();
                            Rect rectDrawable = drawable.getBounds();

                            // Simulated drag that moves the image to the center of the view
                            float leftOffset = (canvasStickersView.getBackgroundImageView().getMeasuredWidth() - rectDrawable.width()) / 2f;
                            float topOffset = (canvasStickersView.getBackgroundImageView().getMeasuredHeight() - rectDrawable.height()) / 2f;
                            // The drag is delivered as DOWN at (0,0), then MOVE to the offsets,
                            // then UP, so the view's own touch handling shifts the image by the
                            // offsets. For a 1080 px wide view and a 540 px wide drawable,
                            // leftOffset is (1080 - 540) / 2 = 270.
                            MotionEvent meBegin = MotionEvent.obtain(0L, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0);
                            MotionEvent meUp = MotionEvent.obtain(0L, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0);
                            MotionEvent meEnd = MotionEvent.obtain(0L, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, leftOffset, topOffset, 0);
                            canvasStickersView.getBackgroundImageView().onTouch(canvasStickersView.getBackgroundImageView(), meBegin);
                            canvasStickersView.getBackgroundImageView().onTouch(canvasStickersView.getBackgroundImageView(), meEnd);
                            canvasStickersView.getBackgroundImageView().onTouch(canvasStickersView.getBackgroundImageView(), meUp);

                            float bmW = bitmapBackground.getWidth();
                            float bmH = bitmapBackground.getHeight();

                            float ivW = canvasStickersView.getBackgroundImageView().getWidth();
                            float ivH = canvasStickersView.getBackgroundImageView().getHeight();

                            // Takes the larger of the two ratios so the image fills both sides of
                            // the view, and scales about the view's centre. For a 1080x1080 view
                            // and a 2000x1000 bitmap, scaleW = 0.54 and scaleH = 1.08, so 1.08 is
                            // used: the height fits exactly and the width spills over to 2160.
                            float scaleW = ivW / bmW;
                            float scaleH = ivH / bmH;
                            if(!(scaleW > scaleH)) scaleW = scaleH;

                            canvasStickersView.getBackgroundImageView().setScale(scaleW, scaleW, ivW / 2f, ivH / 2f);
                        }
                    });
                    canvasStickersView.getBackgroundImageView().setImageBitmap(bitmapBackground);

                } catch (Exception e) {
                    // If decoding or setting the image throws, Picasso loads the same uri straight
                    // into the view, skipping the centring and scaling.
                    Uri selectedImage = data.getData();
                    Picasso.with(this).load(selectedImage).into(canvasStickersView.getBackgroundImageView());

                }

            }
        } else if (requestCode == RESULT_LOAD_PHOTO && resultCode == RESULT_OK && data != null) {
            // A gallery photo is added as a new sticker. A null decode result adds nothing.
            Uri selectedImage = data.getData();
            Bitmap bitmap = FunctionUtil.getBitmap(this, selectedImage);

            if (bitmap != null)
                try {
                    canvasStickersView.addStickerView(bitmap);
                } catch (Exception e) {

                }
        } else if (requestCode == RESULT_LOAD_EFFECT) {
            // This branch runs for any result code. The path comes from the returned data, or from
            // fileEffect when there is none. Only a true "result" extra replaces the current
            // sticker's bitmap; in every case the file at that path is then deleted. Any
            // exception, for example from a missing path, is caught and ignored.
            try {
                // A cancelled editor returns no data; the temporary file it was given is removed.
                boolean changed = data != null && data.getBooleanExtra("result", false);
                String path = data != null ? data.getStringExtra("path") : fileEffect.getPath();
                if (changed) {
                    Bitmap nBitmap = FunctionUtil.getFileBitmap(path);
                    canvasStickersView.getCurrentStickerView().setImageBitmap(nBitmap);
                }
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {

            }
        } else if (requestCode == RESULT_LOAD_SQUARE && resultCode == RESULT_OK && data != null) {
            // A new frame was picked: its path replaces urlShape, the mask and border are
            // reloaded, and the photo is cut again with them.
            urlShape = data.getStringExtra("result");
            loadBitmapMarkBorder();
            onCutPhoto();
        }
        // Cleared after every result so that a stale file is not added as a sticker later.
        DataSingletonUtil.getInstance().selectedFile = null;
    }

    @Override
    public void onBackPressed() {
        // Gives the ad library the back press before the activity handles it.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    /**
     * Decodes a file from storage. The String overload below loads from the app's assets instead,
     * and both add the result as a new sticker.
     */
    private void addCanvasPhoto(File file) {
        Bitmap croppedPhotoBitmap = FunctionUtil.getFileBitmap(file.getPath());
        canvasStickersView.addStickerView(croppedPhotoBitmap);
    }

    private void addCanvasPhoto(String url) {
        Bitmap croppedPhotoBitmap = FunctionUtil.getAssetBitmap(this, url);
        canvasStickersView.addStickerView(croppedPhotoBitmap);
    }

    private int itemSize;

    /**
     * Switches regionScreen between the itemSize square and full parent size. The label then shows
     * the mode a tap will switch to. The else branch edits the existing params in place, so it
     * must call requestLayout. setLayoutParams in the first branch triggers layout by itself.
     */
    public void onClickSizePhoto(View v) {
        if (regionScreen.getLayoutParams().width == regionScreen.getLayoutParams().height &&
                regionScreen.getLayoutParams().height == itemSize) {
            regionScreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            tvSize.setText("1 : 1");
            ivSize.setImageResource(R.drawable.ic_square);
        } else {
            regionScreen.getLayoutParams().width = itemSize;
            regionScreen.getLayoutParams().height = itemSize;
            regionScreen.requestLayout();
            tvSize.setText("Fit");
            ivSize.setImageResource(R.drawable.ic_extend);
        }
    }

    /**
     * Hides the save tool and shows the spinner. The canvas is rendered to a bitmap on this thread
     * and handed to the SaveBitmapUtil task. On success a preview dialog opens, and the ad shows
     * once it closes; on failure a toast appears. Either way the spinner stops and the tool
     * returns 500 ms later.
     */
    public void onClickSavePhoto(View v) {
        findViewById(R.id.toolSave).setVisibility(View.GONE);
        findViewById(R.id.viewLoading).setVisibility(View.VISIBLE);
        rotateLoading.start();
        new SaveBitmapUtil(canvasStickersView.generateBitmap(), SaveBitmapUtil.SaveType.PHOTO, new SaveBitmapUtil.OnDone() {
            @Override
            public void onResult(final boolean isSuccess, File file) {
                if (isSuccess) {
                    PhotoDialogUtil photoDialogUtil = new PhotoDialogUtil(EditorActivity.this, file);
                    photoDialogUtil.show();
                    photoDialogUtil.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            startAppAd.showAd();
                            startAppAd.loadAd();
                        }
                    });
                } else {
                    Toast.makeText(EditorActivity.this, "Something wrong! Please try again...", Toast.LENGTH_SHORT).show();
                }
                rotateLoading.stop();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.toolSave).setVisibility(View.VISIBLE);
                        findViewById(R.id.viewLoading).setVisibility(View.GONE);

                    }
                }, 500);
            }
        }).execute();
    }

    /**
     * Opens the shape crop screen with "addMore". Its file-path result goes to the
     * RESULT_LOAD_SHAPE_ADD branch and becomes a new sticker.
     */
    public void onClickShapeCrop(View v) {
        Intent intent = new Intent(this, PhotoShapeCropActivity.class);
        intent.putExtra("addMore", true);
        startActivityForResult(intent, RESULT_LOAD_SHAPE_ADD);
    }

    /**
     * The same flow through the frame crop screen, sharing the same request code.
     */
    public void onClickFrameCrop(View v) {
        Intent intent = new Intent(this, PhotoFrameCropActivity.class);
        intent.putExtra("addMore", true);
        startActivityForResult(intent, RESULT_LOAD_SHAPE_ADD);
    }

    /**
     * Runs only when the external editor package is installed; otherwise the tap does nothing. The
     * current sticker's bitmap is saved to a temporary file, and its path is kept in fileEffect so
     * the effect branch can delete it even when no data comes back. A throw, such as there being
     * no current sticker, shows a toast.
     */
    public void onClickEditEffect(View v) {
        try {
            if (FunctionUtil.isPackageInstalled(this, "cydaRix.photo.editor")) {
                Bitmap bitmap = canvasStickersView.getCurrentStickerView().getBitmap();
                new SaveTmpUtil(bitmap, new SaveTmpUtil.OnDone() {
                    @Override
                    public void onResult(boolean isSuccess, File file) {
                        if (!isSuccess) {
                            Toast.makeText(EditorActivity.this, "Oop! Please try again...", Toast.LENGTH_SHORT).show();
                        } else {
                            fileEffect = file;
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("cydaRix.photo.editor", "cydaRix.photo.editor.activities.PhotoActivity"));
                            intent.putExtra("file", file.getAbsolutePath());
                            startActivityForResult(intent, RESULT_LOAD_EFFECT);
                        }
                    }
                }).execute();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Oop! Please try again...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets the user pick an earlier cropped photo. The file path returned is added as a sticker.
     */
    public void onClickMoreCroppedPhoto(View v) {
        Intent intent = new Intent(this, CroppedPhotoActivity.class);
        startActivityForResult(intent, RESULT_LOAD_SHAPE_CROPPED);
    }

    /**
     * Generic image picker through ACTION_GET_CONTENT. The returned uri is decoded and added as a
     * sticker.
     */
    public void onClickMorePhoto(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, RESULT_LOAD_PHOTO);
    }

    public void onClickSticker(View v) {
        Intent intent = new Intent(this, StickersActivity.class);
        startActivityForResult(intent, RESULT_LOAD_STICKER);
    }

    /**
     * Also called from onCreate with a null view. The picked image is handled by the
     * RESULT_LOAD_BACKGROUND branch, where isBlurSquare decides whether it becomes a plain
     * background or the blurred-square photo.
     */
    public void onClickBackground(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, RESULT_LOAD_BACKGROUND);
        canvasStickersView.performClick();
    }

    /**
     * The dialog hands back the text already rendered as a bitmap, which is added like any other
     * sticker.
     */
    public void onClickText(View v) {
        new TextBitmapViewDialog(this, new TextBitmapViewDialog.OnResult() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                canvasStickersView.addStickerView(bitmap);
            }
        }).show();
    }

    /**
     * Stores the newly focused view in editView and syncs the transparency slider to its alpha on
     * a 0–100 scale, so alpha 0.5 shows as 50. A null focus hides the slider. A deleted sticker or
     * bubble leaves the slider as it was.
     */
    private CanvasStickersView.FocusView onFocusViewCanvas = new CanvasStickersView.FocusView() {
        @Override
        public void onFocusViewChanged(View view) {
            editView = view;
            if (editView == null) {
                llTransparent.setVisibility(View.GONE);
            } else if (editView instanceof StickerView) {
                if (!((StickerView) editView).isDeleted()) {
                    llTransparent.setVisibility(View.VISIBLE);
                    seekBarTransparent.setProgress((int) (view.getAlpha() * 100));
                }
            } else if (editView instanceof BubbleTextView) {
                if (!((BubbleTextView) editView).isDeleted()) {
                    llTransparent.setVisibility(View.VISIBLE);
                    seekBarTransparent.setProgress((int) (view.getAlpha() * 100));
                }
            } else {
                llTransparent.setVisibility(View.VISIBLE);
                seekBarTransparent.setProgress((int) (view.getAlpha() * 100));
            }
        }
    };

    /**
     * Maps slider progress to alpha on the focused view: 75 becomes 0.75. It does nothing while
     * editView is null.
     */
    private DiscreteSeekBar.OnProgressChangeListener onTransparentProgressChangeListener = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
            if (editView != null)
                editView.setAlpha(value / 100f);
        }
    };
    /**
     * The decoded background in plain mode. The layout listener reads its width and height to
     * compute the cover scale.
     */
    Bitmap bitmapBackground;
    /**
     * Chosen list items are loaded by URL straight into the background image view, without the
     * centring used for gallery picks.
     */
    private DataInterface onChooseBackground = new DataInterface() {
        @Override
        public void onResult(String url) {
            Picasso.with(EditorActivity.this).load(url).into(canvasStickersView.getBackgroundImageView());
        }
    };

    /**
     * Adds three full-size layers to the canvas in order: the result view, the movable PhotoView,
     * and the centre frame view. The PhotoView uses MATRIX scale type so it can be panned and
     * zoomed. onCutPhoto later moves the PhotoView to child index 2.
     */
    private void initSquare() {
        canvasStickersView.setIsBlurType(isBlurSquare);

        ivSquareResult = new ImageView(this);
        ivSquareResult.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ivSquareResult.setScaleType(ImageView.ScaleType.FIT_CENTER);
        canvasStickersView.addView(ivSquareResult);

        ivSquarePhoto = new PhotoView(this);
        ivSquarePhoto.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivSquarePhoto.setScaleType(ImageView.ScaleType.MATRIX);
        canvasStickersView.addView(ivSquarePhoto);

        ivSquareCenter = new ImageView(this);
        ivSquareCenter.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ivSquareCenter.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Gives the frame its starting inset from valueSize (90 by default); the size slider
        // changes it later.
        int padding = DataSingletonUtil.getInstance().getScreenWidth(this) * (100 - valueSize) / 100;
        ivSquareCenter.setPadding(padding, padding, padding, padding);
        canvasStickersView.addView(ivSquareCenter);
    }

    /**
     * On touch down the live photo and border layers are shown again so the user sees what is
     * being moved. On lift the composite is rebuilt and those layers are hidden again.
     */
    PhotoView.OnCustomTouch handleTouchPhotoCenter = new PhotoView.OnCustomTouch() {
        @Override
        public void onDown(MotionEvent event) {
            ivSquarePhoto.setAlpha(1f);
            ivSquareCenter.setAlpha(1f);
            ivSquareCenter.setImageBitmap(bitmapBorder);
            canvasStickersView.performClick();
        }

        @Override
        public void onUp(MotionEvent event) {
            onProcessBitmap();
        }

        @Override
        public void onDoubleTouch(View v) {

        }
    };

    /**
     * A one-shot listener that centres the movable photo with the same simulated drag used for the
     * background. showDefaultFrame registers it after setting the image.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onAutoCenter = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ivSquarePhoto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                ivSquarePhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            Drawable drawable = ivSquarePhoto.getDrawable();
            Rect rectDrawable = drawable.getBounds();

            float leftOffset = (ivSquarePhoto.getMeasuredWidth() - rectDrawable.width()) / 2f;
            float topOffset = (ivSquarePhoto.getMeasuredHeight() - rectDrawable.height()) / 2f;
            MotionEvent meBegin = MotionEvent.obtain(0L, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0);
            MotionEvent meUp = MotionEvent.obtain(0L, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0);
            MotionEvent meEnd = MotionEvent.obtain(0L, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, leftOffset, topOffset, 0);
            ivSquarePhoto.onTouch(ivSquarePhoto, meBegin);
            ivSquarePhoto.onTouch(ivSquarePhoto, meEnd);
            ivSquarePhoto.onTouch(ivSquarePhoto, meUp);
        }
    };

    /**
     * Shared by both sliders and branches on isSize, not on which slider fired. The blur branch
     * re-blurs blurBitmap at the new radius. The size branch stores the value, recomputes the
     * frame padding and re-cuts the photo. Exceptions from either branch are caught and ignored.
     */
    private DiscreteSeekBar.OnProgressChangeListener onChangeBlurAndSize = new DiscreteSeekBar.OnProgressChangeListener() {

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
            try {
                if (!isSize) {
                    Bitmap bm = NativeStackBlur.process(blurBitmap, value);
                    canvasStickersView.getBackgroundImageView().setImageBitmap(bm);
                    canvasStickersView.getBackgroundImageView().invalidate();
                } else {
                    valueSize = value;
                    int padding = DataSingletonUtil.getInstance().getScreenWidth(EditorActivity.this) * (100 - value) / 100;
                    ivSquareCenter.setPadding(padding, padding, padding, padding);
                    ivSquareCenter.invalidate();
                    onCutPhoto();
                }
            } catch (Exception e) {

            }
        }

    };

    private void showDefaultFrame() {
        urlShape = "file:///android_asset/frames_border/3.png";
        loadBitmapMarkBorder();
        ivSquarePhoto.setImageBitmap(bitmapSquarePhoto);
        ivSquarePhoto.getViewTreeObserver().addOnGlobalLayoutListener(onAutoCenter);
        onCutPhoto();
    }

    /**
     * Restores both live layers and their images, moves the photo view to child index 2 of the
     * canvas, rebuilds the composite, and then attaches the touch handler so that later touches
     * trigger recompositing.
     */
    private void onCutPhoto() {
        ivSquarePhoto.setAlpha(1f);
        ivSquareCenter.setAlpha(1f);
        ivSquarePhoto.setImageBitmap(bitmapSquarePhoto);
        ivSquareCenter.setImageBitmap(bitmapBorder);
        canvasStickersView.removeView(ivSquarePhoto);
        canvasStickersView.addView(ivSquarePhoto, 2);
        onProcessBitmap();
        ivSquarePhoto.setOnCustomTouch(handleTouchPhotoCenter);
    }

    /**
     * Builds the composite from snapshots taken with getViewBitmap. The result therefore matches
     * the photo's current pan and zoom and the frame's current padding. urlShape decides between
     * the shape path and the frame path.
     */
    private void onProcessBitmap() {
        Bitmap photoBitmap;
        Bitmap centerBitmap;
        Bitmap bitmapResult;
        if (urlShape.contains("shape")) {
            photoBitmap = FunctionUtil.getViewBitmap(ivSquarePhoto);
            ivSquareCenter.setImageBitmap(bitmapMark);
            centerBitmap = FunctionUtil.getViewBitmap(ivSquareCenter);
            // The copies are mutable inputs for the DST_IN pass, which keeps the photo only where
            // the mark is opaque. centerBitmap is recycled right after, so it must not be used
            // again before it is reassigned.
            bitmapResult = FunctionUtil.getMaskedBitmap(photoBitmap.copy(photoBitmap.getConfig(), true), centerBitmap.copy(centerBitmap.getConfig(), true), PorterDuff.Mode.DST_IN);
            centerBitmap.recycle();
            ivSquareCenter.setImageBitmap(bitmapMark);
            centerBitmap = FunctionUtil.getViewBitmap(ivSquareCenter);
            // The masked result goes through addWhiteBorder with 20. The mark snapshot is then
            // scaled to whatever size that returns, so the two bitmaps match when combined with
            // DST_OVER.
            int borderSize = 20;
            bitmapResult = FunctionUtil.addWhiteBorder(bitmapResult, borderSize);
            centerBitmap = Bitmap.createScaledBitmap(centerBitmap, bitmapResult.getWidth(), bitmapResult.getHeight(), true);
            bitmapResult = FunctionUtil.getMaskedBitmap(bitmapResult, centerBitmap, PorterDuff.Mode.DST_OVER);
        } else {
            // For frames the mask is put in place before either snapshot. The photo is cut with
            // DST_IN, then the border view's snapshot is combined with it using DST_OVER.
            ivSquareCenter.setImageBitmap(bitmapMark);
            photoBitmap = FunctionUtil.getViewBitmap(ivSquarePhoto);
            centerBitmap = FunctionUtil.getViewBitmap(ivSquareCenter);
            bitmapResult = FunctionUtil.getMaskedBitmap(photoBitmap.copy(photoBitmap.getConfig(), true), centerBitmap.copy(centerBitmap.getConfig(), true), PorterDuff.Mode.DST_IN);
            centerBitmap.recycle();
            ivSquareCenter.setImageBitmap(bitmapBorder);
            centerBitmap = FunctionUtil.getViewBitmap(ivSquareCenter);
            bitmapResult = FunctionUtil.getMaskedBitmap(bitmapResult, centerBitmap, PorterDuff.Mode.DST_OVER);
        }
        // Shows the composite and makes the live photo and frame layers fully transparent, so only
        // the result is visible until the next touch down.
        ivSquareResult.setImageBitmap(bitmapResult);
        ivSquarePhoto.setAlpha(0f);
        ivSquareCenter.setAlpha(0f);
    }

    /**
     * For shapes, urlShape points to the mask, and the border comes from the same path with
     * "/shapes" replaced by "/shapes_border". For frames, urlShape points to the border, and the
     * mask is the path with "_border" removed. Both assets must exist at the derived paths.
     */
    private void loadBitmapMarkBorder() {
        if (urlShape.contains("shape")) {
            bitmapMark = FunctionUtil.getAssetBitmap(this, urlShape);
            bitmapBorder = FunctionUtil.getAssetBitmap(this, urlShape.replace("/shapes", "/shapes_border"));
        } else {
            bitmapBorder = FunctionUtil.getAssetBitmap(this, urlShape);
            bitmapMark = FunctionUtil.getAssetBitmap(this, urlShape.replace("_border", ""));
        }
    }

    /**
     * Flips isSize, shows the matching slider and highlights its label. It saves the blur progress
     * when switching to size, and the size progress when switching back to blur.
     */
    public void onChangeBlurAndSize(View v) {
        isSize = !isSize;
        TextView tvTypeBlur = findViewById(R.id.tvTypeBlur);
        TextView tvTypeSize = findViewById(R.id.tvTypeSize);
        if (isSize) {
            seekBarSize.setVisibility(View.VISIBLE);
            seekBarBlur.setVisibility(View.GONE);
            valueBlur = seekBarBlur.getProgress();
            seekBarBlur.setProgress(valueSize);

            tvTypeSize.setTextColor(0xff00ff1e);
            tvTypeBlur.setTextColor(Color.WHITE);
        } else {
            seekBarSize.setVisibility(View.GONE);
            seekBarBlur.setVisibility(View.VISIBLE);

            valueSize = seekBarSize.getProgress();
            seekBarBlur.setProgress(valueBlur);

            tvTypeSize.setTextColor(Color.WHITE);
            tvTypeBlur.setTextColor(0xff00ff1e);
        }
    }

    /**
     * Opens the frame picker filtered by "frames_border". The chosen asset path comes back through
     * RESULT_LOAD_SQUARE.
     */
    public void onClickTypeFrame(View v) {
        Intent intent = new Intent(this, ShapeActivity.class);
        intent.putExtra("type", "frames_border");
        startActivityForResult(intent, RESULT_LOAD_SQUARE);
    }
}

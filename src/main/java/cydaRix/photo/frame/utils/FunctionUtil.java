package cydaRix.photo.frame.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The bitmap helpers draw into new ARGB_8888 bitmaps and leave their input untouched; only
 * cropBitmapTransparency may return its input.
 */
public class FunctionUtil {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * The image behind a picker's Uri, or null when it cannot be read.
     */
    public static Bitmap getBitmap(Context context, Uri uri) {
        try {
            // Any failure, including a Uri the resolver cannot open, gives null instead of an
            // exception.
            return decode(context.getContentResolver().openInputStream(uri));
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap decode(InputStream in) throws IOException {
        try {
            // BitmapFactory returns null for data it cannot decode; the stream is closed either
            // way.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public static Bitmap getFileBitmap(String path) {
        // Null when the file is missing or not an image.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Reads an asset named as DataUtil names them, "file:///android_asset/" and the asset path;
     * null when it cannot be read.
     */
    public static Bitmap getAssetBitmap(Context context, String url) {
        try {
            return decode(context.getAssets().open(url.replace(ASSET_PREFIX, "")));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * What the view shows, drawn at its own size.
     */
    public static Bitmap getViewBitmap(View view) {
        // Needs a laid-out view, because a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Draws mask onto a copy of bitmap with the given mode: DST_IN keeps bitmap only where mask is
     * opaque, DST_OVER lays mask under bitmap.
     */
    public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap mask, PorterDuff.Mode mode) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));
        // mask is drawn at (0,0) without scaling, so only its part within bitmap's size counts.
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    /**
     * The bitmap centred on a transparent margin of borderSize pixels on every side.
     */
    public static Bitmap addWhiteBorder(Bitmap bitmap, int borderSize) {
        // A 100×80 bitmap with borderSize 10 gives 120×100, drawn at (10,10).
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + borderSize * 2, bitmap.getHeight() + borderSize * 2,
                Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, borderSize, borderSize, null);
        return result;
    }

    /**
     * Every pixel in the given color, keeping its own alpha.
     */
    public static Bitmap changeColor(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN takes the colour and scales it by each pixel's alpha, so transparent pixels stay
        // transparent, and with an opaque colour alpha 0x80 stays 0x80.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * The bitmap trimmed to the box of its non-transparent pixels; unchanged when all are
     * transparent.
     */
    public static Bitmap cropBitmapTransparency(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Reads every pixel at once, which costs 4 bytes each: 8 MB for 2000×1000.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Starts inverted so the first visible pixel sets all four edges; right still at -1 after
        // the scan means none was found.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Any alpha above 0, even 0x01, counts as visible.
                if ((pixels[y * width + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        // Edges are inclusive, hence the +1: pixels at x 10 and 30 give a width of 21.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    public static int convertDpToPixel(float dp, Context context) {
        // Truncates, so 1.7 dp at density 2.75 (4.675) gives 4 px, not 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags of 0 ask for no extra detail; only whether the package exists matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * File names of the fonts bundled under assets/fonts.
     */
    public static ArrayList<String> getListFont(Context context) {
        try {
            // A missing or unreadable folder gives an empty list, never null.
            return new ArrayList<>(Arrays.asList(context.getAssets().list("fonts")));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}

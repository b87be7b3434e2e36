/*
 * Scales a bitmap so that its shorter side falls within minSize..maxSize while keeping the aspect
 * ratio. An image already in range, or any failure, returns the input unchanged. When it does
 * scale, the input is recycled, so callers must use only the returned bitmap.
 */
package cydaRix.photo.frame.utils;

import android.graphics.Bitmap;

public class BitmapUtil {
    public static Bitmap resizeBitmap(Bitmap bitmap, int minSize, int maxSize) {
        try {
            int bmWidth = bitmap.getWidth();
            int bmHeight = bitmap.getHeight();
            int bmNewWidth = 0;
            int bmNewHeight = 0;

            // Square images take the else branch and are measured by their height.
            if (bmWidth < bmHeight) {
                if (bmWidth > maxSize) {
                    bmNewWidth = maxSize;
                    // Example: 3000x4000 with maxSize 1080 gives width 1080 and height
                    // 4000*1080/3000 = 1440; integer division truncates any fraction.
                    bmNewHeight = bmHeight * bmNewWidth / bmWidth;
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bmNewWidth, bmNewHeight, false);
                    bitmap.recycle();
                    return newBitmap;
                } else if (bmWidth < minSize) {
                    bmNewWidth = minSize;
                    bmNewHeight = bmHeight * bmNewWidth / bmWidth;
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bmNewWidth, bmNewHeight, false);
                    bitmap.recycle();
                    return newBitmap;
                }
            } else {
                if (bmHeight > maxSize) {
                    bmNewHeight = maxSize;
                    bmNewWidth = bmWidth * bmNewHeight / bmHeight;
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bmNewWidth, bmNewHeight, false);
                    bitmap.recycle();
                    return newBitmap;
                } else if (bmHeight < minSize) {
                    bmNewHeight = minSize;
                    bmNewWidth = bmWidth * bmNewHeight / bmHeight;
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bmNewWidth, bmNewHeight, false);
                    bitmap.recycle();
                    return newBitmap;
                }
            }
        } catch (Exception ignored) {
        }
        return bitmap;
    }
}

/*
 * Robolectric tests of three bitmap helpers: trimming transparent margins, recolouring with each
 * pixel's alpha kept, and resizing. The resize cases show that the short side is scaled into the
 * range given by the two arguments and that a bitmap already in range comes back unchanged.
 */
package cydaRix.photo.frame;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cydaRix.photo.frame.utils.BitmapUtil;
import cydaRix.photo.frame.utils.FunctionUtil;

/** The bitmap rules that the crops, the blur square and the canvas rest on. */
@RunWith(RobolectricTestRunner.class)
public class BitmapRulesTest {

    @Test
    public void trimmingKeepsTheBoxOfVisiblePixelsAndLeavesAnEmptyBitmapAlone() {
        Bitmap bitmap = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // A fresh ARGB_8888 bitmap is fully transparent, so the very same object must come back.
        assertSame(bitmap, FunctionUtil.cropBitmapTransparency(bitmap));
        bitmap.setPixel(10, 5, Color.RED);
        // An alpha of 1 still counts as visible, so this pixel sets the far corner of the box: 30
        // - 10 + 1 = 21 wide and 25 - 5 + 1 = 21 high.
        bitmap.setPixel(30, 25, 0x01000000);
        Bitmap trimmed = FunctionUtil.cropBitmapTransparency(bitmap);
        assertEquals(21, trimmed.getWidth());
        assertEquals(21, trimmed.getHeight());
        // The red pixel at (10, 5) becomes the trimmed bitmap's origin.
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
    }

    @Test
    public void recolouringKeepsEachPixelsAlpha() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // Half-transparent white: recolouring must keep the 0x80 alpha and take red's colour.
        bitmap.setPixel(0, 0, 0x80ffffff);
        Bitmap red = FunctionUtil.changeColor(bitmap, Color.RED);
        assertEquals(0x80, Color.alpha(red.getPixel(0, 0)));
        assertEquals(0xff, Color.red(red.getPixel(0, 0)));
        // A fully transparent pixel stays all zero.
        assertEquals(0, red.getPixel(1, 0));
    }

    @Test
    public void resizingBringsTheShortSideIntoRangeAndLeavesOthersAlone() {
        // The short side 300 is above 200, so both sides scale by 2/3, giving 200×400.
        Bitmap tall = BitmapUtil.resizeBitmap(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888), 100, 200);
        assertEquals(200, tall.getWidth());
        assertEquals(400, tall.getHeight());
        // The short side 60 is below 90, so both sides double, giving 180×90.
        Bitmap wide = BitmapUtil.resizeBitmap(Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888), 90, 200);
        assertEquals(180, wide.getWidth());
        assertEquals(90, wide.getHeight());
        Bitmap fits = Bitmap.createBitmap(150, 120, Bitmap.Config.ARGB_8888);
        // The short side 120 lies between 100 and 200, so the input object itself comes back.
        assertSame(fits, BitmapUtil.resizeBitmap(fits, 100, 200));
    }
}

/*
 * Stand-in for the colour picker library's wheel (com.flask.colorpicker), which no registry here
 * serves. A colour wheel: the angle of a touch picks the hue, its distance from the centre the
 * saturation; the lightness comes from the builder's slider.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a continuous hue and saturation wheel, darkens it by the lightness, and reports each touch
 * to the listener. The library's view instead draws separate colour dots laid out by wheel type
 * and density, so this stub's WHEEL_TYPE holds only FLOWER and nothing here reads it.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    private final float[] hsv = {0f, 0f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(hsv);
    }

    public float getLightness() {
        return hsv[2];
    }

    public void setLightness(float lightness) {
        hsv[2] = lightness;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec),
                (int) (240 * getResources().getDisplayMetrics().density));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = getWidth() / 2f;
        float radius = c * 0.9f;
        paint.setShader(new SweepGradient(c, c, HUES, null));
        canvas.drawCircle(c, c, radius, paint);
        paint.setShader(new RadialGradient(c, c, radius, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP));
        canvas.drawCircle(c, c, radius, paint);
        paint.setShader(null);
        paint.setColor(Color.argb((int) (255 * (1 - hsv[2])), 0, 0, 0));
        canvas.drawCircle(c, c, radius, paint);

        double angle = Math.toRadians(hsv[0]);
        float x = c + (float) Math.cos(angle) * hsv[1] * radius;
        float y = c + (float) Math.sin(angle) * hsv[1] * radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, c * 0.1f, paint);
        paint.setColor(getSelectedColor());
        canvas.drawCircle(x, y, c * 0.07f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float c = getWidth() / 2f;
        float dx = event.getX() - c;
        float dy = event.getY() - c;
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / (c * 0.9f));
        invalidate();
        if (listener != null)
            listener.onColorSelected(getSelectedColor());
        return true;
    }
}

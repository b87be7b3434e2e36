/*
 * An ImageView that resizes its layout height to keep the image's aspect ratio whenever a bitmap
 * or bitmap drawable is set. While the view has no measured width (0 or 1), the public widthSize
 * field stands in for the width, so callers set it before the image arrives.
 */
package cydaRix.photo.frame.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SizeFitImageView extends ImageView {

	public SizeFitImageView(Context context) {
		super(context);
	}

	public SizeFitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SizeFitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			if (getWidth() > 1) {
				// Integer arithmetic: width 300 with a 600x400 bitmap gives 300*400/600 = 200.
				getLayoutParams().height = getWidth() * bm.getHeight() / bm.getWidth();

			} else
				getLayoutParams().height = (int) (widthSize * bm.getHeight() / bm.getWidth());
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		   super.onDraw(canvas);
	}
	/**
	 * Fallback width used before layout; it stays 0 unless a caller sets it, which makes the
	 * computed height 0.
	 */
	public float widthSize;
	public String tagUrl;
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		// A non-bitmap drawable fails the cast and a null one fails getBitmap; either exception is
		// swallowed and the height is left unchanged.
		try {
			Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
			if (bm != null) {
				if (getWidth() > 1)
					getLayoutParams().height = getWidth() * bm.getHeight() / bm.getWidth();
				else
					getLayoutParams().height = (int) (widthSize * bm.getHeight() / bm.getWidth());
			}
		} catch (Exception e) {

		}
	}

}

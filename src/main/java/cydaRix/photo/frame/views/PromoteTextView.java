/*
 * A TextView that tries to load a bundled font from the app's assets when it is built and applies
 * it, keeping the default typeface if loading throws.
 */
package cydaRix.photo.frame.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class PromoteTextView extends TextView {

	public PromoteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PromoteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PromoteTextView(Context context) {
		super(context);
		init();
	}

	/**
	 * Every constructor calls this after super, so the font is applied however the view is
	 * created.
	 */
	private void init() {
		try {
			Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Adine kirnberg.ttf");

			setTypeface(typeface);
		} catch (Exception e) {

		}
	}

}

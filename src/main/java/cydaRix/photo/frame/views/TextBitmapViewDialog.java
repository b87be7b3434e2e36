/*
 * A dialog for writing styled text and returning it as a bitmap. The constructor inflates the
 * layout and wires bold, italic, underline and colour buttons, a size seek bar and a font spinner.
 * Style toggles live in boolean fields, and onClick rebuilds the typeface style from them after
 * every button click. Done hides the cursor, captures the EditText as a bitmap through
 * FunctionUtil and passes it to OnResult before dismissing; Cancel only dismisses.
 */
package cydaRix.photo.frame.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.adapters.SpinnerFontAdapter;
import cydaRix.photo.frame.utils.FunctionUtil;

public class TextBitmapViewDialog extends Dialog implements View.OnClickListener,
		OnProgressChangeListener {
	EditText editText;
	ImageView ivBold, ivItalic, ivUnderline, ivTextColor;
	/**
	 * Toggle state for the three style buttons; the text's bold and italic style is always derived
	 * from these rather than read back from the view.
	 */
	boolean bBold, bItalic, bUnderline;
	Context context;
	OnResult onResult;
	Spinner spinner;
	/**
	 * Last colour confirmed in the picker, used as its starting colour the next time it opens.
	 */
	int currentColor = Color.WHITE;
	private DiscreteSeekBar discreteSeekBar;

	public TextBitmapViewDialog(Context context, OnResult onResult) {
		super(context);
		this.context = context;
		this.onResult = onResult;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_text_bitmap_view);

		findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cursor is hidden before capture so it is not drawn into the bitmap.
				editText.setCursorVisible(false);
				Bitmap bitmap = FunctionUtil.getViewBitmap(editText);
				onResult.onBitmap(bitmap);
				dismiss();
			}
		});
		View view = findViewById(R.id.llRootDialog);

		editText = view.findViewById(R.id.editText);
		ivBold = view.findViewById(R.id.ivBold);
		ivItalic = view.findViewById(R.id.ivItalic);
		ivUnderline = view.findViewById(R.id.ivUnderline);
		ivTextColor = view.findViewById(R.id.ivColor);
		spinner = view.findViewById(R.id.spinner);

		ivBold.setOnClickListener(this);
		ivItalic.setOnClickListener(this);
		ivUnderline.setOnClickListener(this);
		ivTextColor.setOnClickListener(this);

		ivBold.setColorFilter(Color.BLACK);
		ivItalic.setColorFilter(Color.BLACK);
		ivUnderline.setColorFilter(Color.BLACK);
		// Paint flags from before any underline is added; turning underline off restores exactly
		// these flags.
		iCurrentPaint = editText.getPaintFlags();

		discreteSeekBar = view.findViewById(R.id.discreteSeekBar);

		// Size range is 1 to 100, starting at 20; onProgressChanged passes the value to
		// setTextSize, which reads it as scaled pixels.
		discreteSeekBar.setMax(100);
		discreteSeekBar.setMin(1);
		discreteSeekBar.setProgress(20);
		discreteSeekBar.setOnProgressChangeListener(this);

		// Builds index-aligned lists of display names and typefaces from assets/fonts; a name is
		// the file name up to its first dot, so "abc.ttf" becomes "abc".
		ArrayList<String> data = FunctionUtil.getListFont(context);
		ArrayList<String> strings = new ArrayList<String>();
		listTypeface = new ArrayList<Typeface>();
		for (int i = 0; i < data.size(); i++) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + data.get(i));

			listTypeface.add(tf);
			String str = data.get(i).substring(0, data.get(i).indexOf("."));
			strings.add(str);
		}
		// "None" and a null typeface go in at index 0 of both lists so positions stay aligned; a
		// null typeface makes setTypeface fall back to the default font.
		strings.add(0, "None");
		listTypeface.add(0, null);
		SpinnerFontAdapter adapter = new SpinnerFontAdapter(context, R.layout.item_spinner_font, R.id.tvFontName,
				strings, listTypeface);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The bold and italic buttons' style is kept on the new font.
				editText.setTypeface(listTypeface.get(position), (bBold ? Typeface.BOLD : 0) | (bItalic ? Typeface.ITALIC : 0));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	int iCurrentPaint;
	/**
	 * Same order as the spinner entries, so a selected position indexes it directly.
	 */
	ArrayList<Typeface> listTypeface;

	@Override
	public void onClick(View v) {
		// Each case flips its toggle and swaps the button's background and icon tint between
		// pressed (white) and normal (black).
		switch (v.getId()) {
			case R.id.ivBold:
				bBold = !bBold;
				if (bBold) {
					v.setBackgroundResource(R.drawable.pressed);
					ivBold.setColorFilter(Color.WHITE);
				} else {
					v.setBackgroundResource(0);
					ivBold.setColorFilter(Color.BLACK);
				}
				break;
			case R.id.ivItalic:
				bItalic = !bItalic;
				if (bItalic) {
					v.setBackgroundResource(R.drawable.pressed);
					ivItalic.setColorFilter(Color.WHITE);
				} else {
					v.setBackgroundResource(0);
					ivItalic.setColorFilter(Color.BLACK);
				}
				break;

			case R.id.ivUnderline:
				bUnderline = !bUnderline;
				if (bUnderline) {
					ivUnderline.setColorFilter(Color.WHITE);
					v.setBackgroundResource(R.drawable.pressed);
					// OR-ing onto the saved flags adds underline while keeping every other flag
					// the text had at construction.
					editText.setPaintFlags(iCurrentPaint | Paint.UNDERLINE_TEXT_FLAG);
				} else {
					v.setBackgroundResource(0);
					ivUnderline.setColorFilter(Color.BLACK);
					editText.setPaintFlags(iCurrentPaint);
				}
				break;
			case R.id.ivColor:

				// A new picker is built on every click; only the positive button changes the
				// colour, so live selection and cancel leave the text as it was.
				final ColorPickerDialogBuilder builder = ColorPickerDialogBuilder
						.with(context)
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
								editText.setTextColor(selectedColor);
							}
						}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).lightnessSliderOnly();

				Dialog d = builder.build();
				d.show();
				break;
		}
		// Runs after every click, including colour, so the style can never drift from the toggles:
		// the current family is reduced to NORMAL, then the matching style is applied, e.g. bold
		// on and italic off gives BOLD.
		Typeface face = editText.getTypeface();
		face = Typeface.create(face, Typeface.NORMAL);
		if (bBold && bItalic) {
			editText.setTypeface(face, Typeface.BOLD_ITALIC);
		} else if (bBold)
			editText.setTypeface(face, Typeface.BOLD);
		else if (bItalic)
			editText.setTypeface(face, Typeface.ITALIC);
		else
			editText.setTypeface(face, Typeface.NORMAL);
		editText.invalidate();
	}

	/**
	 * Receives the captured text bitmap when Done is pressed.
	 */
	public interface OnResult {
		void onBitmap(Bitmap bitmap);
	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
		editText.setTextSize(value);

	}

	@Override
	public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

	}
}

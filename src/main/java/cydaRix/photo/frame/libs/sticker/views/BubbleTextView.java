/*
 * Sticker that draws its bubble bitmap through the inherited matrix, then writes one line of text
 * centred on it, so the text moves, scales and rotates with the bubble. Its listener is wrapped in
 * an adapter for the parent's listener, which forwards delete, edit and bring-to-top with this
 * view. A touch on the body that ends without a move reaches onClick through the onTap override.
 */
package cydaRix.photo.frame.libs.sticker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A sticker drawn from a speech bubble image, with its text written in the middle. A tap on it
 * asks for new text through OperationListener.onClick.
 */
public class BubbleTextView extends StickerView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private OperationListener operationListener;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(BubbleTextView bubbleTextView);

        void onClick(BubbleTextView bubbleTextView);

        void onTop(BubbleTextView bubbleTextView);
    }

    public BubbleTextView(Context context, int color, long id) {
        super(context);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // This is 18 sp converted to pixels with scaledDensity, so the text follows the user's
        // font-size setting.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setImageResource(int resId) {
        setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Must be called before the view is touched, because both onTap and the adapter call the
     * stored listener directly.
     */
    public void setOperationListener(final OperationListener operationListener) {
        this.operationListener = operationListener;
        super.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                operationListener.onDeleteClick();
            }

            @Override
            public void onEdit(StickerView stickerView) {
                operationListener.onEdit(BubbleTextView.this);
            }

            @Override
            public void onTop(StickerView stickerView) {
                operationListener.onTop(BubbleTextView.this);
            }
        });
    }

    @Override
    protected void onTap() {
        operationListener.onClick(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        canvas.save();
        // Concatenating the sticker's matrix puts the text in bitmap coordinates, so it follows
        // drags, scaling and rotation. save and restore keep the matrix out of later drawing.
        canvas.concat(matrix);
        // Centres the text vertically: descent plus ascent is negative for ordinary fonts, so
        // subtracting half of it lowers the baseline. For example, height 100, ascent -14 and
        // descent 4 give 50 - (-5) = 55.
        float baseline = bitmap.getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bitmap.getWidth() / 2f, baseline, textPaint);
        canvas.restore();
    }
}

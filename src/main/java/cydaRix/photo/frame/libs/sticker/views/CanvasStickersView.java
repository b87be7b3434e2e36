/*
 * Layered editing canvas: a full-size background photo is kept as child 0, and stickers and text
 * bubbles are stacked above it in the order recorded in mViews. One sticker and one bubble can be
 * held as current. Selecting either one, through setCurrentEdit or an onEdit callback, clears edit
 * mode on both before marking the new item, so only one item shows its edit frame. Item callbacks
 * delete, reselect or restack items, and generateBitmap flattens the whole stack into one image
 * after hiding the edit frames.
 */
package cydaRix.photo.frame.libs.sticker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.views.PhotoView;

public class CanvasStickersView extends RelativeLayout {
    private RelativeLayout mContentRootView;
    /**
     * Stickers and bubbles in stacking order, bottom first; the background is not in this list, so
     * list index i matches child index i + 1.
     */
    private ArrayList<View> mViews;
    private BubbleTextView mCurrentEditTextView;
    private BubbleInputDialog mBubbleInputDialog;
    private PhotoView ivBackground;
    private FocusView focusView;
    /**
     * When true, a sticker's onTop keeps the topmost sticker on top instead of cycling it to the
     * bottom; bubbles ignore this flag.
     */
    private boolean isBlurType;

    public interface FocusView {
        void onFocusViewChanged(View newFocusView);
    }

    public CanvasStickersView(Context context) {
        super(context);
        init();
    }

    public CanvasStickersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CanvasStickersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContentRootView = this;
        mViews = new ArrayList<View>();
        // One dialog is shared by all bubbles: onClick points it at the tapped bubble before
        // showing it, and on completion the callback writes the typed text into that same view.
        mBubbleInputDialog = new BubbleInputDialog(this.getContext());
        mBubbleInputDialog.setCompleteCallBack(new BubbleInputDialog.CompleteCallBack() {
            @Override
            public void onComplete(View v, String text) {
                BubbleTextView bubbleTextView = (BubbleTextView) v;
                bubbleTextView.setText(text);
            }
        });
        ivBackground = new PhotoView(getContext());
        ivBackground.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        ivBackground.setScaleType(ImageView.ScaleType.MATRIX);
        addView(ivBackground);

        // A tap on empty canvas, one not consumed by a child, drops edit mode on all items and
        // reports that no view has focus.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBitmapTools();
            }
        });
    }

    public void resetBackgroundImageView() {
        removeView(ivBackground);
        ivBackground = new PhotoView(getContext());
        ivBackground.setScaleType(ImageView.ScaleType.MATRIX);
        ivBackground.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Index 0 puts the new background beneath every sticker and bubble, which keeps the child
        // index i + 1 mapping that onTop relies on.
        addView(ivBackground, 0);
    }

    private StickerView mCurrentView;

    /**
     * Only the edit flag of the current bubble is cleared; its reference stays set until another
     * bubble is chosen.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    private void setCurrentEdit(BubbleTextView bubbleTextView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentEditTextView = bubbleTextView;
        mCurrentEditTextView.setInEdit(true);
    }

    public void setBackground(Bitmap bitmap) {
        ivBackground.setImageBitmap(bitmap);
    }

    public PhotoView getBackgroundImageView() {
        return ivBackground;
    }

    public void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(getContext());
        // The focus listener is captured when the item is created, so setFocusView must run before
        // items are added for them to report focus.
        stickerView.setFocusView(focusView);
        stickerView.setImageBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {

            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                mContentRootView.removeView(stickerView);
                // focusView is called without a null check, so a listener must already be set when
                // a sticker is deleted.
                focusView.onFocusViewChanged(null);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                // mCurrentView is non-null here, because addStickerView ends by making its sticker
                // current.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                int position = mViews.indexOf(stickerView);
                // Cycles the order: the topmost sticker drops to just above the background, and
                // any other sticker rises to the top; with isBlurType the topmost one is re-added
                // at the top and stays there. Example: mViews [A,B,C] with children [bg,A,B,C];
                // onTop(C) gives [C,A,B] and [bg,C,A,B], then onTop(A) gives [C,B,A] and
                // [bg,C,B,A].
                if (position == mViews.size() - 1 && !isBlurType) {
                    StickerView stickerTemp = (StickerView) mViews.remove(position);
                    mViews.add(0, stickerTemp);
                    mContentRootView.removeView(stickerTemp);
                    // Child index 1 is directly above the background at index 0.
                    mContentRootView.addView(stickerTemp, 1);
                } else {
                    StickerView stickerTemp = (StickerView) mViews.remove(position);
                    mViews.add(mViews.size(), stickerTemp);
                    mContentRootView.removeView(stickerTemp);
                    mContentRootView.addView(stickerTemp);
                }
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mContentRootView.addView(stickerView, lp);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    public void addBubble() {
        final BubbleTextView bubbleTextView = new BubbleTextView(this.getContext(), Color.WHITE, 0L);
        bubbleTextView.setFocusView(focusView);
        bubbleTextView.setImageResource(R.mipmap.bubble_7_rb);
        bubbleTextView.setOperationListener(new BubbleTextView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(bubbleTextView);
                mContentRootView.removeView(bubbleTextView);
                focusView.onFocusViewChanged(null);
            }

            @Override
            public void onEdit(BubbleTextView bubbleTextView) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                // mCurrentEditTextView is set by the time a bubble reports an edit, because
                // addBubble ends by making its bubble current.
                mCurrentEditTextView.setInEdit(false);
                mCurrentEditTextView = bubbleTextView;
                mCurrentEditTextView.setInEdit(true);
            }

            @Override
            public void onClick(BubbleTextView bubbleTextView) {
                mBubbleInputDialog.setBubbleTextView(bubbleTextView);
                mBubbleInputDialog.show();
            }

            @Override
            public void onTop(BubbleTextView bubbleTextView) {
                int position = mViews.indexOf(bubbleTextView);
                // Same cycling as for stickers, but without the isBlurType exception.
                if (position == mViews.size() - 1) {
                    BubbleTextView tmp = (BubbleTextView) mViews.remove(position);
                    mViews.add(0, tmp);
                    mContentRootView.removeView(tmp);
                    mContentRootView.addView(tmp, 1);
                } else {
                    BubbleTextView tmp = (BubbleTextView) mViews.remove(position);
                    mViews.add(mViews.size(), tmp);
                    mContentRootView.removeView(tmp);
                    mContentRootView.addView(tmp);
                }
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mContentRootView.addView(bubbleTextView, lp);
        mViews.add(bubbleTextView);
        setCurrentEdit(bubbleTextView);
    }

    public Bitmap generateBitmap() {
        // Edit frames are cleared first so that they are not drawn into the output.
        hideBitmapTools();
        Bitmap bitmap =
                Bitmap.createBitmap(mContentRootView.getWidth(), mContentRootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the background and all items in child order, so the stacking in the result
        // matches the screen.
        mContentRootView.draw(canvas);
        return bitmap;
    }

    public void hideBitmapTools() {
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (focusView != null) {
            focusView.onFocusViewChanged(null);
        }
    }

    public void setFocusView(FocusView focusView) {
        this.focusView = focusView;
    }

    /**
     * May still refer to a sticker after a bubble is selected or after that sticker is deleted,
     * since neither of those clears it.
     */
    public StickerView getCurrentStickerView() {
        return mCurrentView;
    }

    public void setIsBlurType(boolean isBlurType) {
        this.isBlurType = isBlurType;
    }
}

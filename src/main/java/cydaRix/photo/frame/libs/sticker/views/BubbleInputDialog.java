/*
 * Title-less dialog for editing a bubble's text. The caller stores the target view and a callback
 * through the two setters. The Done view's listener passes that view and the EditText's current
 * text to the callback, then dismisses the dialog.
 */
package cydaRix.photo.frame.libs.sticker.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cydaRix.photo.frame.R;

/**
 * Asks for a bubble's text; Done hands the bubble and the typed text to the CompleteCallBack.
 */
public class BubbleInputDialog extends Dialog {
    private final EditText editText;
    /**
     * The dialog only passes this back to the callback; it never reads or changes it.
     */
    private BubbleTextView bubbleTextView;
    private CompleteCallBack completeCallBack;

    public interface CompleteCallBack {
        void onComplete(View bubbleTextView, String text);
    }

    public BubbleInputDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bubble_input);
        editText = findViewById(R.id.editText);
        findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCompleteCallBack must have run before Done is pressed, since the callback is
                // called directly. The text is passed exactly as typed, including when it is
                // empty.
                completeCallBack.onComplete(bubbleTextView, editText.getText().toString());
                dismiss();
            }
        });
    }

    public void setBubbleTextView(BubbleTextView bubbleTextView) {
        this.bubbleTextView = bubbleTextView;
    }

    public void setCompleteCallBack(CompleteCallBack completeCallBack) {
        this.completeCallBack = completeCallBack;
    }
}

/*
 * Title-less dialog whose content shows the bitmap decoded in full from the given file's path.
 */
package cydaRix.photo.frame.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;

import cydaRix.photo.frame.R;

/**
 * Shows the photo that was just saved.
 */
public class PhotoDialogUtil extends Dialog {

    public PhotoDialogUtil(Context context, File file) {
        super(context);
        // Must precede setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo);
        ImageView ivPhoto = findViewById(R.id.ivPhoto);
        ivPhoto.setImageBitmap(FunctionUtil.getFileBitmap(file.getPath()));
    }
}

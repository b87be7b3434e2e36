/*
 * Saves a given bitmap as a PNG under a fixed name in a temp folder inside the shared Pictures
 * directory, on a background thread. It then reports success and the file to OnDone on the UI
 * thread. Because the name never changes, each save replaces the previous temp image.
 */
package cydaRix.photo.frame.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SaveTmpUtil extends AsyncTask<Void, Void, Boolean> {
    public static final String PHOTO_PATH = "photo-beauty-plus-tmp";

    private Bitmap bitmap;
    private OnDone onDone;
    private File file;

    public SaveTmpUtil(Bitmap bitmap, OnDone onDone) {
        this.bitmap = bitmap;
        this.onDone = onDone;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String photoFile = "bitmap-tmp.png";

            file = getPhotoFramesPath();
            file = new File(file, photoFile);

            try (OutputStream fOut = new FileOutputStream(file)) {
                // PNG ignores the quality value; a null bitmap throws here and the task reports
                // false.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

                fOut.flush();
            }

            return true;
        } catch (Exception e) {
            // A partly written file is removed.
            if (file != null) {
                file.delete();
            }
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        onDone.onResult(aBoolean, file);
    }

    private static File getPhotoFramesPath() {
        File file = new File(getDirectoryPictures(), PHOTO_PATH);
        try {
            // mkdir also returns false when the folder already exists, in which case the retry is
            // harmless; Pictures itself is created first because mkdir makes only one level.
            if (!file.mkdir()) {
                createRootPictures();
                file.mkdir();
            }
        } catch (Exception e) {
            createRootPictures();
            file.mkdir();
        }
        return file;
    }

    private static File getDirectoryPictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private static void createRootPictures() {
        try {
            File f = new File(getDirectoryPictures(), "");
            f.mkdir();
        } catch (Exception e) {
        }
    }

    public interface OnDone {
        void onResult(boolean success, File file);
    }
}

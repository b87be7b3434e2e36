/*
 * Writes a bitmap as a PNG into a folder under the shared Pictures directory, off the UI thread.
 * The bitmap is either given directly or captured from a view in onPreExecute. doInBackground
 * picks the full or cropped folder by SaveType and writes a timestamp-named file. onPostExecute
 * then hands the outcome and the file to OnDone on the UI thread. Each instance is an AsyncTask
 * and so can be executed only once.
 */
package cydaRix.photo.frame.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveBitmapUtil extends AsyncTask<Void, Void, Boolean> {
    public static final String PHOTO_PATH = "photo-beauty-plus";
    public static final String PHOTO_PATH_CROPPED = "photo-beauty-plus-cropped";

    private View view;
    private Bitmap bitmap;
    private SaveType saveType;
    private OnDone onDone;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes that write visible to the
     * UI thread.
     */
    private File file;

    public SaveBitmapUtil(View view, SaveType saveType, OnDone onDone) {
        this.view = view;
        this.saveType = saveType;
        this.onDone = onDone;
        bitmap = null;
    }

    public SaveBitmapUtil(Bitmap bitmap, SaveType saveType, OnDone onDone) {
        this.bitmap = bitmap;
        this.saveType = saveType;
        this.onDone = onDone;
        view = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Redraws and captures the view on the UI thread; a failed capture leaves no bitmap, which
        // the background thread reports as a failed save.
        if (view != null) {
            view.invalidate();
            try {
                bitmap = FunctionUtil.getViewBitmap(view);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Names have one-second resolution, so two saves in the same second share a name and
            // the later one replaces the earlier file.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = dateFormat.format(new Date());
            String photoFile = date + ".png";

            // Any SaveType other than PHOTO, which here means CROPPED, goes to the cropped folder.
            if (saveType == SaveType.PHOTO) {
                file = getPhotoFramesPath();
            } else {
                file = getPhotoFramesPathCropped();
            }
            file = new File(file, photoFile);

            try (OutputStream fOut = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect; a null bitmap throws
                // here and the save reports failure.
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
        // On failure, file may be null or may point to a file that was removed or never written.
        onDone.onResult(aBoolean, file);
    }

    private static File getPhotoFramesPath() {
        File file = new File(getDirectoryPictures(), PHOTO_PATH);
        try {
            // mkdir also returns false when the folder already exists, and then this fallback runs
            // harmlessly; it creates Pictures first because mkdir makes only one level.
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

    /**
     * Also used by DataUtil.loadCroppedPhoto; the File is returned even if creation failed, and
     * listing it then yields nothing.
     */
    public static File getPhotoFramesPathCropped() {
        File file = new File(getDirectoryPictures(), PHOTO_PATH_CROPPED);
        try {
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
            // An empty child name gives the Pictures directory itself.
            File f = new File(getDirectoryPictures(), "");
            f.mkdir();
        } catch (Exception e) {
        }
    }

    public enum SaveType {
        CROPPED, PHOTO
    }

    public interface OnDone {
        void onResult(boolean success, File file);
    }
}

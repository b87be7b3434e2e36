package cydaRix.photo.frame.utils;

import android.content.Context;

import java.io.File;

/**
 * State shared between screens: a crop screen leaves its saved file here for EditorActivity.
 */
public class DataSingletonUtil {
    private static DataSingletonUtil instance;

    public File selectedFile;

    /**
     * Created on first call; later calls return the same instance, with whatever selectedFile was
     * last set.
     */
    public static DataSingletonUtil getInstance() {
        if (instance == null) {
            instance = new DataSingletonUtil();
        }
        return instance;
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

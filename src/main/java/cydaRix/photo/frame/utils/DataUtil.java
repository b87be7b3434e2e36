package cydaRix.photo.frame.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DataUtil {

    public static ArrayList<String> loadBackgroundsData(Context inContext) {
        ArrayList<String> data = new ArrayList<>();
        AssetManager assets = inContext.getResources().getAssets();
        try {
            // AssetManager.list gives bare entry names, which can include subfolders; each name is
            // appended to the folder prefix.
            String[] fileList = assets.list("backgrounds");
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    data.add("file:///android_asset/backgrounds/" + fileList[i]);
                }
            }
        } catch (Exception e) {
        }
        return data;
    }

    public static ArrayList<String> loadShape(Context inContext) {
        ArrayList<String> dataFrames = new ArrayList<>();
        AssetManager assets = inContext.getResources().getAssets();
        try {
            String[] fileList = assets.list("shapes");
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    dataFrames.add("file:///android_asset/shapes/" + fileList[i]);
                }
            }
        } catch (Exception e) {
        }
        return dataFrames;
    }

    public static ArrayList<String> loadAsset(Context inContext, String path) {
        ArrayList<String> dataFrames = new ArrayList<>();
        AssetManager am = inContext.getResources().getAssets();
        try {
            String[] fileList = am.list(path);
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    dataFrames.add("file:///android_asset/" + path + "/" + fileList[i]);
                }
            }
        } catch (Exception e) {
        }
        return dataFrames;
    }

    public static ArrayList<String> loadCroppedPhoto() {
        // The cropped-path getter also tries to create that folder, so the listing runs on an
        // existing directory whenever creation succeeds.
        return loadFiles(SaveBitmapUtil.getPhotoFramesPathCropped());
    }

    public static ArrayList<String> loadFiles(File path) {
        // listFiles returns null when the path is not a readable directory, and that case yields
        // an empty list; subdirectories are included as entries.
        File[] files = path.listFiles();
        ArrayList<String> result = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                result.add(files[i].getAbsolutePath());
            }
        }
        return result;
    }

    public static ArrayList<String> loadStickers(Context inContext) {
        ArrayList<String> result = new ArrayList<>();
        Resources res = inContext.getResources();
        AssetManager am = res.getAssets();

        try {
            String fileList[] = am.list("stickers");
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    result.add("file:///android_asset/stickers/" + fileList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the bare entry names under "stickers", which suit the folder argument of
     * loadStickers(Context, String).
     */
    public static ArrayList<String> loadNameStickers(Context inContext) {
        ArrayList<String> result = new ArrayList<>();
        Resources res = inContext.getResources();
        AssetManager am = res.getAssets();

        try {
            String fileList[] = am.list("stickers");
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    result.add(fileList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static ArrayList<String> loadStickers(Context inContext, String folder) {
        ArrayList<String> result = new ArrayList<>();
        Resources res = inContext.getResources();
        AssetManager am = res.getAssets();

        try {
            String fileList[] = am.list("stickers/" + folder);
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    result.add("file:///android_asset/stickers/" + folder + "/" + fileList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}

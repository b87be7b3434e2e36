package cydaRix.photo.frame;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Host fix, not app code: Robolectric lists every file below an asset folder of an apk with its
 * sub-path ("hearts/1.png"), where Android lists the folder's own entries ("hearts"), as the
 * sticker picker expects.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        LinkedHashSet<String> entries = new LinkedHashSet<>();
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
            // Keeps the first path segment; the LinkedHashSet drops repeats in first-seen order,
            // so "hearts/1.png" and "hearts/2.png" give one "hearts".
            entries.add(name.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}

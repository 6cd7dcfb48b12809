package com.belrazo.binder.common.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local files the app keeps in its cache folder.
 */
public class FileManager {
    private static final String TAG = "FileManager";

    private static final FileManager INSTANCE = new FileManager();

    public static FileManager getInstance() {
        return INSTANCE;
    }

    /**
     * The bundled default binder cover, written once to the cache folder as PNG.
     */
    public String getDefaultCoverPath() {
        Context context = SdkHolder.getContext();
        String path = context.getCacheDir().getPath() + "/default_binder_cover.png";
        File outFile = new File(path);
        if (outFile.exists()) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.home_default_thumb_image);
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        return path;
    }
}

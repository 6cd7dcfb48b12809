package com.belrazo.binder.ui.util;

import com.belrazo.binder.ui.app.BinderSdkController;

import java.io.File;
import java.util.UUID;

/**
 * Names the files that images are saved to: a new JPEG file in the app's pictures folder.
 */
public class ImageFileUtils {

    /**
     * A file that does not exist yet, or null when the pictures folder is not available.
     */
    public static File newImageFile() {
        String dir = BinderSdkController.getPicturesDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, UUID.randomUUID().toString() + ".jpg");
    }
}

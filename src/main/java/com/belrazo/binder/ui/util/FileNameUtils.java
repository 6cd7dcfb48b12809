package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BoardFile;

import java.util.List;

/**
 * A file name that no file of a folder has yet; the numbering is the one of FileInfoUtils.
 */
public class FileNameUtils {

    public static String getNextFileName(String fileName, List<BoardFile> files) {
        return FileInfoUtils.getUniqueNameFor(fileName, files);
    }
}

/*
 * Describes a file by a content Uri or by a filesystem path and fills in its display name and byte
 * size through one of two factory methods. fromUri reads OpenableColumns from the Android content
 * resolver. fromPath takes the name from the path and the size from the file on disk. Only the
 * chosen source field is set, and hasContent reports whether either is present.
 */
package com.belrazo.binder.model.vo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * The VO class representing the file.
 */
public class FileInfo {

    private Uri uri;
    private String path;
    private String name;
    private long size;

    private FileInfo(Uri uri) {
        this.uri = uri;
    }

    private FileInfo(String path) {
        this.path = path;
    }

    public static FileInfo fromUri(Context context, Uri uri) {
        FileInfo fileInfo = new FileInfo(uri);

        // With no context or no Uri, the result keeps only the Uri, with a null name and size 0.
        if (context == null || uri == null) {
            return fileInfo;
        }

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);

        try {
            // Only the first row is read; a null or empty cursor leaves name null and size 0.
            if (cursor != null && cursor.moveToFirst()) {

                String displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                fileInfo.setName(displayName);

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

                // A provider may store null when it does not know the size, and then size stays 0;
                // otherwise the value is read as text and parsed to a long.
                if (!cursor.isNull(sizeIndex)) {
                    String size = cursor.getString(sizeIndex);
                    fileInfo.setSize(Long.valueOf(size));
                }
            }
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileInfo;
    }

    public static FileInfo fromPath(String path) {
        FileInfo fileInfo = new FileInfo(path);

        if (!TextUtils.isEmpty(path)) {
            // The name is the part after the last separator, so "/docs/a.pdf" gives "a.pdf".
            fileInfo.setName(FilenameUtils.getName(path));
            fileInfo.setSize(FileUtils.sizeOf(new File(path)));
        }
        return fileInfo;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean hasContent() {
        return !TextUtils.isEmpty(path) || uri != null;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "uri=" + uri +
                ", name='" + name + '\'' +
                ", size=" + size +
                '}';
    }
}

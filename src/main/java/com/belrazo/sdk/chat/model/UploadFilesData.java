/*
 * Bundles the file names picked for upload with the running total size and, optionally, their
 * content Uris. All values are fixed at construction, and both lists are kept as passed rather
 * than copied.
 */
package com.belrazo.sdk.chat.model;

import android.net.Uri;

import java.util.List;

public class UploadFilesData {
    private List<String> filesList;
    private List<Uri> fileUriList;
    private long currentTotalFileSize;

    /**
     * This form leaves fileUriList null.
     */
    public UploadFilesData(long currentTotalFileSize, List<String> fileList) {
        this.filesList = fileList;
        this.currentTotalFileSize = currentTotalFileSize;
    }

    public long getCurrentTotalFileSize() {
        return currentTotalFileSize;
    }

    public List<Uri> getFileUriList() {
        return fileUriList;
    }

    public List<String> getFilesList() {
        return filesList;
    }

    public UploadFilesData(long currentTotalFileSize, List<String> fileList, List<Uri> fileUriList) {
        this.filesList = fileList;
        this.currentTotalFileSize = currentTotalFileSize;
        this.fileUriList = fileUriList;
    }
}

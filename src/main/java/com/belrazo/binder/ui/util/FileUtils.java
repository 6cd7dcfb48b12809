/*
 * Static helpers for checking whether files exceed a fixed 2 MB total, reading a text file as
 * UTF-8, measuring and formatting sizes, and collecting URIs from an Intent. The three limit
 * checks share MAX_FILE_SIZE and differ only in where the sizes come from: FileInfo objects, paths
 * on disk, or a raw array. The two DecimalFormat fields are created on first use and then reused.
 */
package com.belrazo.binder.ui.util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

import com.belrazo.binder.model.vo.FileInfo;

public class FileUtils {
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes. The checks use a strict greater-than, so a total of
     * exactly this many bytes is within the limit.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024 * 2; // 2MB
    private static final String sizeUnits[] = { "B", "KB", "MB" };
    private static DecimalFormat oneDecimalFormat;
    private static DecimalFormat sizeFormat;

    public static boolean isOverSizeLimit(List<FileInfo> fileInfos) {
        long totalSize = 0;
        for (FileInfo fileInfo : fileInfos) {
            totalSize += fileInfo.getSize();
        }
        return totalSize > MAX_FILE_SIZE;
    }

    /**
     * Sizes come from getFileSize, so paths that do not exist count as 0 bytes.
     */
    public static boolean isOverFileSizeLimit(List<String> filePathList) {
        int totalSize = 0;
        for (String filePath : filePathList) {
            totalSize += getFileSize(filePath);
        }
        return totalSize > MAX_FILE_SIZE;
    }

    public static boolean isOverSizeLimitBytes(long sizeList[]) {
        long totalSize = 0;
        for (long size : sizeList) {
            totalSize += size;
        }
        return totalSize > MAX_FILE_SIZE;
    }

    /**
     * Returns an empty string if opening or reading throws. The buffer is sized from available()
     * and filled by a single read call.
     */
    public static String readTextFile(String filePath) {
        String content = "";
        try {
            FileInputStream in = new FileInputStream(filePath);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            content = EncodingUtils.getString(buffer, "UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Returns 0 for a missing file, or when opening or querying the stream throws an IOException.
     */
    public static int getFileSize(String path) {
        File f = new File(path);
        if (!f.exists()) {
            return 0;
        }
        FileInputStream fis;
        int size = 0;
        try {
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Sums the FileInfo size of each URI string and shows the total in megabytes with one decimal.
     * For example, 3,145,728 bytes gives "3.0", and a null list gives "".
     */
    public static String formatTotalSize(Context context, List<String> selectedUris) {
        if (selectedUris == null) {
            return "";
        }
        long sumSize = 0;
        for (String uriString : selectedUris) {
            context.getContentResolver();
            Uri fileUri = Uri.parse(uriString);
            sumSize += FileInfo.fromUri(context, fileUri).getSize();
        }

        if (oneDecimalFormat == null) {
            oneDecimalFormat = new DecimalFormat("0.0");
        }
        return oneDecimalFormat.format(sumSize / (1024f * 1024f));
    }

    /**
     * Picks the unit from the base-1024 logarithm, capped at MB. For example, 500 gives group 0
     * and "500B"; 1536 gives about 1.06, so group 1 and "1.5KB"; 5 GB gives group 3, which is
     * capped to 2 and shown in MB. Zero and negative sizes return "0" before the logarithm is
     * taken.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        int digitGroups = Math.min(FileUtils.sizeUnits.length - 1,
                (int) (Math.log10(size) / Math.log10(1024)));
        if (sizeFormat == null) {
            sizeFormat = new DecimalFormat("###0.#");
        }
        return String.format("%s%s", sizeFormat.format(size / Math.pow(1024, digitGroups)),
                FileUtils.sizeUnits[digitGroups]);
    }

    public static boolean hasFileContent(FileInfo fileInfo) {
        return fileInfo != null && fileInfo.hasContent();
    }

    /**
     * The Intent's data URI is added first. Each clip item's URI follows unless it is null or
     * equal to that data URI. A null Intent yields an empty list.
     */
    public static List<Uri> getUrisFromIntent(Intent intent) {
        List<Uri> folders = new ArrayList<>();
        if (intent != null) {
            Uri data = intent.getData();
            ClipData clipData = intent.getClipData();
            if (data != null) {
                folders.add(data);
            }
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    if (item.getUri() != null && !item.getUri().equals(data)) {
                        folders.add(item.getUri());
                    }
                }
            }
        }
        return folders;
    }
}

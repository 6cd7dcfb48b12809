package com.belrazo.binder.ui.util;

/**
 * What a file type allows: web pages (60) and locations (90) carry an address to copy; images
 * (10) and PDFs (50) can be rotated.
 */
public class FileTypeUtils {

    public static boolean hasAddress(int fileType) {
        return fileType == 60 || fileType == 90;
    }

    public static boolean isRotatable(int fileType) {
        return fileType == 10 || fileType == 50;
    }
}

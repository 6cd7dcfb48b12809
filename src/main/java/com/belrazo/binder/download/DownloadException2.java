package com.belrazo.binder.download;

/**
 * This exception is thrown when there is an error downloading a file.
 */
public class DownloadException2 extends Exception {
}

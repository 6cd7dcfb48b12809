/*
 * Checked exception that FileSource.downloadEntry throws when one entry fails.
 */
package com.belrazo.binder.download;

public class DownloadException extends Exception {
}

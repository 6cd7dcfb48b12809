/*
 * Empty interface that FileDownloader implements and passes to FileSource.downloadEntry.
 */
package com.belrazo.binder.download;

public interface TransferCallback {
}

/*
 * Callback both tasks call from onPostExecute with their flag.
 */
package com.belrazo.binder.fileopen;

interface DownloadListener2 {

    public void onResult(boolean asPdf);
}

/*
 * Glide data fetcher that asks a ThumbnailLoader for a local file path, then hands Glide a
 * FileInputStream on that file. The stream is kept in a field so cleanup can close it after Glide
 * has decoded the data.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.belrazo.binder.download.ThumbnailLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LocalFileFetcher implements com.bumptech.glide.load.data.DataFetcher<InputStream> {

    private final ThumbnailLoader source;
    private InputStream stream;

    public LocalFileFetcher(ThumbnailLoader source) {
        this.source = source;
    }

    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        return com.bumptech.glide.load.DataSource.LOCAL;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void loadData(com.bumptech.glide.Priority priority, final com.bumptech.glide.load.data.DataFetcher.DataCallback<? super InputStream> callback) {
        // With a null source or an empty path, the callback is never called.
        if (source != null) {
            source.load(new ThumbnailLoader.ThumbnailCallback() {
                @Override
                public void onLoaded(String path) {
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            // If the file cannot be opened, the stream stays null and onDataReady
                            // is still called with null.
                            stream = new FileInputStream(path);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onDataReady(stream);
                        }
                    }
                }

                @Override
                public void onError(String url, int errorCode, String errorMsg) {
                    // A loader error is passed on as a GlideException carrying the loader's
                    // message.
                    if (callback != null) {
                        callback.onLoadFailed(new com.bumptech.glide.load.engine.GlideException(errorMsg));
                    }
                }
            });
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }
}

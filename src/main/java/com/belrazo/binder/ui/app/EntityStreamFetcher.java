/*
 * Glide data fetcher that turns a page into an input stream by asking the page to download itself
 * and then opening the downloaded file. loadData starts the download, and its callback either
 * hands Glide a FileInputStream or reports a GlideException. The opened stream is kept in a field
 * so that cleanup, which Glide calls once the load is over, can close it. Results are reported as
 * local data because they are read from a file on the device.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EntityStreamFetcher implements DataFetcher<InputStream> {

    private final Page2 entity;
    /**
     * Set only inside the completion callback, and left null if the file could not be opened.
     */
    private InputStream stream;

    public EntityStreamFetcher(Page2 entity) {
        this.entity = entity;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        // With a null page no download starts and no callback is invoked.
        if (entity != null) {
            entity.download(new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String entityId, String filepath) {
                    // An empty path fails the load: onDataReady is not called.
                    if (!TextUtils.isEmpty(filepath)) {
                        try {
                            // If the file cannot be found, the exception is printed and stream
                            // keeps its earlier value, which is null on a first load; that value
                            // is still passed to onDataReady.
                            stream = new FileInputStream(filepath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onDataReady(stream);
                        }
                    } else if (callback != null) {
                        callback.onLoadFailed(new GlideException("Empty file path"));
                    }

                }

                @Override
                public void onProgress(String entityId, long size, long total) {

                }

                @Override
                public void onError(String entityId, int errCode, String errMsg) {
                    if (callback != null) {
                        // Only the message reaches Glide; errCode is not forwarded.
                        callback.onLoadFailed(new GlideException(errMsg));
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        try {
            // Releases the file handle opened in loadData; an IOException while closing is only
            // printed.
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

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}

/*
 * Glide model loader that turns a ThumbnailLoader model into a LocalFileFetcher; Factory is how
 * Glide's registry creates it.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.download.ThumbnailLoader;

import java.io.InputStream;

public class LocalFileLoader implements com.bumptech.glide.load.model.ModelLoader<ThumbnailLoader, InputStream> {
    private LocalFileLoader() {
    }

    @Override
    public com.bumptech.glide.load.model.ModelLoader.LoadData<InputStream> buildLoadData(ThumbnailLoader model, int width, int height, com.bumptech.glide.load.Options options) {
        // The cache key wraps the model itself, so caching depends on ThumbnailLoader's equals and
        // hashCode.
        return new com.bumptech.glide.load.model.ModelLoader.LoadData<>(new com.bumptech.glide.signature.ObjectKey(model), new LocalFileFetcher(model));
    }

    @Override
    public boolean handles(ThumbnailLoader model) {
        // Every ThumbnailLoader model is accepted.
        return true;
    }

    public static class Factory implements com.bumptech.glide.load.model.ModelLoaderFactory<ThumbnailLoader, InputStream> {
        @Override
        public com.bumptech.glide.load.model.ModelLoader<ThumbnailLoader, InputStream> build(com.bumptech.glide.load.model.MultiModelLoaderFactory multiFactory) {
            return new LocalFileLoader();
        }

        @Override
        public void teardown() {
        }
    }
}

package com.belrazo.binder.ui.app;

import com.belrazo.binder.download.ThumbnailLoader;

import java.io.InputStream;

/**
 * Glide model loader for ThumbnailLoader; the factory is its only creator.
 */
public class LocalFileLoader implements com.bumptech.glide.load.o.n<ThumbnailLoader, InputStream> {
    private LocalFileLoader() {
    }

    @Override
    public com.bumptech.glide.load.o.n.a_2<InputStream> a(ThumbnailLoader model, int width, int height, com.bumptech.glide.load.i_2 options) {
        // A fresh object key means results are never shared between loads of different instances.
        return new com.bumptech.glide.load.o.n.a_2<>(com.bumptech.glide.q.b_2.a(), new LocalFileFetcher(model));
    }

    @Override
    public boolean a(ThumbnailLoader model) {
        // Accepts every ThumbnailLoader.
        return true;
    }

    public static class Factory implements com.bumptech.glide.load.o.o<ThumbnailLoader, InputStream> {
        @Override
        public com.bumptech.glide.load.o.n<ThumbnailLoader, InputStream> a(com.bumptech.glide.load.o.r multiFactory) {
            return new LocalFileLoader();
        }
    }
}

/*
 * Glide model loader that lets Glide load a Page2 as an input stream. The nested Factory builds
 * the loader, and for each request the loader pairs a load key made from the page with an
 * EntityStreamFetcher that downloads and opens the file.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.ObjectKey;
import com.belrazo.binder.model.entity.Page2;

import java.io.InputStream;

public class EntityStreamLoader implements ModelLoader<Page2, InputStream> {

    private EntityStreamLoader() {

    }

    @Override
    public boolean handles(@NonNull Page2 entity) {
        // Every page is accepted, so for a Page2 this loader never defers to another loader.
        return true;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull Page2 entity, int width, int height, @NonNull Options options) {
        // The source key is derived from the page itself, so each page gets its own load key,
        // whatever the width, height or options.
        return new LoadData<>(new ObjectKey(entity), new EntityStreamFetcher(entity));
    }

    public static class Factory implements ModelLoaderFactory<Page2, InputStream> {

        public Factory() {

        }

        @NonNull
        @Override
        public ModelLoader<Page2, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Each build returns a new loader; the loader holds no state, so separate instances
            // behave the same.
            return new EntityStreamLoader();
        }

        /**
         * Nothing to release, since the factory keeps no resources.
         */
        @Override
        public void teardown() {

        }
    }
}

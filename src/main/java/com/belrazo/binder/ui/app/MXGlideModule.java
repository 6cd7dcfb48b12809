/*
 * Glide module that sets the view-tag id and registers loaders that turn Page2 entities and
 * ThumbnailLoader models into InputStreams.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;

import com.belrazo.binder.download.ThumbnailLoader;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.common.framework.R;

import java.io.InputStream;

public class MXGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        // Glide stores its request under this resource id instead of the view's plain tag.
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, com.bumptech.glide.Registry registry) {
        registry.append(Page2.class, InputStream.class, new EntityStreamLoader.Factory());
        registry.append(ThumbnailLoader.class, InputStream.class, new LocalFileLoader.Factory());
    }
}

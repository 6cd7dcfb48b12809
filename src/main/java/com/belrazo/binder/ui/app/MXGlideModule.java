package com.belrazo.binder.ui.app;

import android.content.Context;

import com.belrazo.binder.download.ThumbnailLoader;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.common.framework.R;

import java.io.InputStream;

/**
 * Glide module that sets the view tag id Glide uses and registers loaders for pages and thumbnail
 * loaders.
 */
public class MXGlideModule implements com.bumptech.glide.n.b_2 {
    @Override
    public void a(Context context, com.bumptech.glide.d_2 builder) {
        com.bumptech.glide.p.l.i_2.a(R.id.glide_tag_id);
    }

    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, com.bumptech.glide.h_2 registry) {
        // Page2 models are loaded as streams through EntityStreamLoader.
        registry.a(Page2.class, InputStream.class, new EntityStreamLoader.Factory());
        registry.a(ThumbnailLoader.class, InputStream.class, new LocalFileLoader.Factory());
    }
}

/*
 * Builds a Glide cache key for a page from its object id, id and updated time, so a page whose
 * updated time changes gets a new disk cache entry.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.belrazo.binder.model.entity.Page2;

import java.security.MessageDigest;

public class EntityCacheKey implements Key {

    private final String key;

    private EntityCacheKey(Page2 entity) {
        // With object id "a", id "b" and updated time 7 the key is "a/b/7".
        key = String.format("%s/%s/%s", entity.getObjectId(), entity.getId(), entity.getUpdatedTime());
    }

    public static EntityCacheKey of(Page2 entity) {
        return new EntityCacheKey(entity);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key.getBytes());
    }
}

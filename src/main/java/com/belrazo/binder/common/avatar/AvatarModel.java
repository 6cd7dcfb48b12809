package com.belrazo.binder.common.avatar;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Cache signature of an avatar: the owner's id and the avatar's updated time, so a new avatar
 * skips the cached one.
 */
public class AvatarModel implements Key {

    private final String key;

    public AvatarModel(String ownerId, long updatedTime) {
        key = ownerId + "/" + updatedTime;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AvatarModel && key.equals(((AvatarModel) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}

package com.belrazo.binder.common.cache;

import com.belrazo.binder.contactcache.ContactCache;

/**
 * Clears the per-user caches when the user logs out.
 */
public class CacheManager {
    private volatile static CacheManager mInstance = null;

    public static CacheManager getInstance() {
        if (mInstance == null) {
            synchronized (CacheManager.class) {
                if (mInstance == null) {
                    mInstance = new CacheManager();
                }
            }
        }

        return mInstance;
    }

    public void clear() {
        ContactCache.getInstance().clear();
    }
}

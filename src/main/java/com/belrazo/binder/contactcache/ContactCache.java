/*
 * Keeps one process-wide map of contacts, keyed by string and kept in insertion order. The single
 * instance is created lazily with double-checked locking on the class, and clear empties the map.
 */
package com.belrazo.binder.contactcache;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.ItemDetail;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContactCache {
    private volatile static ContactCache mInstance = null;
    private Map<String, ContactInfo<ItemDetail>> contacts = new LinkedHashMap<>();

    public static ContactCache getInstance() {
        if (mInstance == null) {
            synchronized (ContactCache.class) {
                if (mInstance == null) {
                    mInstance = new ContactCache();
                }
            }
        }

        return mInstance;
    }


    public void clear() {
        contacts.clear();
    }
}

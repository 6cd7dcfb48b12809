package com.belrazo.binder.ui.files;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps adapter positions to holders through weak references, so recycled or collected holders are
 * not kept alive.
 */
class HolderRegistry {
    private SparseArray<WeakReference<Selectable>> holders = new SparseArray<WeakReference<Selectable>>();

    public Selectable getHolder(int index) {
        WeakReference<Selectable> holderRef = holders.get(index);
        if (holderRef == null) {
            return null;
        }
        Selectable holder = holderRef.get();
        // Positions might change, in this case such key is invalid now and we can remove it safely
        if (holder == null || holder.getPosition() != index) {
            holders.remove(index);
            return null;
        }
        return holder;
    }

    public void putHolder(Selectable holder, int index) {
        holders.put(index, new WeakReference<Selectable>(holder));
    }

    public List<Selectable> getAllHolders() {
        List<Selectable> result = new ArrayList<>();
        // Walk backwards, getHolder may remove stale entries and shift later indices
        for (int i = holders.size() - 1; i >= 0; i--) {
            Selectable holder = getHolder(holders.keyAt(i));
            if (holder != null) {
                result.add(holder);
            }
        }
        return result;
    }
}

/*
 * Reads boolean resource switches once through the stored Context and caches each one as a mutable
 * state in a single process-wide instance, so later reads come from the cache. setContext must run
 * before the first lookup of any flag not yet cached. markOverridden forces a cached switch to
 * false.
 */
package com.belrazo.binder.common.flags;

import android.content.Context;
import android.util.SparseArray;

import com.belrazo.binder.common.flags.state.FlagState;

/**
 * FlagManager: manages the boolean resource switches that turn features on or off, and lets them
 * be switched off at runtime.
 */
public final class FlagManager {

    private Context context;

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile FlagManager instance = null;

    private SparseArray<FlagState> overrides = new SparseArray<>();

    private FlagManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FlagManager getInstance() {
        if (instance == null) {
            synchronized (FlagManager.class) {
                if (instance == null) {
                    instance = new FlagManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private FlagState getOverride(int flag) {
        FlagState state = overrides.get(flag);
        if (state != null) {
            return state;
        }

        // On a cache miss the resource value becomes the initial state, marked overridable so that
        // markOverridden accepts it.
        boolean enabled = context.getResources().getBoolean(flag);
        state = new FlagState(enabled, true);
        overrides.put(flag, state);

        return state;
    }

    public boolean isEnabled(int flag) {
        return getOverride(flag).isEnabled();
    }

    public void markOverridden(int flag) {
        if (!getOverride(flag).isOverridable()) {
            throw new UnoverridableFlagException(flag);
        }

        getOverride(flag).setEnabled(false);
    }
}

package com.belrazo.binder.api.event.binder;

import com.belrazo.binder.model.entity.Binder2;

/**
 * Tells that a binder changed; listeners showing that binder refresh.
 */
public class BinderEvent {
    public final Binder2 binder;

    public BinderEvent(Binder2 binder) {
        this.binder = binder;
    }
}

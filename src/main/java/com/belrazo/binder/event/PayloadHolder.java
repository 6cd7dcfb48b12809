/*
 * Carries an integer id and an optional tag, both fixed at construction. A payload object and a
 * Bundle of extras can be attached afterwards and stay null until then.
 */
package com.belrazo.binder.event;

import android.os.Bundle;

public class PayloadHolder {
    private int id;

    private Object payload;
    private Object tag;

    private Bundle extras;

    public PayloadHolder(Object tag, int id) {
        this.tag = tag;
        this.id = id;
    }

    /**
     * Leaves the tag null.
     */
    public PayloadHolder(int id) {
        this(null, id);
    }

    public int getId() {
        return id;
    }

    public Object getTag() {
        return tag;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}

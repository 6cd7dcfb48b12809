// Stand-in for the Places SDK's data buffer base under the name the code uses: get(i) and release().
package com.google.android.libraries.places.internal;

import java.util.ArrayList;
import java.util.List;

public abstract class fk<T> {
    private final List<T> items = new ArrayList<>();

    protected fk(List<T> items) {
        this.items.addAll(items);
    }

    public T get(int index) {
        return items.get(index);
    }

    public void release() {
        items.clear();
    }
}

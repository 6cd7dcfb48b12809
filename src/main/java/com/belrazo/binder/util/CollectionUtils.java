/*
 * Two null-tolerant helpers: an emptiness test that treats null as empty, and a formatter that
 * lists a collection's elements inside brackets.
 */
package com.belrazo.binder.util;

import java.util.Collection;

public final class CollectionUtils {
    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

    public static <T> String describe(Collection<T> c) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        if (c != null) {
            boolean first = true;
            // A null collection skips the loop and yields "[]". Elements a and b give "[a, b]",
            // because the separator goes before every element except the first.
            for (T t: c) {
                if (first) {
                    first = false;
                } else {
                    builder.append(", ");
                }

                builder.append(t.toString());
            }
        }
        builder.append("]");
        return builder.toString();
    }
}

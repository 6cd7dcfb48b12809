// Stand-in for the support library's ArraySet (a final class) under the name the code uses; it hands on to one.
package android.support.v4.h;

import android.support.v4.util.ArraySet;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public class b_2<E> extends AbstractSet<E> {
    private final ArraySet<E> set = new ArraySet<>();

    public b_2() {
    }

    public b_2(Collection<? extends E> items) {
        set.addAll(items);
    }

    @Override
    public boolean add(E e) {
        return set.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return set.remove(o);
    }

    @Override
    public Iterator<E> iterator() {
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }
}

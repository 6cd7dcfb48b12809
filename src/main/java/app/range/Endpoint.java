/*
 * Wraps a Cursor2 source whose elements are pulled one at a time by advance, which caches the
 * current element and its offset. BY_OFFSET orders endpoints by that cached offset, so offsets and
 * items are meaningful only after advance has returned true.
 */
package app.range;

import app.model.Element;

import java.util.Comparator;

final class Endpoint {
    final boolean inclusive;

    private long offset;
    private Element item;
    private Cursor2 source;

    static Comparator<Endpoint> BY_OFFSET = new Comparator<Endpoint>() {
        @Override
        public int compare(Endpoint a, Endpoint b) {
            long left = a.getOffset();
            long right = b.getOffset();

            // Compares explicitly instead of subtracting, since a long difference cannot be
            // narrowed to an int safely.
            return left < right ? -1 : left == right ? 0 : 1;
        }
    };

    Endpoint(boolean inclusive, Cursor2 source) {
        this.inclusive = inclusive;
        this.source = source;
    }

    long getOffset() {
        return offset;
    }

    Element getItem() {
        return item;
    }

    // Moves to the next element of the source; returns false once it is exhausted.
    boolean advance() {
        if (!source.hasNext()) {
            return false;
        }

        item = source.next();
        offset = Offsets.offsetOf(item);

        return true;
    }

    @Override
    public String toString() {
        // Needs a prior successful advance, because item stays null until then.
        return "[" + item.toString() + (inclusive ? ", inclusion]" : ", exclusion]");
    }
}

package app.range;

import app.model.Element;

/**
 * Walks the elements of one source in offset order.
 */
interface Cursor2 {

    boolean hasNext();

    Element next();
}

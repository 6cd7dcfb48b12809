package app.model;

/**
 * An item of an ordered source that sits at a position, its offset.
 */
public interface Element {

    long getOffset();
}

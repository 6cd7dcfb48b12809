/*
 * Holds the shared state of a drawable annotation element and leaves the bounding rectangle to
 * each subclass. The state covers selection, visibility, lock and modification flags, an undo
 * type, a text resolver and an index. Hit testing and the discard check are built on that bounds
 * and undo state. copyFrom and clone carry the whole state across to another instance.
 */
package app.annotation.shape;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.TextResolver;

import java.util.ArrayList;

public abstract class BaseElement implements Cloneable {


    public enum UndoType {
        kUndoTypeNone,
        kUndoTypeAdded,
        kUndoTypeRemoved,
        kUndoTypeUpdate
    }


    private boolean locked = false;
    private int state = 0;
    private boolean selected = false;
    private boolean hidden = false;
    private boolean modified = false;
    private BaseElement.UndoType undoType;

    protected TextResolver element = null;

    private int index;

    /**
     * Copies every field, and the resolver is assigned by reference, so both elements then share
     * one resolver.
     */
    public void copyFrom(BaseElement elt) {
        this.locked = elt.locked;
        this.state = elt.state;
        this.selected = elt.selected;
        this.hidden = elt.hidden;
        this.modified = elt.modified;
        this.undoType = elt.undoType;
        this.element = elt.element;
        this.index = elt.index;
    }


    /**
     * Shallow copy through Object.clone, so the resolver reference is shared just as in copyFrom.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public TextResolver getElement() {
        return element;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * An element counts as discarded only when its undo type is removed, and a null undo type
     * counts as not discarded.
     */
    public boolean isDiscarded() {
        return undoType == UndoType.kUndoTypeRemoved;
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * A null point never hits, and any other point is tested against the subclass's current
     * bounds.
     */
    public boolean contains(PointF p) {
        if (p == null) {
            return false;
        }

        RectF rc = getBounds();
        return rc.contains(p.x, p.y);
    }

    public abstract RectF getBounds();

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The base class matches no tags and is not editable, so subclasses must override these to opt
     * in.
     */
    public boolean matchesTags(final ArrayList<String> tags0, final ArrayList<String> tags1) {
        return false;
    }


}

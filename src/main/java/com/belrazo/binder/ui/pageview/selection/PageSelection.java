/*
 * Holds a selected binder item together with its index, zoom and MediaMode, and is created only
 * through create. Equality and hash code depend on the item alone.
 */
package com.belrazo.binder.ui.pageview.selection;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.ui.vo.MediaMode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PageSelection  {
    private int index;
    private float zoom;
    private BinderItem2 entity;
    private MediaMode viewObject;

    private PageSelection() {
    }

    private void setEntity(BinderItem2 entity) {
        this.entity = entity;
    }

    /**
     * Index and zoom start at 0 until they are set.
     */
    public static PageSelection create(BinderItem2 entity) {
        PageSelection pageSelection = new PageSelection();
        pageSelection.setEntity(entity);
        return pageSelection;
    }

    public float getZoom() {
        return zoom;
    }

    public long getEntityId() {
        return (entity != null) ? entity.getMediaDuration() : 0;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PageSelection that = (PageSelection) obj;
        EqualsBuilder checker = new EqualsBuilder();
        checker.append(entity, that.entity);
        return checker.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only the item, which keeps it consistent with equals; 17 and 37 are the builder's
        // initial and multiplier values.
        HashCodeBuilder builder = new HashCodeBuilder(17, 37);
        builder.append(entity);
        return builder.toHashCode();
    }

    public MediaMode getViewObject() {
        return viewObject;
    }

    public void setViewObject(MediaMode viewObject) {
        this.viewObject = viewObject;
    }

    public BinderItem2 getEntity() {
        return entity;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}

package com.belrazo.binder.ui.pageview.selection;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.ui.vo.MediaMode;

import d.a.a.a.a.f.a_2;
import d.a.a.a.a.f.b_2;

/**
 * Holds the index, zoom and view object of one selected page, built only through create().
 */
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

    public static PageSelection create(BinderItem2 entity) {
        PageSelection pageSelection = new PageSelection();
        pageSelection.setEntity(entity);
        return pageSelection;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Returns 0 when no entity is set.
     */
    public long getEntityId() {
        return (entity != null) ? entity.getMediaDuration() : 0;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Equality and hashCode use only the entity, so index, zoom and view object never affect them.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PageSelection that = (PageSelection) obj;
        a_2 checker = new a_2();
        checker.a(entity, that.entity);
        return checker.a();
    }

    @Override
    public int hashCode() {
        // The builder takes 17 as its start value and 37 as its multiplier; keep it in step with
        // equals.
        b_2 builder = new b_2(17, 37);
        builder.a(entity);
        return builder.a();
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

package com.belrazo.binder.ui.vo;

public class IdTitlePair {
    private String title;
    private String id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getObjectId() {
        return getId();
    }

    public void setObjectId(String objectId) {
        setId(objectId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Compares id then title; hashCode uses the same two fields so equal pairs hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        IdTitlePair that = (IdTitlePair) obj;

        d.a.a.a.a.f.a_2 builder = new d.a.a.a.a.f.a_2();
        builder.a(this.id, that.id);
        builder.a(this.title, that.title);
        return builder.a();
    }

    @Override
    public int hashCode() {
        d.a.a.a.a.f.b_2 builder = new d.a.a.a.a.f.b_2(17, 37);
        builder.a(this.id);
        builder.a(this.title);
        return builder.a();
    }
}

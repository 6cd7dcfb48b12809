/*
 * Holds an id and a title; getObjectId and setObjectId are aliases that read and write the same id
 * field. Equality and hashing both use id and title through commons-lang builders, which keeps the
 * two consistent.
 */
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Because getClass is compared, a subclass such as IdTitlePairConverter never equals a
        // plain IdTitlePair with the same values.
        if (obj == null || getClass() != obj.getClass()) return false;

        IdTitlePair that = (IdTitlePair) obj;

        org.apache.commons.lang3.builder.EqualsBuilder builder = new org.apache.commons.lang3.builder.EqualsBuilder();
        builder.append(this.id, that.id);
        builder.append(this.title, that.title);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        org.apache.commons.lang3.builder.HashCodeBuilder builder = new org.apache.commons.lang3.builder.HashCodeBuilder(17, 37);
        builder.append(this.id);
        builder.append(this.title);
        return builder.toHashCode();
    }
}

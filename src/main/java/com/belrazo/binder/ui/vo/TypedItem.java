/*
 * An option identified by an int type, with checked and enabled flags; enabled starts true.
 * Equality goes by type, except for type 22, where it depends on the attached file entry.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.sdk.chat.controller.ChatConfig;

public class TypedItem {
    private int type;
    private ChatConfig.AddFileEntry fileEntry;
    private boolean enabled = true;

    public int getType() {
        return type;
    }

    private boolean checked;

    /**
     * The selected argument becomes the initial checked state.
     */
    public TypedItem(int type, boolean selected) {
        this.type = type;
        this.checked = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || TypedItem.class != obj.getClass()) return false;

        TypedItem that = (TypedItem) obj;
        // For type 22 the other item's type is not compared: the result is whether this item's
        // file entry equals the other's, and false when this one has none.
        if(this.getType() == 22){
            if(null != fileEntry){
                return fileEntry.equals(that.getFileEntry());
            }
            return false;
        }

        org.apache.commons.lang3.builder.EqualsBuilder builder = new org.apache.commons.lang3.builder.EqualsBuilder();
        builder.append(this.type, that.type);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Only type feeds the hash; fileEntry does not.
        org.apache.commons.lang3.builder.HashCodeBuilder builder = new org.apache.commons.lang3.builder.HashCodeBuilder(17, 37);
        builder.append(this.type);
        return builder.toHashCode();
    }

    /**
     * Shared default option of type 500, created unchecked and enabled by the static initializer.
     */
    public static final TypedItem DEFAULT;

    static {
        new TypedItem(-10, false);
        DEFAULT = new TypedItem(500, false);
    }

    public ChatConfig.AddFileEntry getFileEntry() {
        return fileEntry;
    }
}

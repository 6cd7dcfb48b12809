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

    /**
     * Type 22 items compare by file entry only, and one with a null entry equals nothing, even
     * itself via another reference.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || TypedItem.class != obj.getClass()) return false;

        TypedItem that = (TypedItem) obj;
        if(this.getType() == 22){
            if(null != fileEntry){
                return fileEntry.equals(that.getFileEntry());
            }
            return false;
        }

        d.a.a.a.a.f.a_2 builder = new d.a.a.a.a.f.a_2();
        builder.a(this.type, that.type);
        return builder.a();
    }

    /**
     * Hashes only the type, so type-22 items that are unequal still share a hash, which stays
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        d.a.a.a.a.f.b_2 builder = new d.a.a.a.a.f.b_2(17, 37);
        builder.a(this.type);
        return builder.a();
    }

    public static final TypedItem DEFAULT;

    static {
        // The first instance is discarded; only DEFAULT with type 500 is kept.
        new TypedItem(-10, false);
        DEFAULT = new TypedItem(500, false);
    }

    public ChatConfig.AddFileEntry getFileEntry() {
        return fileEntry;
    }
}

package com.belrazo.binder.download;

/**
 * One listed item from a FileSource; type selects how the row is drawn.
 */
public class FileEntry {
    public static enum EntryType {
        ENTRY_FILE,
        ENTRY_FOLDER,
        ENTRY_DRIVE,
    }

    public String path;
    public String name;

    public boolean hidden;
    public long size;
    public String dateText;
    public EntryType type;

    // Optional object stored with this file entry
    public Object payload;
    public String mimeType;
    public boolean hasThumbnail;
    public String previewUrl;
    public boolean folder;
    // An excluded entry is left out of the listing (hidden is read as "selectable").
    public boolean excluded;

    /**
     * Reads the folder flag, not type.
     */
    public boolean isFolder() {
        return folder;
    }

    public boolean isExcluded() {
        return excluded;
    }
}

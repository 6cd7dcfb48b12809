package com.belrazo.binder.core.image;

/**
 * Uri schemes of image sources.
 */
public enum FileType {
    FILE("file");

    private final String uriPrefix;

    FileType(String scheme) {
        this.uriPrefix = scheme + "://";
    }

    /**
     * Turns a path into a uri of this scheme, e.g. "/sdcard/a.jpg" into "file:///sdcard/a.jpg".
     */
    public String toUri(String path) {
        return uriPrefix + path;
    }
}

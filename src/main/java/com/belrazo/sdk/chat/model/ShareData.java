package com.belrazo.sdk.chat.model;

/**
 * What a share hands on: a name or title and the link to the shared content.
 */
public class ShareData {
    private final String name;
    private final String url;

    public ShareData(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

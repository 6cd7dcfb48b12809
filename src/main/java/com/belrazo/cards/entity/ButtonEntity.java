/*
 * Mutable holder for one button's display text, links, payload and CardsDef.ButtonType. Every
 * setter stores its argument as given, null included, and no field is checked or derived.
 * ComponentEntity keeps these in its button and quick-reply lists.
 */
package com.belrazo.cards.entity;

import com.belrazo.cards.Util.CardsDef;

public class ButtonEntity {
    private String icon_url;
    private String payload;
    private String subtitle;
    private String title;
    /**
     * Enum kind of the button; it stays null until setType is called.
     */
    private CardsDef.ButtonType type;
    private String url;

    public String getIcon_url() {
        return this.icon_url;
    }

    public String getPayload() {
        return this.payload;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public CardsDef.ButtonType getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(CardsDef.ButtonType buttonType) {
        this.type = buttonType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

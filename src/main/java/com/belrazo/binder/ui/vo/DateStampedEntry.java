/*
 * Holds a date, a text and the UserBinder that owns them, all set by the constructor; date and
 * text can be replaced through setters afterwards, while the owner is only read back.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Date;

public class DateStampedEntry {
    private Date date;
    private String text;

    public UserBinder getOwner() {
        return owner;
    }

    private UserBinder owner;

    public DateStampedEntry(Date date, String text, UserBinder owner) {
        this.date = date;
        this.text = text;
        this.owner = owner;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

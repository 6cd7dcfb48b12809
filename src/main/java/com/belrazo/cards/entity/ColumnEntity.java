package com.belrazo.cards.entity;

/**
 * One column of a two-column card: a title over two lines of text; every field may be null.
 */
public class ColumnEntity {
    private String line1;
    private String line2;
    private String title;

    public String getLine1() {
        return this.line1;
    }

    public String getLine2() {
        return this.line2;
    }

    public String getTitle() {
        return this.title;
    }
}

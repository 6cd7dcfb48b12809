/*
 * Reads a comment's index and its x and y position from stored long properties, casting each to
 * int, which keeps only the low 32 bits of larger values.
 */
package com.belrazo.binder.model.entity;

public class CommentPosition extends BinderItem2 {

    public int getCommentIndex() {
        return (int) super.getLong("position_comment_index");
    }

    public int getX() {
        return (int) super.getLong("x");
    }

    public int getY() {
        return (int) super.getLong("y");
    }
}

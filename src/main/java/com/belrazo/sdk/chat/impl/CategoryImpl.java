/*
 * Wraps a Category2 as an SDK Category, copying its sequence (as a string), name and default flag
 * once at construction, while keeping the wrapped object for the repository's delete and rename
 * calls.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.sdk.chat.model.Category;

public class CategoryImpl implements Category {
    private final Category2 userCategory;
    private final String categoryId;
    private final String categoryName;
    private final boolean defaultFlag;

    public CategoryImpl(Category2 userCategory) {
        this.userCategory = userCategory;
        // The id is the sequence number as decimal text, e.g. sequence 12 gives id "12"; later
        // changes to the wrapped object do not change these copied values.
        categoryId = String.valueOf(userCategory.getSequence());
        categoryName = userCategory.getName();
        defaultFlag = userCategory.isDefaultType();
    }

    @Override
    public String getId() {
        return categoryId;
    }

    @Override
    public String getName() {
        return categoryName;
    }

    public Category2 getUserCategory() {
        return userCategory;
    }

    @Override
    public boolean isDefault() {
        return defaultFlag;
    }

    @Override
    public String toString() {
        return "Category{" +
                "mId='" + categoryId + '\'' +
                ", mName='" + categoryName + '\'' +
                ", mIsDefault'" + defaultFlag + '\'' +
                '}';
    }
}

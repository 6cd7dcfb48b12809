/*
 * Declares a category store bound to an SDK session. Category lists and single categories come
 * back as BasicUser objects through callbacks, and binders are looked up by binder id or by
 * category id.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.isdk.BinderSdkApi;

import java.util.Collection;
import java.util.List;

public interface CategoryRepository {
    void registerListener(BinderSdkApi session, CategoryListener listener);
    void cleanup();

    void subscribeCategories(Callback<Collection<BasicUser>> callback);
    void listCategories(Callback<Collection<BasicUser>> callback);

    void fetchCategory(String categoryId, Callback<BasicUser> callback);

    User2 findBinder(String binderId);
    User2 findBinderOf(String categoryId);

    /**
     * Receives pushed category changes grouped into added, updated and removed lists.
     */
    interface CategoryListener {
        void onCategoriesAdded(List<BasicUser> categories);
        void onCategoriesUpdated(List<BasicUser> categories);
        void onCategoriesRemoved(List<BasicUser> categories);
    }
}

package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import java.util.List;

/**
 * The chat categories of the signed-in user.
 */
public interface CategoryRepo extends BaseRepo<Category> {

    void createCategory(String name, ApiCallback<Category> callback);

    void deleteCategory(Category category, ApiCallback<Void> callback);

    void updateCategoryName(Category category, String newName, ApiCallback<Void> callback);

    void fetchCategories(ApiCallback<List<Category>> callback);
}

/*
 * Implements the category repository by handing each request to the user-categories interactor,
 * obtained from InteractorFactory at every use. Category2 objects that are created, fetched or
 * changed are wrapped as CategoryImpl before reaching callers, and interactor failures are mapped
 * to SDK error codes and messages. Change events are forwarded to the listener registered through
 * setOnChangedListener, and cleanup releases the interactor.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ItemApi;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CategoryRepoImpl implements CategoryRepo {
    private static final String logTag = CategoryRepoImpl.class.getSimpleName();

    @Override
    public void cleanup() {
        // The factory is called separately for the null check and for cleanup; afterwards
        // setOnChangedListener(null) runs the interactor's cleanup a second time.
        if (InteractorFactory.getInstance().makeUserCategoriesInteractor() != null) {
            InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
        }
        setOnChangedListener(null);
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<Category> listener) {
        Log.i(logTag, "setOnChangedListener() called with listener = {}", listener);
        // A non-null listener is attached as a new ItemListener that maps loaded items to
        // onCreated, changed items to onUpdated and removed items to onDeleted, each list
        // converted first.
        if (listener != null) {
            InteractorFactory.getInstance().makeUserCategoriesInteractor().addListener(new ItemApi.ItemListener() {
                @Override
                public void onItemsLoaded(List<Category2> userCategories) {
                    Log.i(logTag, "CategoryEventListener onCategoriesCreated()");
                    listener.onCreated(convertToCategories(userCategories));
                }

                @Override
                public void onItemsChanged(List<Category2> userCategories) {
                    Log.i(logTag, "CategoryEventListener onCategoriesUpdated()");
                    listener.onUpdated(convertToCategories(userCategories));
                }

                @Override
                public void onItemsRemoved(List<Category2> userCategories) {
                    Log.i(logTag, "CategoryEventListener onCategoriesDeleted()");
                    listener.onDeleted(convertToCategories(userCategories));
                }
            });
        } else {
            // Passing null does not detach a single listener; it cleans up the whole interactor.
            InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
        }
    }

    @Override
    public List<Category> getList() {
        // Always throws; callers must use the asynchronous fetchCategories instead.
        throw new UnsupportedOperationException("Use API fetchCategories() instead.");
    }

    @Override
    public void createCategory(String name, final ApiCallback<Category> callback) {
        Log.i(logTag, "createCategory() called with name = {}, callback = {}", name, callback);
        // Creation goes through the interactor's loadItem with the new name, and the returned
        // Category2 is wrapped before it reaches the caller.
        InteractorFactory.getInstance().makeUserCategoriesInteractor().loadItem(name, new Callback<Category2>() {
            @Override
            public void onCompleted(Category2 userCategory) {
                Log.i(logTag, "createCategory() success.");
                callback.onCompleted(new CategoryImpl(userCategory));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "createCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                // As elsewhere in this class, the SDK message is derived from the mapped SDK code,
                // so errorMessage itself only reaches the log.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    @Override
    public void deleteCategory(Category category, final ApiCallback<Void> callback) {
        // A null category throws NullPointerException here in the log call, before any request; a
        // Category that is not a CategoryImpl fails at the cast below.
        Log.i(logTag, "deleteCategory() called with category = {}, callback = {}", category.getName(), callback);
        final CategoryImpl userCategoryImpl = (CategoryImpl) category;
        final Category2 userCategory = userCategoryImpl.getUserCategory();

        InteractorFactory.getInstance().makeUserCategoriesInteractor().removeItem(userCategory, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "deleteCategory() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "deleteCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    @Override
    public void updateCategoryName(Category category, String newName, final ApiCallback<Void> callback) {
        Log.i(logTag, "updateCategoryName() called with new name = {}, callback = {}", newName, callback);
        final CategoryImpl userCategoryImpl = (CategoryImpl) category;
        final Category2 userCategory = userCategoryImpl.getUserCategory();

        // Renames the wrapped Category2; the CategoryImpl passed in keeps its old copied name.
        InteractorFactory.getInstance().makeUserCategoriesInteractor().renameItem(userCategory, newName, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(logTag, "updateCategoryName() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "updateCategoryName() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    @Override
    public void fetchCategories(final ApiCallback<List<Category>> callback) {
        Log.i(logTag, "getCategories() called");
        // The result list is created before the request and filled only in onCompleted, so the
        // caller receives it after the load finishes.
        final List<Category> categories = new ArrayList<>();
        InteractorFactory.getInstance().makeUserCategoriesInteractor().loadItems(new Callback<List<Category2>>() {
            @Override
            public void onCompleted(List<Category2> userCategories) {
                Log.i(logTag, "getCategories() success");
                categories.addAll(convertToCategories(userCategories));
                callback.onCompleted(categories);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "getCategories() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    /**
     * Returns a new list in input order, and a null input gives an empty list rather than null;
     * e.g. three Category2 items give three CategoryImpl wrappers.
     */
    private List<Category> convertToCategories(List<Category2> userCategories) {
        List<Category> categories = new ArrayList<>();
        if (userCategories == null) return categories;

        for (Category2 userCategory : userCategories) {
            categories.add(new CategoryImpl(userCategory));
        }
        return categories;
    }
}

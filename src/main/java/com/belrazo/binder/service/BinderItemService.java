/*
 * Declares the contract for loading and changing Device items and Folder2 folders, with every
 * result delivered asynchronously. Single results come back through onSuccess or through onError
 * with a numeric code and text. Item lists arrive as separate added, updated and removed batches,
 * and cleanup ends use of the service.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.User2;

import java.util.List;

public interface BinderItemService {

    String getName();
    void loadItems(Callback<List<Device>> callback);
    void fetchFolder(Folder2 folder2, FolderCallback callback);
    void fetchItems(User2 user2, ItemListCallback callback);

    void delete(Device device);
    void rename(Device device, String newName);
    void moveItem(Device item, Folder2 source, String newName, Callback<Void> callback);
    void refresh(Device device, ItemCallback callback);
    void cleanup();

    interface ItemCallback {
        void onSuccess(Device device);
        void onError(int code, String error);
    }

    interface FolderCallback {
        void onSuccess(Folder2 folder2);
        void onError(int code, String error);
    }

    interface ItemListCallback {
        void onItemsAdded(List<Device> items);
        void onItemsUpdated(List<Device> items);
        void onItemsRemoved(List<Device> items);
    }
}

/*
 * Exposes a board folder as an SDK Folder that can cross Android parcels. Name, times and the
 * parent chain are read from the Folder3 once in the constructor, while getChat looks up the board
 * by the folder's object id on each call. Only the folder id and board id are written to a parcel,
 * and CREATOR reads them back in the same order.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.impl.UserBinderUtils;

/**
 * Immutable snapshot of a Folder3; name, times and parent are copied once when it is built.
 */
public class FolderImpl implements Folder {
    private final Folder3 binderFolder;
    private final String name;
    private final long createdTime;
    private final long updatedTime;
    private final Folder parentFolder;

    public FolderImpl(Folder3 binderFolder) {
        this.name = binderFolder.getName();
        this.updatedTime = binderFolder.getUpdatedTime();
        this.createdTime = binderFolder.getCreatedTime();
        // The parent chain is built eagerly and recursively: a folder two levels below the top
        // builds three FolderImpl objects here, ending at the first Folder3 whose parent is null.
        this.parentFolder = binderFolder.getParentFolder() == null?null: new FolderImpl(binderFolder.getParentFolder());
        this.binderFolder = binderFolder;
    }

    public Folder3 getBinderFolder() {
        return this.binderFolder;
    }

    @Override
    public Chat getChat() {
        // Each call looks the board up again and wraps it in a new ChatImpl, returning null when
        // no user binder matches the object id.
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderFolder.getObjectId());
        return userBinder ==null?null: new ChatImpl(userBinder);
    }


    @Override
    public long getCreatedTime() {
        return this.createdTime;
    }


    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Folder getParentFolder() {
        return this.parentFolder;
    }


    @Override
    public long getUpdatedTime() {
        return this.updatedTime;
    }

    @Override
    public String toString() {
        return "Folder{" +
                ", mName=" + this.name +
                ", mCreatedTime=" + this.createdTime +
                ", mUpdatedTime=" + this.updatedTime +
                ", mParentFolder=" + (this.parentFolder == null ? null : this.parentFolder.getName()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeToParcel and createFromParcel must agree on this order, id then object id, since
        // the parcel is read back in the sequence it was written.
        parcel.writeString(binderFolder.getId());
        parcel.writeString(binderFolder.getObjectId());
    }


    public static final Parcelable.Creator<FolderImpl> CREATOR = new Parcelable.Creator<FolderImpl>() {
        @Override
        public FolderImpl createFromParcel(Parcel in) {
            String id = in.readString();
            String binderId = in.readString();
            Folder3 binderFolder = new Folder3();
            binderFolder.setEntityId(id);
            binderFolder.setObjectId(binderId);
            // The rebuilt folder holds only the id and board id, so its name, times and parent
            // come from an otherwise empty Folder3.
            return new FolderImpl(binderFolder);
        }

        @Override
        public FolderImpl[] newArray(int size) {
            return new FolderImpl[size];
        }
    };

}

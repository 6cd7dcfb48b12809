package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.common.impl.UserBinderUtils;

/**
 * View of a BoardFile; name and times are read once.
 */
public class FileImpl implements File {
    private final BoardFile binderFile;
    private final String name;
    private final long createdTime;
    private final long updatedTime;

    public FileImpl(BoardFile binderFile) {
        this.binderFile = binderFile;
        this.name = binderFile.getName();
        this.createdTime = binderFile.getCreatedTime();
        this.updatedTime = binderFile.getUpdatedTime();
    }

    public BoardFile getBinderFile() {
        return binderFile;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public long getUpdatedTime() {
        return updatedTime;
    }

    @Override
    public Chat getChat() {
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderFile.getBoardId());
        return userBinder == null ? null : new ChatImpl(userBinder);
    }

    @Override
    public String toString() {
        return "File{mName=" + name + ", mCreatedTime=" + createdTime + ", mUpdatedTime=" + updatedTime + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(binderFile.getId());
        dest.writeString(binderFile.getObjectId());
    }

    public static final Parcelable.Creator<FileImpl> CREATOR = new Parcelable.Creator<FileImpl>() {
        @Override
        public FileImpl createFromParcel(Parcel source) {
            BoardFile boardFile = new BoardFile();
            boardFile.setEntityId(source.readString());
            boardFile.setObjectId(source.readString());
            return new FileImpl(boardFile);
        }

        @Override
        public FileImpl[] newArray(int size) {
            return new FileImpl[size];
        }
    };
}

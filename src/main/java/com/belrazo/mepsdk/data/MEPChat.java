/*
 * Wraps a Chat, caching its id and deriving a ChatType and an active flag from the chat's
 * UserBinder, reached by casting the chat to ChatImpl, so any other Chat implementation throws
 * ClassCastException. Both constructors set the id and then run resolveType and resolveActive.
 * Only the wrapped chat goes into a Parcel, so the receiving side recomputes type and active from
 * the chat rather than reading them back.
 */
package com.belrazo.mepsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;

public class MEPChat implements Parcelable{
    private final String id;

    private ChatType type;

    private boolean active;

    private final Chat chat;

    @Override
    public String toString() {
        return "MEPChat{" +
                "mId='" + id + '\'' +
                ", mType=" + type +
                ", mIsActive=" + active +
                '}';
    }

    public enum ChatType {
        Normal,
        WeChat,
        WhatsApp,
    }

    public MEPChat(Chat chat) {
        this.chat = chat;
        this.id = chat.getId();
        resolveType(chat);
        resolveActive(chat);
    }

    private void resolveActive(Chat chat) {
        // A chat without a UserBinder is always reported as inactive.
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        if (userBinder == null) {
            this.active = false;
        } else {
            // A non-social chat is active whenever its binder is not inactive. A social chat also
            // needs channel status 0, so a social binder with status 1 yields false.
            this.active = !userBinder.isInactive() && (!ConversationUtils.isSocialChat(userBinder) || ConversationUtils.getChannelStatus(userBinder) == 0);

        }
    }

    private void resolveType(Chat chat) {
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        // A null binder or a non-social chat becomes Normal, and so does a social chat whose
        // social type is neither 10 nor 30.
        if (userBinder == null || !ConversationUtils.isSocialChat(userBinder)) {
            this.type = ChatType.Normal;
            return;
        }

        if (userBinder.getSocialType() == 10) {
            this.type = ChatType.WeChat;
        } else if (userBinder.getSocialType() == 30) {
            this.type = ChatType.WhatsApp;
        } else {
            this.type = ChatType.Normal;
        }
    }

    MEPChat(Parcel in) {
        // Reads the single value that writeToParcel wrote, using ChatImpl's class loader so the
        // concrete chat class can be found.
        chat = (Chat) in.readParcelable(ChatImpl.class.getClassLoader());
        id = chat.getId();
        resolveType(chat);
        resolveActive(chat);
    }

    public static final Creator<MEPChat> CREATOR = new Creator<MEPChat>() {
        @Override
        public MEPChat createFromParcel(Parcel in) {
            return new MEPChat(in);
        }

        @Override
        public MEPChat[] newArray(int size) {
            return new MEPChat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing but the chat, which keeps the read and write sides in step.
        dest.writeParcelable(chat, flags);
    }
}

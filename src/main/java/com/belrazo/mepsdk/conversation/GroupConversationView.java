/*
 * Contract for the group-conversation screen: a host sets a listener, reads the chosen members and
 * drives the embedded contact search.
 */
package com.belrazo.mepsdk.conversation;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface GroupConversationView {
    interface GroupConversationListener {

        void onContactsChanged();

        void collapseActionView();
    }

    void setListener3(GroupConversationListener listener);

    List<ContactInfo> getMembers();

    void setSearchText(String text);

    /**
     * true shows the picker's search and false hides it.
     */
    void setSearchEnabled(boolean open);
}

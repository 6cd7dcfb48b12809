/*
 * Contract for the new-conversation screen: the listener receives contact picks and top-row button
 * taps, while the host drives search text, search visibility and the top row's visibility.
 */
package com.belrazo.mepsdk.conversation;

import android.view.View;

import com.belrazo.binder.ui.vo.ContactInfo;

public interface NewConversationView {
    interface NewConversationListener {
        void onContactSelected(ContactInfo contact);

        void collapseActionView();

        /**
         * Each click callback receives the tapped view.
         */
        void onCreateProjectClick(View view);

        void onInviteClientClick(View view);

        void onSocialClick(View view);
    }

    void setSearchText(String text);

    void setSearchEnabled(boolean open);

    void setTopLayoutVisible(boolean visible);
}

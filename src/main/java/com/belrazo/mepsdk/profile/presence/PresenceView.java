package com.belrazo.mepsdk.profile.presence;

import com.belrazo.mepsdk.profile.ProfileDetailView;

public interface PresenceView extends ProfileDetailView {
    /**
     * Close the current view
     */
    void close();

    /**
     * Code 3000 is shown as a lost connection; any other code as a general error.
     */
    void showError(int errorCode);

    /**
     * Update the out-of-office canned messages
     */
    void updateMessages();
}

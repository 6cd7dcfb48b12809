/*
 * View for the status list: refreshes its items and shows error codes.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.mepsdk.profile.ProfileDetailView;

public interface PresenceStatusView  extends ProfileDetailView {
    void refreshList();
    void showError(int code);
}

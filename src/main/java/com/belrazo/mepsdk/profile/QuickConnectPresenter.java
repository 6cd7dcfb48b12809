/*
 * Presenter contract for the quick-connect screen: QR permission, user name and server value.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.base.Presenter;

interface QuickConnectPresenter extends Presenter<QuickConnectView, Void> {

    boolean isQuickConnectAllowed();

    String getUserName();

    String getServerUrl();
}

/*
 * Gives the quick-connect screen a QR invite image built from the signed-in user's QR token and a
 * web-app flag. attachView starts the chain. If the stored token is null or empty, a token is
 * fetched first. fetchWebAppConfig then asks the config store about the session id and encodes the
 * invite URL as a 600-pixel bitmap. A failure in either step shows the error dialog, but only
 * while a view is attached; detachView and cleanup both clear that reference.
 */
package com.belrazo.mepsdk.profile;

import android.graphics.Bitmap;

import com.belrazo.binder.service.AppConfigInteractorImpl;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.SessionStore;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mepsdk.util.GroupInviteLinkHandler;
import com.belrazo.util.Log;

import qrcode.encoding.bitmap.util.QrCodeEncoder;

final class QuickConnectPresenterImpl implements QuickConnectPresenter {
    private static final String TAG = QuickConnectPresenterImpl.class.getSimpleName();

    /**
     * Profile service that supplies the stored QR token and also fetches a token when none is
     * stored.
     */
    private final BinderService userManager;
    private QuickConnectView view;

    private SessionStore configInteractor;

    QuickConnectPresenterImpl() {
        userManager = MyProfileInteractorImpl.getInstance();
        configInteractor = new AppConfigInteractorImpl();
    }

    @Override
    public boolean isQuickConnectAllowed() {
        // Read from the session's current group. It is checked again when the result arrives, so
        // if the flag changes in between, no image is produced.
        return SessionManager.getInstance().getBinderStore().getCurrentGroup().isQrCodeEnabled();
    }

    @Override
    public String getUserName() {
        User2 user = MyProfileInteractorImpl.getInstance().getSettings();
        return user.getName();
    }

    @Override
    public String getServerUrl() {
        // Returns the business server provider's app id, which the fragment places in its hint
        // text.
        return BinderSdkController.getInstance().getBizServerFactory().getProvider().getAppId();
    }

    @Override
    public void attachView(QuickConnectView view) {
        this.view = view;

        String userToken = userManager.getSettings().getQrToken();
        // A null or empty token means none is stored yet; a fetched token then follows the same
        // path as a stored one.
        if (StringUtil.isNullOrEmpty(userToken)) {
            userManager.fetchOrgId(new Callback<String>() {
                @Override
                public void onCompleted(String token) {
                    fetchWebAppConfig(token);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.d(TAG, "retrieve token failed: code=" + "{}" + ", msg=" + "{}", errorCode, errorMsg);
                    if (QuickConnectPresenterImpl.this.view != null) {
                        QuickConnectPresenterImpl.this.view.showErrorDialog();
                    }
                }
            });
            // Returning here stops the stored-token path from running as well.
            return;
        }

        fetchWebAppConfig(userToken);
    }

    private void fetchWebAppConfig(final String userToken) {
        configInteractor.checkExists(configInteractor.getSessionId(), new Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean webAppEnabled) {
                if (isQuickConnectAllowed()) {
                    try {
                        // The second argument is the bitmap size in pixels. Any encoding failure
                        // is only printed, so the image is left unset.
                        Bitmap bitmap = QrCodeEncoder.encodeAsBitmap(GroupInviteLinkHandler.buildQrInviteUrl(userToken, webAppEnabled), 600);
                        view.setQrCode(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "fetchWebAppConfig failed: code=" + "{}" + ", msg=" + "{}", errorCode, errorMsg);
                if (QuickConnectPresenterImpl.this.view != null) {
                    QuickConnectPresenterImpl.this.view.showErrorDialog();
                }
            }
        });
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void bindModel(Void entity) {

    }

    @Override
    public void cleanup() {
        this.view = null;
    }
}

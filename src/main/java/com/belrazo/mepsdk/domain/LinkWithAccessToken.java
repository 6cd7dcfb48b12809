/*
 * Signs in with an access token through the login interactor's setAccountKey and reports to the
 * caller's ApiCallback. After a successful login the branding wording is reset; if the profile has
 * an org id, a GroupEntity for that org is created and completion waits until it subscribes or
 * fails, with the group cleaned up either way. Only a failed login is reported as an error, its
 * code mapped to an SDK code.
 */
package com.belrazo.mepsdk.domain;

import android.text.TextUtils;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class LinkWithAccessToken extends Interactor<String, Void> {
    /**
     * Holds the caller's callback, since the base class is given null and its callback type is
     * Void.
     */
    private ApiCallback<Void> callback3;

    public LinkWithAccessToken(ApiCallback<Void> callback) {
        super(null);
        this.callback3 = callback;
    }

    @Override
    public void execute(String accessToken) {
        InteractorFactory.getInstance().makeLoginInteractor().setAccountKey(accessToken, new Callback<Void>() {
            @Override
            public void onCompleted(Void unused) {
                BrandingManager bmgr = BrandingManager.getInstance();
                bmgr.resetWording();
                Log.i("LinkWithAccessToken", "linkWithAccessToken: success");
                // An empty org id means no group to wait for, so completion is reported at once.
                if (!TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
                    GroupEntity group = new GroupEntity(SdkHolder.getSdk(), MyProfileInteractorImpl.getInstance().getOrgId());
                    group.addListener(new GroupEntity.GroupListener() {
                        @Override
                        public void onGroupSubscribed() {
                            group.cleanup();
                            if (callback3 != null) {
                                callback3.onCompleted(null);
                            }
                        }

                        @Override
                        public void onGroupUpdated() {

                        }

                        @Override
                        public void onError(int code, String msg) {
                            // A group error still reports success, because the login itself has
                            // already succeeded.
                            group.cleanup();
                            if (callback3 != null) {
                                callback3.onCompleted(null);
                            }
                        }
                    });
                } else {
                    if (callback3 != null) {
                        callback3.onCompleted(null);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.e("LinkWithAccessToken", "linkWithAccessToken: onError() called with: errorCode = {}, errorMsg = {}", code, msg);
                if (callback3 != null) {
                    // The raw code is passed through convertToSDKErrorCode and then mapErrorCode,
                    // while the message is passed unchanged.
                    callback3.onError(MEPClientInternal.mapErrorCode(ErrorCodeUtils.convertToSDKErrorCode(code)), msg);
                }
            }
        });
    }
}

/*
 * Serves both signature and initials editing, chosen by the Boolean passed to bindModel. bindModel
 * fetches the service from MyProfileInteractorImpl, picks the text to show and hands it to the
 * view. The update methods pass new text to the service and, on success, start a refresh whose
 * outcome is only logged. The delete methods show progress, call the service and forward the
 * outcome to the caller's callback. api is assigned only in bindModel, so bindModel must run
 * before any other action.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.text.TextUtils;

import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.util.Log;

public class SignaturePresenter extends BasePresenter<SignatureCallback, Boolean> implements SignatureActions {

    private static final String LOG_TAG = "c";

    BinderService api;
    private boolean isSignature;

    /**
     * Passes a fresh callback that only logs completion or error and ignores progress, so callers
     * get no signal when it ends.
     */
    public void refreshUserInitials() {
        MyProfileInteractorImpl.getInstance().removeItemListener(new EntityBase.EntityCallback() {
            @Override
            public void onCompleted(String s, String s1) {
                Log.i(LOG_TAG, "onComplete() called with: requestId = {}, result = {}", s, s1);
            }

            @Override
            public void onError(String s, int i, String s1) {
                Log.e(LOG_TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", s, i, s1);
            }

            @Override
            public void onProgress(String s, long l, long l1) {}
        });
    }

    /**
     * Same pattern as refreshUserInitials, but through removeItemListener2.
     */
    public void refreshUserSignature() {
        MyProfileInteractorImpl.getInstance().removeItemListener2(new EntityBase.EntityCallback() {
            @Override
            public void onCompleted(String s, String s1) {
                Log.i(LOG_TAG, "onComplete() called with: requestId = {}, result = {}", s, s1);
            }

            @Override
            public void onError(String s, int i, String s1) {
                Log.e(LOG_TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", s, i, s1);
            }

            @Override
            public void onProgress(String s, long l, long l1) {}
        });
    }

    BinderService getApi() {
        return MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void updateSignature(String signature) {
        // A failure here is only logged: the view gets no error and no refresh runs.
        api.inviteMember(signature, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(LOG_TAG, "updateUserSignature - onCompleted() called with: response = {}", aVoid);
                refreshUserSignature();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "updateUserSignature - onError() called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void updateInitials(String initials) {
        // The empty second argument is passed as it is, and on success the initials refresh runs.
        api.renameTag(initials, "", new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(LOG_TAG, "updateUserInitials - onCompleted() called with: response = {}", aVoid);
                refreshUserInitials();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "updateUserInitials - onError() called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void deleteSignature(final Callback<Void> callback) {
        Log.i(LOG_TAG, "deleteSignature() called with: callback = {}", callback);
        // Progress is shown before the request and hidden on both outcomes. callback is called
        // without a null check, so it must not be null.
        showProgress();
        api.sync(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(LOG_TAG, "deleteSignature - onCompleted() called with: response = {}", aVoid);
                hideProgress();
                callback.onCompleted(aVoid);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "deleteSignature - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                // The presenter shows the error message itself and also passes it on to the
                // caller.
                showError(message);
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void bindModel(Boolean signature) {
        // Each bind fetches api again and records which kind of text is being shown.
        api = getApi();
        isSignature = signature;

        String syncText;
        // For a signature, the text is the annotation text if api.isEnabled() or the style is
        // enabled, and null otherwise. For initials, it is null when neither api.isActive() nor
        // the style is enabled. Otherwise it is the style's font size text, or api.getTitle() when
        // that text is empty.
        if (isSignature) {
            if (api.isEnabled() || AnnotationStyle.getInstance().isEnabled()) {
                syncText = AnnotationStyle.getInstance().getAnnotationText();
            } else {
                syncText = null;
            }
        } else {
            if (!api.isActive()&& !AnnotationStyle.getInstance().isEnabled()) {
                syncText = null;
            } else if (TextUtils.isEmpty(AnnotationStyle.getInstance().getFontSizeText())) {
                syncText = api.getTitle();
            } else
                syncText = AnnotationStyle.getInstance().getFontSizeText();
        }
        // The chosen text, possibly null, goes to the view.
        view.onSignatureSaved(syncText);
    }

    @Override
    public void deleteInitials(final Callback<Void> callback) {
        Log.i(LOG_TAG, "deleteInitials() called with: callback = {}", callback);
        // Mirrors deleteSignature, but calls api.clearCache.
        showProgress();
        api.clearCache(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(LOG_TAG, "deleteInitials - onCompleted() called with: response = {}", aVoid);
                hideProgress();
                callback.onCompleted(aVoid);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "deleteInitials - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
                callback.onError(errorCode, message);
            }
        });
    }
}

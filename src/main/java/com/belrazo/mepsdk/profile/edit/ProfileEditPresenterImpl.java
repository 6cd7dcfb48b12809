package com.belrazo.mepsdk.profile.edit;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.util.Log;

/**
 * Shows the current user's profile and saves its edits: first the name, title and phone, then the
 * avatar when a new one was chosen. The view goes back once everything is saved.
 */
public class ProfileEditPresenterImpl implements EditProfilePresenter {
    private static final String TAG = "ProfileEditPresenter";

    private EditProfileView view;

    @Override
    public void bindModel(Void data) {
    }

    @Override
    public void attachView(EditProfileView view) {
        this.view = view;
        view.showProfile(MyProfileInteractorImpl.getInstance().getSettings());
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    /**
     * avatarUrl is the original image, mAvatarUrl the medium and spAvatarUrl the small one; all
     * null when no new image was chosen.
     */
    @Override
    public void saveProfile(String firstName, String lastName, String title, String phone, String phoneExt,
                            final String avatarUrl, final String mAvatarUrl, final String spAvatarUrl) {
        if (view != null) {
            view.showProgress();
        }
        MyProfileInteractorImpl.getInstance().updateBinderInfo(firstName, lastName, title, phone, phoneExt,
                new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (avatarUrl == null) {
                            onSaved();
                            return;
                        }
                        MyProfileInteractorImpl.getInstance().updateMember(spAvatarUrl, mAvatarUrl, avatarUrl,
                                new Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void result) {
                                        onSaved();
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        onSaveFailed(errorCode, errorMsg);
                                    }
                                });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        onSaveFailed(errorCode, errorMsg);
                    }
                });
    }

    private void onSaved() {
        if (view != null) {
            view.hideProgress();
            view.onBack();
        }
    }

    private void onSaveFailed(int errorCode, String errorMsg) {
        Log.w(TAG, "saveProfile: errorCode={}, message={}", errorCode, errorMsg);
        if (view != null) {
            view.hideProgress();
            view.showError(errorCode);
        }
    }
}

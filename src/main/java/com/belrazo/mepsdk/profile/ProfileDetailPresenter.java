package com.belrazo.mepsdk.profile;

import com.belrazo.binder.base.Presenter;

/*
 * ProfileDetailPresenter
 */
public interface ProfileDetailPresenter extends Presenter<ProfileDetailView, Void> {

}

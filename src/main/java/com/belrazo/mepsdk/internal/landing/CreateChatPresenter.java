/*
 * Presenter contract for the create-chat screen, attached to a CreateChatView and taking no model
 * data.
 */
package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.base.Presenter;

public interface CreateChatPresenter extends Presenter<CreateChatView,Void>{
}

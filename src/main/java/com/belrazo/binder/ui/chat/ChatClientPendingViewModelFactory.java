/*
 * Hands a ViewModelProvider the view model passed to the constructor, unchecked-cast to whatever
 * class is requested, and falls back to default reflective construction only when that instance is
 * null.
 */
package com.belrazo.binder.ui.chat;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

public class ChatClientPendingViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private ChatClientPendingViewModel viewModel;

    public ChatClientPendingViewModelFactory(ChatClientPendingViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if(viewModel != null) {
            return (T) viewModel;
        }
        return super.create(modelClass);
    }
}

package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.search.SearchTabsFragment;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Search within one chat. Registered under the chat's binder id, where the search result screens
 * look it up; cleanup removes it again.
 */
public class ChatSearchControllerImpl extends BaseSearchControllerImpl implements ChatSearchController {
    private static final String TAG = ChatSearchControllerImpl.class.getSimpleName();

    private final ChatImpl chat;

    public ChatSearchControllerImpl(Chat chat) {
        this.chat = (ChatImpl) chat;
        ActionListenerManager.getInstance().putObject(this.chat.getUserBinder().getBoardId(), "ChatSearchController", this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        ActionListenerManager.getInstance().removeObject(chat.getUserBinder().getBoardId(), "ChatSearchController");
    }

    /**
     * The search tabs read the chat's board from a TaskVO under "entity", as the chat search
     * screen passes it.
     */
    @Override
    public Fragment createSearchFragment() {
        Log.i(TAG, "createSearchFragment() called");
        TaskVO taskVO = new TaskVO();
        taskVO.setId(chat.getUserBinder().getBoardId());
        Bundle args = new Bundle();
        args.putParcelable("entity", Parcels.wrap(taskVO));
        Fragment fragment = new SearchTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}

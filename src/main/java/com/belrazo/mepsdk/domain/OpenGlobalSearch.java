/*
 * Starts a global search screen and sends the results the user opens on to other screens. execute
 * starts GlobalSearchActivity from the given context and reports completion right away. The
 * activity builds a GlobalSearchControllerImpl, registers its to-do, chat and feed action
 * listeners, and only then lets the controller create the search fragment. Those listeners open a
 * to-do's details or flow, a chat through OpenChat, or a chat at a given feed item. The controller
 * is cleaned up when the activity is destroyed.
 */
package com.belrazo.mepsdk.domain;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

public class OpenGlobalSearch extends Interactor<Context, com.belrazo.meetsdk.Callback<Void>> {

    public OpenGlobalSearch(com.belrazo.meetsdk.Callback<Void> callback) {
        super(callback);
    }

    @Override
    public void execute(Context params) {
        Intent intent = new Intent(params, GlobalSearchActivity.class);
        // An Application context has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is
        // needed to start the activity from it.
        if (params instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        params.startActivity(intent);
        // Completion means only that the start request was made, not that the screen is showing; a
        // null callback is allowed.
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public static class GlobalSearchActivity extends BaseActivity {

        private GlobalSearchController searchController;

        /**
         * onCreate calls this before the search fragment is created, so the controller already
         * carries every listener when it builds the fragment.
         */
        private void setupListeners() {

            searchController.setOnMessageHistoryBeyondPermissionEventListener(
                    new EventListener<Long>() {
                        @Override
                        public void onEvent(Long param) {

                        }
                    });

            searchController.setOpenTodoActionListener(
                    new ActionListener<Todo>() {
                        @Override
                        public void onAction(View view, Todo param) {
                            // Opens the to-do's details screen (view key 18), or its flow.
                            TodoItem todo = ((TodoImpl) param).getAbsTodo();
                            // A Task opens the screen class mapped to 18, keyed by the to-do's id
                            // and object id, and the object id also fills "binder_id". Any other
                            // to-do is cast to ActionItem2 and opens its flow.
                            if (todo instanceof Task) {
                                Intent intent = new Intent(GlobalSearchActivity.this,
                                        NavigationHelper.getActivityClass(18));
                                intent.putExtra("todo_id", todo.getId());
                                intent.putExtra("todo_object_id", todo.getObjectId());
                                intent.putExtra("binder_id", todo.getObjectId());
                                startActivity(intent);
                            } else {
                                NavigationHelper.navigateToFlowWithBinderName(GlobalSearchActivity.this,
                                        (ActionItem2) todo, false, false, true);
                            }
                        }
                    });

            searchController.setOpenChatActionListener(
                    new ActionListener<Chat>() {
                        @Override
                        public void onAction(View view, Chat param) {
                            // A new OpenChat with a null callback opens the user binder taken from
                            // the ChatImpl.
                            new OpenChat(GlobalSearchActivity.this,
                                    null).execute(
                                    ((ChatImpl) param).getUserBinder());
                        }
                    });

            searchController.setOpenFeedActionListener(
                    new ActionListener<FeedData>() {
                        @Override
                        public void onAction(View view, FeedData param) {
                            // The intent is built with the application context but started from
                            // this activity, so it joins this task; it targets the feed's chat at
                            // the feed id.
                            Intent intent = OpenChat.ChatActivity.createIntentForBinder(
                                    BinderSdkController.getAppContext(),
                                    ((ChatImpl) param.getChat()).getUserBinder(),
                                    param.getFeedID());
                            startActivity(intent);
                        }
                    });
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            super.setContentView(R.layout.mep_activity_global_search);

            searchController = new GlobalSearchControllerImpl();
            setupListeners();

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            // Created only when the container is empty, so a fragment restored on recreation is
            // kept rather than doubled.
            if (fragment == null) {
                fragment = searchController.createSearchFragment();
                FragmentTransaction trans =
                        getSupportFragmentManager().beginTransaction();
                trans.add(R.id.content, fragment);
                trans.commit();
            }
        }

        @Override
        protected void onDestroy() {
            // Releases the controller before the base activity's teardown; setting it to null
            // makes a repeated call do nothing.
            if (searchController != null) {
                searchController.cleanup();
                searchController = null;
            }
            super.onDestroy();
        }
    }
}

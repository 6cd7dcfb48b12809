/*
 * Opens a chat-search screen for a user binder. execute copies the binder's board id into a
 * Binder2 as its object id. ChatSearchActivity.createIntent packs that Binder2 into a TaskVO under
 * the "entity" extra. The activity then copies all of its intent extras into the arguments of a
 * SearchTabsFragment placed in R.id.search_fragment.
 */
package com.belrazo.mepsdk.domain;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.search.SearchTabsFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;

import org.parceler.Parcels;

public class OpenChatSearch extends Interactor<UserBinder, ApiCallback<Void>> {

    private Context context;

    public OpenChatSearch(Context context, ApiCallback<Void> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public void execute(UserBinder params) {
        Binder2 binder2 = new Binder2();
        binder2.setObjectId(params.getBoardId());
        Intent intent = ChatSearchActivity.createIntent(context, binder2);
        context.startActivity(intent);
    }

    public static class ChatSearchActivity extends BaseActivity {
        public static Intent createIntent(Context context, Binder2 binder2) {
            Intent intent = new Intent(context, ChatSearchActivity.class);
            // An Application context has no activity task to join, so FLAG_ACTIVITY_NEW_TASK is
            // needed to start the activity from it.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // The TaskVO takes the Binder2's id as its title and its object id as its id, and is
            // wrapped with Parceler so it can travel as a Parcelable extra.
            TaskVO taskVO = new TaskVO();
            taskVO.setTitle(binder2.getId());
            taskVO.setId(binder2.getObjectId());
            intent.putExtra("entity", Parcels.wrap(taskVO));

            return intent;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chat_search);

            SearchTabsFragment searchTabsFragment = (SearchTabsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.search_fragment);
            // A fragment already in the container means the fragment manager restored it on
            // recreation, so a new one is added only on first creation.
            if (searchTabsFragment == null) {
                Bundle bundle = null;
                Intent intent = getIntent();
                if (intent != null) {
                    bundle = new Bundle();
                    bundle.putAll(intent.getExtras());
                }

                SearchTabsFragment fragment = new SearchTabsFragment();
                fragment.setArguments(bundle);

                FragmentTransaction trans = getSupportFragmentManager()
                        .beginTransaction();
                trans.add(R.id.search_fragment, fragment);
                trans.commit();
            }

        }
    }
}

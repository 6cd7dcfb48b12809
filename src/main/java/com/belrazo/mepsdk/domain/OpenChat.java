package com.belrazo.mepsdk.domain;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Opens the chat of a board; the callback passed in is never invoked here.
 */
public class OpenChat extends Interactor<UserBinder, com.belrazo.meetsdk.Callback<Void>> {

    private Context context;

    public OpenChat(Context context, com.belrazo.meetsdk.Callback<Void> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public void execute(UserBinder binder) {
        if (context == null || binder == null) {
            return;
        }
        context.startActivity(ChatActivity.createIntentForBinder(context, binder, (String) null));
    }

    /**
     * Hosts the conversation of one board, whose chat the chat screen is (the conversation handles
     * its attach entries). The board comes as "UserBinderVO", or is looked up from the relation
     * passed under "relation_id"; a folder ("BinderFolderVO") and a feed sequence
     * ("feed_sequence") are handed on to the chat.
     */
    public static class ChatActivity extends BaseActivity {
        private static final String TAG = "ChatActivity";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            super.setContentView(R.layout.mep_activity_chat);
            if (savedInstanceState != null) {
                return;
            }
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            if (!args.containsKey("UserBinderVO")) {
                UserBinder binder = findBoardForRelation(args.getString("relation_id"));
                if (binder == null) {
                    Log.w(TAG, "onCreate: no chat to open");
                    finish();
                    return;
                }
                BinderVO binderVO = new BinderVO();
                binderVO.setBinder(binder);
                args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
            }
            BinderFragment fragment = new BinderFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_fragment, fragment, BinderFragment.class.getSimpleName())
                    .commit();
        }

        private static UserBinder findBoardForRelation(String relationId) {
            if (TextUtils.isEmpty(relationId)) {
                return null;
            }
            for (UserRelation relation : SessionManager.getInstance().getContactManager().getBinders()) {
                if (relationId.equals(relation.getId())) {
                    return SessionManager.getInstance().getBoardRelationCache().findBoardForRelation(relation);
                }
            }
            return null;
        }

        private static Intent newIntent(Context context) {
            Intent intent = new Intent(context, ChatActivity.class);
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        public static Intent createIntentForBinder(Context context, UserBinder binder, Folder3 folder) {
            Intent intent = createIntentForBinder(context, binder, (String) null);
            if (folder != null) {
                FileVO folderVO = new FileVO();
                folderVO.setFolder(folder);
                intent.putExtra("BinderFolderVO", Parcels.wrap(folderVO));
            }
            return intent;
        }

        public static Intent createIntentForBinder(Context context, UserBinder binder, String feedSequence) {
            Intent intent = newIntent(context);
            BinderVO binderVO = new BinderVO();
            binderVO.setBinder(binder);
            intent.putExtra("UserBinderVO", Parcels.wrap(binderVO));
            if (!TextUtils.isEmpty(feedSequence)) {
                try {
                    intent.putExtra("feed_sequence", Long.parseLong(feedSequence));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "createIntentForBinder: bad feed sequence {}", feedSequence);
                }
            }
            return intent;
        }

        public static Intent createIntentForRelation(Context context, UserRelation relation) {
            Intent intent = newIntent(context);
            intent.putExtra("relation_id", relation.getId());
            return intent;
        }
    }
}

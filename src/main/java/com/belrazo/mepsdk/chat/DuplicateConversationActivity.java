package com.belrazo.mepsdk.chat;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.CreateGroupChat;
import com.belrazo.mepsdk.domain.GroupChatParams;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.sdk.common.ApiCallback;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a new chat with the name and the other members of the chat passed as "user_binder", then
 * opens it.
 */
public class DuplicateConversationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        BinderVO binderVO = Parcels.unwrap(getIntent().getParcelableExtra("user_binder"));
        UserBinder source = binderVO != null ? binderVO.toBinder() : null;
        if (source == null || savedInstanceState != null) {
            finish();
            return;
        }
        List<String> userIds = new ArrayList<>();
        for (BoardMember member : source.getMembers()) {
            if (!member.isMyself()) {
                userIds.add(member.getUserId());
            }
        }
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(userIds);
        GroupChatParams params = new GroupChatParams()
                .setTitle(ConversationUtils.getConversationName(source))
                .setInvitees(invitees);
        new CreateGroupChat(new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder copy) {
                new OpenChat(DuplicateConversationActivity.this, null).execute(copy);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(DuplicateConversationActivity.this, R.string.Something_went_wrong, Toast.LENGTH_SHORT).show();
                finish();
            }
        }).execute(params);
    }
}

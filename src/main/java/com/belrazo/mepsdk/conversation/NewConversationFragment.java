/*
 * Screen for starting a conversation: a contact picker child fragment under a top row of action
 * buttons. A picked contact goes straight to the NewConversationListener, which is then asked to
 * collapse the action view. Button taps are routed by view id to the matching callback. Readiness
 * changes from the picker dim or enable the create-project button and hide social connect. The
 * picker is added in the lazy view step, and the buttons are looked up in onViewCreated.
 */
package com.belrazo.mepsdk.conversation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.base.BaseLazyFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.picker.ContactPicker;
import com.belrazo.mepsdk.picker.ContactPickerFragment;
import com.belrazo.util.Log;

public class NewConversationFragment extends BaseLazyFragment
        implements ContactPicker.Listener, View.OnClickListener, NewConversationView {
    public static final String TAG = NewConversationFragment.class.getName();

    private TextView inviteClientView;
    private TextView createProjectView;
    private TextView socialConnectView;

    private View topLayout;

    private ContactPicker contactsController;

    private NewConversationView.NewConversationListener listener;

    private Fragment childFragment;

    public void setListener(NewConversationView.NewConversationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.setContentView(R.layout.fragment_new_conversation);

        // Reuses a picker that was restored after recreation, so there is never a second picker in
        // the container.
        childFragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        if (null == childFragment) {
            childFragment = ContactPickerFragment.newInstance(0, 1);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.layout_fragment, childFragment);
            ft.commit();
        }
        contactsController = (ContactPicker) childFragment;
        // Set on every lazy view creation, because a restored picker does not keep its old
        // listener.
        contactsController.setListener(this);
    }

    @Override
    public void onContactAdded(ContactInfo contact) {
        if (null == contact) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
            return;
        }
        // With no listener set, a valid pick is dropped without any effect.
        if (listener != null) {
            listener.onContactSelected(contact);
            listener.collapseActionView();
        }
    }

    @Override
    public void onReadyChanged(boolean ready) {
        // Ready disables create project and dims it: true gives enabled false at alpha 0.3, and
        // false gives enabled true at alpha 1.0. The null checks cover calls that arrive before
        // onViewCreated.
        if (createProjectView != null) {
            createProjectView.setEnabled(!ready);
            createProjectView.setAlpha(ready ? 0.3f : 1.0f);
        }
        if (socialConnectView != null) {
            // Social connect is hidden whatever ready is.
            socialConnectView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTopLayoutVisible(boolean visible) {
        if (topLayout != null) {
            topLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids that match none of the branches are ignored, and each callback is skipped while no
        // listener is set.
        int id = v.getId();
        if (id == R.id.tv_invite_client) {
            if (listener != null) {
                listener.onInviteClientClick(v);
            }
        } else if (id == R.id.tv_create_project) {
            if (listener != null) {
                listener.onCreateProjectClick(v);
            }
        } else if (id == R.id.tv_social_connect) {
            if (listener != null) {
                listener.onSocialClick(v);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topLayout = view.findViewById(R.id.layout_top);
        inviteClientView = (TextView) view.findViewById(R.id.tv_invite_client);
        createProjectView = (TextView) view.findViewById(R.id.tv_create_project);
        socialConnectView = (TextView) view.findViewById(R.id.tv_social_connect);
        socialConnectView.setOnClickListener(this);
        inviteClientView.setOnClickListener(this);
        createProjectView.setOnClickListener(this);
        // The invite button gets a click handler but starts hidden; nothing shown here makes it
        // visible again.
        inviteClientView.setVisibility(View.GONE);
    }

    @Override
    public void setSearchText(String text) {
        // As in the group screen, search calls made before the picker exists are ignored.
        if (childFragment != null) {
            ((ContactPickerFragment) childFragment).onSearchKeywordChanged(text);
        }
    }

    @Override
    public void setSearchEnabled(boolean open) {
        if (childFragment != null) {
            ((ContactPickerFragment) childFragment).showSearch(open);
        }
    }
}

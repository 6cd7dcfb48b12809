/*
 * Shows the inherited contact list with each row's checkbox hidden and a circle image added. The
 * image is drawn as a checkmark when a private conversation with that user exists and as a
 * brand-tinted plus otherwise. Tapping the image calls openProfile, which creates a private chat
 * with a preset greeting behind a progress overlay; tapping the row itself does nothing. A local
 * broadcast receiver, live from onCreate to onDestroy, redraws the list when
 * StartCollaboratingFragment announces a created or updated chat, so the icons switch state.
 */
package com.belrazo.mepwl.onboarding.collaborating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.core.ConversationBadges;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.contacts.ContactItem;
import com.belrazo.mepsdk.contacts.ContactListAdapter;
import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.mepsdk.domain.CreatePrivateChat;
import com.belrazo.mepwl.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class ContactPickerFragment extends ContactsFragment {

    /**
     * Rebinding every row re-runs the conversation lookup in onItemBound, which is how a plus
     * becomes a checkmark; the null check covers a broadcast that arrives before the list has an
     * adapter.
     */
    private BroadcastReceiver chatUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onContactClick(ContactItem contact) {
        // do nothing here
    }

    /**
     * Both outcomes only dismiss the overlay; the row's icon changes later, when a chat broadcast
     * reaches the receiver above.
     */
    private void openProfile(User2 user) {
        ProgressHud.showLoading(getContext(), false);
        new CreatePrivateChat(new ApiCallback<String>() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "onCompleted: result={}", result);
                ProgressHud.dismiss2();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ProgressHud.dismiss2();
            }
        }).createNonExistingChat(user, getString(R.string.hey_connect_to_work));
    }

    public static Fragment newInstance() {
        Fragment fragment = new ContactPickerFragment();
        // Stored as fragment arguments so the values survive when the system recreates the
        // fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("choiceMode", 0);
        bundle.putInt("contact_type", 2);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onItemBound(ContactListAdapter.ContactViewHolder holder, ContactItem contact) {
        if (holder.getCheckBox() != null) {
            holder.getCheckBox().setVisibility(View.GONE);
        }
        ViewStub stub = holder.getExtraStub();
        // A layout resource of 0 means this holder's stub has not been set up yet, so inflation
        // and the click listener happen once per holder and recycled rows skip this block.
        if (stub != null && stub.getLayoutResource() == 0) {
            stub.setLayoutResource(R.layout.partial_circle_view);
            ImageView arrow = (ImageView) stub.inflate();

            // The user is read from the view tag at tap time because recycled rows show different
            // contacts; the tag is reset on every bind below.
            arrow.setOnClickListener(view -> {
                User2 user = (User2) view.getTag();
                if (user != null) {
                    openProfile(user);
                }
            });
        }
        ImageView arrowButton = (ImageView) holder.itemView.findViewById(R.id.extra);
        if (arrowButton != null) {
            User2 user = contact.getContact();
            arrowButton.setTag(user);
            ConversationBadges badges = SessionManager.getInstance().getNotifier();
            if (badges != null && user != null) {
                UserBinder chat = badges.findPrivateConversation(user.getUserId());
                if (chat != null) {
                    arrowButton.setImageResource(R.drawable.ic_circle_checkmark);
                } else {
                    // Layer 0 is multiplied by the brand color and set to alpha 19 of 255, about
                    // 7%, giving a faint disc; layer 1 takes the same tint at full opacity.
                    LayerDrawable drawable = (LayerDrawable) BinderSdkController.getDrawable2(R.drawable.ic_circle_plus);
                    Drawable background = drawable.getDrawable(0);
                    if (background != null) {
                        int color = BrandingManager.getInstance().getBrandingColor();
                        background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        background.setAlpha(19);
                    }
                    Drawable inner = drawable.getDrawable(1);
                    if (inner != null) {
                        int color = BrandingManager.getInstance().getBrandingColor();
                        inner.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    }
                    arrowButton.setImageDrawable(drawable);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrazo.moxo.ACTION_CREATE_CHAT");
        filter.addAction("com.belrazo.moxo.ACTION_UPDATE_CHAT");
        // Registered here and removed in onDestroy, so the list also refreshes while another
        // screen covers it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(chatUpdateReceiver, filter);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(chatUpdateReceiver);
        super.onDestroy();
    }
}

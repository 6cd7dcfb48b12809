/*
 * Lets the user pick the channel through which a client is invited: it shows the client's name and
 * email or phone, fills a ChannelAdapter with rows for the enabled integrations, and forwards the
 * choice to the SocialContract.Listener. The client comes from the "client" argument when present,
 * otherwise from the is_new_client_* bundle keys. In close(), a row with a newly typed email or
 * phone asks the presenter to check it instead of sending, and onMemberChecked either marks the
 * row with a message for a known member or sends. sendInvitation locks the UI, showError unlocks
 * it and offers a retry, and onBinderLoaded closes the screen and opens the chat or profile. The
 * presenter is made in onCreate, attached at the end of onViewCreated, detached in onDestroyView
 * and released in onDestroy.
 */
package com.belrazo.mepsdk.social;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import com.belrazo.binder.ui.util.NameFormatter;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.social.ChannelAdapter.ChannelClickListener;
import com.belrazo.mepsdk.social.ChannelAdapter.ChannelInputListener;
import com.belrazo.mepsdk.social.ChannelAdapter.ChannelItem;
import com.belrazo.mepsdk.util.MiscUtils;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class SelectChannelFragment extends BaseFragment implements SocialContract, ChannelView {
    private TextView nameView;
    private TextView subtitleView;
    private RecyclerView channelList;
    private View invitationContainer;
    private TextInputEditText messageInput;
    private ChannelAdapter adapter;
    private ChannelPresenter presenter;
    /**
     * The row last clicked or last given valid input; it is the same instance held in the adapter
     * list, so updateItem changes it in place.
     */
    private ChannelItem selectedItem;
    private String phoneNumber;
    private String firstName;
    private String lastName;
    private String email;
    private SocialContract.Listener callback;
    /**
     * Set only from the new-client arguments; chooses between opening the profile and the chat
     * once the binder loads.
     */
    private boolean openProfile = false;

    private void setInvitationVisible(boolean visible) {
        invitationContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null when there are no arguments or no client entry; the parcel is unwrapped on each
     * call.
     */
    private User2 getClient() {
        if (getArguments() == null) return null;
        MemberVO memberVO = Parcels.unwrap(getArguments().getParcelable("client"));
        if (memberVO != null) {
            return memberVO.toUser();
        }
        return null;
    }

    /**
     * The adapter, the message box and the container are locked and dimmed before the request is
     * made. showError undoes each of these steps, so the two methods must stay in step.
     */
    private void sendInvitation() {
        if (adapter != null) {
            adapter.setSelectionState(false);
        }
        if (invitationContainer != null) {
            invitationContainer.setAlpha(0.4f);
        }
        if (messageInput != null) {
            messageInput.setEnabled(false);
        }
        if (presenter != null) {
            // Text that is blank after trimming is replaced by the localised welcome message;
            // otherwise it is sent as typed, untrimmed.
            String text = messageInput.getText().toString();
            if (TextUtils.isEmpty(text.trim())) {
                text = BinderSdkController.getLocalizedString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
            }
            String email = this.email;
            String phone = phoneNumber;
            // Type 0 and the fragment's own email and phone are used when no row was picked.
            int type = 0;
            if (selectedItem != null) {
                type = selectedItem.type;
                email = selectedItem.getEmail();
                phone = selectedItem.getPhoneNumber();
            }
            // With no client argument, the new-client fields read in onViewCreated are used. The
            // email and phone come from the selected item when there is one, because the user may
            // have typed them into the row.
            if (getClient() == null) {
                presenter.createChannelForUser(firstName, lastName, email, phone, type, text);
            } else {
                presenter.createChannel(getClient(), type, text);
            }
        }
    }

    /**
     * False unless the argument was set; both factory methods set it.
     */
    private boolean shouldShowBelrazoChannel() {
        if (getArguments() == null) return false;
        return getArguments().getBoolean("show_belrazo_channel", false);
    }

    /**
     * Email wins when present. A phone number is parsed with no default region, so libphonenumber
     * accepts it only in international form with a leading plus, and it is then shown in
     * international format. A parse failure or an empty phone value returns the raw phoneNumber,
     * which may be empty or null.
     */
    private String formatPhoneOrEmail(String email, String phoneNumber) {
        if (!TextUtils.isEmpty(email)) {
            return email;
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            try {
                PhoneNumber number = PhoneNumberUtil.getInstance().parse(phoneNumber, null);
                return PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        return phoneNumber;
    }

    @Override
    public void close() {
        if (selectedItem != null && selectedItem.isSelectable()) {
            presenter.checkEmailRegistered(selectedItem.getEmail());
        } else {
            if (selectedItem != null && selectedItem.isPending()) {
                presenter.checkPhoneNumberRegistered(selectedItem.getPhoneNumber());
            } else {
                sendInvitation();
            }
        }
    }

    @Override
    public void showInvitationMessage(String message) {
        if (messageInput != null) {
            messageInput.setText(message);
        }
    }

    @Override
    public void onBinderLoaded(UserBinder binder) {
        Intent intent = new Intent("action_close_activity");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        if (openProfile) {
            UserRelation user = SessionManager.getInstance().getBoardRelationCache().findRelationForBoard(binder);
            if (user != null) {
                startActivity(ProfileDetailsActivity.createIntent(getActivity(), user));
            }
        } else {
            new OpenChat(getContext(), null).execute(binder);
        }
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindModel gets null before any view exists; attachView follows only in onViewCreated.
        presenter = new ChannelPresenter();
        presenter.bindModel(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_channel, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // The presenter is released and nulled, so the guarded calls in sendInvitation become
        // no-ops afterwards.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaching here keeps the presenter from calling into views that are gone while the
        // fragment itself may live on.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Local flags from the client data: whether WhatsApp may be enabled without a known
        // number, whether email and phone are present, and whether the phone can be messaged.
        boolean mAllowCheckPhoneNumber = true;
        boolean mEmailValid = false;
        boolean mPhoneNumberValid = false;
        boolean mPhoneNumberSupported = true;
        User2 user = getClient();
        MXCoverView avatarView = view.findViewById(R.id.user_avatar);
        nameView = view.findViewById(R.id.tv_name);
        subtitleView = view.findViewById(R.id.tv_subtitle);
        // An existing client supplies email and phone; the phone counts as supported only if it is
        // non-empty and MiscUtils.sendMessage accepts it.
        if (user != null) {
            phoneNumber = user.getPhoneNumber();
            email = user.getEmail();
            mPhoneNumberValid = !TextUtils.isEmpty(phoneNumber);
            mPhoneNumberSupported = mPhoneNumberValid && MiscUtils.sendMessage(phoneNumber);
            mEmailValid = !TextUtils.isEmpty(email);
            AvatarHelper.setUser(avatarView, user, false);
            nameView.setText(NameUtils.getDisplayName(user));
            subtitleView.setText(formatPhoneOrEmail(email, phoneNumber));
            mAllowCheckPhoneNumber = false;
        } else {
            // Without a client the new-client keys are used; without arguments the header stays
            // empty and every flag keeps its default.
            Bundle bundle = getArguments();
            if (bundle != null) {
                phoneNumber = bundle.getString("is_new_client_phone_num");
                firstName = bundle.getString("is_new_client_first_name");
                lastName = bundle.getString("is_new_client_last_name");
                email = bundle.getString("is_new_client_email");
                openProfile = bundle.getBoolean("open_profile", false);
                bundle.getString("is_new_client_format_phone_num");
                mEmailValid = !TextUtils.isEmpty(email);
                mPhoneNumberValid = !TextUtils.isEmpty(phoneNumber);
                AvatarHelper.setUser(avatarView, new User2(), false);
                String name = NameFormatter.joinName(firstName, lastName, email, "");
                nameView.setText(name);
                subtitleView.setText(formatPhoneOrEmail(email, phoneNumber));
            }
        }
        channelList = view.findViewById(R.id.rv_channels);
        channelList.setLayoutManager(new LinearLayoutManager(getContext()));
        // A known email or phone hides the matching entry field in the rows.
        adapter = new ChannelAdapter(getFragmentManager(), mEmailValid, mPhoneNumberValid);
        adapter.setClickListener(new ChannelClickListener() {
            @Override
            public void onItemClick(ChannelItem item) {
                selectItem(item);
            }
        });
        adapter.setInputListener(new ChannelInputListener() {
            @Override
            public void onEmailChanged(ChannelItem item, String text, boolean valid) {
                // Only valid input makes the row the selected one; invalid input leaves
                // selectedItem as it was but still calls setVisible(false).
                if (valid) {
                    selectedItem = item;
                }
                if (callback != null) {
                    callback.setVisible(valid);
                }
            }

            @Override
            public void onPhoneChanged(ChannelItem item, PhoneNumber phoneNumber, boolean valid) {
                if (valid) {
                    selectedItem = item;
                }
                if (callback != null) {
                    callback.setVisible(valid);
                }
            }
        });
        channelList.setAdapter(adapter);
        // Channel types: 0 default channel, 10 WeChat, 20 LINE, 30 WhatsApp
        List<ChannelItem> channelItems = new ArrayList<>();
        // Rows are added in a fixed order, default, LINE, WeChat, WhatsApp, each only when its
        // option is on.
        if (shouldShowBelrazoChannel()) {
            channelItems.add(new ChannelItem(-1, -1, 0, true, email, phoneNumber));
        }
        if (SessionManager.getInstance().getBinderStore().getCurrentGroup().hasLineIntegration()) {
            channelItems.add(new ChannelItem(R.drawable.selector_social_line, R.string.social_line, 20, true, email, phoneNumber));
        }
        if (SessionManager.getInstance().getBinderStore().getCurrentGroup().hasWechatIntegration()) {
            channelItems.add(new ChannelItem(R.drawable.selector_social_wechat, R.string.social_wechat, 10, true, email, phoneNumber));
        }
        if (SessionManager.getInstance().getBinderStore().getCurrentGroup().hasWhatsappIntegration()) {
            // A new client's WhatsApp row is always enabled, since its phone field can show for
            // typing; an existing client's is enabled only with a non-empty, supported number.
            // Example: an existing client with no phone gets a disabled row.
            boolean selectable = mAllowCheckPhoneNumber || (mPhoneNumberValid && mPhoneNumberSupported);
            channelItems.add(new ChannelItem(R.drawable.selector_social_whatsapp, R.string.social_whatsapp, 30, selectable, email, phoneNumber));
        }
        adapter.setItems(channelItems);
        invitationContainer = view.findViewById(R.id.invitation_container);
        TextView errorView = view.findViewById(R.id.tv_phone_number_required);
        // At most one hint shows: a missing phone with WhatsApp comes first, then a missing email
        // with WeChat or WhatsApp; a present but unsupported phone hides it, and any other case
        // keeps the layout's own visibility.
        if (!mPhoneNumberValid && SessionManager.getInstance().getBinderStore().getCurrentGroup().hasWhatsappIntegration()) {
            errorView.setText(R.string.phone_number_is_required);
            errorView.setVisibility(View.VISIBLE);
        } else if (!mEmailValid && (SessionManager.getInstance().getBinderStore().getCurrentGroup().hasWechatIntegration() || SessionManager.getInstance().getBinderStore().getCurrentGroup().hasWhatsappIntegration())) {
            errorView.setText(R.string.An_email_address_is_required_to_create_a_conversation_on_WeChat_and_WhatsApp);
            errorView.setVisibility(View.VISIBLE);
        } else if (mPhoneNumberValid && !mPhoneNumberSupported) {
            errorView.setVisibility(View.GONE);
        }
        messageInput = view.findViewById(R.id.et_msg);
        // Attached last so that presenter callbacks find every view assigned.
        presenter.attachView(this);
    }

    @Override
    public void showError(int errorCode, String errorMessage) {
        Log.e("SelectChannelFragment", "errorCode=" + errorCode + ",errorMessage=" + errorMessage);
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        // Code 3000 gets the no-connection wording; every other code gets the generic one.
        if (errorCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection);
            builder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong);
            builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        builder.setNegativeButton(R.string.Dismiss, null);
        builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.setChecked(true);
                }
                close();
            }
        });
        builder.show();
        if (callback != null) {
            callback.setChecked(false);
        }
        if (adapter != null) {
            adapter.setSelectionState(true);
        }
        if (messageInput != null) {
            messageInput.setEnabled(true);
        }
        if (invitationContainer != null) {
            invitationContainer.setAlpha(1.0f);
        }
    }

    @Override
    public void onMemberChecked(Stage member) {
        String subtitle = null;
        if (member != null && member.isMyContact()) {
            subtitle = getResources().getString(R.string.This_user_already_exists_in_your_contacts);
        } else if (member != null && member.isClient()) {
            subtitle = getResources().getString(R.string.this_client_already_exists);
        }
        if (selectedItem != null && subtitle != null) {
            selectedItem.setChecked(true);
            selectedItem.setSubtitle(subtitle);
            adapter.updateItem(selectedItem);
            callback.setChecked(false);
        } else {
            sendInvitation();
        }
    }

    /**
     * Builds arguments for an existing client; the user is wrapped in a MemberVO for getClient to
     * unwrap.
     */
    public static Fragment newInstance(User2 matchUserVO, boolean showBelrazoChannel) {
        Fragment fragment = new SelectChannelFragment();
        Bundle bundle = new Bundle();
        // No client (a new channel from the new-chat screen) leaves the argument out.
        if (matchUserVO != null) {
            MemberVO memberVO = new MemberVO();
            memberVO.setUser(matchUserVO);
            bundle.putParcelable("client", Parcels.wrap(memberVO));
        }
        bundle.putBoolean("show_belrazo_channel", showBelrazoChannel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The caller's bundle is changed in place and used as the arguments; unless it also carries a
     * client entry, onViewCreated reads the is_new_client_* keys and open_profile from it.
     */
    public static Fragment newInstanceForNewClient(Bundle bundle, boolean showBelrazoChannel) {
        Fragment fragment = new SelectChannelFragment();
        bundle.putBoolean("show_belrazo_channel", showBelrazoChannel);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void setListener(SocialContract.Listener callback) {
        this.callback = callback;
    }

    /**
     * The invitation message area is shown only for type 0; the host is told of every selection.
     */
    private void selectItem(ChannelItem item) {
        selectedItem = item;
        setInvitationVisible(item.type == 0);
        if (callback != null) {
            callback.onItemSelected(item);
        }
    }

}

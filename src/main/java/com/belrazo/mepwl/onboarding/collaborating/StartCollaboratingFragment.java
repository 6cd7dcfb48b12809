/*
 * Drives an onboarding screen that suggests five colleagues to connect with and then lets the user
 * continue. It shares OnBoardingViewModel with its activity and listens to three of its
 * observables through one callback: suggestion loading status, the chat just created and the last
 * updated chat. When the view model reports a chat owned by the current user, the list is redrawn,
 * Skip becomes Get Started, and a local broadcast tells ContactPickerFragment to refresh. View all
 * opens InternalContactsActivity, and the bottom button opens the main window and finishes the
 * activity.
 */
package com.belrazo.mepwl.onboarding.collaborating;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialButton;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.contacts.ContactItem;
import com.belrazo.mepsdk.domain.CreatePrivateChat;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StartCollaboratingFragment extends BaseFragment implements View.OnClickListener, SuggestedContactsAdapter.ContactClickListener {

    private OnBoardingViewModel viewModel;
    private BrandingMaterialButton getStartedButton;
    private Button viewAllButton;

    private RecyclerView suggestedContactsView;
    private SuggestedContactsAdapter contactsAdapter;

    /**
     * One callback serves all three observables, so it tells them apart by comparing the sender
     * with each observable by identity. Both SUCCESS and FAILURE hide the spinner shown in
     * onViewCreated; only SUCCESS fills the list.
     */
    private Observable.OnPropertyChangedCallback propertyListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == viewModel.getCurrentBinder()) {
                handleChatCreated(viewModel.getCurrentBinder().get());
            } else if (sender == viewModel.getLastBinder()) {
                handleChatUpdated(viewModel.getLastBinder().get());
            } else if (sender == viewModel.getSuggestedContactsStatus()) {
                OnBoardingViewModel.OperationStatus status = viewModel.getSuggestedContactsStatus().get();
                if (status == OnBoardingViewModel.OperationStatus.SUCCESS) {
                    StartCollaboratingFragment.super.hideProgress();
                    showSuggestedContacts();
                } else if (status == OnBoardingViewModel.OperationStatus.FAILURE) {
                    StartCollaboratingFragment.super.hideProgress();
                }
            }
        }
    };

    /**
     * true gives the branded Get Started style; false clears the tint, greys the text and applies
     * the rounded background for Skip. The null check covers view-model callbacks that fire before
     * the view exists.
     */
    private void updateGetStartedButton(boolean create) {
        if (getStartedButton != null) {
            getStartedButton.setText(create ? R.string.get_started : R.string.Skip);
            if (create) {
                getStartedButton.refreshColors();
            } else {
                getStartedButton.setBackgroundTintList(null);
                getStartedButton.setTextColor(getResources().getColor(R.color.mxGrey60));
                getStartedButton.setBackgroundResource(R.drawable.round_rect_button_bg);
            }
        }
    }

    /**
     * Example: with 7 suggestions the first 5 become ContactItems; with 4 the method returns and
     * the list stays empty. If the adapter is still null the items are dropped, which is why
     * onViewCreated calls this again when the status is already SUCCESS.
     */
    private void showSuggestedContacts() {
        // we only show 5 items, so check the count of data
        List<User2> suggestedContacts = viewModel.getSuggestedContacts();
        if (suggestedContacts == null || suggestedContacts.size() < 5){
            return;
        }
        List<ContactItem> contacts = new ArrayList<>();
        for (User2 item : suggestedContacts.subList(0, 5)) {
            contacts.add(ContactItem.of(item));
        }
        if (contactsAdapter != null) {
            contactsAdapter.setItems(contacts);
            contactsAdapter.notifyDataSetChanged();
        }
    }

    private void onGetStartedClicked() {
        MEPClient.showMEPWindow(getContext());
        // Finishing the host activity ends onboarding once the main window has been requested.
        getActivity().finish();
    }

    private void onViewAllClicked() {
        startActivity(InternalContactsActivity.newIntent(getContext()));
    }

    /**
     * Only chats owned by the current user count. Redrawing the adapter lets each row redo its
     * private-conversation lookup and switch from plus to checkmark, and the broadcast reaches
     * ContactPickerFragment's receiver for the same refresh.
     */
    private void handleChatCreated(UserBinder chat) {
        if (chat != null && chat.getOwner().isMyself()) {
            // update the button: Skip --> Get Started
            updateGetStartedButton(true);
            if (contactsAdapter != null) {
                contactsAdapter.notifyDataSetChanged();
            }
            Intent intent = new Intent("com.belrazo.moxo.ACTION_CREATE_CHAT");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Works like handleChatCreated but leaves the button alone and sends the update action
     * instead.
     */
    private void handleChatUpdated(UserBinder chat) {
        if (chat != null && chat.getOwner().isMyself()) {
            if (contactsAdapter != null) {
                contactsAdapter.notifyDataSetChanged();
            }
            Intent intent = new Intent("com.belrazo.moxo.ACTION_UPDATE_CHAT");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_get_started) {
            onGetStartedClicked();
        } else if (id == R.id.btn_view_all) {
            onViewAllClicked();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to the activity gives this fragment the view model instance held by its host
        // activity, so loaded suggestions and chat events outlive a recreated fragment.
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        viewModel.getCurrentBinder().addOnPropertyChangedCallback(propertyListener);
        viewModel.getLastBinder().addOnPropertyChangedCallback(propertyListener);
        viewModel.getSuggestedContactsStatus().addOnPropertyChangedCallback(propertyListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_start_collaborating, container, false);
        View root = mRootView.findViewById(R.id.root);
        root.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // These removals mirror the registrations in onCreate; without them the longer-lived view
        // model would keep calling into a destroyed fragment.
        viewModel.getCurrentBinder().removeOnPropertyChangedCallback(propertyListener);
        viewModel.getLastBinder().removeOnPropertyChangedCallback(propertyListener);
        viewModel.getSuggestedContactsStatus().removeOnPropertyChangedCallback(propertyListener);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getStartedButton = (BrandingMaterialButton) view.findViewById(R.id.btn_get_started);
        getStartedButton.setOnClickListener(this);
        // The button starts as Skip until a chat is created.
        updateGetStartedButton(false);

        viewAllButton = (Button) view.findViewById(R.id.btn_view_all);
        viewAllButton.setOnClickListener(this);
        viewAllButton.setTextColor(BrandingManager.getInstance().getBrandingColor());

        suggestedContactsView = (RecyclerView) view.findViewById(R.id.rv_suggested_contacts);
        suggestedContactsView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        contactsAdapter = new SuggestedContactsAdapter(getContext(), this);
        suggestedContactsView.setAdapter(contactsAdapter);

        // The status may have changed before this view existed: INIT shows a spinner that the
        // property callback hides later, SUCCESS renders at once because that event has already
        // fired, and any other status leaves the list empty with no spinner.
        OnBoardingViewModel.OperationStatus status = viewModel.getSuggestedContactsStatus().get();
        if (status == OnBoardingViewModel.OperationStatus.INIT) {
            super.showProgress();
        } else if (status == OnBoardingViewModel.OperationStatus.SUCCESS) {
            showSuggestedContacts();
        }
    }

    /**
     * The overlay is hidden on both outcomes; the button and list are updated from the view-model
     * callbacks rather than from this result.
     */
    private void connectContact(User2 contact) {
        super.showProgress();
        new CreatePrivateChat(new ApiCallback<String>() {
            @Override
            public void onCompleted(String result) {
                Log.i("StartCollaboratingFragment", "onCompleted: result={}", result);
                StartCollaboratingFragment.super.hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                StartCollaboratingFragment.super.hideProgress();
            }
        }).createNonExistingChat(contact, getString(R.string.hey_connect_to_work));
    }

    @Override
    public void onAddClick(View view, User2 contact) {
        connectContact(contact);
    }
}

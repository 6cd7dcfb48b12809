/*
 * Shows one meeting's details and turns the detail view's button callbacks into actions: edit,
 * delete, start, join, decline, share and play recordings. The meet comes either as a wrapped
 * BinderVO in the arguments, from newInstance, or through the base class's flow. onCreate unwraps
 * it into flowEntity, and onViewCreated passes it through setMeet to the view holder, the
 * presenter and the feed adapter. Start, join and edit first hand the meet to a host listener
 * taken from MEPClient; without one, handlerMode chooses between running a task here and finishing
 * the activity with the meet in the result. Delete dialogs are told apart by tag, and
 * onClickPositive sends the confirmed choice to the presenter, which reports back through the
 * MeetEditView methods.
 */
package com.belrazo.mepsdk.meet.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.fileopen.TextShareUtils;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.JoinMeetTask;
import com.belrazo.mepsdk.internal.StartMeetTask;
import com.belrazo.mepsdk.util.MeetCalendarUtils;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class MeetDetailsFragment extends AbsFlowDetailsFragment<MeetEditPresenter, UserBinder, MeetDetailViewHolder> implements MeetEditView, MeetDetailViewHolder.MeetDetailListener {
    public static final String TAG = MeetDetailsFragment.class.getSimpleName();
    /**
     * Argument key for the wrapped BinderVO. When present, onCreate takes the meet from it and
     * hasPostPermission returns true. Start and join also use it as the result-intent key for the
     * meet.
     */
    private static final String ARG_MEET_FROM_CALENDAR = "arg_meet_from_calendar";
    private static final String ARG_HANDLER_MODE = "arg_handler";

    /**
     * Comes from newInstance and is kept on the instance, not in the Bundle. In handler mode,
     * onJoinMeet hands it the meet when it cannot join directly.
     */
    private ActionListener actionListener;
    /**
     * Set by createFlowView and null before that, so every callback that updates the view checks
     * it first.
     */
    private MeetDetailViewHolder memberView;
    /**
     * Set by onRecordMore and cleared the first time onCreateFeedContextMenu uses it, so each
     * "more" tap adds the Copy item to one menu only.
     */
    private boolean showContextMenu = false;
    /**
     * Holds the record id from onRecordMore. The context menu passes it on as "record_id" or to
     * showMemberDetail.
     */
    private String memberId = null;
    /**
     * True when the base class had no flow in onCreate. onViewCreated then calls setMeet itself.
     */
    private boolean needInit = false;
    /**
     * Read from ARG_HANDLER_MODE in onCreate. True runs StartMeetTask or JoinMeetTask here; false
     * finishes the activity and returns the meet to the caller.
     */
    private boolean handlerMode = false;
    /**
     * Rebuilt each time getView builds the recurring-delete dialog body, and read by
     * getRecurringScope when Confirm is pressed.
     */
    private MeetRecurringOptionAdapter adapter;

    /**
     * Maps the chosen row to the scope passed to deleteRecurringMeet. "This meeting", no selection
     * (the adapter returns "") or no adapter all give 10. "This and following meetings" gives 20,
     * and "All meetings" gives 30. For example, picking the last row, "All meetings", returns 30.
     * The comparisons use the same getString values that getView put in the list.
     */
    private int getRecurringScope() {
        int scope = 10;
        if (adapter != null) {
            String option = adapter.getSelectedOption();
            if (!TextUtils.equals(option, getString(R.string.This_meeting))) {
                if (TextUtils.equals(option, getString(R.string.This_and_following_meetings))) {
                    scope = 20;
                } else if (TextUtils.equals(option, getString(R.string.All_meetings))) {
                    scope = 30;
                }
            }
        }
        return scope;
    }

    /**
     * Used by onEditMeet only when the host gave no edit listener. The meet travels under the
     * "UserBinderVO" key that MeetEditFragment is started with.
     */
    private void openEditMeet() {
        BinderVO vo = new BinderVO();
        vo.setBinder(flowEntity);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        ViewUtils.startStackActivityWithTag(getActivity(), MXStackActivity.class, MeetEditFragment.class.getName(), args,
                MeetEditFragment.TAG);
    }

    /**
     * Same message and buttons as showDeleteConfirmDialog. Only the tag differs, and
     * onClickPositive uses it to call deleteExpiredRecurringMeet instead of deleteMeet.
     */
    private void showDeleteExpiredRecurringDialog() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(BinderSdkController.getLocalizedString(R.string.Are_you_sure_you_want_to_delete_this_Meeting));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "delete_expired_recurring_confirm_dlg");
    }

    private void showDeleteConfirmDialog() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(BinderSdkController.getLocalizedString(R.string.Are_you_sure_you_want_to_delete_this_Meeting));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "delete_confirm_dlg");
    }

    /**
     * The body comes from getView via setViewProvider(this). The dialog cannot be cancelled by
     * touching outside, and the option listener set up in getView enables Confirm once a row is
     * chosen.
     */
    private void showDeleteRecurringDialog() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(BinderSdkController.getLocalizedString(R.string.Delete_recurring_meeting));
        builder.setViewProvider(this);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setCancelable(false);
        super.showDialog(builder.create(), "delete_recurring_meet_confirm_dlg");
    }


    /**
     * Builds a custom body only for the recurring-delete tag; every other dialog gets null. "This
     * meeting" is always first and "All meetings" always last. "This and following meetings" is
     * added between them only when hasUpcomingOccurrence returns false, so the list has two or
     * three rows.
     */
    @Override
    public View getView(AlertDialog dialog) {
        View view = null;
        if ("delete_recurring_meet_confirm_dlg".equals(dialog.getTag())) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            view = inflater.inflate(R.layout.dialog_with_recycler_view, null);
            List<String> options = new ArrayList<>();
            options.add(getString(R.string.This_meeting));
            if (!MeetCalendarUtils.hasUpcomingOccurrence(flowEntity)) {
                options.add(getString(R.string.This_and_following_meetings));
            }
            options.add(getString(R.string.All_meetings));
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // A new adapter replaces the field on every build, so getRecurringScope always reads
            // the dialog shown last.
            adapter = new MeetRecurringOptionAdapter();
            adapter.setOptions(options);
            adapter.setOnOptionSelectedListener(new MeetRecurringOptionAdapter.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected() {
                    dialog.setPositiveButtonEnabled(true);
                }
            });
            recyclerView.setAdapter(adapter);

        }
        return view;
    }


    /**
     * join picks the "unable to join" text; otherwise the "unable to start" text is shown.
     */
    private void showUnableToStartDialog(boolean join) {
        MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(), BinderSdkController.getLocalizedString(join ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet), null);
    }

    /**
     * Null or empty text is dropped, so nothing is shared.
     */
    private void copyText(String text) {
        if (!TextUtils.isEmpty(text)) {
            TextShareUtils.shareText(text);
        }
    }

    /**
     * Wraps the meet under ARG_MEET_FROM_CALENDAR. That key's presence later grants post
     * permission and makes onCreate bind the presenter without a flow.
     */
    public static Fragment newInstance(UserBinder meet, ActionListener listener, boolean handlerMode) {
        MeetDetailsFragment fragment = new MeetDetailsFragment();
        Bundle args = new Bundle();
        BinderVO vo = new BinderVO();
        vo.setBinder(meet);
        args.putBoolean(ARG_HANDLER_MODE, handlerMode);
        args.putParcelable(ARG_MEET_FROM_CALENDAR, Parcels.wrap(vo));
        fragment.setArguments(args);
        fragment.setActionListener(listener);
        return fragment;
    }

    @Override
    protected MeetDetailViewHolder createFlowView() {
        // Inflates with no parent. This fragment is passed as both the second and third holder
        // arguments, so the holder's listener callbacks reach the methods below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_meet_details, null, false);
        memberView = new MeetDetailViewHolder(getContext(), view, this, this);
        return memberView;
    }

    @Override
    protected MeetEditPresenter createFlowController() {
        return new MeetEditPresenter();
    }

    /**
     * Like the other view callbacks below, this is dropped if the view holder does not exist yet.
     */
    @Override
    public void showMember(BoardMember boardMember) {
        if (this.memberView != null) {
            memberView.setCreatorName(boardMember);
        }
    }

    @Override
    public void showInvitees(List<BinderFileResource> inviteeList, boolean edited) {
        if (this.memberView != null) {
            memberView.setRecords(inviteeList, edited);
        }
    }

    @Override
    public void showMembers(List<BoardMember> members) {
        if (this.memberView != null) {
            memberView.bindParticipantsSection(members);
        }
    }

    /**
     * Shows the "Copied successfully" toast.
     */
    @Override
    public void onMembersLoaded() {
        ViewUtils.showLongToastRes(BinderSdkController.getAppContext(), R.string.Copied_Successfully);
    }

    @Override
    public void showSaving() {
        // Does nothing once the fragment is detached.
        if (isDetached()) return;
        ProgressHud.show(getActivity(), BinderSdkController.getLocalizedString(R.string.Copying));
    }

    /**
     * Safe to call before the view exists: each target is null-checked. The order is entity, view
     * holder, presenter, then the cleared feed, and finally the participants rebuilt from the
     * board.
     */
    public void setMeet(UserBinder meet) {
        // Should reset feed after set binder here.
        this.flowEntity = meet;
        if (memberView != null) {
            memberView.setEntity(meet);
        }
        if (presenter != null) {
            presenter.setMeet(meet);
        }
        if (feedAdapter != null) {
            // Passing null clears the decorated feed list before the adapter redraws.
            feedAdapter.setDecoratedFeeds(null);
            feedAdapter.notifyDataSetChanged();
        }

        if (this.memberView != null) {
            // getBoard() is not null-checked here, so the meet passed in must carry a board.
            memberView.bindParticipantsSection(this.flowEntity.getBoard().getMembers());
        }
    }

    @Override
    public void refreshMeetInfo() {
        // Redraws only the first feed row, which is assumed to hold the meet info.
        feedAdapter.notifyItemChanged(0);
    }

    /**
     * Builds the share text from the meet URL and the first enabled contact, used as the dial-in
     * number. Dial-in plus password uses the long template with URL, password, session key, "key
     * value" and the dial-in URL. Password only uses password then URL. Dial-in only uses URL,
     * session key, number and dial-in URL. With neither, the text stays the plain meet URL; for
     * example, a null contacts list and no password copies just the URL.
     */
    @Override
    public void showContacts(List<KeyValue> contacts) {
        if (flowEntity == null || !flowEntity.isMeet()) {
            return;
        }
        String text = flowEntity.getMeetUrl();
        KeyValue playInNumber = null;
        if (contacts != null) {
            for (KeyValue contact : contacts) {
                if (contact.isEnabled()) {
                    playInNumber = contact;
                    break;
                }
            }
        }
        // Password details count only when the meet is protected and its password is non-empty.
        boolean needPasswordInfo = flowEntity != null && flowEntity.isPasswordProtected() && !TextUtils.isEmpty(flowEntity.getPassword());

        if (playInNumber != null && needPasswordInfo) {
            text = String.format(BinderSdkController.getLocalizedString(com.belrazo.common.framework.R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_Password_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers_x), flowEntity.getMeetUrl(),
                    flowEntity.getPassword(), flowEntity.getMeetSessionKey(), playInNumber.getKey() + " " + playInNumber.getValue(), BinderSdkController.getInstance().getDialInUrl());
        } else if (playInNumber == null && needPasswordInfo) {
            text = String.format(BinderSdkController.getLocalizedString(R.string.I_would_like_to_share_a_meeting_link_with_you), flowEntity.getPassword(), flowEntity.getMeetUrl());
        } else if (playInNumber != null && !needPasswordInfo) {
            text = String.format(BinderSdkController.getLocalizedString(com.belrazo.common.framework.R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers), flowEntity.getMeetUrl(), flowEntity.getMeetSessionKey(), playInNumber.getKey() + " " + playInNumber.getValue(), BinderSdkController.getInstance().getDialInUrl());
        }

        copyText(text);
    }


    /**
     * Sets the title on the base class's action bar and also on the activity's support action bar
     * when the host is an AppCompatActivity.
     */
    @Override
    protected void onActionBarSetup() {
        if (actionBar != null) {
            actionBar.setTitle(R.string.Meeting_Details);
        }
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(R.string.Meeting_Details);
            }
        }
    }

    /**
     * The menu gets Copy (group 11, id 2) only right after onRecordMore. Other long-presses on the
     * feed get no item from here.
     */
    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (showContextMenu) {
            showContextMenu = false;
            menu.add(11, 2, 0, R.string.Copy_to);
        }
    }

    /**
     * Routes by dialog tag to the matching presenter delete call. super.onClickPositive runs
     * afterwards in every case, including unknown tags.
     */
    @Override
    public void onClickPositive(AlertDialog dialog) {
        String tag = dialog.getTag();
        if ("delete_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteMeet();
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteRecurringMeet(getRecurringScope());
            }
        } else if ("delete_expired_recurring_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteExpiredRecurringMeet();
            }
        }
        super.onClickPositive(dialog);
    }

    /**
     * Handles only group 11. Id 1 opens member detail and id 2 opens the binder picker for
     * copying. The result always comes from super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 11) {
            switch (item.getItemId()) {
                case 1:
                    if (presenter != null) {
                        presenter.showMemberDetail(this.memberId);
                    }
                    break;
                case 2:
                    // go to binder selection page
                    Bundle args = new Bundle();
                    args.putInt("action_id", 107);
                    args.putBoolean("only_show_folders", true);
                    args.putBoolean("show_current_binder", false);
                    args.putString("action_type", "action_copy");
                    // The meet is read from ARG_MEET_FROM_CALENDAR when newInstance stored it there,
                    // otherwise from the "UserBinderVO" argument key.
                    args.putParcelable("UserBinderVO", super.getArguments().getParcelable(super.getArguments().containsKey(ARG_MEET_FROM_CALENDAR) ? ARG_MEET_FROM_CALENDAR : "UserBinderVO"));
                    // The record chosen through onRecordMore.
                    args.putString("record_id", memberId);

                    ViewUtils.startStackActivityWithTag(getActivity(), NavigationHelper.getActivityClass(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
                    break;
            }

        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "MeetFlowDetailsFragment: onCreate");
        if (flow == null) {
            needInit = true;
        }
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments, as newInstance does.
        if (super.getArguments().containsKey(ARG_MEET_FROM_CALENDAR)) {
            BinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable(ARG_MEET_FROM_CALENDAR));
            flowEntity = binderVO.toBinder();
            // No flow comes with a meet from the calendar: the presenter still needs its managers.
            presenter.bindModel(null);
        }
        // Without the key, handlerMode stays false and start or join return the meet through the
        // activity result.
        if (super.getArguments().containsKey(ARG_HANDLER_MODE)) {
            handlerMode = getArguments().getBoolean(ARG_HANDLER_MODE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This screen's input bar allows no attachments.
        if (inputBar != null) {
            inputBar.setAttachable(false);
        }
        // Only when onCreate found no flow is the meet pushed through setMeet. In the flow case
        // the base class is left to bind it.
        if (needInit) {
            if (flowEntity != null) {
                setMeet(flowEntity);
            }
        }
    }

    /**
     * The host's edit listener, if registered, takes over and receives the meet wrapped in
     * MeetImpl. Otherwise the built-in edit screen opens.
     */
    @Override
    public void onEditMeet() {
        ActionListener<Meet> delegate = ((MEPClientDelegate) MEPClient.getClientDelegate()).getEditMeetListener();
        if (delegate != null) {
            Log.i(TAG, "Click edit button: notify callback");
            delegate.onAction(null, new MeetImpl(flowEntity));
        } else {
            openEditMeet();
        }
    }

    @Override
    public void onDeleteMeet() {
        // A meet that has started but not ended cannot be deleted; a message is shown instead.
        if (flowEntity.isMeetStarted() && !flowEntity.isMeetEnded()) {
            showMeetInProgress();
        } else {
            showDeleteDialog();
        }
    }

    /**
     * Order of checks: host join listener, then "already in a meet" (any meet blocks starting),
     * then handlerMode. Without handler mode the activity finishes with RESULT_OK and the meet
     * under ARG_MEET_FROM_CALENDAR.
     */
    @Override
    public void onStartMeet() {
        ActionListener<Meet> delegate = ((MEPClientDelegate) MEPClient.getClientDelegate()).getJoinMeetListener();
        if (delegate != null) {
            Log.i(TAG, "Click start button: notify callback");
            delegate.onAction(null, new MeetImpl(flowEntity));
        } else {
            if (LiveMeetManager.isInMeet()) {
                showUnableToStartDialog(false);
            } else {
                if (handlerMode) {
                    new StartMeetTask(getActivity(), flowEntity).execute();
                } else {
                    Intent intent = new Intent();
                    BinderVO vo = new BinderVO();
                    vo.setBinder(flowEntity);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(ARG_MEET_FROM_CALENDAR, Parcels.wrap(vo));
                    // "join_meer_flag" false tells the caller to start rather than join.
                    // onJoinMeet sends true under the same key.
                    intent.putExtra("join_meer_flag", false);
                    intent.putExtras(bundle);
                    // The presenter is cleaned up before the activity finishes.
                    if (presenter != null)
                        presenter.cleanup();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Same host-listener check as onStartMeet. Here being in a meet blocks only when it is a
     * different one, compared by session key, so rejoining the current meet passes through.
     */
    @Override
    public void onJoinMeet() {
        ActionListener<Meet> delegate = ((MEPClientDelegate) MEPClient.getClientDelegate()).getJoinMeetListener();
        if (delegate != null) {
            Log.i(TAG, "Click join button: notify callback");
            delegate.onAction(null, new MeetImpl(flowEntity));
        } else {
            if (LiveMeetManager.isInMeet() && !LiveMeetManager.isCurrentMeet(flowEntity.getMeetSessionKey())) {
                showUnableToStartDialog(true);
            } else {
                if (handlerMode) {
                    // In handler mode with MEPClient linked, a member joins at once. A non-member
                    // joins directly only if joining is not restricted and the meet has no
                    // password; otherwise actionListener gets the meet. When not linked,
                    // actionListener always gets it.
                    boolean joined = false;
                    if (MEPClient.isLinked()) {
                        for (BoardMember boardMember : flowEntity.getMembers()) {
                            if (boardMember.isMyself()) {
                                joined = true;
                                break;
                            }
                        }
                        if (joined) {
                            new JoinMeetTask(getActivity(), flowEntity).execute();
                        } else {
                            if (SessionManager.getInstance().getBinderStore().getConfig().isJoinRestricted() || flowEntity.isPasswordProtected()) {
                                if (actionListener != null) {
                                    actionListener.onAction(null, flowEntity);
                                }
                            } else {
                                new JoinMeetTask(getActivity(), flowEntity).execute();
                            }
                        }
                    } else {
                        if (actionListener != null) {
                            actionListener.onAction(null, flowEntity);
                        }
                    }

                } else {
                    Intent intent = new Intent();
                    BinderVO vo = new BinderVO();
                    vo.setBinder(flowEntity);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(ARG_MEET_FROM_CALENDAR, Parcels.wrap(vo));
                    intent.putExtra("join_meer_flag", true);
                    intent.putExtras(bundle);
                    if (presenter != null)
                        presenter.cleanup();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Recurring meets that have not ended get the expired dialog when isPastExpiry is true,
     * otherwise the scope picker. Everything else, including a null flowEntity, gets the plain
     * confirm dialog.
     */
    public void showDeleteDialog() {
        if (flowEntity != null && flowEntity.isRecurringMeet() && !flowEntity.isMeetEnded()) {
            if (ConversationUtils.isPastExpiry(flowEntity)) {
                showDeleteExpiredRecurringDialog();
            } else {
                showDeleteRecurringDialog();
            }
        } else {
            showDeleteConfirmDialog();
        }
    }

    public void showMeetInProgress() {
        ViewUtils.showMessage(getActivity(), getString(R.string.Meet_In_Progress));

    }

    /**
     * Shows a custom toast with the "Meeting successfully deleted" text. Its width is the screen
     * width less 48dp; for example, if 48dp is 144px on a 1080px-wide screen, the message is 936px
     * wide.
     */
    @Override
    public void onMeetEdited() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_customize_toast, null);
        TextView content = (TextView) view.findViewById(R.id.tv_message);
        content.getLayoutParams().width = ViewUtils.getScreenSize(getActivity()).width - ViewUtils.dpToPx(getActivity(), 48.0F);
        content.setText(getString(R.string.Meeting_successfully_deleted));
        ViewUtils.showViewToast(getActivity(), view);
    }

    /**
     * Opens the participants list only if MEPClient is linked and the current user's id is among
     * the meet board's members or the base binder's members. Otherwise the tap does nothing.
     */
    @Override
    public void onParticipantsClick() {
        boolean isMeetMember = false;
        boolean isBoardMember = false;
        if (MEPClient.isLinked() && flowEntity != null) {
            for (BoardMember boardMember : flowEntity.getBoard().getMembers()) {
                if (boardMember.getUserId().equals(MyProfileInteractorImpl.getInstance().getSettings().getUserId())) {
                    isMeetMember = true;
                    break;
                }
            }
        }
        if (MEPClient.isLinked() && binder != null) {
            for (BoardMember boardMember : binder.getMembers()) {
                if (boardMember.getUserId().equals(MyProfileInteractorImpl.getInstance().getSettings().getUserId())) {
                    isBoardMember = true;
                    break;
                }
            }
        }
        if (isMeetMember || isBoardMember) {
            Bundle data = new Bundle();
            BinderVO vo = new BinderVO();
            vo.setBinder(flowEntity);
            data.putParcelable("UserBinderVO", Parcels.wrap(vo));
            ViewUtils.pushFragmentByClass(getActivity(), MeetParticipantsFragment.class, data, true, MeetParticipantsFragment.TAG);
        }
    }

    @Override
    public void onRecordPlay(View v, BinderFileResource binderFileResource) {
        playRecording(binderFileResource);
    }

    /**
     * Only records state; the context menu that follows reads showContextMenu and memberId.
     */
    @Override
    public void onRecordMore(View v, String id) {
        this.showContextMenu = true;
        this.memberId = id;
    }

    /**
     * A null recording or URL is logged and nothing opens.
     */
    private void playRecording(BinderFileResource binderFileResource) {
        if (binderFileResource != null) {
            String uri = binderFileResource.getUrl();
            if (uri != null) {
                ViewUtils.openFileChecked(getActivity(), uri);
            } else {
                Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
            }
        } else {
            Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
        }
    }

    @Override
    protected boolean hasPostPermission() {
        // A meet passed in through the calendar key may always be posted to. Otherwise the base
        // class decides.
        if (super.getArguments().containsKey(ARG_MEET_FROM_CALENDAR)) {
            return true;
        } else {
            return super.hasPostPermission();
        }
    }

    /**
     * Returns the flow's title when a flow exists, otherwise the meet's board id, or "" when
     * neither is set.
     */
    @Override
    protected String getBinderId() {
        if (flow != null) {
            return flow.getTitle();
        } else if (flowEntity != null) {
            return flowEntity.getBoardId();
        }
        return "";
    }

    @Override
    public void bindActionMenu(View view) {
        super.bindActionMenu(view);
        if (bookmarkIcon != null) {
            // The bookmark icon from the base action menu is hidden here.
            bookmarkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateInputBoxVisibility() {
        // With the enable_comment_on_meet flag off, the input box is hidden; otherwise the base
        // class decides.
        if (!FlagManager.getInstance().isEnabled(R.bool.enable_comment_on_meet)) {
            if (inputBox != null) {
                inputBox.setVisibility(View.GONE);
            }
        } else {
            super.updateInputBoxVisibility();
        }
    }

    @Override
    public void onShareLinkClick(View v) {
        // A non-empty string tag on the clicked view is shared directly. Otherwise the presenter
        // searches by the meet's session key.
        Object tag = v.getTag();
        if (!TextUtils.isEmpty((String) tag)) {
            copyText((String) tag);
        } else {
            if (presenter != null) {
                presenter.searchInvitees(flowEntity.getMeetSessionKey());
            }
        }
    }

    @Override
    public void showError10(int error, String errorMsg) {
        // Error 110 shows the page-limit message; any other code shows "Failed to forward".
        if (error == 110) {
            ViewUtils.showLongToastRes(BinderSdkController.getAppContext(), R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
        } else {
            ViewUtils.showLongToastRes(BinderSdkController.getAppContext(), R.string.Failed_to_forward);
        }
    }

    @Override
    public void onDeclineMeet() {
        // Asks the presenter to remove an invitee built from the board owner: the email if
        // non-empty, else the user id. A null owner sends an empty invitee.
        InviteesVO invitee = new InviteesVO();
        User2 owner = flowEntity.getBoard().getOwner();
        if (owner != null) {
            if (!TextUtils.isEmpty(owner.getEmail())) {
                List<String> emails = new ArrayList<>();
                emails.add(owner.getEmail());
                invitee.setEmails(emails);
            } else {
                List<String> userIds = new ArrayList<>();
                userIds.add(owner.getUserId());
                invitee.setUserIds(userIds);
            }
        }
        if (presenter != null) {
            presenter.removeInvitee(flowEntity, invitee);
        }

    }

    @Override
    public void onAcceptMeet() {
        if (presenter != null) {
            // Accepting calls the presenter's stopMeet with this meet.
            presenter.stopMeet(flowEntity);
        }
    }

    @Override
    public void onMemberNotFound() {
        // Each of these callbacks dismisses the progress HUD first, then shows a toast or hands
        // the name to shareText.
        ProgressHud.dismiss();
        ViewUtils.showLongToastRes(BinderSdkController.getAppContext(), R.string.Public_share_link_is_not_ready_yet_please_try_later);
    }

    @Override
    public void showMemberName(String name) {
        ProgressHud.dismiss();
        ViewUtils.shareText(BinderSdkController.getAppContext(), null, name);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

}

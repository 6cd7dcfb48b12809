package com.belrazo.binder.ui.todo.detail.comments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.OrgMembership;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.ui.todo.detail.BaseTodoDetailFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommentsFragment extends BaseTodoDetailFragment<CommentsPresenter> implements ActionBarProvider, View.OnClickListener,
    CommentsView, View.OnLongClickListener {

    private static final String TAG = CommentsFragment.class.getSimpleName();
    private ListView listView;
    private ActivityAdapter activityAdapter;
    private MentionAdapter mentionAdapter;
    private View sendCommentLayout;
    /**
     * Assigned in onViewCreated and null before then, which sendComment guards against.
     */
    private EmojiconAutoMentionedTextView commentInput;

    /**
     * Reads the optional "openKeyboard" argument; without an arguments bundle the result is false.
     */
    private boolean shouldOpenKeyboard() {
        if (this.getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("openKeyboard", false);
    }

    private void sendComment() {
        if (commentInput == null) {
            return;
        }

        final String comment = commentInput.getText().toString();
        if (comment.isEmpty() || todo == null) {
            return;
        }

        presenter.createComment(comment);
        // Clearing the text also fires the TextWatcher set in onViewCreated, which hides the send
        // button again.
        commentInput.setText("");
        ViewUtils.hideKeyboardForView(commentInput.getContext(), commentInput);
    }


    @Override
    public ActionBarConfig getActionBarConfig(boolean isShowUp) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView v) {
                v.hideLeftText();
                v.setRightText(R.string.Close);
                v.setTitle(R.string.Activities);
            }
        };
    }

    @Override
    public void showActivities(List<Feed> list) {
        // Called by the presenter. activityAdapter exists by then because attachView runs only at
        // the end of onViewCreated.
        activityAdapter.updateItems(list);
    }

    /**
     * Rebuilds the mention list from the presenter's candidates, leaving out null entries and the
     * current user.
     */
    @Override
    public void showMentionCandidates(List<BoardMember> candidates) {
        if(mentionAdapter != null) {
            // Change notification stays off during the clear and the adds, and a single
            // notifyDataSetChanged follows them.
            mentionAdapter.setNotifyOnChange(false);
            mentionAdapter.clear();
            if(candidates != null) {
                for(Iterator<BoardMember> iter = candidates.iterator();iter.hasNext();) {
                    BoardMember candidate = iter.next();
                    // Null entries are removed from the caller's list itself, not just skipped.
                    if( candidate == null)
                        iter.remove();
                    if (candidate != null && candidate.isTeam()) {
                        // a team contributes itself and each of its members except the current user
                        mentionAdapter.addMember(candidate);
                        Team2 team = candidate.getGroup();
                        if(team != null) {
                            List<OrgMembership> teamMembers = team.getMembers();
                            if(teamMembers != null) {
                                for (OrgMembership teamMember: teamMembers) {
                                    if(teamMember != null && !teamMember.isMyself())
                                        mentionAdapter.addMember(teamMember);
                                }

                            }
                        }
                    } else {
                        // For a team, the isMyself check applies only to its members and not to
                        // the team entry itself.
                        if(candidate != null && !candidate.isMyself())
                             mentionAdapter.addMember(candidate);
                    }
                }
            }

            mentionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shouldOpenKeyboard()) {
            commentInput.requestFocus();
            AppUiUtils.showSoftInputAlways(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            ViewUtils.close(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mentionAdapter = new MentionAdapter<BoardMember>(getActivity(), new ArrayList<BoardMember>());
        presenter = new CommentsPresenterImpl();
        presenter.bindModel(todo);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept in mRootView as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_task_comments, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View view) {
        // The popup is anchored to the long-pressed container, whose tag bindComment set to the
        // comment.
        PopupMenu popup = new PopupMenu(getContext(), view);
        final BinderItem2 comment = (BinderItem2) view.getTag();
        // Edit (id 1) and Delete (id 2) are each added only when canEditComment passes; the click
        // listener below matches on these ids.
        if (canEditComment(comment)) {
            popup.getMenu().add(Menu.NONE, 1, 0,  R.string.Edit);
        }
        if (canEditComment(comment)) {
            popup.getMenu().add(Menu.NONE, 2, 0,  R.string.Delete);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Edit opens a dialog filled with the comment's text. Done sends the text as typed
                // to the presenter, and Cancel only hides the keyboard.
                if(item.getItemId() == 1) {
                    final android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                    builder.setTitle(R.string.Edit);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_with_edit, null);
                    EditText editText = (EditText) dialogView.findViewById(R.id.editText);
                    editText.setText(comment.getText());
                    builder.setView(dialogView);
                    builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ViewUtils.hideKeyboardForView(getActivity(), editText);
                            String text = editText.getText().toString();
                            if (presenter != null) {
                                presenter.updateComment(comment, text);
                            }
                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ViewUtils.hideKeyboardForView(getActivity(), editText);
                        }
                    });
                    final Dialog dialog = builder.create();
                    // Asks for the soft keyboard to be visible when the dialog window opens.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                } else if(item.getItemId() == 2) {
                    // Delete goes straight to the presenter, with no confirmation dialog.
                    if (presenter != null) {
                        presenter.deleteComment(comment);
                    }
                }
                return true;
            }
        });
        popup.show();
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume turns AppUiUtils' resize mode on and onPause turns it off, so it is on only
        // while this fragment is resumed.
        AppUiUtils.setAdjustResize(false, getActivity());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        AppUiUtils.setAdjustResize(true, getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        // Removes the dividers between rows.
        listView.setDivider(null);
        List<Feed> activities = new ArrayList<>();
        // Starts empty and is filled by showActivities once the presenter's fetch returns. Passing
        // this makes onLongClick the listener for comment rows.
        activityAdapter = new ActivityAdapter(activities, getActivity(), this);
        listView.setAdapter(activityAdapter);
        final Button sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        commentInput = (EmojiconAutoMentionedTextView) view.findViewById(R.id.edt_send_comment);

        // The mention adapter built in onCreate backs the input's suggestions, and each mention
        // query filters it.
        commentInput.setAdapter(mentionAdapter);
        commentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {

            @Override
            public void onMention(CharSequence query) {
                if (mentionAdapter != null) {
                    mentionAdapter.updateFilter(query.toString());
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    // The send button is visible only while the input holds text.
                    sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendCommentLayout = view.findViewById(R.id.layout_send_comment);
        // canWrite decides whether the comment input is shown at all.
        sendCommentLayout.setVisibility(canWrite ? View.VISIBLE : View.GONE);
        // Must come last: attachView calls showMentionCandidates at once and showActivities when
        // the fetch completes, and both use the adapters set up above.
        presenter.attachView(this);
    }

    // only the author may edit or delete a comment, and only within 30 minutes of posting it
    private boolean canEditComment(BinderItem2 comment) {
        if (comment == null) {
            return false;
        }
        // Ownership compares the comment actor's user id with the signed-in SDK user id;
        // TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(comment.getActor().getUserId(),
                SdkHolder.getSdk().getUserId())) {
            return false;
        }

        // Example: a comment created 20 minutes ago gives 1,200,000 ms and passes. At 31 minutes
        // it gives 1,860,000 ms, which is over 1,800,000, and fails.
        long currentMillis = System.currentTimeMillis();
        if ((currentMillis - comment.getCreatedTime()) > 1000 * 60 * 30) {
            return false;
        }
        return true;
    }

}

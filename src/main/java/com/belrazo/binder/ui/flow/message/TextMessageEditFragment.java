/*
 * Edits an existing message or comment text and hands the result back to the target fragment that
 * opened this screen. The arguments supply the starting text and an edit type, and submitText
 * picks the target's method by that type. The Done and Cancel action bar buttons reach submitText
 * and onClose through onClick. The mention adapter is taken from the target fragment in onCreate
 * and attached to the input in onViewCreated, where detected mentions refilter it.
 */
package com.belrazo.binder.ui.flow.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.attachment.FileDetailsFragment;
import com.belrazo.binder.ui.flow.attachments.TodoDetailsFragment;
import com.belrazo.binder.ui.flow.comment.PositionCommentFragment;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.common.framework.R;
import org.apache.commons.lang3.StringUtils;

/**
 * User can edit text message here.
 */
public class TextMessageEditFragment extends BaseFragment implements View.OnClickListener, ActionBarProvider {
    public static final String TAG = TextMessageEditFragment.class.getSimpleName();
    private MentionAdapter mentionAdapter;
    private AutoMentionedTextView mentionEditText;

    /**
     * A missing key yields 1, which submitText routes to the flow feed edit. getArguments must be
     * non-null.
     */
    private int getEditType() {
        if (getArguments().containsKey("flow_edit_type")) {
            return getArguments().getInt("flow_edit_type", 1);
        }
        return 1;
    }

    private String getInitialText() {
        // Defaults to empty, so both the comparison in submitText and the prefilled field text get
        // a non-null string.
        String feedText = getArguments().getString("flow_text_message", "");
        if (feedText != null) {
            return feedText;
        }
        return "";
    }

    private void submitText() {
        String text = mentionEditText.getText().toString();
        // Blank or whitespace-only input is ignored: nothing is sent and the screen stays open.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // StringUtils.equals decides "unchanged". An unedited message is not resent; the keyboard is hidden and
        // the screen closed as if Cancel were pressed.
        if (StringUtils.equals(text, getInitialText())) {
            ViewUtils.hideKeyboardForView(getActivity(), mentionEditText);
            onClose();
            return;
        }
        // Each branch casts the target fragment to the class its edit type expects, and a mismatch
        // throws ClassCastException. Type 2 and any unknown value fall through to the reply
        // branch.
        if (getEditType() == 1) {
            AbsFlowDetailsFragment flowFragment = (AbsFlowDetailsFragment) getTargetFragment();
            flowFragment.sendEditedFeed(text);
        } else if (getEditType() == 3) {
            PositionCommentFragment commentFragment = (PositionCommentFragment) getTargetFragment();
            commentFragment.updateComment(text);
        } else if (getEditType() == 4) { //FILE_COMMENT
            FileDetailsFragment fileFragment = (FileDetailsFragment) getTargetFragment();
            fileFragment.submitComment(text);
        } else if (getEditType() == 5) { // TODO
            TodoDetailsFragment commentFragment = (TodoDetailsFragment) getTargetFragment();
            commentFragment.submitText(text);
        } else {
            TextMessageFragment textMessageFragment = (TextMessageFragment) getTargetFragment();
            textMessageFragment.postReply(text);
        }
        // The keyboard is hidden before the activity is popped so it is not left open afterwards.
        ViewUtils.hideKeyboardForView(getActivity(), mentionEditText);
        onClose();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean active) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBar) {
                // The left and right texts are the buttons that onClick handles as Cancel and
                // Done.
                actionBar.setLeftText(R.string.Cancel);
                actionBar.setRightText(R.string.Done);
                actionBar.setTitle(getString(R.string.Edit));
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            submitText();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    protected void onClose() {
        // Closes by popping the hosting activity, both after a submit and on Cancel.
        ViewUtils.popActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the target fragment to be an AbsFlowDetailsFragment for every edit type, since
        // this cast happens before any type check.
        AbsFlowDetailsFragment absFlowDetailsFragment = ((AbsFlowDetailsFragment) getTargetFragment());
        mentionAdapter = absFlowDetailsFragment.getMentionAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_message_flow_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //comment edit text
        mentionEditText = (AutoMentionedTextView) view.findViewById(R.id.et_name);
        // Prefilled with the original text, which submitText later compares against to detect an
        // unchanged edit.
        mentionEditText.setText(getInitialText());
        mentionEditText.setAdapter(mentionAdapter);
        mentionEditText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onMention(CharSequence char_sequence) {
                // Each detected mention refilters the adapter's suggestions; when no adapter was
                // obtained the update is skipped.
                if (mentionAdapter != null) {
                    mentionAdapter.updateFilter(char_sequence.toString());
                }
            }
        });
    }
}

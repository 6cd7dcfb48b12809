/*
 * Lets the user write or review an out-of-office message as a title and a body, and hands the
 * trimmed pair to a presenter when the right toolbar button is pressed. The message to edit
 * arrives through the fragment arguments set by newInstance. onCreate reads it and builds the
 * presenter around it. onViewCreated binds the widgets and attaches the fragment as the
 * presenter's view, and onDestroyView then onDestroy detach and clean up in turn. The presenter
 * reports back through close, which is passed on to the optional EditorCloseListener, the same
 * listener the left button calls.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.mepsdk.R;

public class EditOooMessageFragment extends BaseFragment
        implements CustomMessageView, View.OnClickListener {

    /**
     * Null marks a new message; when set and custom, both inputs are locked and the right button
     * stays disabled.
     */
    private PresenceMessage message;

    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;

    private EditText titleInput;
    private EditText contentInput;

    private LinearLayout titleGroup;
    private LinearLayout contentGroup;

    private CustomMessagePresenter presenter;

    private EditorCloseListener closeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the presenter is built so the presenter and the views work from the same
        // message.
        message = PresenceMessage.fromBundle(getArguments());
        presenter = new CustomMessagePresenterImpl(message);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_editor_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_ooo_message, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching on view teardown keeps presenter callbacks away from widgets released with the
        // view; cleanup follows later in onDestroy.
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = (ImageButton) view.findViewById(R.id.btn_left_custom);
        leftButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_title_custom);
        titleView.setText(message != null ? R.string.Edit_Message : R.string.New_Message);
        rightButton = (ImageButton) view.findViewById(R.id.btn_right_custom);
        rightButton.setOnClickListener(this);

        titleInput = (EditText) view.findViewById(R.id.edit_ooo_msg_title);
        contentInput = (EditText) view.findViewById(R.id.edit_ooo_msg_content);
        titleGroup = (LinearLayout) view.findViewById(R.id.edit_ooo_msg_title_group);
        contentGroup = (LinearLayout) view.findViewById(R.id.edit_ooo_msg_content_group);

        // Each watcher reads the other field, so the button state reflects both inputs whichever
        // one changed. Example: title "Away" with content "   " gives hasText false for the
        // content, so the button is disabled.
        titleInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s2 = contentInput.getText().toString();

                if (hasText(s) && hasText(s2)) {
                    // Both fields filled: enabled for a new or non-custom message, disabled for a
                    // custom one.
                    rightButton.setEnabled(message == null || !message.isCustom());
                } else {
                    rightButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s2 = titleInput.getText().toString();

                if (hasText(s) && hasText(s2)) {
                    rightButton.setEnabled(message == null || !message.isCustom());
                } else {
                    rightButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Set after both watchers are registered, so prefilling fires them and the right button
        // starts in a state that matches the text.
        titleInput.setText(message != null ? message.title : "");
        contentInput.setText(message != null ? message.content : "");
        // Custom messages are shown read-only: the inputs and their groups are disabled.
        if (message != null) {
            titleInput.setEnabled(!message.isCustom());
            contentInput.setEnabled(!message.isCustom());
            titleGroup.setEnabled(!message.isCustom());
            contentGroup.setEnabled(!message.isCustom());
        }
        // Attached last, once every widget field is bound, so presenter callbacks find them set.
        presenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_custom) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else if (id == R.id.btn_right_custom) {
            // The button is only enabled when both trimmed values are non-empty, so trimming here
            // sends no surrounding whitespace.
            String title = titleInput.getText().toString().trim();
            String content = contentInput.getText().toString().trim();
            // 400: out-of-office presence status
            presenter.addMessage(400, title, content);
        }
    }

    /**
     * Called by the presenter once it is done; does nothing while no close listener is set.
     */
    @Override
    public void close() {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * A null item leaves the arguments unset.
     */
    static EditOooMessageFragment newInstance(PresenceMessage item) {
        EditOooMessageFragment fragment = new EditOooMessageFragment();
        if (item != null) {
            fragment.setArguments(item.toBundle());
        }
        return fragment;
    }

    /**
     * True only when the text holds a non-whitespace character; null and "   " both give false.
     */
    private boolean hasText(CharSequence s) {
        return s != null && s.toString().trim().length() > 0;
    }

    public void setCloseListener(EditorCloseListener listener) {
        this.closeListener = listener;
    }

    public interface EditorCloseListener {
        void onClose();
    }
}

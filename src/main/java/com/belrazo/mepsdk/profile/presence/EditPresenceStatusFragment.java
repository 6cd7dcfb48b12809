/*
 * Screen for creating or editing a presence status message. onCreate rebuilds a PresenceMessage
 * from the fragment arguments and gives it to a CustomMessagePresenterImpl. onViewCreated fills
 * the title, icon spinner and content fields from that message and then attaches the presenter.
 * The right button sends the selected status code and the trimmed texts to presenter.addMessage.
 * The presenter is detached in onDestroyView and cleaned up in onDestroy, so it lives as long as
 * the fragment and is bound only while a view exists. Closing goes through the optional
 * CloseListener, both from the left button and from close(), which the presenter can call through
 * CustomMessageView.
 */
package com.belrazo.mepsdk.profile.presence;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.PresenceUtils;
import com.belrazo.mepsdk.widget.MXPresenceImageView;

public class EditPresenceStatusFragment extends BaseFragment implements CustomMessageView, View.OnClickListener {

    /**
     * Status codes offered by the spinner, in display order. A spinner position indexes this array
     * directly, so StatusSpinnerAdapter, indexOfStatus and onClick all depend on this order.
     */
    private static final int[] statusValues = new int[] {100, 200, 300};

    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;

    private EditText titleInput;
    private Spinner iconSpinner;
    private EditText contentInput;

    /**
     * Message being edited, or null when the fragment was built without usable arguments; a null
     * value means the screen creates a new status.
     */
    private PresenceMessage presenceMessage;
    private CustomMessagePresenter presenter;
    private CloseListener listener;

    /**
     * Returns the spinner position of a status code and falls back to position 0 for codes not in
     * statusValues. The loop skips index 0 because the fallback already returns 0. For example,
     * 200 gives 1, 300 gives 2 and 250 gives 0.
     */
    private static int indexOfStatus(int status) {
        for (int i = 1; i < statusValues.length; i++) {
            if (statusValues[i] == status) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void close() {
        // Called through CustomMessageView; it does nothing until setCloseListener has supplied a
        // listener.
        if (listener != null) {
            listener.close();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_custom) {
            if (listener != null) {
                listener.close();
            }
        } else if (id == R.id.btn_right_custom) {
            // Both texts are trimmed, so leading and trailing spaces are not saved. The spinner
            // position indexes statusValues to get the code; for example, position 2 sends 300.
            String title = titleInput.getText().toString().trim();
            String content = contentInput.getText().toString().trim();
            presenter.addMessage(statusValues[iconSpinner.getSelectedItemPosition()], title, content);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fromBundle returns null when the arguments are absent or lack the status or title key. A
        // null result puts the view into New Status mode.
        presenceMessage = PresenceMessage.fromBundle(getArguments());
        presenter = new CustomMessagePresenterImpl(presenceMessage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_presence_status_message, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup waits for onDestroy because the presenter outlives individual views.
        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is destroyed before the fragment, so the presenter is detached here. The
        // presenter object stays in its field until onDestroy, and a recreated view attaches it
        // again in onViewCreated.
        presenter.detachView();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = view.findViewById(R.id.btn_left_custom);
        leftButton.setOnClickListener(this);

        titleView = view.findViewById(R.id.tv_title_custom);
        // The header tells the user whether an existing message is being edited or a new one
        // created.
        titleView.setText(presenceMessage != null ? R.string.Edit_Status : R.string.New_Status);

        rightButton = view.findViewById(R.id.btn_right_custom);
        rightButton.setOnClickListener(this);

        titleInput = view.findViewById(R.id.edit_presence_status_title);
        iconSpinner = view.findViewById(R.id.edit_presence_status_icon_spinner);
        contentInput = view.findViewById(R.id.edit_presence_status_content);

        // The save button is enabled only while the title holds non-whitespace text. The watcher
        // also runs when setText below fills the title from an existing message, so editing a
        // message that has a title starts with saving enabled.
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().trim().length() > 0) {
                    rightButton.setEnabled(true);
                } else {
                    rightButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        iconSpinner.setAdapter(new StatusSpinnerAdapter());
        // An unknown status code falls back to the first spinner row.
        iconSpinner.setSelection(presenceMessage != null ? indexOfStatus(presenceMessage.status) : 0);
        titleInput.setText(presenceMessage != null ? presenceMessage.title : "");
        contentInput.setText(presenceMessage != null ? presenceMessage.content : "");
        // Fields can be changed when creating a new message or when editing one whose index is
        // negative (isCustom false). A message with a non-negative index keeps its title, icon and
        // content fixed.
        final boolean editable = presenceMessage == null || !presenceMessage.isCustom();
        titleInput.setEnabled(editable);

        final AppCompatTextView iconText = view.findViewById(R.id.edit_presence_status_icon_text);
        final int brandingColor = BrandingManager.getInstance().getBrandingColor();
        final int grey60 = getResources().getColor(R.color.mxGrey60);
        // When the spinner gains focus it opens its dropdown, but only once it has a window token,
        // because the popup needs an attached window. While focused, the label uses the branding
        // colour when the window is not focused (the popup holds focus) and grey otherwise. Losing
        // focus resets the label to grey.
        iconSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (iconSpinner.getWindowToken() != null) {
                        iconSpinner.performClick();
                    }

                    iconText.setTextColor(new ColorStateList(
                            new int[][]{new int[]{-android.R.attr.state_window_focused}, new int[0]},
                            new int[]{brandingColor, grey60}));
                } else {
                    iconText.setTextColor(grey60);
                }
            }
        });

        iconSpinner.setEnabled(false);
        // The spinner's final enabled state is the same editable flag used for the title.
        iconSpinner.setEnabled(editable);
        contentInput.setEnabled(editable);

        // Attach last, so the presenter sees fully populated fields and listeners.
        presenter.attachView(this);
    }

    /**
     * A null message leaves the arguments unset, so fromBundle returns null in onCreate and the
     * screen opens as New Status.
     */
    static EditPresenceStatusFragment newInstance(PresenceMessage title) {
        final EditPresenceStatusFragment dialogFragment = new EditPresenceStatusFragment();
        if (title != null) {
            final Bundle args = title.toBundle();
            dialogFragment.setArguments(args);
        }
        return dialogFragment;
    }

    public void setCloseListener(CloseListener listener) {
        this.listener = listener;
    }

    public interface CloseListener {
        void close();
    }

    private class StatusSpinnerViewHolder {
        MXPresenceImageView icon;
        TextView text;
    }

    /**
     * Shows one row per statusValues entry, with the position as item id. Each row view stores its
     * holder in its tag, and getView reads the holder back from that tag when a view is reused.
     */
    private class StatusSpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return statusValues.length;
        }

        @Override
        public Object getItem(int position) {
            return statusValues[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StatusSpinnerViewHolder holder;
            if (convertView == null) {
                convertView = (LayoutInflater.from(getContext())).inflate(R.layout.mep_presence_edit_status_spinner_item, null);

                holder = new StatusSpinnerViewHolder();
                holder.icon = convertView.findViewById(R.id.presence_status_spinner_item_icon);
                holder.text = convertView.findViewById(R.id.presence_status_spinner_item_text);
                convertView.setTag(holder);
            } else {
                holder = (StatusSpinnerViewHolder) convertView.getTag();
            }
            int status = (Integer) getItem(position);
            holder.icon.setStatus(status);
            // Code 300 uses the Invisible string directly. Other codes take their label resource
            // from PresenceUtils.
            holder.text.setText(status == 300 ? R.string.Presence_Invisible : PresenceUtils.getPresenceTextRes(status));
            return convertView;
        }
    }
}

/*
 * Renders a list of invitation channel rows, each backed by a mutable ChannelItem, and lets the
 * user pick one through a single-selection SelectionManager. Each row's ChannelViewHolder writes
 * typed email and phone values straight into its bound item and reports them through the adapter's
 * ChannelInputListener, while taps go to the ChannelClickListener captured when the holder is
 * made. The host locks and unlocks rows with setSelectionState around a request and pushes results
 * back with updateItem, which copies into the list's own instance so references held by the host
 * stay live. The showEmail and showPhone flags given to the constructor reach every holder and
 * decide whether the email and phone fields can appear.
 */
package com.belrazo.mepsdk.social;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.files.ActivatableViewHolder;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;

import java.util.ArrayList;
import java.util.List;

class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
    /**
     * Backing list; setItems refills this same instance rather than replacing it, and updateItem
     * edits its elements in place.
     */
    private List<ChannelItem> items = new ArrayList<>(3);
    private ChannelClickListener clickListener;
    private ChannelInputListener inputListener;
    private SelectionManager selectionHelper = new SelectionManager();
    private FragmentManager fragmentManager;
    /**
     * Holds the last row that was already disabled when setSelectionState(false) ran, so unlocking
     * can leave that row disabled; it is not reset afterwards.
     */
    private ChannelItem selectedItem;
    /**
     * Both flags are handed to each new holder, where they arrive as emailEdited and phoneEdited;
     * true keeps that field hidden and unfilled.
     */
    private boolean showEmail = false;
    private boolean showPhone = false;

    ChannelAdapter(FragmentManager fragmentManager, boolean showEmail, boolean showPhone) {
        // Single-selection mode is set before any holder shares the manager.
        selectionHelper.setSingleSelection(true);
        selectionHelper.setSelectionMode(true);
        this.fragmentManager = fragmentManager;
        this.showEmail = showEmail;
        this.showPhone = showPhone;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each holder captures this listener when it is created, so it must be set before the list is
     * laid out; holders made earlier keep the old one.
     */
    void setClickListener(ChannelClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Unlike the click listener, holders read this field each time input changes, so setting it
     * later still reaches existing rows.
     */
    void setInputListener(ChannelInputListener listener) {
        this.inputListener = listener;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_channel_item, parent, false);
        return new ChannelViewHolder(v, selectionHelper, fragmentManager, clickListener, showEmail, showPhone);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        ChannelItem item = items.get(position);
        holder.bind(item);
    }

    /**
     * A null list empties the adapter; the whole list is redrawn rather than diffed.
     */
    void setItems(List<ChannelItem> data) {
        items.clear();
        if (data != null) items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Called with false to lock every row before a request and with true to unlock them. Locking
     * records an already-disabled item in selectedItem before switching all rows off; unlocking
     * gives the row whose type matches that item the item's own enabled value. Since selectedItem
     * is that same instance, whose flag was just set false, the row stays disabled. Example: a
     * disabled type 30 row and an enabled type 20 row, locked then unlocked, end with type 20
     * enabled and type 30 still disabled.
     */
    void setSelectionState(boolean enabled) {
        if (items != null) {
            for (ChannelItem item : items) {
                if (enabled) {
                    if (selectedItem != null && selectedItem.type == item.type) {
                        item.enabled = selectedItem.enabled;
                    } else {
                        item.enabled = enabled;
                    }
                } else {
                    // Only the last already-disabled row is remembered; any earlier one comes back
                    // enabled on unlock.
                    if (!item.enabled) {
                        selectedItem = item;
                    }
                    item.enabled = enabled;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Finds the first row with the same type, copies the given item's fields into it and redraws
     * only that row; with no match nothing changes. Copying rather than replacing keeps the list
     * entry the same object that callers already hold.
     */
    public void updateItem(ChannelItem channel) {
        for (int i = 0; i < items.size(); i++) {
            ChannelItem item = items.get(i);
            if (channel.type == item.type) {
                item.copyFrom(channel);
                super.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Mutable row model shared by the adapter, its holders and the host fragment; holders write
     * typed input into it directly.
     */
    static class ChannelItem {
        public int iconRes;
        public int titleRes;
        // 0 default channel, 10 WeChat, 20 LINE, 30 WhatsApp
        public int type;
        /**
         * enabled decides whether the row can be used; selectable marks a valid typed email and
         * pending a valid typed phone number, while checked with subtitle holds a message shown as
         * a field error.
         */
        private boolean enabled;
        private boolean selectable = false;
        private boolean checked = false;
        private String subtitle;
        private String phoneNumber;
        private String email;
        private boolean pending = false;

        ChannelItem(int iconRes, int titleRes, int type, boolean enabled, String email, String phoneNumber) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.type = type;
            this.enabled = enabled;
            this.email = email;
            this.phoneNumber = phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        /**
         * Type 10 needs an email and type 30 both a phone number and an email; every other type is
         * valid with no data.
         */
        public boolean isValid() {
            if (type == 10) {
                return !TextUtils.isEmpty(email);
            } else if (type == 30) {
                return !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(email);
            }
            return true;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public boolean isPending() {
            return pending;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getEmail() {
            return email;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

        /**
         * A null argument is ignored. selectable and pending are not copied, so the target keeps
         * the flags set from its own input.
         */
        public void copyFrom(ChannelItem item) {
            if (item != null) {
                this.iconRes = item.iconRes;
                this.titleRes = item.titleRes;
                this.type = item.type;
                this.enabled = item.enabled;
                this.email = item.getEmail();
                this.phoneNumber = item.getPhoneNumber();
                this.checked = item.isChecked();
                this.subtitle = item.getSubtitle();
            }
        }
    }

    public interface ChannelClickListener {
        void onItemClick(ChannelItem item);
    }

    public interface ChannelInputListener {
        void onEmailChanged(ChannelItem item, String email, boolean valid);

        void onPhoneChanged(ChannelItem item, PhoneNumber phoneNumber, boolean valid);
    }

    /**
     * An inner class so it can reach the adapter's inputListener; it keeps the currently bound
     * item, which the listeners below mutate.
     */
    class ChannelViewHolder extends ActivatableViewHolder {
        private final ChannelClickListener clickListener;
        private ImageView iconView;
        private TextView titleView;
        private ImageView checkmark;
        private TextInputLayout emailLayout;
        private TextInputEditText emailInput;
        private EditPhoneNumberView phoneInput;
        private ChannelItem item;
        private boolean emailEdited = false;
        private boolean phoneEdited = false;

        public ChannelViewHolder(View view, final SelectionManager selectionManager, FragmentManager fragmentManager, ChannelClickListener clickListener, boolean emailEdited, boolean phoneEdited) {
            super(view, selectionManager);
            iconView = view.findViewById(R.id.iv_channel_icon);
            titleView = view.findViewById(R.id.tv_channel_title);
            checkmark = view.findViewById(R.id.iv_checkmark);
            emailLayout = view.findViewById(R.id.layout_email);
            emailInput = view.findViewById(R.id.et_email);
            phoneInput = view.findViewById(R.id.epnv_social_channel_item);
            // setActivated later replaces this filter with a grey or branding colour once an item
            // is bound.
            checkmark.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            this.clickListener = clickListener;
            this.emailEdited = emailEdited;
            this.phoneEdited = phoneEdited;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row that is already selected does nothing, so the listener
                    // fires only when the selection changes.
                    if (!selectionManager.isSelected(getAdapterPosition(), getItemId())) {
                        selectionManager.handleClick(ChannelViewHolder.this);
                        if (ChannelViewHolder.this.clickListener != null) {
                            ChannelViewHolder.this.clickListener.onItemClick(item);
                        }
                    }
                }
            });
            phoneInput.setFragmentManager(fragmentManager);
            phoneInput.setPhoneNumberWatcher(new EditPhoneNumberView.PhoneNumberListener() {
                @Override
                public void onPhoneNumberChanged(PhoneNumber phoneNumber) {
                    // Any edit clears the checked flag and the error from an earlier check result,
                    // so a stale message disappears.
                    item.setChecked(false);
                    phoneInput.setErrorEnabled(false);
                    // A valid number is stored in E.164 form and marks the item pending; an
                    // invalid one clears the stored number so a half-typed value is never kept.
                    if (phoneInput.isValidNumber()) {
                        item.setPhoneNumber(phoneInput.getE164Number());
                        item.setPending(true);
                    } else {
                        item.setPhoneNumber(null);
                        item.setPending(false);
                    }
                    if (inputListener != null) {
                        inputListener.onPhoneChanged(item, phoneNumber, phoneInput.isValidNumber());
                    }
                }
            });
            emailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    item.setChecked(false);
                    emailLayout.setErrorEnabled(false);
                    // Input is trimmed before validation and storage, so surrounding spaces never
                    // reach the item.
                    String email = s.toString().trim();
                    boolean valid = InputValidator.isEmail(email);
                    // A valid address sets selectable, which the host reads to decide on an email
                    // check; invalid text clears the stored email.
                    if (valid) {
                        item.setEmail(email);
                        item.setSelectable(true);
                    } else {
                        item.setEmail(null);
                        item.setSelectable(false);
                    }
                    if (inputListener != null) {
                        inputListener.onEmailChanged(item, email, valid);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        /**
         * Rebinds a possibly recycled holder: enabled states, icon and title are set by type, and
         * error and checkmark states are reapplied every time so values from a previous item do
         * not linger.
         */
        public void bind(ChannelItem item) {
            this.item = item;
            itemView.setEnabled(item.enabled);
            iconView.setEnabled(item.enabled);
            titleView.setEnabled(item.enabled);
            phoneInput.setEnabled(item.enabled);
            emailLayout.setEnabled(item.enabled);
            emailInput.setEnabled(item.enabled);
            // Type 0 uses the channel icon URL from AppConfig; when none is cached it is requested
            // and loaded in the callback.
            if (item.type == 0) {
                String icon = AppConfig.getInstance().getChannelIconUrl();
                if (TextUtils.isEmpty(icon)) {
                    AppConfig.getInstance().requestChannelIconUrl(new EntityBase.EntityCallback() {
                        @Override
                        public void onCompleted(String result, String value) {
                            // The callback reads the holder's item when it completes, so if the
                            // holder was rebound meanwhile the newer item's enabled state is used.
                            loadIcon(iconView, value, ChannelViewHolder.this.item.enabled);
                        }

                        @Override
                        public void onError(String callId, int errorCode, String errorMessage) {
                            // On error an empty string makes loadIcon fall back to the default
                            // drawable with initials.
                            loadIcon(iconView, "", ChannelViewHolder.this.item.enabled);
                        }

                        @Override
                        public void onProgress(String callId, long offset, long progress) {
                        }
                    });
                } else {
                    loadIcon(iconView, icon, this.item.enabled);
                }
                titleView.setText(MyProfileInteractorImpl.getInstance().getOrgMemberAlias());
            } else if (item.type == 10) {
                // Prefill only an activated row whose email field can show, and only when a value
                // exists. setText fires the email watcher, which clears checked and may report to
                // the input listener, so checked is saved and put back.
                if (isActivated() && !emailEdited && !TextUtils.isEmpty(item.getEmail())) {
                    boolean checked = this.item.isChecked();
                    emailInput.setText(item.getEmail());
                    this.item.setChecked(checked);
                }
                iconView.setImageResource(item.iconRes);
                titleView.setText(item.titleRes);
            } else if (item.type == 30) {
                if (isActivated() && !emailEdited && !TextUtils.isEmpty(item.getEmail())) {
                    boolean checked = this.item.isChecked();
                    emailInput.setText(item.getEmail());
                    this.item.setChecked(checked);
                }
                // Same guard for the phone field; checked is restored after setting the number so
                // a watcher reset cannot clear it.
                if (isActivated() && !phoneEdited && !TextUtils.isEmpty(item.getPhoneNumber())) {
                    boolean checked = this.item.isChecked();
                    phoneInput.setE164PhoneNumber(item.getPhoneNumber());
                    this.item.setChecked(checked);
                }
                iconView.setImageResource(item.iconRes);
                titleView.setText(item.titleRes);
            } else {
                iconView.setImageResource(item.iconRes);
                titleView.setText(item.titleRes);
            }
            // A checked item shows its subtitle as the error on both fields; otherwise errors are
            // switched off, which also clears any left from a recycled row.
            if (this.item.isChecked()) {
                emailLayout.setError(this.item.getSubtitle());
                phoneInput.setError(this.item.getSubtitle());
            }
            emailLayout.setErrorEnabled(this.item.isChecked());
            phoneInput.setErrorEnabled(this.item.isChecked());
            checkmark.setVisibility(isActivated() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setActivated(boolean activated) {
            super.setActivated(activated);
            checkmark.setVisibility(isActivated() ? View.VISIBLE : View.GONE);
            if (item != null) {
                if (!item.enabled) {
                    checkmark.setColorFilter(BinderSdkController.getColor2(R.color.mx_disable_grey_08));
                } else {
                    checkmark.setColorFilter(BrandingManager.getInstance().getBrandingColor());
                }
                if (item.type == 10) {
                    emailLayout.setVisibility(activated && !emailEdited ? View.VISIBLE : View.GONE);
                } else if (item.type == 30) {
                    phoneInput.setVisibility(activated && !phoneEdited ? View.VISIBLE : View.GONE);
                    emailLayout.setVisibility(activated && !emailEdited ? View.VISIBLE : View.GONE);
                }
            }
        }

        /**
         * Loads the URL, or the default drawable when it is empty, through Glide with a circle
         * transformation; initials of the member alias are passed only for the default drawable.
         * Results are disk-cached but skip the memory cache.
         */
        private void loadIcon(ImageView iconView, String avatar, boolean enabled) {
            Glide.with(BinderSdkController.getAppContext()).load(TextUtils.isEmpty(avatar) ? (Object) R.drawable.ic_default_moxtrachannel : (Object) avatar).
                    apply(RequestOptions.bitmapTransform(new CircleAvatarTransformation(enabled, TextUtils.isEmpty(avatar) ? NameUtils.getInitials(MyProfileInteractorImpl.getInstance().getOrgMemberAlias(), "") : "")))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                    .into(iconView);
        }
    }
}

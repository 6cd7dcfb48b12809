/*
 * Backs a RecyclerView of checklist rows. Each bound row shows either an editable mention-aware
 * text field or a plain title, plus either a checkbox or, in read-only mode, a status icon. Check
 * clicks and committed title edits go to the CheckItemListener, and mentions typed in a row drive
 * the shared MentionAdapter's filter. The list is held by reference, and the add and remove
 * methods change it without notifying, so callers must call a notify method afterwards; only
 * setReadOnly rebinds by itself. getSelectedItems and getNewItems split rows by type so changed
 * existing rows and newly typed rows can be handled separately.
 */
package com.belrazo.binder.ui.flow;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.ui.vo.ChecklistVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.ClickableViewHolder;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class CheckListAdapter extends RecyclerView.Adapter<ClickableViewHolder> {
    /**
     * Callbacks for user edits. onCheckChanged receives the checkbox state after the click, and
     * onTextChanged2 receives the new non-empty title once the field loses focus.
     */
    public interface CheckItemListener {
        void onCheckChanged(ChecklistVO item, boolean checked);

        void onTextChanged2(ChecklistVO item, String text);
    }

    private List<ChecklistVO> items;
    private CheckItemListener listener;
    private MentionAdapter suggestionAdapter;
    /**
     * Read on each bind: when false the checkbox is disabled and the title is shown as plain text
     * instead of the editable field.
     */
    private boolean editable;
    /**
     * When true the checkbox is hidden, the status icon is shown, and committed title edits are
     * kept on the item but not reported to the listener.
     */
    private boolean readOnly = false;

    public CheckListAdapter(CheckItemListener listener, MentionAdapter suggestionAdapter) {
        this.listener = listener;
        this.suggestionAdapter = suggestionAdapter;
    }

    @Override
    public int getItemCount() {
        return getSize();
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        holder.bind(position);
    }

    public void updateEntity(TodoItem2 entity) {
        if (items == null || items.isEmpty() || entity == null)
            return;

        for (ChecklistVO item : items) {
            if (item.getEntity() == entity) {
                item.setEntity(entity);
                return;
            }
        }
    }

    /**
     * Removes the row at position when it is in range and returns it, except that a removed row of
     * type 1 yields null. For example, removing position 0 holding a type-1 row still shrinks the
     * list but returns null. Expects items to have been set.
     */
    public ChecklistVO removeAt(int position) {
        if (position < 0 || position >= items.size())
            return null;

        ChecklistVO item = items.remove(position);
        return (item.getType() != 1) ? item : null;
    }

    protected int getSize() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * Collects rows flagged as changed, skipping types 1 and 2; the result is an empty list when
     * no items were set.
     */
    public List<ChecklistVO> getSelectedItems() {
        List<ChecklistVO> list = new ArrayList<ChecklistVO>();
        if (items != null) {
            for (ChecklistVO item : items) {
                if (item.getType() == 1
                        || item.getType() == 2)
                    continue;
                if (item.isChanged()) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_check_list, parent, false);
        return new CheckListItemHolder(view);
    }

    /**
     * Removes the first row holding this exact instance. Returning right after the remove keeps
     * the for-each loop from advancing over the modified list, which would throw
     * ConcurrentModificationException.
     */
    public boolean removeEntity(TodoItem2 entity) {
        if (items == null || items.isEmpty() || entity == null)
            return false;

        for (ChecklistVO item : items) {
            if (item.getEntity() == entity) {
                items.remove(item);
                return true;
            }
        }
        return false;
    }

    /**
     * Collects type-1 rows whose title is non-empty; type-1 rows left blank are left out.
     */
    public List<ChecklistVO> getNewItems() {
        List<ChecklistVO> list = new ArrayList<ChecklistVO>();
        if (items != null) {
            for (ChecklistVO item : items) {
                if (item.getType() == 1) {

                    if (!TextUtils.isEmpty(item.getTitle())) {
                        list.add(item);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Keeps the caller's list itself, so later adds and removes here change that list too; call a
     * notify method afterwards.
     */
    public void setItems(List<ChecklistVO> list) {
        this.items = list;
    }

    /**
     * When no list is held yet, the passed list becomes the backing list rather than being copied.
     */
    public void addItems(List<ChecklistVO> list) {
        if (this.items == null)
            this.items = list;
        else
            this.items.addAll(list);
    }

    /**
     * Looks the row up by identity, and returns right after removing so the loop never continues
     * over the changed list.
     */
    public boolean removeItem(ChecklistVO item) {
        if (items == null || items.isEmpty() || item == null)
            return false;

        for (ChecklistVO i : items) {
            if (i == item) {
                items.remove(item);
                return true;
            }
        }

        return false;
    }

    public void addItem(ChecklistVO item) {
        if (items == null) {
            items = new ArrayList<ChecklistVO>();
        }

        items.add(item);
    }

    /**
     * Does not notify; rows pick up the new value only when they are next bound.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Rebinds every row because read-only mode changes checkbox and icon visibility as well as the
     * tag the focus listener reads.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }

    class CheckListItemHolder extends ClickableViewHolder {
        private AutoMentionedTextView mentionView;
        private CheckBox checkBox;
        private TextView titleView;
        private final ImageView indicatorView;

        public CheckListItemHolder(View itemView) {
            super(itemView);

            mentionView = (AutoMentionedTextView) itemView.findViewById(R.id.ed_task_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_task);
            titleView = (TextView) itemView.findViewById(R.id.tv_task_name);
            indicatorView = (ImageView) itemView.findViewById(R.id.iv_task_indication);

            // Starts hidden; bind sets the real visibility from readOnly.
            indicatorView.setVisibility(View.GONE);
        }

        @Override
        public void bind(final int position) {

            // The listeners created below capture this item and position, so each bind replaces
            // them with ones for the row now shown.
            final ChecklistVO item = items.get(position);

            checkBox.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            checkBox.setEnabled(editable);

            indicatorView.setVisibility(readOnly ? View.VISIBLE : View.GONE);
            // The icon follows the checked state: a checked row gets the grey filter, an unchecked
            // one the branding color filter.
            if (item.isChecked()) {
                indicatorView.setImageResource(R.drawable.ic_todo_xs);
                indicatorView.setColorFilter(BrandingManager.getInstance().getDisableGreyColorFilter());
            } else {
                indicatorView.setImageResource(R.drawable.ic_cb_inactive);
                indicatorView.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            }

            // switch between TextView and EditText
            final boolean doneIsReadonly = editable && !item.isChecked();
            // Only an editable, unchecked row shows the text field. For example, an editable but
            // checked row takes the else branch and shows the plain, non-focusable title.
            if (doneIsReadonly) {
                mentionView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                titleView.setFocusableInTouchMode(true);
            } else {
                mentionView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setFocusable(false);
            }

            // Both views always get the title, so whichever is hidden still holds current text if
            // a later bind switches them.
            titleView.setText(item.getTitle());
            mentionView.setText(item.getTitle());
            checkBox.setChecked(item.isChecked());

            // Checked rows are struck through; the flag is set with OR and cleared with AND-NOT so
            // the other paint flags are kept.
            if (item.isChecked()) {
                mentionView.setPaintFlags(mentionView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                titleView.setPaintFlags(mentionView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mentionView.setPaintFlags(mentionView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                titleView.setPaintFlags(mentionView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // set listener
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ChecklistVO item = items.get(position);
                    if (listener != null && !CheckListAdapter.this.readOnly) {
                        listener.onCheckChanged(item, !checkBox.isChecked());
                    }
                }
            });

            // CompoundButton toggles itself before calling onClick, so isChecked here is already
            // the state the user just chose.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCheckChanged(item, checkBox.isChecked());
                    }
                }
            });

            // Records readOnly as of this bind; the focus listener reads it, so a rebind after
            // setReadOnly changes whether edits are reported.
            mentionView.setTag(Boolean.valueOf(readOnly));

            mentionView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Edits commit only when focus leaves the field. Empty text is rejected by
                    // putting the old title back into both views, and unchanged text does nothing.
                    if (!hasFocus) {
                        String text = mentionView.getText().toString();
                        String oldText = item.getTitle();

                        if (!TextUtils.isEmpty(text)) {
                            if (!TextUtils.equals(text, oldText)) {
                                // The item's title changes even in read-only mode; only the
                                // listener call below is skipped.
                                item.setTitle(text);
                                //trigger task update
                                if (!(Boolean) mentionView.getTag()) {
                                    if (listener != null) {
                                        listener.onTextChanged2(item, text);
                                    }
                                }
                                titleView.setText(text);
                            }
                        } else {
                            mentionView.setText(oldText);
                            titleView.setText(oldText);

                        }
                    }
                }
            });

            // trigger long press of its parent View
            titleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Hands the long press to the row's own long-click handling and returns true
                    // so the child view consumes the event.
                    itemView.performLongClick();
                    return true;
                }
            });

            mentionView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemView.performLongClick();
                    return true;
                }
            });

            // add mention feature
            mentionView.setAdapter(suggestionAdapter);
            // Each mention the widget reports narrows the shared suggestion adapter's filter to
            // that text; a null adapter skips this.
            mentionView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onMention(CharSequence text) {
                    if (suggestionAdapter != null) {
                        suggestionAdapter.updateFilter(text.toString());
                    }
                }
            });
        }

        /**
         * Row clicks do nothing; interaction goes through the checkbox, the text field and the
         * forwarded long press.
         */
        @Override
        public void onItemClick(View v, int position) {
        }
    }
}

package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.conversation.AddedMemberAdapter;
import com.belrazo.mepsdk.picker.ContactPicker;

/**
 * Horizontal strip of the contacts picked for a new group chat. A contact clicked in the picker is
 * added when it became selected and removed otherwise; a tap on the strip removes it from both.
 */
public class MXAddMemberLayout extends RecyclerView {

    public interface OnContactsListener {
        void onContactsChanged();
    }

    private final AddedMemberAdapter adapter = new AddedMemberAdapter();
    private OnContactsListener contactsListener;

    public MXAddMemberLayout(Context context) {
        super(context);
        init(context);
    }

    public MXAddMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MXAddMemberLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (contactsListener != null) {
                    contactsListener.onContactsChanged();
                }
            }
        });
    }

    public void setOnContactsListener(OnContactsListener listener) {
        this.contactsListener = listener;
    }

    public void setContactListController(ContactPicker picker) {
        adapter.setListener(picker);
    }

    public void onContactItemClick(ContactInfo contact) {
        if (contact.isSelected()) {
            adapter.addMember(contact);
            scrollToPosition(adapter.getItemCount() - 1);
        } else {
            adapter.removeMember(contact);
        }
    }

    public void release() {
        contactsListener = null;
        adapter.setListener(null);
        setAdapter(null);
    }
}

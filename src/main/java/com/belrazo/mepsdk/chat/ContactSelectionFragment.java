package com.belrazo.mepsdk.chat;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.picker.ContactPickerFragment;

/**
 * The contact picker with a confirm action: the selection made so far goes to the listener when
 * the user confirms, and the action is offered only while the picker is ready.
 */
public class ContactSelectionFragment extends ContactPickerFragment implements ContactPicker {

    private ContactPicker.Listener selectionListener;
    private boolean ready;

    private final com.belrazo.mepsdk.picker.ContactPicker.Listener pickerListener =
            new com.belrazo.mepsdk.picker.ContactPicker.Listener() {
                @Override
                public void onContactAdded(ContactInfo data) {
                }

                @Override
                public void onReadyChanged(boolean isReady) {
                    ready = isReady;
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setListener(pickerListener);
    }

    @Override
    public void setListener(ContactPicker.Listener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void setCallback(ContactsCallback callback) {
        this.selectionListener = callback;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mep_menu_contact_selection, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_contact_selection_done);
        if (item != null) {
            item.setEnabled(ready);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_contact_selection_done) {
            if (selectionListener != null) {
                selectionListener.onContactsSelected(getSelectedContacts());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

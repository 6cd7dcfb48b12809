package com.belrazo.mepsdk.chat;

/**
 * The confirmable contact picker as the invite screen hosts it.
 */
public class ContactPickerFragment extends ContactSelectionFragment {
    public static final String TAG = ContactPickerFragment.class.getSimpleName();
}

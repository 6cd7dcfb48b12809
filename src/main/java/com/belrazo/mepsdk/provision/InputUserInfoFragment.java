/*
 * Collects a first name, last name and either an email address or a phone number for inviting a
 * user, and copies every edit into a UserProvisionViewModel shared at activity scope. Tabs tagged
 * "email_addr" and "phone_num" pick which contact field is shown and set the view model's phone
 * mode. The import button opens the system contact picker for the field in view, then fills the
 * form from the picked row and that contact's structured name. The fragment watches the view
 * model's member lookup and send status, showing an error on the visible field or disabling the
 * inputs. The view model is observed from onCreate, views are bound in onViewCreated, and
 * listeners are removed in onDestroy.
 */
package com.belrazo.mepsdk.provision;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.Observable;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.util.Log;

public class InputUserInfoFragment extends PresenterFragment implements EditPhoneNumberView.PhoneNumberListener, View.OnClickListener,
        TabLayout.BaseOnTabSelectedListener {

    private static final String TAG = "InputUserInfoFragment";
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a picked phone
     * row from a picked email row.
     */
    private static final int CONTACT_PICK_REQUEST_PHONE = 100;
    private static final int CONTACT_PICK_REQUEST_EMAIL = 101;
    /**
     * Argument key written by newInstance and read in onCreate; when no arguments are set,
     * inviteInternal stays false.
     */
    private static final String ARG_IS_INVITE_INTERNAL = "arg_is_invite_internal";

    private EditText firstNameEditText;
    private TextInputLayout firstNameLayout;

    private EditText lastNameEditText;
    private TextInputLayout lastNameLayout;

    private EditText emailEditText;
    private TextInputLayout emailLayout;

    private EditPhoneNumberView phoneNumberView;

    private TabLayout tabLayout;

    private UserProvisionViewModel provisionViewModel;

    /**
     * When true, a matching member is reported as "already in use" rather than as an existing
     * contact, unless that member is disabled.
     */
    private boolean inviteInternal;

    /**
     * One callback is registered on two observables, so the sender decides the branch:
     * member-lookup changes update the visible field's error, and status changes toggle the
     * inputs.
     */
    private Observable.OnPropertyChangedCallback propertyChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == provisionViewModel.getBizGroupMember()) {
                User2 u = provisionViewModel.getBizGroupMember().get();
                // The message is chosen by overrides in order: existing contact, then "already in
                // use" when inviting internally, then deactivated when the found user is disabled.
                // For example, inviteInternal with a disabled user ends on the deactivated text,
                // while inviteInternal with no user sets "already in use" but the next
                // setErrorEnabled(false) hides it.
                String tip = null;
                if (u != null) {
                    tip = getResources().getString(R.string.This_user_already_exists_in_your_contacts);
                }

                // Only the field whose view is shown gets the error; the hidden one keeps its
                // current state.
                if (emailLayout.isShown()) {
                    if (inviteInternal) {
                        tip = getResources().getString(R.string.Email_address_already_in_use);
                    }

                    if (u != null && u.isDisabled()) {
                        tip = getResources().getString(R.string.This_user_has_been_deactivated_To_invite_him_please_contact_your_administrator);
                    }

                    emailLayout.setError(tip);
                    emailLayout.setErrorEnabled(u != null);
                } else if (phoneNumberView.isShown()) {
                    if (inviteInternal) {
                        tip = getResources().getString(R.string.Phone_number_already_in_use);
                    }

                    if (u != null && u.isDisabled()) {
                        tip = getResources().getString(R.string.This_user_has_been_deactivated_To_invite_him_please_contact_your_administrator);
                    }

                    phoneNumberView.setError(tip);
                    phoneNumberView.setErrorEnabled(u != null);
                }
            } else if (sender == provisionViewModel.getStatus()) {
                // Inputs stay locked only while the status is SENDING, and any other status
                // unlocks them.
                setFieldsEnabled(provisionViewModel.getStatus().get() != UserProvisionViewModel.InviteStatus.SENDING);
            }
        }
    };

    /**
     * Each view is null-checked because the status callback is registered in onCreate and can fire
     * before onViewCreated has bound the views.
     */
    private void setFieldsEnabled(boolean enabled) {
        if (firstNameEditText != null) {
            firstNameEditText.setEnabled(enabled);
        }

        if (firstNameLayout != null) {
            firstNameLayout.setEnabled(enabled);
        }

        if (lastNameEditText != null) {
            lastNameEditText.setEnabled(enabled);
        }

        if (lastNameLayout != null) {
            lastNameLayout.setEnabled(enabled);
        }

        if (emailEditText != null) {
            emailEditText.setEnabled(enabled);
        }

        if (emailLayout != null) {
            emailLayout.setEnabled(enabled);
        }

        if (phoneNumberView != null) {
            phoneNumberView.setEnabled(enabled);
        }
    }

    /**
     * Reads the "editable" flag written by newInstance; missing arguments count as not editable,
     * which makes onViewCreated prefill and lock fields from the view model.
     */
    private boolean isEditable() {
        if (getArguments() == null) return false;
        return getArguments().getBoolean("editable");
    }

    private TextWatcher firstNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the whole current text on every change, so the view model always holds the
            // field's full value and not a delta.
            provisionViewModel.getFirstName().set(firstNameEditText.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher lastNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            provisionViewModel.getLastName().set(lastNameEditText.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Besides storing the text, this drops the previous lookup result and hides any
            // existing-member error, so a message about an older address does not stay under new
            // input.
            provisionViewModel.getEmail().set(emailEditText.getText().toString());
            provisionViewModel.resetCheckedEmail();
            emailLayout.setErrorEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            inviteInternal = getArguments().getBoolean(ARG_IS_INVITE_INTERNAL, false);
        }
        // Using the activity as scope gives this fragment the same view model instance as other
        // fragments of that activity.
        provisionViewModel = ViewModelProviders.of(getActivity()).get(UserProvisionViewModel.class);
        provisionViewModel.getBizGroupMember().addOnPropertyChangedCallback(propertyChangedCallback);
        provisionViewModel.getStatus().addOnPropertyChangedCallback(propertyChangedCallback);
        // Called once per fragment creation, after the callbacks are attached.
        provisionViewModel.loadInvitationMessage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_input_user_info, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate and onViewCreated, so the activity-scoped view
        // model keeps no reference to this fragment's callback.
        firstNameEditText.removeTextChangedListener(firstNameWatcher);
        lastNameEditText.removeTextChangedListener(lastNameWatcher);
        emailEditText.removeTextChangedListener(emailWatcher);
        provisionViewModel.getBizGroupMember().removeOnPropertyChangedCallback(propertyChangedCallback);
        provisionViewModel.getStatus().removeOnPropertyChangedCallback(propertyChangedCallback);
        tabLayout.removeOnTabSelectedListener(this);
        super.onDestroy();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Object tag = tab.getTag();
        // Tags come from setupTabs; a tag matching neither value changes no visibility.
        if ("email_addr".equals(tag)) {
            phoneNumberView.setVisibility(View.GONE);
            emailLayout.setVisibility(View.VISIBLE);
        } else if ("phone_num".equals(tag)) {
            emailLayout.setVisibility(View.GONE);
            phoneNumberView.setVisibility(View.VISIBLE);
        }
        // Phone mode is true only for the "phone_num" tab, so the email tab and any unknown tag
        // both set it to false.
        provisionViewModel.getPhoneMode().setValue("phone_num".equals(tag));
        // Errors on both fields are cleared so a message raised in one mode is not shown after
        // switching back.
        emailLayout.setErrorEnabled(false);
        phoneNumberView.setErrorEnabled(false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tabs);
        // Tabs are built before the other views are bound; the selection that drives visibility is
        // applied at the end of this method.
        setupTabs();

        firstNameEditText = view.findViewById(R.id.et_fn);
        firstNameLayout = view.findViewById(R.id.ti_first_name);
        // Watchers are attached before the prefill below, so each setText there echoes the value
        // back into the view model, and the email one also resets the checked email and clears its
        // error.
        firstNameEditText.addTextChangedListener(firstNameWatcher);

        lastNameEditText = view.findViewById(R.id.et_ln);
        lastNameLayout = view.findViewById(R.id.ti_last_name);
        lastNameEditText.addTextChangedListener(lastNameWatcher);

        emailEditText = view.findViewById(R.id.et_email);
        emailEditText.addTextChangedListener(emailWatcher);
        emailLayout = view.findViewById(R.id.ti_email);

        // In non-editable mode a stored first name locks both name fields, and an empty one leaves
        // the last name editable with whatever value is stored. The email field is locked only
        // when a stored email exists.
        if (!isEditable()) {
            String firstName = provisionViewModel.getFirstName().get();
            boolean enabled = true;
            if (!TextUtils.isEmpty(firstName)) {
                firstNameEditText.setText(firstName);
                firstNameEditText.setEnabled(false);
                enabled = false;
            }
            String lastName = provisionViewModel.getLastName().get();
            lastNameEditText.setText(lastName);
            lastNameEditText.setEnabled(enabled);

            String email = provisionViewModel.getEmail().get();
            if (!TextUtils.isEmpty(email)) {
                emailEditText.setText(email);
                emailEditText.setEnabled(false);
            }
        }

        phoneNumberView = view.findViewById(R.id.epnv_input_ext_user);
        phoneNumberView.setFragmentManager(getFragmentManager());
        phoneNumberView.setPhoneNumberWatcher(this);
        // The stored phone number is restored in its E.164 form, and only when one is present and
        // the form is not editable.
        if (!isEditable() && provisionViewModel.getPhoneNumber().getValue() != null) {
            phoneNumberView.setE164PhoneNumber(provisionViewModel.getE164PhoneNumber());
        }

        // The shared switch row is relabelled as an import-from-contacts action, and its container
        // opens the picker through onClick.
        ImageView switchIcon = (ImageView) view.findViewById(R.id.email_phone_number_switch_icon);
        switchIcon.setImageResource(R.drawable.ic_import_from_contacts);
        TextView switchText = (TextView) view.findViewById(R.id.email_phone_number_switch_text);
        switchText.setText(R.string.Import_from_Contacts);
        View switchContainer = view.findViewById(R.id.container_import);
        switchContainer.setOnClickListener(this);

        phoneNumberView.clearFocus();

        // The tab listener is registered after the tabs are added, so the initial selection is not
        // reported; this call applies the first tab's visibility and phone mode. It must run after
        // phoneNumberView and emailLayout are bound, since onTabSelected uses both.
        onTabSelected(tabLayout.getTabAt(0));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the soft keyboard when the fragment stops being visible, using the first-name
        // field as the window anchor.
        if (!isVisibleToUser) {
            ToastUtil.hideKeyboardForView(getContext(), firstNameEditText);
        }
    }

    /**
     * Both flags go into the argument bundle so they survive fragment recreation; "editable" is
     * read back by isEditable.
     */
    public static Fragment newInstance(boolean editable, boolean inviteInternal) {
        Fragment fragment = new InputUserInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("editable", editable);
        args.putBoolean(ARG_IS_INVITE_INTERNAL, inviteInternal);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupTabs() {
        // The phone tab is added only when both phone and email invites are enabled, in which case
        // it is first at index 0. Otherwise a single email tab exists, so tabCount ends as 2 or 1.
        int tabCount = 0;
        if (provisionViewModel.isPhoneInviteEnabled()) {
            if (provisionViewModel.isEmailInviteEnabled()) {
                tabLayout.addTab(tabLayout.newTab().setText(R.string.By_Phone).setTag("phone_num"));
                tabCount++;
            }

            tabLayout.addTab(tabLayout.newTab().setText(R.string.By_Email).setTag("email_addr"));
            tabCount++;
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.By_Email).setTag("email_addr"));
            tabCount++;
        }

        tabLayout.addOnTabSelectedListener(this);
        // Unselected tab text is black, and selected text and the indicator use the branding
        // colour.
        tabLayout.setTabTextColors(Color.BLACK, BrandingManager.getInstance().getBrandingColor());
        tabLayout.setSelectedTabIndicatorColor(BrandingManager.getInstance().getBrandingColor());

        // With a single tab there is nothing to switch, so the tab bar is hidden and the email
        // field remains the only contact input.
        tabLayout.setVisibility(tabCount <= 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPhoneNumberChanged(PhoneNumber phoneNumber) {
        // Stores the parsed number, drops the previous lookup result and hides any existing-member
        // error, as the email watcher does for text.
        provisionViewModel.getPhoneNumber().setValue(phoneNumber);
        provisionViewModel.resetCheckedPhoneNumber();
        phoneNumberView.setErrorEnabled(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.container_import) {
            pickContact();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and a cancelled pick leaves the form unchanged. A null email
        // Uri is rejected inside handleEmailContact, while the phone Uri is checked here.
        if (requestCode == CONTACT_PICK_REQUEST_EMAIL) {
            Log.i(TAG, "onActivityResult: pick email, resultCode={}", resultCode);
            if (resultCode == Activity.RESULT_OK) {
                handleEmailContact(data.getData());
            }
        } else if (requestCode == CONTACT_PICK_REQUEST_PHONE) {
            Log.i(TAG, "onActivityResult: pick phone number, resultCode={}", resultCode);
            if (resultCode == Activity.RESULT_OK) {
                // Get the Uri that points to the selected contact
                Uri contactUri = data.getData();
                if (contactUri != null) {
                    handlePhoneContact(contactUri);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The picker type follows the selected tab's tag, so the imported value lands in the field the
     * user is looking at.
     */
    private void pickContact() {
        int index = tabLayout.getSelectedTabPosition();
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if ("email_addr".equals(tab.getTag())) {
            pickEmailContact();
        } else if ("phone_num".equals(tab.getTag())) {
            pickPhoneContact();
        }
    }

    private void pickEmailContact() {
        // Nothing happens when no permission helper is set, and the picker starts only from the
        // granted callback.
        if (mPermissionHelper != null) {
            mPermissionHelper.requestPermission(getContext(), 20130, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionsGranted(int requestCode) {
                    Log.d(TAG, "pickEmailContact: ");
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            Uri.parse("content://contacts"));
                    // With the Email content type, the picker returns the Uri of a single email
                    // data row rather than of a whole contact.
                    intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                    startActivityForResult(intent, CONTACT_PICK_REQUEST_EMAIL);
                }
            });
        }
    }

    private void pickPhoneContact() {
        if (mPermissionHelper != null) {
            mPermissionHelper.requestPermission(getContext(), 20130, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionsGranted(int requestCode) {
                    Log.d(TAG, "pickPhoneContact: ");
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            Uri.parse("content://contacts"));
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, CONTACT_PICK_REQUEST_PHONE);
                }
            });
        }
    }

    private void handleEmailContact(Uri contactUri) {
        if (contactUri == null) {
            return;
        }
        // The first query reads the picked data row, where DATA1 holds the address and CONTACT_ID
        // links the row to its contact.
        CursorLoader cursorLoader = new CursorLoader(getContext(), contactUri, null, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        // If the cursor returned is valid, get the email of the selected contact from it
        if (cursor != null && cursor.moveToFirst()) {
            String email = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));

            //read Name
            String[] projection = new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME};
            // The second query selects the structured-name row of the same contact from the Data
            // table, ordered by given name, and reads only its first row.
            String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";

            String[] whereParameters = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactId};

            CursorLoader nameCursorLoader = new CursorLoader(getContext(), ContactsContract.Data.CONTENT_URI, projection, where, whereParameters, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            Cursor nameCursor = nameCursorLoader.loadInBackground();
            String firstName = null;
            String lastName = null;
            if (nameCursor != null && nameCursor.moveToNext()) {
                firstName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                lastName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                nameCursor.close();
            }

            Log.i(TAG, "handleEmailContact: email={},family={},given={}", email, lastName, firstName);
            // Missing values become empty strings, and each setText fires the watchers, which
            // store the new name and email in the view model and reset the email check.
            emailEditText.setText(TextUtils.isEmpty(email) ? "" : email);
            firstNameEditText.setText(TextUtils.isEmpty(firstName) ? "" : firstName);
            lastNameEditText.setText(TextUtils.isEmpty(lastName) ? "" : lastName);

            cursor.close();
        }
    }

    private void handlePhoneContact(Uri contactUri) {
        CursorLoader cursorLoader = new CursorLoader(getContext(), contactUri, null, null, null, null);

        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor != null && cursor.moveToFirst()) {
            // NORMALIZED_NUMBER holds the number in E.164 form, which is why it goes straight to
            // setE164PhoneNumber; an empty or null value is passed as an empty string.
            String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

            //read Name
            String[] projection = new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME};
            String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";

            String[] whereParameters = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactId};

            // Same name lookup as in handleEmailContact, keyed by the phone row's contact id.
            CursorLoader nameCursorLoader = new CursorLoader(getContext(), ContactsContract.Data.CONTENT_URI, projection, where, whereParameters, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            Cursor nameCursor = nameCursorLoader.loadInBackground();
            String firstName = null;
            String lastName = null;
            if (nameCursor != null && nameCursor.moveToNext()) {
                firstName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                lastName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                nameCursor.close();
            }

            Log.i(TAG, "handlePhoneContact: phone={},family={},given={}", phoneNumber, lastName, firstName);
            phoneNumberView.setE164PhoneNumber(TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber);

            firstNameEditText.setText(TextUtils.isEmpty(firstName) ? "" : firstName);
            lastNameEditText.setText(TextUtils.isEmpty(lastName) ? "" : lastName);

            cursor.close();
        }
    }

    // Keeps the parent from intercepting touches, releasing them again on scroll events
    private View.OnTouchListener mTouchListent = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // The action is masked with ACTION_MASK before it is compared, so the pointer index
            // bits of multi-pointer events do not affect the check.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            return false;
        }
    };
}

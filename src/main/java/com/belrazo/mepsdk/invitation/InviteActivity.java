/*
 * Shows a contact picker and hands the chosen contacts back either as an activity result or as an
 * event on the meet event bus, depending on the "invite_type" extra. createIntent packs
 * preselected contacts and options into extras. onCreate copies every intent extra into the picker
 * fragment's arguments, which is where the picker reads them. The picker calls onContactsSelected,
 * which routes the list and finishes the activity.
 */
package com.belrazo.mepsdk.invitation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.ItemDetail;
import com.belrazo.binder.ui.vo.LabeledSelection;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.ContactPicker;
import com.belrazo.mepsdk.chat.ContactPickerFragment;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class InviteActivity extends BaseActivity implements View.OnClickListener, InviteView, ContactPicker.ContactsCallback {
    private InvitePresenter invitePresenter;

    private ContactPicker chatPresenter;
    /**
     * Reused rather than recreated when the fragment manager already holds one in the container.
     */
    private ContactPickerFragment chatFragment = null;
    private void postContactsSelected(List<ContactInfo> selectedContacts) {
        MeetEventBus.post(new PayloadHolder(selectedContacts, 137));
    }

    private int getInviteType() {
        // An intent with no extras counts as type 0, the activity-result path.
        if (getIntent().getExtras() == null) {
            return 0;
        }
        return getIntent().getExtras().getInt("invite_type", 0);
    }

    public static Intent createIntent(Context context) {
        // No preselected contacts, and both the email and private-meeting options are off.
        return createIntent(context, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_invite);
        setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar));
        DefaultHolders.getDefaultHolder().register(this);

        Intent intent = getIntent();
        // Looking the fragment up first means a picker restored after recreation is reused; adding
        // a new one each time would stack two pickers in the container.
        this.chatFragment = (ContactPickerFragment) FragmentUtils.findFragmentById(getSupportFragmentManager(), R.id.contact_container);
        if (this.chatFragment == null) {
            this.chatFragment = new ContactPickerFragment();
            Bundle bundle = new Bundle();
            // Copying all extras carries choiceMode, the invited lists and the option flags into
            // the picker.
            if (!(intent == null || intent.getExtras() == null)) {
                bundle.putAll(intent.getExtras());
            }
            FragmentUtils.addFragmentToContainer(getSupportFragmentManager(), this.chatFragment, bundle, ContactPickerFragment.TAG, R.id.contact_container);
        }
        // The fragment itself acts as the ContactPicker, so the callback set here is what later
        // receives onContactsSelected.
        this.chatPresenter = this.chatFragment;
        this.chatPresenter.setCallback(this);
        this.invitePresenter = new InvitePresenterImpl();
        // The model type is Void, so null is the only value to pass; in InvitePresenterImpl this
        // call is what registers the presenter with the default holder.
        this.invitePresenter.bindModel(null);
        this.invitePresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the subscribes in onCreate, the activity's and the presenter's.
        DefaultHolders.getDefaultHolder().unregister(this);
        this.invitePresenter.detachView();
        this.invitePresenter.cleanup();
    }

    @Override
    public void onContactsSelected(List<ContactInfo> contactList) {
        // Type 0 returns the list under "contacts" with result -1 (Activity.RESULT_OK). Any other
        // type goes to dispatchInvitees. The activity finishes in both cases.
        if (getInviteType() == 0) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("contacts", (ArrayList<? extends Parcelable>) contactList);
            setResult(-1, intent);
        } else {
            dispatchInvitees(getInviteType(), contactList);
        }
        finish();
    }

    public static Intent createIntent(Context context, List<ContactInfo> contacts) {
        return createIntent(context, contacts, false, false);
    }

    public static Intent createIntent(Context context, List<ContactInfo> contacts, boolean support_email, boolean support_private) {
        Intent intent = new Intent(context, InviteActivity.class);
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started
        // from a non-activity context such as the Application.
        if (context instanceof Application) {
            intent.addFlags(268435456);
        }
        Bundle bundle = new Bundle();
        // A null or empty list adds no invited keys, so the bundle carries only the two flags and
        // choiceMode.
        if (!(contacts == null || contacts.isEmpty())) {
            List<IdTitlePair> invitedMembers = new ArrayList();
            List<LabeledSelection> invitedEmails = new ArrayList();
            List<ItemDetail> invitedPhoneNums = new ArrayList();
            for (ContactInfo _contact : contacts) {
                // Entities are sorted by type into three lists, and any other entity type is
                // dropped. For example, a user, an email selection and an unknown entity give one
                // member, one email and nothing for the third.
                if (_contact.getEntity() instanceof User2) {
                    EntityBase contact = (User2) _contact.getEntity();
                    IdTitlePair member = new MemberVO();
                    member.setTitle(contact.getId());
                    member.setId(contact.getObjectId());
                    invitedMembers.add(member);
                } else if (_contact.getEntity() instanceof LabeledSelection) {
                    invitedEmails.add((LabeledSelection) _contact.getEntity());
                } else if (_contact.getEntity() instanceof ItemDetail) {
                    invitedPhoneNums.add((ItemDetail) _contact.getEntity());
                }
            }
            // Parceler's Parcels.wrap turns each plain list into a Parcelable so it can go into
            // the bundle.
            bundle.putParcelable("extra_invited_members", Parcels.wrap(invitedMembers));
            bundle.putParcelable("extra_invited_emails", Parcels.wrap(invitedEmails));
            bundle.putParcelable("extra_invited_phone_nums", Parcels.wrap(invitedPhoneNums));
        }
        bundle.putBoolean("invite_support_email", support_email);
        bundle.putBoolean("invite_enable_private_meeting", support_private);
        // The picker picks several contacts (choice mode 1), whose selection Done hands back.
        bundle.putInt("choiceMode", 1);
        intent.putExtras(bundle);
        return intent;
    }

    public void dispatchInvitees(int type, List<ContactInfo> invitees) {
        // Only type 5 posts the list; any other non-zero type finishes with no result and no
        // event.
        if (type == 5) {
            postContactsSelected(invitees);
        }
    }

    @Override
    public void onClick(View v) {
    }
}

/*
 * Shows the contact card stored in a board file and lets the user save it. onCreate unwraps a
 * SignatureVO from the arguments into a BoardFile. onViewCreated looks up the views and starts a
 * VCardLoader on the file's content path. The loader's callback runs bindVCard, which fills the
 * avatar, name, organization and the phone, email and address rows, then hides the progress bar.
 * The save button shares the parsed VCard, and onDestroy cancels the loader.
 */
package com.belrazo.binder.annotation.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.media.VCardLoader;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.VCardUtil;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.ListProperty;
import ezvcard.property.Photo;
import ezvcard.property.SimpleProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.List;

import org.parceler.Parcels;

public class ContactDetailsFragment extends BaseFragment implements ActionBarProvider, View.OnClickListener {

    /**
     * Stays null when the fragment has no arguments, in which case nothing is loaded.
     */
    private BoardFile binderFile;

    private ProgressBar progressBar;

    private ImageView bigAvatarView;

    private MXAvatarImageView avatarView;

    /**
     * Assigned only in bindVCard, so saving does nothing until a card has been parsed.
     */
    private VCard vCard;

    private TextView nameView;

    private TextView statusView;

    private LinearLayout phonesLayout;

    private LinearLayout emailsLayout;

    private LinearLayout addressLayout;

    /**
     * Kept so onDestroy can cancel the load.
     */
    private VCardLoader parseTask;

    private void saveContact() {
        if (vCard == null) {
            return;
        }
        VCardUtil.shareVCard(getActivity(), vCard);
    }

    private void loadVCard() {
        // Each missing link (file, resource, path) ends the load silently, and the progress bar
        // then stays visible.
        if (binderFile == null) {
            return;
        }
        BinderFileResource resource = binderFile.getOriginalResource();
        if (resource == null) {
            return;
        }
        String path = resource.getContentPath();
        if (path == null) {
            return;
        }

        // Files larger than 64000 bytes set the loader flag, e.g. a length of 70000 gives true and
        // a length of exactly 64000 gives false.
        boolean needParseThumbnail = resource.getContentLength() > 64000;
        parseTask = new VCardLoader(needParseThumbnail, new VCardLoader.VCardLoadListener() {
            @Override
            public void onVCardLoaded(VCard vCard) {
                bindVCard(vCard);
            }
        });
        // Runs on the shared thread pool instead of the default serial AsyncTask executor, so it
        // does not wait behind other queued tasks.
        parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isLandScapeMode) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView view) {
                view.setTitle(R.string.Contact_Details);
                view.setLeftBackTitle(R.string.Back);
                view.setRightText(R.string.Save_contact);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the two action bar buttons are handled; clicks on any other view are ignored.
        if (id == R.id.btn_right_text) {
            saveContact();
        } else if (id == R.id.btn_left_text) {
            onClose();
        }
    }

    protected void onClose() {
        ViewUtils.finishStackActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Expects a parcel under the BinderFileVO key in the argument bundle.
            SignatureVO signatureVO = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
            binderFile = signatureVO.toBoardFile();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited mRootView, which onViewCreated uses for every view lookup.
        mRootView = inflater.inflate(R.layout.fragment_contact_file_details, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (parseTask != null) {
            parseTask.cancel(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar)mRootView.findViewById(R.id.progress);

        avatarView = (MXAvatarImageView) mRootView.findViewById(R.id.iv_avatar);
        bigAvatarView = (ImageView) mRootView.findViewById(R.id.iv_big_avatar);
        nameView = (TextView) mRootView.findViewById(R.id.tv_name);
        statusView = (TextView) mRootView.findViewById(R.id.tv_status);

        phonesLayout = (LinearLayout) mRootView.findViewById(R.id.layout_phones);
        emailsLayout = (LinearLayout) mRootView.findViewById(R.id.layout_emails);
        addressLayout = (LinearLayout) mRootView.findViewById(R.id.layout_address);

        // Starts after all views are found, because bindVCard writes straight into those fields.
        loadVCard();
    }

    private void bindVCard(VCard vCard) {
        if (vCard == null) {
            return;
        }

        // Activity.isDestroyed is only available from API 17, so on older versions the card is
        // bound without this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity().isDestroyed()) {
                return;
            }
        }

        // Stored before any view is touched, so saving works even if some views were not found.
        this.vCard = vCard;

        SimpleProperty fullNameProperty = vCard.getFormattedName();
        // Missing name properties fall back to empty strings, so formatName and setText never
        // receive values from absent properties.
        String fullName = "";
        if (fullNameProperty != null) {
            fullName = (String) fullNameProperty.getValue();
        }

        StructuredName structuredName = vCard.getStructuredName();
        String firstName = "";
        String lastName = "";
        if (structuredName != null) {
            firstName = structuredName.getGiven();
            lastName = structuredName.getFamily();
        }

        List<Photo> photos = vCard.getPhotos();
        // Only the first photo is used; the avatar gets the raw bytes plus a formatted name, and
        // the large view gets the decoded bitmap.
        byte[] data = photos != null && !photos.isEmpty() ? photos.get(0).getData() : null;
        if (data != null) {
            Bitmap photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (avatarView != null) {
                avatarView.setAvatarData(data, NameUtils.formatName(firstName, lastName));
            }
            if (bigAvatarView != null) {
                bigAvatarView.setImageBitmap(photoBitmap);
            }

        } else {
            if (avatarView != null) {
                avatarView.showAvatar(null, NameUtils.formatName(firstName, lastName));
            }
        }

        if (nameView != null) {
            nameView.setText(fullName);
        }

        // The first organization value is shown in the status line; an empty list leaves that line
        // unchanged.
        ListProperty titleProperty = vCard.getOrganization();
        if (titleProperty != null) {
            List<Object> values = titleProperty.getValues();
            if (values != null && !values.isEmpty() && statusView != null) {
                statusView.setText(values.get(0).toString());
            }
        }

        List<Telephone> telephones = vCard.getTelephoneNumbers();
        if (telephones != null) {
            for (Telephone T : telephones) {
                // A phone number with no type is skipped entirely, and only its first type picks
                // the label, e.g. WORK gives the work-phone string and FAX gives Other.
                if (T.getTypes() != null && T.getTypes().size() > 0) {
                    String title = null;
                    if (T.getTypes().get(0) == TelephoneType.CELL) {
                        title = getString(R.string.Phone);
                    } else if (T.getTypes().get(0) == TelephoneType.WORK) {
                        title = getString(R.string.Work_phone);
                    } else if (T.getTypes().get(0) == TelephoneType.HOME) {
                        title = getString(R.string.Home_);
                    } else {
                        title = getString(R.string.Other);
                    }
                    addContactItem(phonesLayout, title, T.getText());
                }
            }
        }

        List<Email> emails = vCard.getEmails();
        if (emails != null) {
            for (Email E : emails) {
                List<EmailType> types = E.getTypes();
                // Unlike phone numbers, emails with no type are still listed, labelled Other.
                EmailType type = types == null || types.isEmpty() ? null : types.get(0);
                String title = null;
                if (type == EmailType.HOME) {
                    title = getString(R.string.Home_);
                } else if (type == EmailType.WORK) {
                    title = getString(R.string.Work);
                } else {
                    title = getString(R.string.Other);
                }
                addContactItem(emailsLayout, title, E.getValue());
            }
        }

        List<Address> addresses = vCard.getAddresses();
        if (addresses != null) {
            for (Address A : addresses) {
                List<AddressType> types = A.getTypes();
                AddressType type = types == null || types.isEmpty() ? null : types.get(0);
                String title = null;
                if (type == AddressType.HOME) {
                    title = getString(R.string.Home_);
                } else if (type == AddressType.WORK) {
                    title = getString(R.string.Work);
                } else {
                    title = getString(R.string.Other);
                }
                // Only the street part of each address is shown.
                addContactItem(addressLayout, title, A.getStreetAddress());
            }
        }


        // Hidden only after a successful bind, so a null card leaves the spinner showing.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

    }

    private void addContactItem(ViewGroup parent, String title, String value) {
        // Inflated without a parent, so the root layout parameters in the XML are dropped and
        // addView supplies the parent's defaults.
        View contactItem = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_contact_item, null, false);
        TextView titleTextView = (TextView) contactItem.findViewById(R.id.tv_title);
        TextView valueTextView = (TextView) contactItem.findViewById(R.id.tv_value);

        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        if (valueTextView != null) {
            valueTextView.setText(value);
        }

        // Rows are appended in the order the card lists them.
        parent.addView(contactItem);
    }
}

/*
 * Lets the user edit their profile: it shows a member's name, title, company, email, phone,
 * extension and, for admins, unique id, and replaces the avatar with a cropped camera shot or
 * gallery image. The constructor assigns the presenter, and onViewCreated finds the views and
 * attaches the presenter, which drives the screen through showProfile, showError and onBack. For a
 * new photo, an avatar tap opens a popup and requests a permission, and the picker or camera
 * returns to onActivityResult. The image is then cropped, and setAvatarBitmap saves sized copies
 * into the three avatar paths that the save button hands to presenter.saveProfile with the text
 * fields.
 */
package com.belrazo.mepsdk.profile.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.BitmapUtils2;
import com.belrazo.binder.ui.util.CameraUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.NameFormatter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.SnackbarUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

/**
 * A dialog fragment for edit profile
 */
public class EditProfileFragment extends PresenterFragment<EditProfilePresenter>
        implements EditProfileView, View.OnClickListener {
    private final static String TAG = EditProfileFragment.class.getSimpleName();

    /**
     * Degrees to rotate the cropped bitmap. It is reset to 0 on each avatar tap, read from the
     * camera file before cropping, re-read from the crop output on API 24 and up, and applied only
     * when nonzero.
     */
    private int rotation = 0;

    private MXAvatarImageView avatarView;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText titleEdit;
    private EditText companyEdit;
    private EditText phoneEdit;
    private EditText phoneExtEdit;
    private EditText userIdEdit;
    private EditText emailEdit;

    private View firstNameGroup;
    private View lastNameGroup;
    private View titleGroup;
    private View companyGroup;
    private View phoneGroup;
    private View phoneExtGroup;
    private View userIdGroup;
    private View emailGroup;

    private TextView titleView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextWatcher textWatcher;

    private OnBackListener backListener;

    /**
     * Local paths of the saved full, medium and small avatar images. They stay null unless
     * setAvatarBitmap has run in this instance, and they are passed as they are to saveProfile.
     */
    private String avatarUrl;
    private String mediumAvatarUrl;
    private String smallAvatarUrl;

    /**
     * The listener interface for receiving back events.
     * The class that is interested in processing a back
     * event implements this interface, and the object created
     * with that class  will receive calling back event method
     */
    public interface OnBackListener {

        /**
         * onBackClicked.
         */
        void onBackClicked();
    }

    /**
     * Instantiates a new edits the profile fragment.
     */
    public EditProfileFragment() {
        super();
        // The presenter exists from construction on but gets its view only later, in
        // onViewCreated.
        presenter = new ProfileEditPresenterImpl();
    }

    /**
     * verify the validation for the form.
     */
    private void updateSaveButton() {
        // Called only from the name-field watcher, so the save button's enabled state follows
        // edits to the first or last name.
        if (rightButton != null)
            rightButton.setEnabled(isFormValid());
    }

    /**
     * Does nothing when the fragment has no activity. The gallery picker opens only from the
     * granted-permission callback, and request code 2 passed here is the code onActivityResult
     * matches for a picked image.
     */
    private void pickPhoto() {
        Log.d(TAG, "clickOnPickPhoto");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20151, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                MediaPicker.openImagePicker(EditProfileFragment.this, 2, false);
            }
        });
    }

    /**
     * Same pattern as pickPhoto: the camera starts only once the permission is granted, and
     * request code 3 is the code onActivityResult matches for a captured photo.
     */
    private void takePhoto() {
        Log.d(TAG, "clickOnTakePhoto()");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20170, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                CameraUtils.startImageCapture(EditProfileFragment.this, 3);
            }
        });
    }

    /**
     * check the base fields whether is empty.
     *
     * @return 'true' if that is valid form, otherwise, 'false'
     */
    private boolean isFormValid() {
        String firstName = firstNameEdit.getText().toString();

        if (TextUtils.isEmpty(firstName))
            firstName = "";

        String lastName = lastNameEdit.getText().toString();
        if (TextUtils.isEmpty(lastName))
            lastName = "";

        // Both names need a non-whitespace character: for first "Ann" and last "  ", the trimmed
        // last name is empty, so the form is invalid and save is disabled.
        if (TextUtils.isEmpty(firstName.trim()) || TextUtils.isEmpty(lastName.trim())) {
            // do not count the white space
            return false;
        }
        return true;
    }

    /**
     * add text watchers to edit text
     */
    private void addTextWatchers() {
        // One watcher instance is shared by both name fields and kept in a field, so onDestroyView
        // can remove the same object it added.
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        firstNameEdit.addTextChangedListener(textWatcher);
        lastNameEdit.addTextChangedListener(textWatcher);
    }

    /**
     * showing the menu which lists the available algorithm for selecting picture.
     */
    private void showPhotoMenu() {
        // The popup is anchored to the avatar, its two items route to takePhoto or pickPhoto, and
        // every item click is reported as handled.
        PopupMenu popup = new PopupMenu(getContext(), avatarView);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.take_photo) {
                    takePhoto();
                } else if (itemId == R.id.choose_picture) {
                    pickPhoto();
                }
                return true;
            }
        });
        popup.inflate(R.menu.menu_update_image);
        popup.show();
    }

    private void showImageTooSmallDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.Image_Size_Too_Samll);
        // The 400 by 400 in this message matches the size passed to isLargeEnough for picked
        // images.
        builder.setMessage(BinderSdkController.getFormattedString(R.string.We_recommend_using_a_png_or_jpg_image_that,
                400, 400));
        builder.setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);

        // Cancelled or failed results of any request are ignored.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == 3) {
            // The camera result is read from a fixed file in the SDK storage dir, not from the
            // intent, and if that file is missing nothing happens. Rotation is taken from this
            // file before cropping starts.
            File file = new File(BinderSdkController.getStorageDir(), "taken_picture.jpg");
            if (file.exists()) {
                rotation = AppUiUtils.getImageRotation(file.getAbsolutePath());
                CameraUtils.startCropFromPath(getActivity(), this, file.getAbsolutePath());
            }
        } else if (requestCode == 2) {
            if (getActivity() != null) {
                FileInfo fileInfo = FileInfo.fromUri(getActivity(), data.getData());
                String filename = fileInfo.getName();
                Log.d(TAG, "onActivityResult(), pick \"{}\"", filename);

                // The extension check is a case-sensitive suffix test: "a.jpg" passes, while
                // "a.PNG" gets the not-supported snackbar and stops before the size check.
                if (filename == null ||
                        !(filename.endsWith("jpg") || filename.endsWith("jpeg") || filename.endsWith("png"))) {
                    SnackbarUtils.show(avatarView, R.string.file_not_support, -1);
                    return;
                }

                // Only images that isLargeEnough accepts for 400 by 400 go on to cropping; the
                // rest show the too-small dialog.
                if (BitmapUtils2.isLargeEnough(getActivity(), data.getData(), 400, 400)) {
                    CameraUtils.startCrop(getActivity(), this, data.getData());
                } else {
                    showImageTooSmallDialog();
                }
            }
        } else if (requestCode == 6709) {
            Log.d(TAG, "crop completed");
            Bitmap bitmap = null;

            try {
                // On API 24 and up, rotation is re-read from the cropped output and replaces the
                // value taken from the camera file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    rotation = AppUiUtils.getImageRotation(getContext(), Crop.getOutput(data));
                }
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data));
                if (rotation != 0)
                    bitmap = AppUiUtils.rotateBitmap(rotation, bitmap);
            } catch (IOException e) {
                Log.e(TAG, "Error when get bitmap from data.", e);
                return;
            }

            setAvatarBitmap(bitmap);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The left toolbar button and the presenter's onBack both end at the same back listener.
        if (id == R.id.btn_left_custom) {
            if (backListener != null)
                backListener.onBackClicked();
            return;
        }

        // Sends the first name, last name, title, phone and extension text plus the three avatar
        // paths. The company, email and user id fields are shown but not sent.
        if (id == R.id.btn_right_custom) {// click on save button
            presenter.saveProfile(firstNameEdit.getText().toString(),
                    lastNameEdit.getText().toString(),
                    titleEdit.getText().toString(),
                    phoneEdit.getText().toString(),
                    phoneExtEdit.getText().toString(),
                    avatarUrl,
                    mediumAvatarUrl,
                    smallAvatarUrl);
            return;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is stored in the base class field as well as returned.
        mRootView = inflater.inflate(R.layout.mep_fragment_edit_profile, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // The same watcher instance added in addTextWatchers is removed, and the null checks cover
        // a view that never reached onViewCreated.
        if (firstNameEdit != null)
            firstNameEdit.removeTextChangedListener(textWatcher);

        if (lastNameEdit != null)
            lastNameEdit.removeTextChangedListener(textWatcher);

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) view.findViewById(R.id.btn_left_custom);
        leftButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_title_custom);
        titleView.setText(R.string.Edit_Profile);

        rightButton = (ImageButton) view.findViewById(R.id.btn_right_custom);
        rightButton.setOnClickListener(this);

        avatarView = (MXAvatarImageView) view.findViewById(R.id.edit_profile_avatar);
        // Each tap resets rotation to 0, so a value from an earlier photo cannot carry over to a
        // gallery pick, which never sets rotation before cropping.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotation = 0;
                showPhotoMenu();
            }
        });
        firstNameEdit = (EditText) view.findViewById(R.id.edit_profile_first_name);
        lastNameEdit = (EditText) view.findViewById(R.id.edit_profile_last_name);
        titleEdit = (EditText) view.findViewById(R.id.edit_profile_title);
        companyEdit = (EditText) view.findViewById(R.id.edit_profile_company);
        emailEdit = (EditText) view.findViewById(R.id.edit_profile_email);
        phoneEdit = (EditText) view.findViewById(R.id.edit_profile_phone);
        phoneExtEdit = (EditText) view.findViewById(R.id.edit_profile_phone_ext);
        userIdEdit = (EditText) view.findViewById(R.id.edit_profile_user_id);

        firstNameGroup = view.findViewById(R.id.edit_profile_first_name_group);
        lastNameGroup = view.findViewById(R.id.edit_profile_last_name_group);
        titleGroup = view.findViewById(R.id.edit_profile_title_group);
        companyGroup = view.findViewById(R.id.edit_profile_company_group);
        phoneGroup = view.findViewById(R.id.edit_profile_phone_group);
        phoneExtGroup = view.findViewById(R.id.edit_profile_phone_ext_group);
        userIdGroup = view.findViewById(R.id.edit_profile_user_id_group);
        emailGroup = view.findViewById(R.id.edit_profile_email_group);

        // attachView runs only after every view field is assigned, because showProfile and
        // showError write to them. The name watchers are added last.
        presenter.attachView(this);
        addTextWatchers();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belrazo.mepsdk.profile.edit.EditProfileView#onBack()
     */
    @Override
    public void onBack() {
        if (backListener != null)
            backListener.onBackClicked();
    }

    /**
     * The names are captured as finals for the callback. Success and error both draw initials from
     * them, and error passes a null image. Nothing loads when the avatar view is not bound, and
     * progress events are ignored.
     */
    private void loadAvatar(OrgMember user) {
        final String firstName = user.getFirstName();
        final String lastName = user.getLastName();
        if (avatarView != null) {
            AvatarUtils.loadSmallAvatar(user, new EntityBase.EntityCallback() {
                @Override
                public void onProgress(String id, long progress, long total) {

                }

                @Override
                public void onCompleted(String id, String result) {
                    avatarView.loadAvatar(result,
                            NameUtils.getInitials(firstName, lastName));
                }

                @Override
                public void onError(String id, int errCode, String errMsg) {
                    avatarView.loadAvatar(null, NameUtils.getInitials(firstName, lastName));
                }
            });
        }
    }

    private void setAvatarBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG, "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Sizes are chosen by the tier of the smaller side. A 300 by 500 bitmap fails the over-400
        // test but passes over-200, so it saves the full image, a small image as medium and a
        // default image as small. At or below 100 on either side, all three paths use
        // saveImageDefault.
        if (width > 400 && height > 400) {
            avatarUrl = BitmapUtils2.saveImage(bitmap);
            mediumAvatarUrl = BitmapUtils2.saveMediumImage(bitmap);
            // The medium and small slots are filled by saveMediumImage and saveSmallImage, in that
            // order.
            smallAvatarUrl = BitmapUtils2.saveSmallImage(bitmap);
        } else if (width > 200 && height > 200) {
            avatarUrl = BitmapUtils2.saveImage(bitmap);
            mediumAvatarUrl = BitmapUtils2.saveSmallImage(bitmap);
            smallAvatarUrl = BitmapUtils2.saveImageDefault(bitmap, true);
        } else if (width > 100 && height > 100) {
            avatarUrl = BitmapUtils2.saveImage(bitmap);
            mediumAvatarUrl = BitmapUtils2.saveImageDefault(bitmap, true);
            smallAvatarUrl = BitmapUtils2.saveImageDefault(bitmap, true);
        } else {
            avatarUrl = BitmapUtils2.saveImageDefault(bitmap, true);
            mediumAvatarUrl = BitmapUtils2.saveImageDefault(bitmap, true);
            smallAvatarUrl = BitmapUtils2.saveImageDefault(bitmap, true);
        }

        // The preview prefers the medium path, then small, then full. If all three are empty, the
        // avatar view is left unchanged.
        if (!TextUtils.isEmpty(mediumAvatarUrl)) {
            avatarView.setAvatarPicture(mediumAvatarUrl);
        } else if (!TextUtils.isEmpty(smallAvatarUrl)) {
            avatarView.setAvatarPicture(smallAvatarUrl);
        } else if (!TextUtils.isEmpty(avatarUrl)) {
            avatarView.setAvatarPicture(avatarUrl);
        }

        // The bitmap is recycled last, after every save and the preview have read it, so no use of
        // it may follow this line.
        ImageRecycler.recycleBitmap(bitmap);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belrazo.mepsdk.profile.edit.EditProfileView#showProfile(com.belrazo.binder.model.entity.OrgMember)
     */
    @Override
    public void showProfile(OrgMember user) {

        loadAvatar(user);

        // External members get their name groups disabled and their title, company and extension
        // groups hidden. The email and phone groups hide only when empty, for any member.
        boolean isExternal = user.isExternal();

        firstNameEdit.setText(user.getFirstName());
        lastNameEdit.setText(user.getLastName());
        if (user.isExternal()) {
            firstNameGroup.setEnabled(false);
            lastNameGroup.setEnabled(false);
        }

        String title = user.getTitle();
        titleEdit.setText(title);
        titleGroup.setVisibility(isExternal ? View.GONE : View.VISIBLE);

        String company = user.getCompany();
        companyEdit.setText(company);
        companyGroup.setVisibility(TextUtils.isEmpty(company) || isExternal ? View.GONE : View.VISIBLE);

        String email = UserNameUtils.getPreferredEmail(user);
        emailEdit.setText(email);
        emailGroup.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);

        String phone = UserNameUtils.getPreferredLabel(user);
        // The phone number is formatted for display before being set, so saveProfile later
        // receives the formatted text from this field.
        phoneEdit.setText(NameFormatter.formatPhoneNumber(phone));
        phoneGroup.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);

        String phoneExt = user.getExtensionPhoneNumber();
        phoneExtEdit.setText(user.getExtensionPhoneNumber());
        phoneExtGroup.setVisibility(TextUtils.isEmpty(phoneExt) || isExternal ? View.GONE : View.VISIBLE);

        // The unique id is shown only to admins and only when non-empty. Otherwise its group is
        // hidden and the field keeps whatever text it had.
        if (UserNameUtils.isCurrentUserAdmin() && !TextUtils.isEmpty(user.getUniqueId())) {
            userIdEdit.setText(user.getUniqueId());
            userIdGroup.setVisibility(View.VISIBLE);
        } else {
            userIdGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Show error message
     *
     * @see com.belrazo.mepsdk.profile.edit.EditProfileView#showError(int)
     */
    @Override
    public void showError(int errCode) {
        // Nothing is shown when the fragment has no activity.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Error code 3000 gets the no-connection dialog, 400 gets the character-limit dialog, and
        // any other code gets the generic retry dialog. Each dialog is shown through showDialog
        // under the tag "error".
        if (errCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection);
            builder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
            builder.setPositiveButton(R.string.OK, this);
        } else if (errCode == 400) {//"Character limit exceeded"
            builder.setTitle(R.string.Error);
            builder.setMessage(R.string.Character_limit_exceeded);
            builder.setPositiveButton(R.string.OK, this);
        } else {
            builder.setTitle(R.string.Something_went_wrong);
            builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
            builder.setPositiveButton(R.string.OK, this);
        }
        super.showDialog(builder.create(), "error");

    }

    /**
     * Sets the on back listener.
     *
     * @param l the new on back listener
     */
    public void setOnBackListener(OnBackListener l) {
        // With no listener set, both the back button and the presenter's onBack do nothing.
        this.backListener = l;
    }
}

/*
 * Runs the onboarding step where a user enters first name, last name and title, picks an avatar,
 * and saves the profile through an EditProfilePresenter. onCreate obtains the activity-scoped
 * OnBoardingViewModel and the presenter. onViewCreated pre-fills the fields from the view model,
 * wires the name watcher, and attaches the presenter last. Tapping the take-photo entry opens a
 * popup leading to the camera or gallery; the result is cropped, optionally rotated, saved as
 * custom_photo.png, and pushed into the adapter's custom slot. Continue saves three image sizes
 * and calls saveProfile. onBack then moves to the collaborating step or ends onboarding, depending
 * on whether the member is internal.
 */
package com.belrazo.mepwl.onboarding.profile;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.BitmapUtils2;
import com.belrazo.binder.ui.util.CameraUtils;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.profile.edit.EditProfilePresenter;
import com.belrazo.mepsdk.profile.edit.EditProfileView;
import com.belrazo.mepsdk.profile.edit.ProfileEditPresenterImpl;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.mepwl.onboarding.collaborating.StartCollaboratingFragment;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

public class CustomProfileFragment extends BaseFragment implements AvatarAdapter.OnAvatarClickListener, EditProfileView, View.OnClickListener {

    private EditProfilePresenter presenter;

    private AvatarContainer avatarContainer;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText titleInput;
    private TextView welcomeText;
    private Button continueButton;

    private OnBoardingViewModel viewModel;

    private TextWatcher nameWatcher;

    /**
     * EXIF rotation in degrees, applied to the cropped bitmap. It is reset to 0 on each take-photo
     * tap, so a gallery pick is not turned by a previous camera value.
     */
    private int rotation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the phone, token and site name read later are shared with the
        // other onboarding fragments.
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        viewModel.fetchSuggestedContacts();
        presenter = new ProfileEditPresenterImpl();
        // Bound here, while attachView waits until the views exist in onViewCreated.
        presenter.bindModel(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_custom_profile, container, false);
        mRootView.findViewById(R.id.root).setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the watcher and attachView from onViewCreated. onDestroy then nulls the
        // presenter, which makes submitProfile a no-op afterwards.
        firstNameInput.removeTextChangedListener(nameWatcher);
        lastNameInput.removeTextChangedListener(nameWatcher);
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        welcomeText = (TextView) view.findViewById(R.id.tv_welcome);
        avatarContainer = (AvatarContainer) view.findViewById(R.id.avatar_container);
        avatarContainer.getAdapter().setListener(this);
        firstNameInput = (EditText) view.findViewById(R.id.et_first_name);
        lastNameInput = (EditText) view.findViewById(R.id.et_last_name);
        titleInput = (EditText) view.findViewById(R.id.et_title);

        // Pre-fill mapping: the phone value goes into the first-name field and the welcome text,
        // the QR token into last name, and the site name into title.
        String phone = viewModel.getPhone();
        if (!TextUtils.isEmpty(phone)){
            firstNameInput.setText(phone);
            welcomeText.setText(getString(R.string.welcome_x, phone));
        }

        String executor = viewModel.getQrToken();
        if (!TextUtils.isEmpty(executor)) {
            lastNameInput.setText(executor);
        }

        String siteName = viewModel.getSiteName();
        if (!TextUtils.isEmpty(siteName)) {
            titleInput.setText(siteName);
        }
        // Settings may be null here. The position row and the "Continue" label appear only for
        // internal members; all others see "get started".
        OrgMember mime = MyProfileInteractorImpl.getInstance().getSettings();
        view.findViewById(R.id.position_container).setVisibility(mime != null && mime.isInternal() ? View.VISIBLE : View.GONE);
        continueButton = (Button) view.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        if (mime != null && mime.isInternal()) {
            continueButton.setText(R.string.Continue);
        } else {
            continueButton.setText(R.string.get_started);
        }

        // Only onTextChanged does work, recomputing whether Continue is enabled after every edit
        // to either name field.
        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                continueButton.setEnabled(isFormValid());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Title is not watched, so it never affects whether Continue is enabled.
        firstNameInput.addTextChangedListener(nameWatcher);
        lastNameInput.addTextChangedListener(nameWatcher);

        // Attached last so every field and the button exist before the presenter can call back.
        presenter.attachView(this);
    }

    @Override
    public void onBack() {
        // Calls super because this class overrides hideProgress with an empty body.
        super.hideProgress();
        if (MyProfileInteractorImpl.getInstance().getSettings().isInternal()) {
            showCollaboratingStep();
        } else {
            finishOnboarding();
        }
    }

    /**
     * Both names must contain a non-whitespace character; for example, "  " in either field
     * disables Continue.
     */
    private boolean isFormValid() {
        String firstName = firstNameInput.getText().toString();
        if (firstName == null) {
            firstName = "";
        }
        String lastName = lastNameInput.getText().toString();
        if (lastName == null) {
            lastName = "";
        }
        return !TextUtils.isEmpty(firstName.trim()) && !TextUtils.isEmpty(lastName.trim());
    }

    @Override
    public void onItemClick(int position, View itemView) {
        // The first item is the take-photo entry
        if (position == 0) {
            // Resets rotation so a gallery pick starts from 0; only a camera capture sets it
            // again.
            rotation = 0;
            showPhotoMenu(itemView);
        }
    }

    private void showPhotoMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        // Returns false after dispatching either choice.
        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.take_photo) {
                takePhoto();
            } else if (itemId == R.id.choose_picture) {
                pickPhoto();
            }
            return false;
        });
        popupMenu.inflate(R.menu.menu_custom_profile);
        popupMenu.show();
    }

    private void pickPhoto() {
        Log.i("CustomProfileFragment", "onPickPhoto");
        FragmentActivity context = getActivity();
        if (context != null) {
            // After the permission callback, opens the image picker with request code 2, which
            // onActivityResult matches.
            mPermissionHelper.requestPermission(context, 20151, permissionResult -> {
                MediaPicker.openImagePicker(CustomProfileFragment.this, 2, false);
            });
        }
    }

    private void takePhoto() {
        Log.i("CustomProfileFragment", "onTakePhoto()");
        FragmentActivity context = getActivity();
        if (context != null) {
            // Starts the camera with request code 3, handled in onActivityResult.
            mPermissionHelper.requestPermission(context, 20170, permissionResult -> {
                CameraUtils.startImageCapture(CustomProfileFragment.this, 3);
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CustomProfileFragment", "onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);
        // Only RESULT_OK is handled, so a cancel leaves the adapter unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                // Reads the capture from taken_picture.jpg in the SDK storage directory, taking
                // its rotation before the crop starts.
                File file = new File(BinderSdkController.getStorageDir(), "taken_picture.jpg");
                if (file.exists()) {
                    rotation = AppUiUtils.getImageRotation(file.getAbsolutePath());
                    CameraUtils.startCropFromPath(getActivity(), this, file.getAbsolutePath());
                }

            } else if (requestCode == 2) {
                String path = FileUriHelper.getFilePathFromUri(getActivity(), data.getData());
                Log.d("CustomProfileFragment", "onActivityResult(), pick \"{}\"", path);
                // The suffix check is case-sensitive. A path ending in "gif" or "PNG", or a null
                // path, shows the unsupported-file toast.
                if (path != null && (path.endsWith("jpg") || path.endsWith("jpeg") || path.endsWith("png"))) {
                    CameraUtils.startCrop(getActivity(), this, data.getData());
                } else {
                    ToastUtil.show(mRootView, R.string.file_not_support, -1);
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                Log.d("CustomProfileFragment", "crop completed");
                try {
                    // On Android N and later, rotation is re-read from the cropped output and
                    // replaces the earlier value. Below N, the capture's value, or 0 for a gallery
                    // pick, is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        rotation = AppUiUtils.getImageRotation(getContext(), Crop.getOutput(data));
                    }
                    Bitmap resultBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Crop.getOutput(data));
                    // The bitmap is rotated only when rotation is non-zero.
                    setAvatarBitmap(rotation !=0 ? AppUiUtils.rotateBitmap(rotation, resultBitmap) : resultBitmap);
                } catch (IOException e) {
                   Log.e("CustomProfileFragment", "Error when get bitmap from data.", e);
                }
            }
        }
    }

    /**
     * Returns early on a null bitmap. Otherwise it saves the file and hands the path to the
     * adapter, which also selects the custom slot.
     */
    private void setAvatarBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e("CustomProfileFragment", "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }
        String avatarFilePath = saveAvatarBitmap(bitmap);
        avatarContainer.getAdapter().setCustomPhotoPath(avatarFilePath);
        ImageRecycler.recycleBitmap(bitmap);
    }

    /**
     * Writes to filesDir/user_avatars/custom_photo.png, the same name each time, so a new photo
     * replaces the last. If filesDir does not exist, it returns null, and the custom slot falls
     * back to the default avatar.
     */
    private String saveAvatarBitmap(Bitmap selected) {
        File filesDir = getContext().getFilesDir();
        String filePath = null;

        if (filesDir.exists()) {
            StringBuffer filePathBuffer = new StringBuffer();
            filePathBuffer.append(filesDir.getAbsolutePath());
            filePathBuffer.append(File.separator);
            filePathBuffer.append("user_avatars");
            filePathBuffer.append(File.separator);
            filePathBuffer.append("custom_photo.png");
            filePath = BitmapUtils2.compressToFile(selected, new File(filePathBuffer.toString()), Bitmap.CompressFormat.PNG);
        }
        ImageRecycler.recycleBitmap(selected);
        return filePath;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            submitProfile();
        }
    }

    /**
     * Does nothing once the presenter is cleared in onDestroy. With no selected avatar path, all
     * three image paths stay null. The two empty strings fill the presenter's fifth and sixth
     * parameters.
     */
    private void submitProfile() {
        if (presenter != null) {
            super.showProgress();
            String avatarFilePath = avatarContainer.getAdapter().getSelectedAvatarPath();
            String avatarFilePathOriginal = null;
            String avatarFilePathSmall = null;
            String avatarFilePathMedium = null;
            if (!TextUtils.isEmpty(avatarFilePath)) {
                // A predefined avatar has already been copied to a file by getSelectedAvatarPath,
                // so each choice decodes from a path.
                Bitmap bitmap = BitmapFactory.decodeFile(avatarFilePath);
                avatarFilePathOriginal = BitmapUtils2.saveImage(bitmap);
                avatarFilePathSmall = BitmapUtils2.saveSmallImage(bitmap);
                avatarFilePathMedium = BitmapUtils2.saveMediumImage(bitmap);
                ImageRecycler.recycleBitmap(bitmap);
            }
            presenter.saveProfile(
                    firstNameInput.getText().toString(),
                    lastNameInput.getText().toString(),
                    titleInput.getText().toString(),
                    "",
                    "",
                    avatarFilePathOriginal,
                    avatarFilePathSmall,
                    avatarFilePathMedium
            );
        }
    }

    private void showCollaboratingStep() {
        FragmentManager fragmentManager = getFragmentManager();
        // Adds the next step over this one in fragment_container and pushes it on the back stack.
        // commitAllowingStateLoss lets it commit even after the activity state is saved.
        StartCollaboratingFragment collaboratingFragment = new StartCollaboratingFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, collaboratingFragment);
        transaction.addToBackStack((String)null);
        transaction.commitAllowingStateLoss();
    }

    private void finishOnboarding() {
        // Opens the main client window, then finishes the host activity.
        MEPClient.showMEPWindow(getContext());
        getActivity().finish();
    }

    /**
     * Empty overrides of the view callbacks. Progress is shown and hidden through
     * super.showProgress and super.hideProgress instead.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(int i) {

    }

    @Override
    public void showProfile(OrgMember orgMember) {

    }
}

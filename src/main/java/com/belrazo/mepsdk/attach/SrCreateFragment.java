/*
 * Lets the user write a request's title and description, collect attachments through
 * ChatAttachmentHandler, and submit them to SRDetailPresenterImpl. The file, URI, scan, photo and
 * video picker callbacks turn picks into FileInfo entries and append them to AttachmentAdapter,
 * whose list is handed to showSubmission when the submit menu item is chosen. The submit item is
 * enabled only while both text fields are non-empty, and this is rechecked on each keystroke.
 * While the presenter works, the inputs are locked and a spinner replaces the submit item;
 * hideProgress unlocks them and finishes the host activity. The attachment list survives
 * recreation as strings saved under "paths" and parsed back in onViewCreated.
 */
package com.belrazo.mepsdk.attach;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingOutlinedButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as SRDetailPresenterImpl's view, as the callback and button-visibility target of
 * ChatAttachmentHandler, and as the TextWatcher shared by both text fields.
 */
public class SrCreateFragment extends PresenterFragment<SRDetailPresenter> implements View.OnClickListener, ChatAttachmentHandler.AttachmentCallback,
        ChatAttachmentHandler.ButtonsVisibilityListener, SRDetailView, TextWatcher {
    public final static String TAG = SrCreateFragment.class.getSimpleName();

    private ChatAttachmentHandler attachmentPicker;
    private LinearLayout chatButtonsLayout;
    /**
     * Null until onCreateOptionsMenu runs; updateSubmitState and setInputsEnabled both check for
     * that.
     */
    MenuItem submitItem;
    private BrandingTextInputEditText titleInput;
    private BrandingTextInputEditText descriptionInput;
    private BrandingTextInputLayout titleLayout;
    private BrandingTextInputLayout descriptionLayout;
    private BrandingOutlinedButton attachmentButton;
    private RecyclerView attachmentList;
    /**
     * Shown together with chatButtonsLayout and hidden with it, in onButtonsShown, onButtonsHidden
     * and onClick.
     */
    private ImageView closeFileIcon;

    /**
     * Created in onViewCreated; the picker callbacks and onSaveInstanceState assume it already
     * exists.
     */
    private AttachmentAdapter attachmentAdapter;

    /**
     * When editing is true, enables the submit item and colours its whole title with the branding
     * colour. Otherwise it disables the item and uses the disabled grey. Does nothing before the
     * menu exists or while the item is hidden.
     */
    private void updateSubmitState(boolean editing) {
        if (submitItem == null || !submitItem.isVisible()) {
            return;
        }
        submitItem.setEnabled(editing);
        SpannableString spannableString = new SpannableString(BinderSdkController.getLocalizedString(R.string.Submit));
        ForegroundColorSpan foregroundColorSpan;
        if (editing) {
            foregroundColorSpan = new ForegroundColorSpan(BrandingManager
                    .getInstance().getBrandingColor());
        } else {
            foregroundColorSpan = new ForegroundColorSpan(BrandingManager
                    .getInstance().getDisableGreyColor());
        }
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);
        submitItem.setTitle(spannableString);
    }

    /**
     * Passing false locks the title, description and attach button and puts a progress layout in
     * the submit item's slot. Passing true removes that action view so the normal title returns.
     * The submit item's enabled state is left to updateSubmitState.
     */
    private void setInputsEnabled(boolean enabled) {
        if (submitItem != null) {
            if (enabled) {
                submitItem.setActionView(null);
            } else {
                submitItem.setActionView(R.layout.toolbar_item_progress);
            }
        }
        if (titleInput != null) {
            titleInput.setEnabled(enabled);
        }
        if (descriptionInput != null) {
            descriptionInput.setEnabled(enabled);
        }
        if (attachmentButton != null) {
            attachmentButton.setEnabled(enabled);
        }
    }

    @Override
    public void onButtonsHidden() {
        chatButtonsLayout.setVisibility(View.GONE);
        closeFileIcon.setVisibility(View.GONE);
    }

    @Override
    public void onButtonsShown() {
        chatButtonsLayout.setVisibility(View.VISIBLE);
        closeFileIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Empty paths are skipped. The rest are appended without a duplicate check, so a file picked
     * twice is listed twice.
     */
    @Override
    public void onFilesAttached(Folder3 parentFolder, List<String> paths) {
        List<FileInfo> toAdd = new ArrayList<>();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                FileInfo pathInfo = FileInfo.fromPath(path);
                toAdd.add(pathInfo);
            }
        }
        attachmentAdapter.addAll(toAdd);
    }

    /**
     * Null URIs are skipped; each other URI is resolved into a FileInfo using the fragment's
     * context.
     */
    @Override
    public void onUrisPicked(Folder3 parentFolder, List<Uri> uris, boolean compress) {
        List<FileInfo> toAdd = new ArrayList<>();
        for (Uri u : uris) {
            if (u != null) {
                FileInfo info = FileInfo.fromUri(getContext(), u);
                toAdd.add(info);
            }
        }
        attachmentAdapter.addAll(toAdd);
    }

    /**
     * Entries of uris are treated as file paths, just as in onFilesAttached.
     */
    @Override
    public void onScannedFilesAttached(Folder3 parentFolder, List<String> uris, boolean saveToCloud) {
        List<FileInfo> toAdd = new ArrayList<>();
        for (String path : uris) {
            if (!TextUtils.isEmpty(path)) {
                FileInfo pathInfo = FileInfo.fromPath(path);
                toAdd.add(pathInfo);
            }
        }
        attachmentAdapter.addAll(toAdd);
    }

    @Override
    public void onCloseRequested() {

    }

    @Override
    public void onPagesImported(Device device, Folder2 parent) {

    }

    /**
     * Called by the presenter when a submission starts.
     */
    @Override
    public void showProgress() {
        setInputsEnabled(false);
    }

    /**
     * Unlocks the inputs and then finishes the host activity. Every presenter path that hides
     * progress, success or failure, therefore closes this screen.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        setInputsEnabled(true);
        getActivity().finish();
    }

    @Override
    public void showError(int code, String message) {

    }

    /**
     * Unlocks the inputs so the user can edit and submit again; unlike hideProgress, it keeps the
     * screen open.
     */
    @Override
    public void showError(String message) {
        super.showError(message);
        setInputsEnabled(true);
    }

    @Override
    public void showProgress4() {

    }

    @Override
    public void hideProgress2() {

    }

    /**
     * Called by the presenter when a picked file's type is rejected.
     */
    @Override
    public void showEmpty() {
        MXAlertDialog.showOkDialog(getContext(), getString(R.string.file_type_not_allowed), new MXAlertDialog.ActionCallback() {
            @Override
            public void onAction() {
            }
        });
    }

    /**
     * Called by the presenter when a picked file is too large. The message includes the maximum
     * size from MeetFeatures, formatted by FileUtils.
     */
    @Override
    public void showContent() {
        MXAlertDialog.showOkDialog(getContext(), getString(R.string.file_size_not_allowed,
                FileUtils.formatFileSize(MeetFeatures.getMepSdkData().getMaxFileSize())), new MXAlertDialog.ActionCallback() {
            @Override
            public void onAction() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here and never reach attachmentPicker, although super
        // still sees every result.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        attachmentPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The attach button hides the keyboard and opens the selector, and the close icon then
        // mirrors whether the button row is visible. Tapping the close icon, either text field or
        // either field's layout hides both the row and the icon.
        if (v.getId() == R.id.sr_add_attachment_button) {
            ViewUtils.hideKeyboard(getActivity());
            if (chatButtonsLayout != null) {
                attachmentPicker.showFileSelector(getChildFragmentManager(), null);
            }
            if (closeFileIcon != null) {
                closeFileIcon.setVisibility((chatButtonsLayout.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
            }

        } else if (v.getId() == R.id.sr_close_add_file || v.getId() == R.id.et_sr_title || v.getId() == R.id.et_sr_desc || v.getId() == R.id.ti_sr_title || v.getId() == R.id.ti_sr_desc) {
            attachmentPicker.hideButtons();
            closeFileIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and bound here, before onViewCreated attaches the view, so its
        // interactors exist before any submit.
        presenter = new SRDetailPresenterImpl();
        presenter.bindModel(null);
        attachmentPicker = new ChatAttachmentHandler(this, mPermissionHelper, this, this);
        attachmentPicker.setBinderId(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_create_sr_submit, menu);
        submitItem = menu.findItem(R.id.menu_item_sr_submit);
        // Reads titleInput and descriptionInput, which onViewCreated sets, where setHasOptionsMenu
        // is also called. The submit item starts enabled only if both fields already hold text, as
        // after recreation.
        if (TextUtils.isEmpty(titleInput.getText().toString()) || TextUtils.isEmpty(descriptionInput.getText().toString())) {
            updateSubmitState(false);
        } else {
            updateSubmitState(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sr_create, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up button closes the screen without submitting.
        if (itemId == android.R.id.home) {
            getActivity().finish();
        } else if (itemId == R.id.menu_item_sr_submit) {
            if (presenter != null) {
                // Hands over the adapter's own list, not a copy, as the attachments to upload.
                presenter.showSubmission(titleInput.getText().toString(), descriptionInput.getText().toString(), attachmentAdapter.getItems());
            }
        }
        // The super result is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each attachment is saved as its path, or as its URI string when it has no path; entries
        // with neither are dropped. onViewCreated reads the list back under the same key.
        ArrayList<String> attachedFiles = new ArrayList<>();
        for (FileInfo FileInfo : attachmentAdapter.getItems()) {
            if (FileInfo.getPath() != null) {
                attachedFiles.add(FileInfo.getPath());
            } else if (FileInfo.getUri() != null) {
                attachedFiles.add(FileInfo.getUri().toString());
            }
        }
        outState.putStringArrayList("paths", attachedFiles);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this watcher. Example: the title "Leak" with an empty description
        // disables submit, and typing one character into the description enables it.
        if (TextUtils.isEmpty(titleInput.getText().toString()) || TextUtils.isEmpty(descriptionInput.getText().toString())) {
            updateSubmitState(false);
        } else {
            updateSubmitState(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar becomes the support action bar, with a close icon as the up indicator. The
        // options menu is requested only when an action bar exists.
        Toolbar mToolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            activity.setSupportActionBar(mToolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
                setHasOptionsMenu(true);
            }
        }

        chatButtonsLayout = view.findViewById(R.id.layout_chat_buttons);
        closeFileIcon = view.findViewById(R.id.sr_close_add_file);
        closeFileIcon.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        closeFileIcon.setOnClickListener(this);
        titleLayout = view.findViewById(R.id.ti_sr_title);
        titleLayout.setOnClickListener(this);
        descriptionLayout = view.findViewById(R.id.ti_sr_desc);
        descriptionLayout.setOnClickListener(this);
        titleInput = view.findViewById(R.id.et_sr_title);
        titleInput.addTextChangedListener(this);
        titleInput.setOnClickListener(this);
        descriptionInput = view.findViewById(R.id.et_sr_desc);
        descriptionInput.addTextChangedListener(this);
        descriptionInput.setOnClickListener(this);
        attachmentButton = view.findViewById(R.id.sr_add_attachment_button);
        attachmentButton.setOnClickListener(this);
        attachmentList = view.findViewById(R.id.sr_attachment_recyclerview);
        attachmentList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        // The adapter must exist before the saved attachments are restored below and before any
        // picker callback adds to it.
        attachmentAdapter = new AttachmentAdapter();
        attachmentList.setAdapter(attachmentAdapter);

        // The presenter was created in onCreate, so it exists by this point.
        presenter.attachView(this);
        if (savedInstanceState != null) {
            ArrayList<String> attachedFiles = savedInstanceState.getStringArrayList("paths");
            if (attachedFiles != null) {
                for (String path : attachedFiles) {
                    FileInfo fileInfo = Uri.parse(path).getScheme() != null ? FileInfo.fromUri(getContext(), Uri.parse(path)) : FileInfo.fromPath(path);
                    attachmentAdapter.addItem(fileInfo);
                }
            }

        }
        if(attachmentPicker != null) {
            attachmentPicker.attachButtons(getChildFragmentManager());
        }
    }

    @Override
    public void onWebUrlCaptured(String url, String content) {

    }

    @Override
    public void onWebNoteCreated(String boardId, String webnoteId) {

    }

    /**
     * Only the compressed copy of each image is attached; images without a compressed path are
     * skipped.
     */
    @Override
    public void onPhotosPicked(List<MediaPickTask.ImageInfo> imageInfos) {
        List<FileInfo> toAdd = new ArrayList<>();
        for (MediaPickTask.ImageInfo imageInfo : imageInfos) {
            if (!TextUtils.isEmpty(imageInfo.compressedPath)) {
                FileInfo info = FileInfo.fromPath(imageInfo.compressedPath);
                toAdd.add(info);
            }
        }
        attachmentAdapter.addAll(toAdd);
    }

    @Override
    public void onVideosPicked(MediaPickTask.VideoInfo videoInfo) {
        // A single video is attached by its URI; a null info or a null URI adds nothing.
        if (videoInfo != null && videoInfo.uri != null) {
            FileInfo fileInfo = FileInfo.fromUri(getContext(), videoInfo.uri);
            attachmentAdapter.addItem(fileInfo);
        }
    }

    @Override
    public void onLocationPicked(MediaPickTask.ImageInfo imageInfo, String location) {

    }

    @Override
    public void onBinderPagesImported(String boardId, List<BoardFile> files) {

    }

    /**
     * Keeps the attachments in the order they were added. getItems returns the backing list
     * itself, so changes made through it show up both here and in the list showSubmission
     * receives.
     */
    private class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

        private List<FileInfo> items = new ArrayList<>();

        public void addAll(List<FileInfo> toAdd) {
            items.addAll(toAdd);
            // Redraws every row after each add, whether single or bulk.
            notifyDataSetChanged();
        }

        public List<FileInfo> getItems() {
            return items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sr_item_attachment, parent, false);
            return new AttachmentViewHolder(v);
        }

        public void addItem(FileInfo fileInfo) {
            items.add(fileInfo);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(AttachmentViewHolder viewHolder, int index) {
            // Each row shows only the attachment's name.
            viewHolder.nameView.setText(items.get(index).getName());
        }

        class AttachmentViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;

            public AttachmentViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.attachment_name);
            }
        }
    }
}

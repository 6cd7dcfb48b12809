/*
 * Drives the attachment panel of a host fragment. showButtons adds or toggles a FileImportFragment
 * in R.id.layout_chat_buttons. The listener built in the constructor maps each panel entry id to a
 * launch: the camera, a picker, the contact list, the scanner, a web clip or note editor, a
 * location picker or a binder page selector, several of them behind a runtime permission request.
 * Results come back two ways: the host forwards activity results to handleActivityResult, and
 * screens that answer through the event bus reach onSubscribeEvent. Both routes end in
 * FlowCallback methods, and every such call is skipped once release has cleared callback.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.fileimport.EntriesSerializer;
import com.belrazo.binder.fileimport.FileImportFragment;
import com.belrazo.binder.location.LocationPickerFragment;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.pagemenu.PageMenuProvider;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.EntityInfoProvider;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.scan.DocScanActivity;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.CameraUtils;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.ImagePickerUtil;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.VCardUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVO;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ezvcard.Ezvcard;

import org.parceler.Parcels;

/**
 * 1. constructor; //registers for events and holds passed arguments
 * 2. showButtons(); //to show buttons
 * 3. let host to do interaction.
 * 4. setBinderId(); //to set current binderid if needed.
 * 5. handleActivityResult(); //called by the host.
 * 6. release(); //to after use, release
 */
public class AttachmentFlow {
    private final static String TAG = "r";

    /**
     * Told when the panel changes state: onShown fires from showButtons and bindButtons, and
     * onHidden fires from showButtons and dismissButtons.
     */
    public interface VisibilityListener {
        void onHidden();

        void onShown();
    }

    /**
     * Receives every result of the flow; the Folder3 arguments sent from handleActivityResult are
     * null in every case.
     */
    public interface FlowCallback {
        void onFilesSelected(Folder3 group, List<String> file);

        /**
         * addToNote is true for scanned documents, the only caller of this method in this class.
         */
        void onFilesCreated(Folder3 group, List<String> file, boolean addToNote);

        /**
         * Called with the content URIs from the local file picker, with a null group and addToNote
         * false.
         */
        void onUrisSelected(Folder3 group, List<Uri> file, boolean addToNote);

        void onDeviceFolderSelected(Device device, Folder2 folder);

        void onLocationPicked(MediaPickTask.ImageInfo info, String location);

        void onPhotosSelected(List<MediaPickTask.ImageInfo> photo);

        void onWebUrl(String url, String name);

        void onWebNoteCreated(String url, String name);

        void onVideoSelected(MediaPickTask.VideoInfo info);

        void onCreateNote();

        /**
         * Called with the source binder id and the BoardFile of each chosen item, in the order the
         * items were delivered.
         */
        void onPagesImported(String sourceBinderId, List<BoardFile> pages);
    }

    /**
     * Panel fragment found by id in the host's FragmentManager; it is looked up again on every
     * bindButtons and showButtons call and is null until then, so the visibility checks treat null
     * as hidden.
     */
    private FileImportFragment chatButtons;
    private final Fragment fragment;
    /**
     * Cleared by release; every call site checks it for null, so results that arrive after release
     * are dropped.
     */
    private FlowCallback callback;
    private VisibilityListener visibilityListener;
    /**
     * Asks for the runtime permission a launch needs; the launch code runs only inside
     * onPermissionsGranted.
     */
    private final PermissionHelper<BaseFragment> permissionRequester;
    /**
     * Built once in the constructor and handed to each panel that showButtons creates.
     */
    private FileImportFragment.ItemActionListener buttonListener = null;
    /**
     * Read only by openLocation, to decide whether the location request goes to the meet
     * extra-data listener.
     */
    private String binderId;

    /**
     * Registers this object on the default event holder at once, so onSubscribeEvent can receive
     * events before the panel is ever shown; release must be called to unregister it. The button
     * listener is built here because showButtons passes it to new panels.
     */
    public AttachmentFlow(Fragment fragment,
                         PermissionHelper<BaseFragment> permissionRequester,
                         FlowCallback callback,
                         VisibilityListener listener) {
        this.fragment = fragment;
        this.permissionRequester = permissionRequester;
        this.callback = callback;
        this.visibilityListener = listener;
        DefaultHolders.getDefaultHolder().register(this);
        initButtonListener();
    }

    public boolean isButtonsVisible() {
        // A panel that was never looked up, or is attached but hidden, counts as not visible.
        if (chatButtons != null && chatButtons.isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * Requests a permission, then opens the system contact picker on the contacts content URI; the
     * chosen contact comes back to handleActivityResult under request code 135.
     */
    protected void openLocalContact() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionRequester.requestPermission(activity, 20130, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int reqCode) {
                Log.d(TAG, "openLocalContact()");
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                fragment.startActivityForResult(intent, 135);
            }
        });
    }

    /**
     * Each panel entry id maps to one action. Whatever the id, including 130, which does nothing,
     * the panel is dismissed after the switch.
     */
    private void initButtonListener() {
        buttonListener = new FileImportFragment.ItemActionListener() {
            @Override
            public void onItemAction(
                    View.OnClickListener listener,
                    int id,
                    View view, Bundle args) {
                switch (id) {
                    case 320:
                        takePhoto();
                        break;
                    case 330:
                        takeVideo();
                        break;
                    case 300:
                        pickPhotos();
                        break;
                    case 310:
                        pickVideos();
                        break;
                    case 70:
                        // Creating a note needs no permission and produces no activity result; the
                        // host does the work in onCreateNote.
                        if (callback != null) {
                            callback.onCreateNote();
                        }
                        break;
                    case 40:
                        openLocalStorage();
                        break;
                    case 100:
                        openLocalContact();
                        break;
                    case 80:
                        // The web clip screen answers with request code 301, which
                        // handleActivityResult reads for either a URL or a saved clip path.
                        WebClipFragment.startForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
                        break;
                    case 110:
                        openLocation();
                        break;
                    case 10:
                        scanDoc();
                        break;
                    case 130:
                        break;
                    case 120:
                        importBinderPages();
                        break;
                    case 60:
                        // The web note editor answers with request code 300; handleActivityResult
                        // also checks the flow's web note action for it.
                        WEditorFragment.launchForFlow(
                                fragment.getContext(), fragment,
                                300, null, null);
                        break;
                    case 24:
                        // The host fragment is stored on the view under R.id.tag_key_2 before the
                        // click is forwarded, so the listener passed in by the panel can read it
                        // back from the view.
                        view.setTag(R.id.tag_key_2, fragment);
                        if (listener != null) {
                            listener.onClick(view);
                        }
                        break;
                    case 500:
                        // The serializer screen opens only when canImportTo returns false for this
                        // context with a null folder.
                        if (!canImportTo(fragment.getContext(), null)) {
                            ToastUtil.startStackActivityWithFragment(fragment.getContext(), NavigationHelper.getActivityClass(8),
                                    EntriesSerializer.class.getName(), args);
                        }
                        break;
                    default: {
                        // Any other id goes to the primary PageMenuProvider, with the app data
                        // folder, REQUEST_FROM set to FLOW, and flattened set to true. If there is
                        // no info holder or no provider, the entry only dismisses the panel.
                        EntityInfoProvider infoProvider = BinderSdkController.getInstance().getUserInfoHolder();
                        if (infoProvider != null) {
                            PageMenuProvider menuProvider = infoProvider.getPrimary();
                            if (menuProvider != null) {
                                Bundle extras = new Bundle();
                                extras.putString("downloads", BinderSdkController.getInstance().getAppDataFolder());
                                extras.putString("REQUEST_FROM", "FLOW");
                                extras.putBoolean("flattened", true);
                                menuProvider.openItem(fragment.getContext(), id, extras);
                            }
                        }
                    }
                }
                dismissButtons();
            }
        };
    }

    /**
     * Consulted by entry 500 with a null folder; as written it returns false for any context and
     * folder.
     */
    public boolean canImportTo(Context context, Folder3 folder) {
        return false;
    }

    private void openLocation() {
        // When a meet extra-data listener is set and a binder id is known, the request goes to
        // that listener with a null second argument, and no permission is asked. Otherwise the
        // location picker opens with request code 10 once the permission is granted.
        if (MeetConfigManager.getExtraDataListener() != null &&
                !TextUtils.isEmpty(binderId)) {
            MeetConfigManager.getExtraDataListener().onExtraData(binderId, null);
            return;
        }

        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionRequester.requestPermission(activity, 20180, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int reqCode) {
                // The grant can arrive after the host has lost its activity, so the fragment is
                // checked again before anything starts.
                if (isFragmentInvalid()) {
                    Log.w(TAG, "openLocation: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "openLocation()");
                ToastUtil.startFragmentForResultWithTag(fragment.getContext(), fragment,
                        10,
                        NavigationHelper.getActivityClass(8),
                        LocationPickerFragment.class.getName(), null, null);

            }
        });
    }

    /**
     * Locks the screen orientation and then starts image capture with request code 3; onTakePhoto
     * releases the lock when the result comes back.
     */
    private void takePhoto() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionRequester.requestPermission(activity, 20170, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int reqCode) {
                if (isFragmentInvalid()) {
                    Log.w(TAG, "takePhoto: original fragment is destroyed!!");
                    return;
                }

                Log.d(TAG, "takePhoto()");
                AppUiUtils.lockOrientation(true, fragment.getActivity()); //lock the screen
                CameraUtils.startImageCapture(fragment,
                        3);
            }
        });
    }

    /**
     * Follows the same pattern as takePhoto, starting video capture with request code 6;
     * onTakeVideo releases the lock.
     */
    private void takeVideo() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionRequester.requestPermission(activity, 20171, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int reqCode) {
                if (isFragmentInvalid()) {
                    Log.w(TAG, "takeVideo: original fragment is destroyed!!");
                    return;
                }

                Log.d(TAG, "takeVideo()");
                AppUiUtils.lockOrientation(true, fragment.getActivity()); //lock the screen
                CameraUtils.startVideoCapture(fragment,
                        6);
            }
        });
    }

    /**
     * Opens DocScanActivity with request code 140 after the permission is granted;
     * handleActivityResult reads the scan from the file_name extra.
     */
    private void scanDoc() {
        Log.d(TAG, "scanDoc()");
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        permissionRequester.requestPermission(context, 20290, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int reqCode) {
                Intent intent = new Intent(context, DocScanActivity.class);
                fragment.startActivityForResult(intent, 140);
            }
        });
    }

    /**
     * True when there is no host fragment or it has no activity, which is the case for a fragment
     * that is not attached. It guards every step that needs the activity or its context.
     */
    private boolean isFragmentInvalid() {
        return fragment == null || fragment.getActivity() == null;
    }

    /**
     * Opens the binder selector with files shown and with neither the create nor the current
     * binder option. No permission is asked. action_id 184 matches the event id that
     * onSubscribeEvent reads for imported pages.
     */
    private void importBinderPages() {
        if (isFragmentInvalid()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }

        Bundle extras = new Bundle();
        extras.putBoolean("show_files", true);
        extras.putBoolean("show_create_binder", false);
        extras.putBoolean("show_current_binder", false);
        extras.putInt("action_id", 184);
        ToastUtil.startStackActivityWithFragmentTag(fragment.getContext(), NavigationHelper.getActivityClass(8),
                SelectBinderFragment.class.getName(), extras, "select_binder_fragment");
    }

    /**
     * Opens the image picker with request code 12 once the permission is granted; picked images
     * come back through the ImagePickerUtil callback in handleActivityResult.
     */
    private void pickPhotos() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionRequester.requestPermission(activity, 20151, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int reqCode) {
                MediaPicker.openImagePicker(fragment,
                        12, true);
            }
        });
    }

    /**
     * Opens the video picker with request code 5; unlike pickPhotos, it checks the fragment again
     * after the grant.
     */
    private void pickVideos() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionRequester.requestPermission(activity, 20152, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int reqCode) {
                if (isFragmentInvalid()) {
                    Log.w(TAG, "pickVideos: original fragment is destroyed!!");
                    return;
                }

                Log.d(TAG, "pickVideos()");
                MediaPicker.openVideoPicker(fragment,
                        5, false);
            }
        });
    }

    /**
     * Opens the file picker with request code 132, which handleActivityResult reads back as a list
     * of URIs.
     */
    private void openLocalStorage() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionRequester.requestPermission(activity, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int reqCode) {
                if (isFragmentInvalid()) {
                    Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
                    return;
                }

                MediaPicker.openFilePicker(fragment, 132, true);
            }
        });
    }

    /**
     * Consulted only by openLocation; a null or empty id sends location requests down the normal
     * picker path.
     */
    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /** The listener that acts on the entries of a panel the host shows itself. */
    public FileImportFragment.ItemActionListener getButtonListener() {
        return buttonListener;
    }

    /**
     * After this call no FlowCallback method runs and no bus events reach this object; the panel
     * itself is not dismissed here.
     */
    public void release() {
        callback = null;
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    public void dismissButtons() {
        // Acts only when the panel is visible, so a panel that is already hidden does not send a
        // second onHidden.
        if (chatButtons != null && chatButtons.isVisible()) {
            chatButtons.dismiss();
            if (visibilityListener != null) {
                visibilityListener.onHidden();
            }
        }
    }

    public void bindButtons(FragmentManager supportFragmentManager) {
        // Reconnects to a panel already in the container and never creates one. onShown fires only
        // if that panel is added, and nothing is sent when no panel is found.
        chatButtons = (FileImportFragment) FragmentUtils.findFragmentById(supportFragmentManager, R.id.layout_chat_buttons);

        if (chatButtons == null) {
            return;
        }

        if (chatButtons.isAdded() && visibilityListener != null)
            visibilityListener.onShown();
    }

    /**
     * Works as a toggle: a visible panel is dismissed, a missing one is created and added to
     * R.id.layout_chat_buttons, and one that exists but is hidden is shown again.
     */
    public void showButtons(FragmentManager supportFragmentManager, String currentBinderId) {
        if (isFragmentInvalid()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        chatButtons = (FileImportFragment) FragmentUtils.findFragmentById(supportFragmentManager, R.id.layout_chat_buttons);

        if (chatButtons != null && chatButtons.isVisible()) {
            chatButtons.dismiss();
            if (visibilityListener != null) {
                visibilityListener.onHidden();
            }
        } else {
            if (chatButtons == null) {
                // A new panel gets the shared button listener and is tagged as coming from the
                // flow; current_binder_id is put only for a non-empty id.
                chatButtons = FileImportFragment.newInstance(buttonListener, currentBinderId, false);
                Bundle arguments = chatButtons.getArguments();
                arguments.putString("REQUEST_FROM", "FLOW");
                if (!TextUtils.isEmpty(currentBinderId)) {
                    arguments.putString("current_binder_id", currentBinderId);
                }
                FragmentUtils.addFragmentWithBundle(supportFragmentManager, chatButtons, arguments, R.id.layout_chat_buttons);
            } else {
                // Reached when the panel exists but is not visible, so it is shown again with the
                // arguments it already holds.
                chatButtons.show(supportFragmentManager, null);
            }
            if (visibilityListener != null) {
                visibilityListener.onShown();
            }
        }
    }

    /**
     * Unlocks orientation before the null check so a cancelled capture still releases the lock
     * taken in takeVideo.
     */
    private void onTakeVideo(MediaPickTask.VideoInfo info) {
        if (isFragmentInvalid()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }

        AppUiUtils.lockOrientation(false, fragment.getActivity()); //unlock the screen
        if (info == null) {
            return;
        }

        if (callback != null) {
            callback.onVideoSelected(info);
        }
    }

    /**
     * Wraps the single captured image in a one-element list, so picking and capturing both report
     * through onPhotosSelected.
     */
    private void onTakePhoto(final MediaPickTask.ImageInfo info) {
        if (isFragmentInvalid()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }

        // Unlocks even when info is null, mirroring the lock taken in takePhoto.
        AppUiUtils.lockOrientation(false, fragment.getActivity()); //unlock the screen
        if (info == null) {
            return;
        }

        if (callback != null) {
            callback.onPhotosSelected(Arrays.asList(info));
        }
    }

    /**
     * The host must forward every result here. Codes with no case in the switch, such as the
     * camera and picker codes, fall to default and still reach ImagePickerUtil below.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFragmentInvalid()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        // No target group is chosen in this method, so each callback below receives a null
        // Folder3.
        Folder3 group = null;
        switch (requestCode) {
            case 135: { // contact picked
                if (data == null)
                    break;
                Uri contactData = data.getData();
                if (contactData != null) {
                    // Queries the picked contact and reads the lookup key from its first row; the
                    // vCard URI is built from that key.
                    Cursor c = fragment.getActivity().getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String lookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

                        try {
                            AssetFileDescriptor fd = fragment.getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");
                            FileInputStream fis = fd.createInputStream();
                            // The buffer is sized from the descriptor's declared length and filled
                            // by a single read.
                            byte[] buf = new byte[(int) fd.getDeclaredLength()];
                            fis.read(buf);
                            fis.close();

                            String vCard = new String(buf);
                            // The file name is the card's formatted name plus .vcf; for example, a
                            // formatted name of "Sales Desk" gives "Sales Desk.vcf" inside the
                            // storage directory.
                            String fileName = Ezvcard.parse(vCard).first().getFormattedName().getValue() + ".vcf";
                            // A name holding a path separator, such as "A/B", would point outside
                            // the storage directory, so it raises an IOException and takes the
                            // fallback below.
                            if (fileName.indexOf('/') >= 0 || fileName.indexOf(File.separatorChar) >= 0) {
                                throw new IOException("Invalid contact file name: " + fileName);
                            }
                            String path = BinderSdkController.getStorageDir() + File.separator + fileName;

                            // append is false, so a card saved earlier under the same name is
                            // overwritten.
                            FileOutputStream fileOutputStream = new FileOutputStream(path, false);
                            fileOutputStream.write(vCard.getBytes());
                            fileOutputStream.close();

                            if (callback != null) {
                                callback.onFilesSelected(group, Arrays.asList(path));
                            }
                            Log.d(TAG, vCard);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Upload contact error:", e);
                            String contactPath = VCardUtil.buildVCardFromCursor(fragment.getContext(), c);
                            if (callback != null) {
                                callback.onFilesSelected(group, Arrays.asList(contactPath));
                            }
                        }
                    }
                }
                break;
            }
            case 132: // files picked from local storage
                // Only an OK result is passed on; FileUtils collects the URIs from the intent.
                if (resultCode == Activity.RESULT_OK) {
                    List<Uri> uris = FileUtils.getUrisFromIntent(data);
                    if (callback != null) {
                        callback.onUrisSelected(null, uris, false);
                    }
                }
                break;
            case 140: { // document scanned
                // The result code is not checked here. A scan counts only when the file_name extra
                // is non-empty, and its absolute path is sent with addToNote true.
                String fileName = data != null ? data.getStringExtra("file_name") : null;
                Log.d(TAG, "Doc Scan file created: " + fileName);
                if (!TextUtils.isEmpty(fileName)) {
                    if (callback != null) {
                        File file = new File(fileName);
                        callback.onFilesCreated(null, Collections.singletonList(file.getAbsolutePath()), true);
                    }
                }
                break;
            }
            case 301: { // web clip created
                if (resultCode == Activity.RESULT_OK) {
                    // A URL result takes precedence over a saved clip path; when the extras hold
                    // neither key, nothing is sent.
                    if (data.getExtras().containsKey("web_url")) {
                        String url = data.getExtras().getString("web_url");
                        if (callback != null) {
                            callback.onWebUrl(url, null);
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String webClipPath = data.getExtras().getString("web_clip_path");
                        if (callback != null) {
                            callback.onFilesSelected(group, Arrays.asList(webClipPath));
                        }
                    }
                }
                break;
            }
            case 300: { // web note created
                // The intent's action must match the flow's web note action. FileUriHelper turns
                // the note URI into a file path, which is sent with the file_name extra as the
                // title.
                if (resultCode == Activity.RESULT_OK &&
                        "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW".equals(data.getAction())) {
                    Uri noteUrl = data.getData();
                    String noteTitle = data.getExtras().getString("file_name");
                    if (callback != null) {
                        callback.onWebNoteCreated(
                                FileUriHelper.getFilePath(BinderSdkController.getAppContext(), noteUrl),
                                noteTitle);
                    }
                }
                break;
            }
            case 302: { // page editor returned
                // page stays null unless the entity extra unwraps to a ChannelVO, whose id and
                // title are copied into a new Page2.
                Page2 page = null;
                if (data != null) {
                    Object corePage = Parcels.unwrap(data.getParcelableExtra("entity"));
                    if (corePage instanceof ChannelVO) {
                        page = new Page2();
                        IdTitlePair vo = (ChannelVO) corePage;
                        page.setEntityId(vo.getId());
                        page.setTitle(vo.getTitle());
                    }
                }
                // The page editor request is sent whatever the result code. The vector update
                // follows only for an OK result that carries the update web note action and a data
                // URI.
                LiveMeetManager.getInstance().requestPageEditor(page, false);
                if (resultCode == Activity.RESULT_OK && "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                    Uri noteUrl = data.getData();
                    if (noteUrl != null) {
                        LiveMeetManager.getInstance().updateVector(page, noteUrl.getPath());
                    }
                }
                break;
            }
            default:
                break;
        }

        // Every result is also offered to ImagePickerUtil. Its message is acted on only when what
        // is 1012 and the message has data. arg1 selects the handler: 2 goes to onPickPhotos, 4 to
        // onPickVideos, 5 to onTakeVideo, 1 to onTakePhoto and 8 to onGeoLocation; other values
        // are ignored.
        ImagePickerUtil.onActivityResult(fragment.getContext(), new ImagePickerUtil.ResultCallback() {
            @Override
            public void onResult(Message message) {
                if (message.what == 1012
                        && message.getData() != null) {
                    if (message.arg1 == 2) {
                        List<MediaPickTask.ImageInfo> files = (List<MediaPickTask.ImageInfo>) message.obj;
                        onPickPhotos(files);
                    } else if (message.arg1 == 4) {
                        MediaPickTask.VideoInfo info = (MediaPickTask.VideoInfo) message.obj;
                        onPickVideos(info);
                    } else if (message.arg1 == 5) {
                        MediaPickTask.VideoInfo info = (MediaPickTask.VideoInfo) message.obj;
                        onTakeVideo(info);
                    } else if (message.arg1 == 1) {
                        MediaPickTask.ImageInfo info = (MediaPickTask.ImageInfo) message.obj;
                        onTakePhoto(info);
                    } else if (message.arg1 == 8) {
                        MediaPickTask.ImageInfo info = (MediaPickTask.ImageInfo) message.obj;
                        onGeoLocation(info);
                    }
                }
            }
        }, requestCode, resultCode, data);
    }

    private void onPickPhotos(List<MediaPickTask.ImageInfo> files) {
        // The fragment is checked first. A null list is then logged and dropped, while an empty
        // list is still passed to the callback.
        if (isFragmentInvalid()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onPickPhotos()");
        if (files == null) {
            Log.e(TAG, "Invalid parameters pics=" + files);
            return;
        }

        if (callback != null) {
            callback.onPhotosSelected(files);
        }
    }

    private void onPickVideos(MediaPickTask.VideoInfo info) {
        // Unlike the other result handlers, this one checks for a null info before it checks the
        // fragment.
        if (info == null) {
            return;
        }

        if (isFragmentInvalid()) {
            Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onPickVideos() - succeed");
        if (callback != null) {
            callback.onVideoSelected(info);
        }
    }

    /**
     * Turns the image info into a location title through PageUtils and the host activity, then
     * passes both to onLocationPicked; a null info is logged and dropped.
     */
    private void onGeoLocation(final MediaPickTask.ImageInfo info) {
        if (isFragmentInvalid()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onGeoLocation()");
        if (info == null) {
            Log.e(TAG, "Invalid parameters info=" + info);
            return;
        }
        String title = PageUtils.getLocationText(info, fragment.getActivity());

        if (callback != null) {
            callback.onLocationPicked(info, title);
        }
    }

    //EventBus process
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder holder) {
        // The id fixes the payload and tag types cast below: 183 carries a Device and a Folder2,
        // 123 a Folder3 and a list of paths, and 184 a list of FileItem and a Bundle. Other ids
        // are ignored.
        switch (holder.getId()) {
            case 183:
                Device device = (Device) holder.getPayload();
                Folder2 folder = (Folder2) holder.getTag();
                if (callback != null) {
                    callback.onDeviceFolderSelected(device, folder);
                }
                break;
            case 123: {
                // File selections are passed on only when the event's extras mark it as coming
                // from a meet request.
                if (isFromMeet(holder)) {
                    Folder3 group = (Folder3) holder.getPayload();
                    List<String> files = (List<String>) holder.getTag();
                    if (callback != null) {
                        callback.onFilesSelected(group, files);
                    }
                }
                break;
            }
            case 184:
                List<FileItem> pages = (List<FileItem>) holder.getPayload();
                Bundle bundle = (Bundle) holder.getTag();
                // The source binder id comes from the Bundle tag. Without it, or without the page
                // list, the event is logged and dropped.
                String bid = bundle.getString("binder_id", null);
                if (pages == null || bid == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    return;
                }

                List<BoardFile> medias = new ArrayList<>();
                // Each FileItem is unwrapped to its BoardFile, keeping the order of the delivered
                // list.
                for (FileItem file : pages) {
                    medias.add((BoardFile) file.getItem());
                }

                if (callback != null) {
                    callback.onPagesImported(bid, medias);
                }
                break;
        }
    }

    private boolean isFromMeet(PayloadHolder holder) {
        // False when the holder has no extras or when REQUEST_FROM holds anything other than MEET.
        if (holder.getExtras() != null) {
            return "MEET".equals(holder.getExtras().getString("REQUEST_FROM"));
        }
        return false;
    }
}

/*
 * Runs the chat attachment menu: it shows or hides a FileImportFragment of buttons, maps each
 * button id to a picker, camera, scanner, contact, location, web or binder flow, and hands
 * whatever comes back to an AttachmentCallback. Flows started with startActivityForResult return
 * through onActivityResult, which the host fragment must forward; the request code passed at
 * launch picks the case there. Camera and media results are then decoded by ImagePickerUtil and
 * routed by message type. Binder and meet imports arrive later as PayloadHolder events, which
 * reach onSubscribeEvent because the constructor registers this object with the default holder.
 * Permission-gated actions first go through the shared PermissionHelper, and most of them recheck
 * that the fragment still has an activity before acting.
 */
package com.belrazo.mepsdk.attach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.fileimport.EntriesSerializer;
import com.belrazo.binder.fileimport.FileImportFragment;
import com.belrazo.binder.location.LocationPickerFragment;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.pagemenu.PageMenuProvider;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.EntityInfoProvider;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.scan.DocScanActivity;
import com.belrazo.binder.ui.util.CameraUtils;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.ImagePickerUtil;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.VCardUtil;
import com.belrazo.binder.ui.util.ViewUtils;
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

import org.parceler.Parcels;

/**
 * Holds no results itself; every outcome is pushed to the callback, and every callback call is
 * null-guarded, so a null callback silently drops results.
 */
public class ChatAttachmentHandler {

    private static final String TAG = "t";

    /**
     * The host fragment supplies the context and is the target of startActivityForResult, so
     * results land in its onActivityResult and must be passed on to this handler.
     */
    private final Fragment fragment;
    /**
     * Shared permission helper; each action passes its own request code, and the granted callback
     * runs only after the user answers.
     */
    private final PermissionHelper<BaseFragment> fileSelector;
    /**
     * Built once by createButtonListener in the constructor and passed to the FileImportFragment
     * when showFileSelector creates it.
     */
    private FileImportFragment.ItemActionListener buttonListener = null;
    private AttachmentCallback callback;

    /**
     * Cached button panel, looked up again from the fragment manager by attachButtons and
     * showFileSelector; stays null until one is found or created.
     */
    private FileImportFragment chatButtons;

    /**
     * Told only when this handler itself shows or dismisses the button panel.
     */
    public interface ButtonsVisibilityListener {
        void onButtonsHidden();

        void onButtonsShown();
    }

    public interface AttachmentCallback {

        void onPhotosPicked(List<MediaPickTask.ImageInfo> photos);

        /**
         * The only call in this class passes a null target and insert = false.
         */
        void onUrisPicked(Folder3 target, List<Uri> paths, boolean insert);

        void onFilesAttached(Folder3 target, List<String> paths);

        /**
         * The scan result in onActivityResult always passes deleteAfterAttach = true.
         */
        void onScannedFilesAttached(Folder3 target, List<String> paths, boolean deleteAfterAttach);

        void onLocationPicked(MediaPickTask.ImageInfo photo, String address);

        void onVideosPicked(MediaPickTask.VideoInfo video);

        void onWebUrlCaptured(String url, String fileName);

        void onWebNoteCreated(String path, String fileName);

        void onPagesImported(Device dev, Folder2 page);

        void onBinderPagesImported(String binderId, List<BoardFile> files);

        void onCloseRequested();
    }

    /**
     * Set through setBinderId and read only by openLocation; showFileSelector uses its own
     * parameter instead.
     */
    private String binderId;
    private ButtonsVisibilityListener visibilityListener;

    public ChatAttachmentHandler(Fragment fragment,
                                 PermissionHelper<BaseFragment> fileHelper,
                                 AttachmentCallback callback,
                                 ButtonsVisibilityListener visibilityListener) {
        this.fragment = fragment;
        this.fileSelector = fileHelper;
        this.callback = callback;
        this.visibilityListener = visibilityListener;

        // Without this registration onSubscribeEvent never receives the binder-import (184),
        // device-import (183) or meet-file (123) events.
        DefaultHolders.getDefaultHolder().register(this);
        createButtonListener();
    }

    /**
     * On grant, locks the screen orientation and starts image capture with request code 3;
     * onTakePhoto releases the lock when the capture result is routed to it.
     */
    private void takePhoto() {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        fileSelector.requestPermission(context, 20170, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                // The grant can arrive after a permission dialog, by which time the fragment may
                // have lost its activity, so it is checked again here.
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "takePhoto: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "takePhoto()");
                AppUiUtils.lockOrientation(true, fragment.getActivity());
                CameraUtils.startImageCapture(fragment, 3);
            }
        });
    }

    /**
     * Same pattern as takePhoto, but with request code 6 for video capture; onTakeVideo releases
     * the orientation lock.
     */
    private void takeVideo() {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        fileSelector.requestPermission(context, 20171, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "takeVideo: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "takeVideo()");
                AppUiUtils.lockOrientation(true, fragment.getActivity());
                CameraUtils.startVideoCapture(fragment, 6);
            }
        });
    }

    /**
     * Casts the tag and payload to whatever each event id carries; a holder whose types do not
     * match its id would throw ClassCastException.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder payloadHolder) {
        int id = payloadHolder.getId();
        switch (id) {
            // Acts only when the extras mark the event as coming from "MEET"; the tag is the
            // target folder and the payload is the list of file paths.
            case 123:
                if (isFromMeet(payloadHolder)) {
                    Folder3 page = (Folder3) payloadHolder.getTag();
                    List<String> paths = (List<String>) payloadHolder.getPayload();
                    if (callback != null) {
                        callback.onFilesAttached(page, paths);
                    }
                }
                break;
            // Passes the device and page straight through to the callback, with no checks on
            // either.
            case 183: {
                Device dev = (Device) payloadHolder.getTag();
                Folder2 page = (Folder2) payloadHolder.getPayload();
                if (callback != null) {
                    callback.onPagesImported(dev, page);
                }
                break;
            }
            // Answers importBinderPages, which sent action_id 184: the tag holds the selected
            // FileItems and the payload is a Bundle carrying binder_id.
            case 184:
                List<FileItem> files = (List<FileItem>) payloadHolder.getTag();
                Bundle b = (Bundle) payloadHolder.getPayload();
                String binderId = b.getString("binder_id", null);
                // A missing list or binder id is logged and dropped; the return has the same
                // effect as break because nothing follows the switch.
                if ((files == null) || (binderId == null)) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    return;
                }
                List<BoardFile> fileList = new ArrayList<>();
                /* collect the underlying files of the selected items. */
                for (FileItem fileItem : files) {
                    // Assumes every selected item wraps a BoardFile; for example, three selected
                    // items become a three-element list in the same order.
                    fileList.add((BoardFile) (fileItem.getItem()));
                }
                if (callback != null) {
                    callback.onBinderPagesImported(binderId, fileList);
                }

                break;

        }
    }

    /**
     * Start select binder fragment, which allow user select a binder who have files. The selected
     * files and their binder id come back through the event bus.
     */
    private void importBinderPages() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }
        // Asks the picker to list files and to hide the create-binder and current-binder entries;
        // action_id 184 is the event id the selection comes back with in onSubscribeEvent.
        Bundle data = new Bundle();
        data.putBoolean("show_files", true);
        data.putBoolean("show_create_binder", false);
        data.putBoolean("show_current_binder", false);
        data.putInt("action_id", 184);

        ViewUtils.startStackActivityWithTag(fragment.getContext(), NavigationHelper.getActivityClass(8),
                SelectBinderFragment.class.getName(), data,
                "select_binder_fragment");
    }

    /**
     * Every branch falls through to hideButtons, so the panel closes after any tap, including 130
     * and ids that open nothing.
     */
    private void createButtonListener() {
        buttonListener = new FileImportFragment.ItemActionListener() {

            @Override
            public void onItemAction(View.OnClickListener clickListener, int id, View view, Bundle data) {
                switch (id) {
                    case 10:
                        scanDocument();
                        break;
                    case 60:
                        // Starts the web note editor with request code 300, which case 300 in
                        // onActivityResult answers.
                        WEditorFragment.launchForFlow(fragment.getContext(), fragment, 300, null, null);
                        break;
                    case 24:
                        // Stores the host fragment under tag_key_2 on the view so the supplied
                        // click listener can read it, then hands it the click.
                        view.setTag(R.id.tag_key_2, fragment);
                        if (clickListener != null) {
                            clickListener.onClick(view);
                        }
                        break;
                    case 70:
                        if (callback != null) {
                            callback.onCloseRequested();
                        }
                        break;
                    case 80:
                        // Starts the web clip screen with request code 301 and the flow action;
                        // case 301 in onActivityResult reads its result.
                        WebClipFragment.startForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
                        break;
                    case 130:
                        // Nothing to open; the buttons are still hidden below.
                        break;
                    case 100:
                        openLocalContact();
                        break;
                    case 40:
                        openLocalStorage();
                        break;
                    case 110:
                        openLocation();
                        break;
                    case 120:
                        importBinderPages();
                        break;
                    case 300:
                        pickPhotos();
                        break;
                    case 310:
                        pickVideos();
                        break;
                    case 320:
                        takePhoto();
                        break;
                    case 330:
                        takeVideo();
                        break;
                    case 500:
                        // handleCustomAction returns false in this class, so EntriesSerializer
                        // always opens unless a subclass overrides the hook and returns true.
                        if (!handleCustomAction(fragment.getContext(), null)) {
                            ViewUtils.startStackActivityWithFragment(fragment.getContext(), NavigationHelper.getActivityClass(8),
                                    EntriesSerializer.class.getName(), data);
                        }
                        break;
                    default:
                        // Handle more via App Provider
                        PageMenuProvider appProvider = null;
                        EntityInfoProvider infoProvider = BinderSdkController.getInstance().getUserInfoHolder();
                        if (infoProvider != null) {
                            appProvider = infoProvider.getPrimary();
                        }
                        if (appProvider != null) {
                            Bundle b = new Bundle();
                            b.putString("downloads", BinderSdkController.getInstance().getAppDataFolder());
                            b.putString("REQUEST_FROM", "FLOW");
                            b.putBoolean("flattened", true);
                            appProvider.openItem(fragment.getContext(), id, b);
                        }
                        break;
                }
                // Runs after every id, so an action that opens a new screen does not leave the
                // panel up behind it.
                hideButtons();
            }
        };
    }

    /**
     * True when the fragment is null or no longer attached to an activity; callers use it to drop
     * late callbacks.
     */
    private boolean isFragmentDestroyed() {
        return fragment == null || fragment.getActivity() == null;
    }

    /**
     * Hook for subclasses; returning true takes over button 500. This class always passes a null
     * folder.
     */
    public boolean handleCustomAction(Context context, Folder3 folder) {
        return false;
    }

    /**
     * On grant, opens the file picker with request code 132; case 132 in onActivityResult returns
     * the picked uris.
     */
    private void openLocalStorage() {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        fileSelector.requestPermission(context, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
                    return;
                }
                MediaPicker.openFilePicker(fragment, 132, true);
            }
        });
    }

    private void openLocation() {
        // If an extra data listener is registered and a binder id is set, the listener gets the
        // binder id and no permission or picker is involved.
        if (MeetConfigManager.getExtraDataListener() != null && !TextUtils.isEmpty(binderId)) {
            MeetConfigManager.getExtraDataListener().onExtraData(binderId, null);
            return;
        }
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        fileSelector.requestPermission(context, 20180, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "openLocation: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "openLocation()");
                // Uses request code 10; no switch case handles 10, so the result is left to
                // ImagePickerUtil after the switch.
                ViewUtils.startFragmentForResultWithTag(fragment.getContext(), fragment, 10, NavigationHelper.getActivityClass(8),
                        LocationPickerFragment.class.getName(), null, null);
            }
        });
    }

    /**
     * On grant, opens the image picker with request code 12; the picked images come back through
     * ImagePickerUtil and onPickPhotos.
     */
    private void pickPhotos() {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        fileSelector.requestPermission(context, 20151, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                MediaPicker.openImagePicker(fragment, 12, true);
            }
        });
    }

    /**
     * On grant, opens the video picker with request code 5; the picked video comes back through
     * ImagePickerUtil and onPickVideos.
     */
    private void pickVideos() {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        fileSelector.requestPermission(context, 20152, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "pickVideos: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "pickVideos()");
                MediaPicker.openVideoPicker(fragment, 5, false);
            }
        });
    }

    /**
     * Captures the activity as the context for the scan intent; DocScanActivity is started with
     * request code 140 and replies through the file_name extra.
     */
    private void scanDocument() {
        Log.d(TAG, "scanDoc()");
        final Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        fileSelector.requestPermission(context, 20290, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                Intent intent = new Intent(context, DocScanActivity.class);
                fragment.startActivityForResult(intent, 140);
            }
        });
    }

    /**
     * Releases the orientation lock before the null check, so a capture that returns no video
     * still unlocks the screen.
     */
    private void onTakeVideo(MediaPickTask.VideoInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }
        AppUiUtils.lockOrientation(false, fragment.getActivity());
        if (info == null) {
            return;
        }
        if (callback != null) {
            callback.onVideosPicked(info);
        }
    }

    /**
     * Only openLocation reads this value.
     */
    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /**
     * Dismisses the panel and notifies the listener only when the panel exists and is visible;
     * otherwise it does nothing.
     */
    public void hideButtons() {
        if (chatButtons != null && chatButtons.isVisible()) {
            chatButtons.dismiss();
            if (visibilityListener != null) {
                visibilityListener.onButtonsHidden();
            }
        }
    }

    /**
     * Releases the orientation lock taken in takePhoto, then wraps the single photo in a
     * one-element list for onPhotosPicked.
     */
    private void onTakePhoto(MediaPickTask.ImageInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }
        AppUiUtils.lockOrientation(false, fragment.getActivity());
        if (info == null) {
            return;
        }
        if (callback != null) {
            callback.onPhotosPicked(Arrays.asList(info));
        }
    }

    /**
     * Finds a panel already held by the fragment manager and reports it as shown if it is added;
     * it never creates one.
     */
    public void attachButtons(FragmentManager fm) {
        chatButtons = (FileImportFragment) FragmentUtils.findFragmentById(fm, R.id.layout_chat_buttons);
        if (chatButtons != null && chatButtons.isAdded()) {
            if (visibilityListener != null) {
                visibilityListener.onButtonsShown();
            }
        }
    }

    /**
     * Toggles the panel: a visible panel is dismissed; otherwise a new one is created or a hidden
     * one is shown again, and the listener hears the matching event.
     */
    public void showFileSelector(FragmentManager fm, String binderId) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }
        chatButtons = (FileImportFragment) FragmentUtils.findFragmentById(fm, R.id.layout_chat_buttons);
        if (chatButtons != null && chatButtons.isVisible()) {
            chatButtons.dismiss();
            if (visibilityListener != null) {
                visibilityListener.onButtonsHidden();
            }
        } else {
            if (chatButtons == null) {
                // Built once with the shared buttonListener; its arguments are tagged REQUEST_FROM
                // "SR" and carry current_binder_id only when the id is non-empty.
                chatButtons = FileImportFragment.newInstance(buttonListener, binderId, false);
                Bundle data = chatButtons.getArguments();
                data.putString("REQUEST_FROM", "SR");
                if (!TextUtils.isEmpty(binderId)) {
                    data.putString("current_binder_id", binderId);
                }

                FragmentUtils.addFragmentWithBundle(fm, chatButtons, data, R.id.layout_chat_buttons);
            } else {
                // A panel that exists but is hidden is shown again instead of being added a second
                // time.
                chatButtons.show(fm, null);
            }

            if (visibilityListener != null) {
                visibilityListener.onButtonsShown();
            }
        }
    }

    /**
     * Protected so subclasses can replace it; on grant, starts the system contact picker with
     * request code 135, which case 135 handles.
     */
    protected void openLocalContact() {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        fileSelector.requestPermission(context, 20130, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                Log.d(TAG, "openLocalContact()");
                Intent intent;
                intent = new Intent(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                fragment.startActivityForResult(intent, 135);
            }
        });
    }

    /**
     * The switch handles this class's own request codes; after it, every result, whatever its
     * code, is also passed to ImagePickerUtil for camera and picker decoding.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }
        switch (requestCode) {
            case 132:
                if (resultCode == Activity.RESULT_OK) {
                    // Output all picked uris, whether one file or several were picked
                    List<Uri> uris = FileUtils.getUrisFromIntent(data);
                    if (callback != null) {
                        // Picked files are reported without a target folder and with insert =
                        // false.
                        callback.onUrisPicked(null, uris, false);
                    }
                }
                break;
            case 135:
                // Acts whenever a contact uri comes back; the result code is not checked here.
                if (null != data) {
                    Uri selectedContactUri = data.getData();
                    if (selectedContactUri != null) {
                        // Reads the first row of the picked contact to get its lookup key, which
                        // is appended to CONTENT_VCARD_URI to address that contact's vCard.
                        Cursor contactCur = fragment.getActivity().getContentResolver().query(selectedContactUri, null, null, null, null);
                        if (contactCur.moveToFirst()) {

                            String lookupKey = contactCur.getString(contactCur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

                            // Use the Contacts provider to get the VCard for the Contact
                            try {
                                AssetFileDescriptor fd = fragment.getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");
                                FileInputStream fis = fd.createInputStream();

                                // Build an array of bytes
                                byte[] vcard = new byte[(int) fd.getDeclaredLength()];

                                // Read the bytes
                                fis.read(vcard);

                                // Close the input stream
                                fis.close();
                                // Decodes the bytes with the platform default charset, and the
                                // formatted name of the first card names the file: a card named X
                                // becomes X.vcf in the cache folder.
                                String vcardStr = new String(vcard);
                                String contactName = ezvcard.Ezvcard.parse(vcardStr).first().getFormattedName().getValue();
                                String fileName = contactName + ".vcf";
                                String cacheFolder = BinderSdkController.getCacheFolder();
                                String targetFile = cacheFolder + File.separator + fileName;
                                // Rejects names that escape the cache folder; for example, a name
                                // of "../a" gives cache/../a.vcf, whose canonical parent is not
                                // the cache folder, so the IOException sends control to the
                                // fallback below.
                                if (!isDirectChildOf(cacheFolder, targetFile)) {
                                    throw new IOException("Invalid contact file name: " + fileName);
                                }
                                // false means overwrite, so a second contact with the same
                                // formatted name replaces the earlier file.
                                FileOutputStream fos = new FileOutputStream(targetFile, false);
                                fos.write(vcardStr.getBytes());
                                fos.close();

                                if (callback != null) {
                                    callback.onFilesAttached(null, Arrays.asList(targetFile));
                                }
                                Log.d(TAG, vcardStr);
                            } catch (Exception e) {
                                // Any failure here, including a rejected file name, falls back to
                                // building a vCard from the cursor row, and that path is attached
                                // instead.
                                e.printStackTrace();
                                Log.e(TAG, "Upload contact error:", e);
                                String vcardPath = VCardUtil.buildVCardFromCursor(fragment.getContext(), contactCur);
                                if (callback != null) {
                                    callback.onFilesAttached(null, Arrays.asList(vcardPath));
                                }
                            }
                        }
                    }
                }
                break;
            // A missing or empty file_name extra attaches nothing. The path is made absolute, and
            // the callback is told the scan may be deleted once it is attached.
            case 140: {
                String filePath = null;
                if (data != null) {
                    filePath = data.getStringExtra("file_name");
                }
                Log.d(TAG, "Doc Scan file created: " + filePath);
                if (!TextUtils.isEmpty(filePath)) {
                    if (callback != null) {
                        File docFile = new File(filePath);
                        filePath = docFile.getAbsolutePath();
                        boolean deleteAfterAttach = true;
                        callback.onScannedFilesAttached(null, Collections.singletonList(filePath), deleteAfterAttach);
                    }
                }
                break;
            }
            case 300:
                // Accepts the result only when the action marks it as a web note made for the
                // flow; the content uri is turned into a file path before it is reported.
                if (resultCode == Activity.RESULT_OK && "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW".equals(data.getAction())) {
                    Uri uri = data.getData();
                    String fileName = data.getExtras().getString("file_name");
                    if (callback != null) {
                        String path = FileUriHelper.getPath(BinderSdkController.getAppContext(), uri);
                        callback.onWebNoteCreated(path, fileName);
                    }
                }
                break;
            case 301:
                // A captured URL takes precedence over a clip file; the URL is reported with a
                // null file name, and the clip path is attached as a file.
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getExtras().containsKey("web_url")) {
                        String weburl = data.getExtras().getString("web_url");
                        if (callback != null) {
                            callback.onWebUrlCaptured(weburl, null);
                        };
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String path = data.getExtras().getString("web_clip_path");
                        if (callback != null) {
                            callback.onFilesAttached(null, Arrays.asList(path));
                        };
                    }
                }
                break;
            case 302:
                // Rebuilds a Page2 from a ChannelVO entity, with the title as entity id and the id
                // as object id; any other entity leaves page null.
                Page2 page = null;
                if (data != null) {
                    Parcelable parcelObj = data.getParcelableExtra("entity");
                    Object obj = Parcels.unwrap(parcelObj);
                    if (obj instanceof ChannelVO) {
                        IdTitlePair vo = (ChannelVO) obj;
                        page = new Page2();
                        page.setEntityId(vo.getTitle());
                        page.setObjectId(vo.getId());
                    }
                }
                // Clears the editing flag whatever the result, even when page is null; the note
                // content is updated only on RESULT_OK with the update action and a non-null uri.
                LiveMeetManager.getInstance().setWebNoteEditing(page, false);
                if (resultCode == Activity.RESULT_OK && "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        LiveMeetManager.getInstance().updateWebNote(page, uri.getPath());
                    }
                }
                break;

            default:
                break;
        }
        ImagePickerUtil.onActivityResult(fragment.getContext(), new ImagePickerUtil.ResultCallback() {

            @Override
            public void onResult(Message msg) {
                // Only message 1012 with data is handled; arg1 selects the handler: 2 picks
                // photos, 4 picks a video, 5 takes a video, 1 takes a photo, 8 is a geolocation,
                // and any other type is ignored.
                if (msg.what == 1012) {
                    if (msg.getData() != null) {
                        int type = msg.arg1;
                        if (type == 2) {
                            List<MediaPickTask.ImageInfo> pics = (List<MediaPickTask.ImageInfo>) msg.obj;
                            onPickPhotos(pics);
                        } else if (type == 4) {
                            MediaPickTask.VideoInfo video = (MediaPickTask.VideoInfo) msg.obj;
                            onPickVideos(video);
                        } else if (type == 5) {
                            MediaPickTask.VideoInfo video = (MediaPickTask.VideoInfo) msg.obj;
                            onTakeVideo(video);
                        } else if (type == 1) {
                            MediaPickTask.ImageInfo photo = (MediaPickTask.ImageInfo) msg.obj;
                            onTakePhoto(photo);
                        } else if (type == 8) {
                            MediaPickTask.ImageInfo info = (MediaPickTask.ImageInfo) msg.obj;
                            onGeoLocation(info);
                        }

                    }
                }
            }
        }, requestCode, resultCode, data);

    }

    /**
     * A null list is logged and dropped, but an empty list is still passed to the callback.
     */
    private void onPickPhotos(List<MediaPickTask.ImageInfo> pics) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onPickPhotos()");
        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }
        if (callback != null) {
            callback.onPhotosPicked(pics);
        }
    }

    /**
     * A null video is dropped before the fragment check and without logging.
     */
    private void onPickVideos(MediaPickTask.VideoInfo video) {
        if (video == null) {
            return;
        }
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onPickVideos() - succeed");
        if (callback != null) {
            callback.onVideosPicked(video);
        }
    }

    /**
     * Turns the image info into address text with PageUtils using the activity, then reports both
     * to the callback.
     */
    private void onGeoLocation(MediaPickTask.ImageInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onGeoLocation()");
        if (info == null) {
            Log.e(TAG, "Invalid parameters info=" + info);
            return;
        }
        String address = PageUtils.getLocationText(info, fragment.getActivity());
        if (callback != null) {
            callback.onLocationPicked(info, address);
        }
    }

    /**
     * Canonicalizes both paths and compares the folder with the file's parent: folder /c with
     * /c/a.vcf gives true, and /c/sub/a.vcf gives false. It throws IOException if either path
     * cannot be resolved.
     */
    private static boolean isDirectChildOf(String folder, String path) throws IOException {
        File base = new File(folder + File.separator).getCanonicalFile();
        File parent = new File(path).getCanonicalFile().getParentFile();
        return base.equals(parent);
    }

    /**
     * Null extras count as not from a meet; otherwise REQUEST_FROM must equal "MEET" exactly.
     */
    private boolean isFromMeet(PayloadHolder payloadHolder) {
        if (payloadHolder.getExtras() != null) {
            String flowType = payloadHolder.getExtras().getString("REQUEST_FROM");
            return "MEET".equals(flowType);
        }
        return false;
    }
}

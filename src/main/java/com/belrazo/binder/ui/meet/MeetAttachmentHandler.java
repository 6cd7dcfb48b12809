/*
 * Collects attachments for a live meet from a host fragment and hands each result to a
 * MeetMediaListener. The menu dialog opened by showFileSelector maps each item type to a launcher.
 * Most launchers first request a runtime permission and then start a picker, camera, editor or
 * stack activity. Results come back on two paths. The host forwards onActivityResult here, where a
 * few request codes are read directly and every result is also passed to ImagePickerUtil, whose
 * messages reach the onTake/onPick handlers; stack activities instead post PayloadHolder events to
 * the default holder, which onSubscribeEvent receives.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.fileimport.EntriesSerializer;
import com.belrazo.binder.fileimport.FileImportFragment;
import com.belrazo.binder.location.LocationPickerFragment;
import com.belrazo.binder.location.PlaceData;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.pagemenu.PageMenuProvider;
import com.belrazo.binder.agent.DesktopPage;
import com.belrazo.binder.agent.DesktopListFragment;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.EntityInfoProvider;
import com.belrazo.binder.ui.app.ModelHolder;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.CameraUtils;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.ImagePickerUtil;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class MeetAttachmentHandler {
    private static final String logTag = "m";

    private final PermissionHelper permissionRequester;
    private final Fragment fragment;
    /**
     * Cleared by release, so results that arrive after release are dropped; every dispatch checks
     * it for null before calling it.
     */
    private MeetMediaListener listener;

    /**
     * Created on the first showFileSelector call and reused afterwards, so its item listener is
     * the one built at that first call.
     */
    private FileImportFragment fileSelectorDialog;

    public MeetAttachmentHandler(Fragment fragment, PermissionHelper permissionRequester,
                                 MeetMediaListener listener) {
        this.fragment = fragment;
        this.permissionRequester = permissionRequester;
        this.listener = listener;
        // Registration is what makes onSubscribeEvent receive holder events; it stays in place
        // until release unregisters this handler.
        DefaultHolders.getDefaultHolder().register(this);
    }

    @Subscribe
    public void onSubscribeEvent(PayloadHolder eventInfo) {
        // Results from stack activities return as holder events, not through onActivityResult. The
        // ids match the action ids set before launch: 140 is set in importBinderPages and 160 in
        // DesktopPage's entry mode.
        switch (eventInfo.getId()) {
            // Each path in the payload list becomes its own onFilePathSelected call, in list
            // order. Events whose extras lack the MEET marker are ignored, so selections made for
            // other screens are not picked up here.
            case 123: {
                if (isMeetRequest(eventInfo)) {
                    @SuppressWarnings("unchecked")
                    List<String> filePaths = (List<String>) ((List<?>)eventInfo.getPayload());
                    for (int i = 0; i < filePaths.size(); i++) {
                        if (listener != null) {
                            listener.onFilePathSelected(filePaths.get(i));
                        }
                    }
                }
                break;
            }

            // The tag carries the chosen FileItems and the payload a Bundle holding binder_id.
            // Each item's wrapped object is cast to BoardFile before the list reaches the
            // listener.
            case 140: {
                @SuppressWarnings("unchecked")
                List<FileItem> items = (List<FileItem>)eventInfo.getTag();
                Bundle info = (Bundle)eventInfo.getPayload();
                String binderID = info.getString("binder_id", null);

                // A missing item list or binder id logs an error and returns before anything is
                // sent to the listener.
                if (items == null || binderID == null) {
                    Log.e(logTag, "Error, files or binder is null when import pages from binder.");
                    return;
                }

                List<BoardFile> files = new ArrayList<>();
                for (FileItem item : items) {
                    files.add((BoardFile) item.getItem());
                }
                if (listener != null) {
                    listener.onBinderPagesImported(binderID, files);
                }
                break;
            }

            // The tag is read as the chosen Device and the payload as the Folder2 picked in it,
            // and both are passed on unchanged.
            case 160: {
                Device binder = (Device) eventInfo.getTag();
                Folder2 folder = (Folder2) eventInfo.getPayload();
                if (listener != null) {
                    listener.onBinderItemSelected(binder, folder);
                }
                break;
            }

            default:
                break;
        }
    }

    private void openPhotoGallery() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // The picker is opened only from the grant callback. Request code 12 is not matched by
        // onActivityResult's own switch, so the result is handled only through ImagePickerUtil.
        permissionRequester.requestPermission(activity, 20151, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                // The grant can arrive after the host has lost its activity, so the host is
                // checked again before anything is launched.
                if (isFragmentDestroyed()) {
                    Log.w(logTag, "openPhotoGallery: original fragment is destroyed!!");
                    return;
                }
                MediaPicker.openImagePicker(fragment, 12, true);
            }
        });
    }

    private void importBinderPages() {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "importBinderPages: original fragment is destroyed!!");
            return;
        }

        //select from Binder Page
        Bundle arg = new Bundle();
        arg.putBoolean("show_files", true);
        arg.putBoolean("show_create_binder", false);
        arg.putBoolean("show_current_binder", false);
        arg.putInt("action_id", 140);
        ToastUtil.startStackActivityWithTag(fragment.getContext(), NavigationHelper.getActivityClass(8),
                SelectBinderFragment.class.getName(),
                arg, "select_binder_fragment");
    }

    /**
     * True when the host is null or detached from its activity. Launchers, permission callbacks
     * and result handlers check it, because a grant or a result can arrive after the host has been
     * detached; in that case the call only logs a warning and does nothing else.
     */
    private boolean isFragmentDestroyed() {
        return fragment == null || fragment.getActivity() == null;
    }

    private void openLocalStorage() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionRequester.requestPermission(activity, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(logTag, "openLocalStorage: original fragment is destroyed!!");
                    return;
                }
                // The picker is started with request code 132, the code that onActivityResult's
                // first case matches.
                MediaPicker.openFilePicker(MeetAttachmentHandler.this.fragment,
                        132, true);
            }
        });
    }

    private void openLocationPicker() {
        // Assumes a current session exists; its binder supplies the board id for the extra-data
        // route below.
        UserBinder meetBinder = LiveMeetManager.getInstance().getSession().getBinder();
        // When an extra-data listener is configured, location sharing is handed to it with the
        // meet's board id. The built-in picker and its permission request are then skipped
        // entirely.
        if (MeetConfigManager.getExtraDataListener() != null && meetBinder != null) {
            MeetConfigManager.getExtraDataListener().onExtraData(meetBinder.getBoardId(), null);
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionRequester.requestPermission(activity, 20180, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(logTag, "openLocation: original fragment is destroyed!!");
                    return;
                }

                Log.d(logTag, "openLocation()");
                // Request code 10 has no case in onActivityResult's switch, so the result is left
                // to ImagePickerUtil; the only route to onGeoLocation is that callback's arg1 8
                // message.
                ToastUtil.startFragmentForResultWithTag(fragment.getContext(), fragment, 10,
                        NavigationHelper.getActivityClass(8),
                        LocationPickerFragment.class.getName(), null, null);
            }
        });
    }

    private void pickVideos() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionRequester.requestPermission(activity, 20152, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(logTag, "pickVideos: original fragment is destroyed!!");
                    return;
                }

                Log.d(logTag, "pickVideos()");
                // The result falls to the default branch of onActivityResult and is handled only
                // through ImagePickerUtil.
                MediaPicker.openVideoPicker(fragment, 5, false);
            }
        });
    }

    private void takePhoto() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionRequester.requestPermission(activity, 20170, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(logTag, "takePhoto: original fragment is destroyed!!");
                    return;
                }

                Log.d(logTag, "takePhoto()");
                // Orientation is locked for the capture and unlocked in onTakePhoto when the
                // result comes back.
                AppUiUtils.lockOrientation(true, fragment.getActivity());
                CameraUtils.startImageCapture(fragment, 3);
            }
        });
    }

    private void takeVideo() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionRequester.requestPermission(activity, 20171, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(logTag, "takeVideo: original fragment is destroyed!!");
                    return;
                }

                Log.d(logTag, "takeVideo()");
                // As with photos, the lock taken here is released in onTakeVideo.
                AppUiUtils.lockOrientation(true, fragment.getActivity());
                CameraUtils.startVideoCapture(fragment, 6);
            }
        });
    }

    /**
     * Pairs with the constructor's registration. After this, holder events stop arriving, and any
     * later result that reaches a handler finds a null listener and is dropped.
     */
    public void release() {
        listener = null;
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * Shows the attachment menu through fm. Each item tap dispatches on its type and then
     * dismisses the dialog, whatever that type did.
     */
    public void showFileSelector(FragmentManager fm) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        // The dialog is built once; later calls reuse it and only refresh its REQUEST_FROM
        // argument before showing it again.
        if (fileSelectorDialog == null) {
            // The board id is read from the current session's binder when the dialog is first
            // built. It stays fixed for the dialog's lifetime because the dialog is reused.
            fileSelectorDialog = FileImportFragment.newInstance(new FileImportFragment.ItemActionListener() {
                @Override
                public void onItemAction(View.OnClickListener listener, int type, View view, Bundle params) {
                    switch (type) {
                        case 60:
                            // Request code 300 brings the note back to onActivityResult's 300
                            // case, which uses it only if the result carries the
                            // CREATE_WEB_NOTE_FOR_LIVE_MEET action.
                            WEditorFragment.launchForLiveMeet(MeetAttachmentHandler.this.fragment.getContext(), MeetAttachmentHandler.this.fragment,
                                    300, null, null);
                            break;

                        case 70:
                            if (MeetAttachmentHandler.this.listener != null) {
                                MeetAttachmentHandler.this.listener.onSharingRequested();
                            }
                            break;

                        case 120:
                            importBinderPages();
                            break;

                        case 500:
                            // When addSharingFiles returns true, the configured add-sharing-files
                            // action has taken over. Otherwise the built-in entries screen opens
                            // with the menu's params plus the MEET marker that onSubscribeEvent's
                            // 123 case checks for.
                            if (!addSharingFiles(fragment.getContext(), null)) {
                                Bundle bundle = new Bundle();
                                if (params != null)
                                    bundle.putAll(params);
                                bundle.putString("REQUEST_FROM", "MEET");
                                ToastUtil.startStackActivityWithFragment(fragment.getContext(),
                                        NavigationHelper.getActivityClass(8),
                                        EntriesSerializer.class.getName(), bundle);
                            }
                            break;

                        case 320:
                            takePhoto();
                            break;

                        case 330:
                            takeVideo();
                            break;

                        case 300:
                            openPhotoGallery();
                            break;

                        case 310:
                            pickVideos();
                            break;

                        case 40:
                            openLocalStorage();
                            break;

                        case 110:
                            openLocationPicker();
                            break;

                        case 80: {
                            // Request code 301 returns either a web_url or a saved clip path, both
                            // read in onActivityResult's 301 case.
                            WebClipFragment.startForResult(fragment, 301,
                                        "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET");
                            break;
                        }

                        case 130:
                            // Set before the launch so the list screen starts in that entry mode.
                            DesktopPage.setEntryMode(160);
                            ToastUtil.startStackActivityWithFragment(fragment.getContext(),
                                    NavigationHelper.getActivityClass(2),
                                    DesktopListFragment.class.getName(), null);
                            break;

                        default:
                            // Any other type goes to the primary PageMenuProvider, with the app
                            // data folder as the download location. If the user-info holder or its
                            // provider is null, the tap only dismisses the dialog.
                            EntityInfoProvider entityInfoProvider = BinderSdkController.getInstance().getUserInfoHolder();
                            if (entityInfoProvider != null) {
                                PageMenuProvider pageMenuProvider = entityInfoProvider.getPrimary();
                                if (pageMenuProvider != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("downloads", BinderSdkController.getInstance().getAppDataFolder());
                                    bundle.putString("REQUEST_FROM", "MEET");
                                    bundle.putBoolean("flattened", true);
                                    pageMenuProvider.openItem(fragment.getContext(), type, bundle);
                                }
                            }
                            break;
                    }
                    // Runs after every branch, including those that only start a permission
                    // request, so the menu closes before any picker appears.
                    if (fileSelectorDialog != null) {
                        fileSelectorDialog.dismiss();
                    }
                }
            }, LiveMeetManager.getInstance().getSession().getBinder().getBoardId(), true);
        }

        // REQUEST_FROM is rewritten on each show so the reused dialog always carries the MEET
        // marker.
        Bundle bundle = fileSelectorDialog.getArguments();
        bundle.putString("REQUEST_FROM", "MEET");
        fileSelectorDialog.setArguments(bundle);
        fileSelectorDialog.show(fm, null);
    }

    /**
     * Handles a captured video delivered by ImagePickerUtil's arg1 5 message.
     */
    private void onTakeVideo(MediaPickTask.VideoInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onTakeVideo: original fragment is destroyed!!");
            return;
        }
        // The orientation is unlocked before the null check, so a cancelled capture still releases
        // the lock taken in takeVideo.
        AppUiUtils.lockOrientation(false, fragment.getActivity());
        if (info == null) {
            return;
        }
        if (listener != null) {
            listener.onVideoPicked(info);
        }
    }

    /**
     * Photo path for ImagePickerUtil messages with arg1 1 or 6. The compressed file path, not the
     * URI, is what goes to onFilePathSelected.
     */
    private void onTakePhoto(MediaPickTask.ImageInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onTakePhoto: original fragment is destroyed!!");
            return;
        }
        // Releases the lock taken in takePhoto before the null check, so a cancelled capture also
        // unlocks orientation.
        AppUiUtils.lockOrientation(false, fragment.getActivity());
        if (info == null) {
            return;
        }
        if (listener != null) {
            listener.onFilePathSelected(info.compressedPath);
        }

    }

    /**
     * The host fragment must forward its own onActivityResult here. Codes 132, 300, 302 and 301
     * are read in the switch; afterwards every result, whatever its code, is also passed to
     * ImagePickerUtil, whose message decides which onTake/onPick handler runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        switch (requestCode) {
            case 132:
                if (resultCode == Activity.RESULT_OK) {
                    // Three selected files, for example, give three onFilePicked calls in the
                    // order the intent lists them.
                    List<Uri> uris = FileUtils.getUrisFromIntent(data);
                    for (int i = 0; i < uris.size(); i++) {
                        Uri uri = uris.get(i);
                        Log.d(logTag, "pick file, uri=" + uri);
                        if (listener != null) {
                            listener.onFilePicked(uri);
                        }
                    }
                }
                break;

            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a result tagged with the live-meet web-note action is used. Its URI is
                    // turned into a file path and passed along with the file_name extra.
                    if ("com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET".equals(data.getAction())){
                        Uri dataUri = data.getData();
                        String fileName = data.getExtras().getString("file_name");
                        if (listener != null) {
                            listener.onWebNoteCreated(FileUriHelper.getPathFromUri(BinderSdkController.getAppContext(), dataUri), fileName);
                        }
                    }
                }
                break;

            case 302:
                // The page stays null unless the entity extra unwraps to a ChannelVO, whose title
                // and id are copied into a new Page2.
                Page2 wbPage = null;
                if (data != null) {
                    Parcelable parcelable = data.getParcelableExtra("entity");
                    Object entity = Parcels.unwrap(parcelable);
                    if (entity instanceof ChannelVO) {
                        wbPage = new Page2();
                        wbPage.setTitle(((ChannelVO)entity).getTitle());
                        wbPage.setEntityId((((ChannelVO)entity).getId()));
                    }
                }
                // Called for every 302 result, including a cancelled one and one with a null page,
                // before the result code is looked at.
                LiveMeetManager.getInstance().requestPageEditor(wbPage, false);
                if (resultCode == Activity.RESULT_OK) {
                    // On success with the UPDATE_WEB_NOTE action and a data URI, the returned file
                    // path updates the page built above.
                    if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())){
                        Uri uri = data.getData();
                        if (uri != null){
                            LiveMeetManager.getInstance().updateVector(wbPage, FileUriHelper.getPathFromUri(BinderSdkController.getAppContext(), uri));
                        }
                    }
                }
                break;

            case 301: {
                if (resultCode == Activity.RESULT_OK) {
                    // web_url is checked first, so when both extras are present the URL wins and
                    // the clip path is ignored. The URL's title is the localized Web_Page string.
                    if (data.getExtras().containsKey("web_url")) {
                        String url = data.getExtras().getString("web_url");
                        if (listener != null) {
                            listener.onWebUrlSelected(url, BinderSdkController.getLocalizedString(
                                    R.string.Web_Page));
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String savePath = data.getExtras().getString("web_clip_path");
                        if (listener != null) {
                            listener.onFilePathSelected(savePath);
                        }
                    }
                }
                break;
            }

            default:
                break;
        }
        // Runs for every request code after the switch, including the four the switch already
        // read.
        ImagePickerUtil.onActivityResult(fragment.getContext(), new ImagePickerUtil.ResultCallback() {
            @Override
            public void onResult(Message msg) {
                // Only message 1012 with a data bundle is dispatched. arg1 selects the handler and
                // msg.obj is cast to what that handler takes: for example, arg1 2 carries a list
                // of ImageInfo and arg1 4 a single VideoInfo.
                if (msg.what == 1012 && msg.getData() != null) {
                    switch (msg.arg1) {
                        case 1:
                        case 6: {
                            MediaPickTask.ImageInfo ii = (MediaPickTask.ImageInfo) msg.obj;
                            MeetAttachmentHandler.this.onTakePhoto(ii);
                            break;
                        }
                        case 5: {
                            MediaPickTask.VideoInfo video = (MediaPickTask.VideoInfo) msg.obj;
                            MeetAttachmentHandler.this.onTakeVideo(video);
                            break;
                        }
                        case 2: {
                            @SuppressWarnings("unchecked")
                            List<MediaPickTask.ImageInfo> srcs = (List<MediaPickTask.ImageInfo>) msg.obj;
                            MeetAttachmentHandler.this.onPickPhotos(srcs);
                            break;
                        }
                        case 4: {
                            MediaPickTask.VideoInfo video = (MediaPickTask.VideoInfo) msg.obj;
                            MeetAttachmentHandler.this.onPickVideos(video);
                            break;
                        }
                        case 8: {
                            MediaPickTask.ImageInfo ii = (MediaPickTask.ImageInfo) msg.obj;
                            MeetAttachmentHandler.this.onGeoLocation(ii);
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        }, requestCode, resultCode, data);

    }

    /**
     * Each picked image is reported by its URI, with one onFilePicked call per entry. An empty
     * list makes no call, and a null list is logged as an error.
     */
    private void onPickPhotos(List<MediaPickTask.ImageInfo> imageList) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onPickPhotos: original fragment is destroyed!!");
            return;
        }

        Log.d(logTag, "onPickPhotos()");

        if (imageList == null) {
            Log.e(logTag, "Invalid parameters pics=" + imageList);
            return;
        }

        for (int i = 0; i < imageList.size(); i++) {
            MediaPickTask.ImageInfo mediaInfo = imageList.get(i);
            if (listener != null) {
                listener.onFilePicked(mediaInfo.uri);
            }
        }
    }

    /**
     * Returns on a null video before the host check, so a cancelled pick ends without a warning.
     */
    private void onPickVideos(MediaPickTask.VideoInfo video) {
        if (video == null) {
            return;
        }

        if (isFragmentDestroyed()) {
            Log.w(logTag, "onPickVideos: original fragment is destroyed!!");
            return;
        }

        Log.d(logTag, "onPickVideos() - succeed");

        if (listener != null) {
            listener.onVideoPicked(video);
        }
    }

    private void onGeoLocation(MediaPickTask.ImageInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onGeoLocation: original fragment is destroyed!!");
            return;
        }

        Log.d(logTag, "onGeoLocation()");

        if (info == null) {
            Log.e(logTag, "Invalid parameters info=" + info);
            return;
        }

        // The location text is built from the ImageInfo with the host activity, and both are
        // passed on together.
        String locationText = PageUtils.getLocationText(info, fragment.getActivity());
        if (listener != null) {
            listener.onGeoLocationPicked(info, locationText);
        }
    }

    /**
     * Events without extras never count as meet requests.
     */
    private boolean isMeetRequest(PayloadHolder eventInfo) {
        if (eventInfo.getExtras() != null) {
            return "MEET".equals(eventInfo.getExtras().getString("REQUEST_FROM"));
        } else {
            return false;
        }
    }

    /**
     * Binds the meet session to the meet binder and folder, then looks up the session controller
     * registered under the meet id. Returns true only when that controller exists and has an
     * add-sharing-files listener, which is then invoked with null arguments; false tells the
     * caller to use the built-in flow.
     */
    public boolean addSharingFiles(Context context, Folder3 folder) {
        MeetConfigManager.bindSession(LiveMeetManager.getInstance().getMeetBinder(),folder);
        MeetSessionControllerImpl controllerImpl = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        if(controllerImpl!=null && controllerImpl.getAddSharingFilesActionListener()!=null){
            controllerImpl.getAddSharingFilesActionListener().onAction(null,null);
            return true;
        }
        return false;
    }

    /**
     * Gets the device location without showing the picker, under the same permission request code
     * as openLocationPicker.
     */
    public void fetchCurrentLocation() {
        final Context context = fragment.getContext();
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionRequester.requestPermission(activity, 20180, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                // A host that is a BaseView shows progress here and hides it again in both
                // outcomes of the load.
                if (fragment instanceof BaseView) {
                    ((BaseView) fragment).showProgress();
                }
                ModelHolder holder = BinderSdkController.getInstance().getServiceFactory();
                if (holder == null) {
                    return;
                }
                holder.getModel().loadTools(context, new Callback<PlaceData>() {
                    @Override
                    public void onCompleted(PlaceData place) {
                        if (fragment instanceof BaseView) {
                            ((BaseView) fragment).hideProgress();
                        }
                        // hand the place over as a location-pick result
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("place", place);
                        intent.putExtras(bundle);
                        // This has effect only if the host is still attached, because
                        // onActivityResult returns early for a destroyed host.
                        onActivityResult(10, Activity.RESULT_OK, intent);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag, "errorCode:" + errorCode + ", message:" + errorMessage);
                        if (fragment instanceof BaseView) {
                            ((BaseView) fragment).hideProgress();
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives every attachment result from this handler. A selection of several files produces
     * one call per file, and calls stop after release.
     */
    public interface MeetMediaListener {
        void onFilePicked(Uri file);

        void onFilePathSelected(String filePath);

        /**
         * binderId is the binder the pages were chosen from.
         */
        void onBinderPagesImported(String binderId, List<BoardFile> files);

        void onVideoPicked(MediaPickTask.VideoInfo video);

        void onWebUrlSelected(String url, String title);

        /**
         * filePath is resolved from the returned URI; fileName comes from the file_name extra.
         */
        void onWebNoteCreated(String filePath, String fileName);

        void onGeoLocationPicked(MediaPickTask.ImageInfo info, String locationText);

        void onBinderItemSelected(Device binder, Folder2 venus);

        void onSharingRequested();
    }
}

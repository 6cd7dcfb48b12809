/*
 * Shows the folder tree of one Device in a FileBrowserFragment2 view, fetching it through a
 * BinderItemService and turning each Folder2 into a FileEntry. Listing the root refreshes the
 * device first, while a Folder2 payload fetches that subfolder; both success paths end in
 * loadEntries, which marks the cached passcode as verified and hands the converted list to
 * view.onListLoaded. Failures go through handleError, where one error code clears verification and
 * asks for the passcode again. Passcode state lives in a PasscodeManager that shares the
 * presenter's service, and resume and isResumable let the browser re-apply a cached passcode or
 * prompt the user. init and release bracket event-bus registration and hold the Context used for
 * dialogs.
 */
package com.belrazo.binder.agent;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.download.ApiException;
import com.belrazo.binder.download.DownloadException;
import com.belrazo.binder.download.DownloadException2;
import com.belrazo.binder.download.FileBrowserFragment2;
import com.belrazo.binder.download.FileEntry;
import com.belrazo.binder.download.FileSource;
import com.belrazo.binder.download.Resumable;
import com.belrazo.binder.download.TransferCallback;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.service.AgentService;
import com.belrazo.binder.service.BinderItemService;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete implementation of FileSource with data access code
 */
public class DesktopEntryPresenter implements FileSource, Resumable {
    /**
     * The desktop being browsed; when null, listEntries returns at once and promptPasscode does
     * nothing.
     */
    private Device entity = null;
    private FileBrowserFragment2 view = null;
    /**
     * Set by init and cleared by release; getContext falls back to the application context while
     * it is null.
     */
    private Context context;
    private BinderItemService service;
    /**
     * Entries whose thumbnail path was empty when download ran, kept one per FileEntry object.
     */
    private List<FileEntry> entries = null;
    private PasscodeManager passcodeManager = null;

    /**
     * Marks the view as refreshing before any request starts, registers on the default event bus
     * (init registers again), and calls fetchItems with the current profile settings and a null
     * callback. The PasscodeManager gets the same service, so its rename and delete calls act on
     * the same instance.
     */
    DesktopEntryPresenter(Device entity, FileBrowserFragment2 view) {
        this.entity = entity;
        this.view = view;
        if (view != null) {
            view.setRefreshing(true);
        }
        entries = new ArrayList<>();
        // register event bus
        DefaultHolders.getDefaultHolder().register(this);

        OrgMember member = MyProfileInteractorImpl.getInstance().getSettings();
        service = new AgentService();
        service.fetchItems(member, null);
        passcodeManager = new PasscodeManager(entity, service);
    }

    private Context getContext() {
        return context == null ? BinderSdkController.getAppContext() : context;
    }

    /**
     * Either reuses a cached, verified, unexpired passcode without any UI, or shows a masked text
     * dialog. Both paths end by updating the back button and reloading the view.
     */
    private void promptPasscode() {
        if (entity == null) {
            return;
        }

        if (entity.hasPasscode()) {
            String passcode = passcodeManager.getCachedPasscode();
            // getCachedPasscode returns null once the record is older than five minutes, so a
            // passcode saved six minutes ago falls through to the dialog even if it was verified.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(passcode) && passcodeManager.isUnlocked()) {
                service.rename(entity, passcode);
                passcodeManager.touchRecord();
                view.updateBackButton();
                view.reload();
                return;
            }
        }

        LayoutInflater factory = LayoutInflater.from(getContext());
        final View textEntryView = factory.inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) textEntryView.findViewById(R.id.editText);

        // Adding the password variation to TYPE_CLASS_TEXT masks the typed characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setHint(R.string.Enter_Passcode);
        MXAlertDialog.showCustomViewDialog(getContext(),
                BinderSdkController.getLocalizedString(R.string.Enter_Passcode), textEntryView,
                R.string.Unlock, new MXAlertDialog.CustomViewCallback() {

                    @Override
                    public void onAction() {
                        // Only hides the keyboard; nothing is cached or applied and the view is
                        // not reloaded.
                        ViewUtils.hideKeyboardForView(getContext(), editText);
                    }

                    @Override
                    public void onConfirm() {
                        ViewUtils.hideKeyboardForView(getContext(), editText);
                        String newPasscode = editText.getText().toString();
                        // An empty entry skips caching and service.rename, yet the view is still
                        // reloaded below.
                        if (newPasscode == null || newPasscode.length() == 0) {
                            // allow empty word
                        } else {
                            // update cache
                            passcodeManager.savePasscode(newPasscode);
                            service.rename(entity, newPasscode);
                            passcodeManager.touchRecord();
                        }
                        view.updateBackButton();
                        view.reload();
                    }
                });
    }

    /**
     * True only when tryUnlock cleared the passcode: the entity is null or no unexpired passcode
     * is cached, after service.delete and removal of the record. A desktop without a passcode, or
     * one whose cached passcode was re-applied, gives false.
     */
    @Override
    public boolean isResumable() {
        return passcodeManager.tryUnlock();
    }

    @Override
    public void resume() {
        promptPasscode();
    }

    /**
     * This mode, the preferred mode and the fallback mode are all Asynchronous, matching
     * listEntries, whose results reach the view through callbacks.
     */
    @Override
    public FileSource.ExecutionMode getCurrentMode() {
        return FileSource.ExecutionMode.Asynchronous;
    }

    @Override
    public FileSource.ExecutionMode getPreferredMode() {
        return FileSource.ExecutionMode.Asynchronous;
    }

    @Override
    public ArrayList<FileEntry> listEntries(String path, Object payload) throws ApiException {
        if (entity == null) {
            return null;
        }
        // Only the root path with a null payload triggers refresh; a non-root path with a null
        // payload sends no request and delivers nothing to the view.
        if ("/".equals(path) && payload == null) {
            // refresh to get latest status
            service.refresh(entity, new BinderItemService.ItemCallback() {
                @Override
                public void onSuccess(Device entity) {
                    // A null folder makes loadEntries list the device's own top-level entries.
                    loadEntries(null);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    handleError(errorCode, msg);
                }
            });
        } else if (payload != null) {
            // browse subfolders
            service.fetchFolder((Folder2) payload, new BinderItemService.FolderCallback() {
                @Override
                public void onSuccess(Folder2 folder) {
                    loadEntries(folder);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    handleError(errorCode, msg);
                }
            });

        }
        // Results arrive later through loadEntries or handleError, so the direct return is always
        // null.
        return null;
    }

    @Override
    public void downloadEntry(FileEntry entry, String destDir, TransferCallback callback,
            Bundle data) throws DownloadException {
        // No file is transferred: a PayloadHolder carrying the device, the static entry mode and
        // the entry's Folder2 is posted on the event bus, and the view is told at once that
        // downloads completed.
        PayloadHolder holder = new PayloadHolder(entity, DesktopPage.getEntryMode());
        holder.setPayload((Folder2) entry.payload);
        DefaultHolders.getDefaultHolder().post(holder);

        if (view != null) {
            view.onDownloadsCompleted(null);
        }
    }

    @Override
    public void download(final FileEntry entry, String destDir, final FileSource.ProgressListener listener)
            throws DownloadException2 {
        // load thumbnail
        Folder2 folder = (Folder2) entry.payload;
        if (null != folder) {
            // The path is read before requestThumbnail, so the branch below reflects the state
            // before this request.
            String url = folder.getThumbnailPath();
            // try to load progress of thumbnail processing
            folder.requestThumbnail(new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String key, String text) {
                    // Each callback checks the listener, since callers may pass null; progress and
                    // height are forwarded unchanged.
                    if (listener != null) {
                        listener.onMessage(key, text);
                    }
                }

                @Override
                public void onError(String key, int status, String msg) {
                    if (listener != null) {
                        listener.onStatusUpdated(key, status, msg);
                    }
                }

                @Override
                public void onProgress(String key, long progress, long height) {
                    if (listener != null) {
                        listener.onBytesTransferred(key, progress, height);
                    }
                }
            });

            // With no thumbnail path yet, the entry is remembered; the loop compares by reference,
            // so calling download twice with the same FileEntry keeps one copy, while equal but
            // distinct objects are each added.
            if (TextUtils.isEmpty(url)) {
                boolean newEntry = true;
                for (FileEntry patent : entries) {
                    if (patent == entry) {
                        newEntry = false;
                        break;
                    }
                }
                if (newEntry) {
                    entries.add(entry);
                }
            } else {
                // apply thumbnail url
                entry.previewUrl = url;
            }
        }
    }

    /**
     * Stores the Context used by promptPasscode's inflater and dialog.
     */
    @Override
    public void init(Context context) {
        // register for event bus
        DefaultHolders.getDefaultHolder().register(this);
        this.context = context;
    }

    /**
     * Clearing context makes later dialogs use the application context.
     */
    @Override
    public void release() {
        // unregister event
        DefaultHolders.getDefaultHolder().unregister(this);
        context = null;
    }

    @Override
    public FileSource.ExecutionMode getFallbackMode() {
        return FileSource.ExecutionMode.Asynchronous;
    }

    /**
     * Errors are dropped when there is no view.
     */
    private void handleError(int code, String msg) {
        if (view != null) {
            // passcode was rejected: ask for it again
            if (code == 40301) {
                // Marking the record unverified makes isUnlocked false, so promptPasscode shows
                // the dialog instead of re-sending the rejected passcode.
                passcodeManager.updateVerified(false);
                promptPasscode();
                view.updateBackButton();
            } else {
                view.onError(msg);
            }
        }
    }

    /**
     * A successful fetch is taken as proof the passcode works; updateVerified replaces the record
     * with a new one stamped now, so each successful load also restarts the five-minute window.
     */
    private void loadEntries(final Folder2 folder) {
        passcodeManager.updateVerified(true);
        if (entity == null) {
            return;
        }

        List<Folder2> subFolders = null;
        if (folder == null) {
            subFolders = entity.getEntries();
        } else {
            subFolders = folder.getEntries();
        }
        // A null child list delivers nothing, leaving the view as it was.
        if (subFolders != null) {
            // This local list shadows the entries field.
            ArrayList<FileEntry> entries = convertEntries(subFolders);
            if (view != null) {
                view.onListLoaded(entries);
            }
        }
    }

    private ArrayList<FileEntry> convertEntries(List<Folder2> folders) {
        ArrayList<FileEntry> entries = new ArrayList<>();
        for (Folder2 folder : folders) {
            // convert into FileEntry
            FileEntry entry = new FileEntry();
            entry.name = folder.getName();
            // Type 10 maps to a file, 20 to a folder and 30 to a drive; any other value leaves
            // entry.type as FileEntry was built, and the folder flag below follows from that.
            switch (folder.getType()) {
            case 10:
                entry.type = FileEntry.EntryType.ENTRY_FILE;
                break;
            case 20:
                entry.type = FileEntry.EntryType.ENTRY_FOLDER;
                break;
            case 30:
                entry.type = FileEntry.EntryType.ENTRY_DRIVE;
                break;
            }
            // Folders and drives both count as folders for navigation.
            entry.folder = (entry.type != FileEntry.EntryType.ENTRY_FILE);

            // -------------------------------------------
            // sub info
            entry.dateText = AppUiUtils.formatDate(BinderSdkController.getAppContext(),
                    folder.getModified());
            entry.size = folder.getLength();
            // -----------------------------------------
            // responsibility for ui icon loading
            // 1. preview holder
            entry.hasThumbnail = folder.isFolder();
            // 2. sub icon
            entry.mimeType = MimeUtil.getMimeType(folder.getName().toLowerCase());
            // Every converted entry is given hidden = true.
            entry.hidden = true;
            // -----------------------------------------
            entry.payload = folder;
            // insert into entries
            entries.add(entry);
        }

        // Order follows the input list; an empty input gives an empty list.
        return entries;
    }
}

/*
 * Shows a browsable list of a registered provider's files and hands the chosen ones to a
 * downloader. Fragment arguments are read in onCreate, the FileSource comes from the provider in
 * onAttach, and onViewCreated starts the first listing of rootDir. FileListTask reports back
 * through onListLoaded or onError, and opening a folder or reloading starts a new listing with the
 * entry's path and payload. onUpload either resumes a Resumable source or starts a FileDownloader,
 * whose callbacks unlock orientation and finish the activity or show an error. Both tasks are
 * cancelled in onDestroy, and the source is released in onDetach.
 */
package com.belrazo.binder.download;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.base.BaseListAdapter;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.common.SwipeRefreshFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MimeHelper;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class FileBrowserFragment2 extends SwipeRefreshFragment implements FileListTask.FileListCallback, FileDownloader.DownloadCallback {

    private static final String TAG = FileBrowserFragment2.class.getSimpleName();
    /**
     * Set only by onUpload; onDestroy cancels it and getCheckedPositions forwards to it while it
     * is non-null.
     */
    private FileDownloader downloadTask = null;
    /**
     * Replaced by each listing (loadFiles, reload, openFolder), so cancelling it only stops the
     * newest request.
     */
    private FileListTask listTask = null;
    private String rootDir = "/";
    private String requestFrom = null;

    private String downloads = null ;
    private boolean flattened = false;
    private boolean selectionMode = false;
    /**
     * Same adapter that createAdapter returns; methods that use it before createAdapter has run
     * would hit null.
     */
    FileListAdapter adapter2 = null;
    /**
     * Stays null when no provider is registered at attach time, which makes every FileListTask
     * built with it do nothing.
     */
    FileSource api = null;

    /**
     * This and the other argument getters fall back to a default (null, false or "/") when the
     * bundle or key is missing, and onCreate copies their results into the fields.
     */
    private String getDownloads(){
        if (getArguments() != null && getArguments().containsKey("downloads")) {
            return getArguments().getString("downloads");
        }

        return null;
    }

    private boolean isFlattened(){
        if (getArguments() != null && getArguments().containsKey("flattened")) {
            return getArguments().getBoolean("flattened");
        }
        return false;
    }

    /**
     * Unwraps the Parceler-wrapped BinderFolderVO argument, returning null when that argument
     * holds no value.
     */
    private Folder3 getFolder() {
        BinderFolderVO vo = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
        if ((vo != null)) {
            return vo.toFolder();

        }
        return null;
    }

    private String getRequestFrom() {
        if (getArguments() != null && getArguments().containsKey("REQUEST_FROM")) {
            return getArguments().getString("REQUEST_FROM");
        }
        return null;
    }

    private String getRootDir(){
        if (getArguments() != null && getArguments().containsKey("arg_root_dir")) {
            return getArguments().getString("arg_root_dir");
        }
        return "/";
    }

    /**
     * Lists rootDir with no payload; called once from onViewCreated, after onCreate has set
     * rootDir.
     */
    private void loadFiles() {
        listTask = new FileListTask(api, rootDir, null, this);
        listTask.execute();
    }

    @Override
    public void onDownloadsCompleted(List<String> paths) {
        AppUiUtils.lockOrientation(false, getActivity());
        if (paths == null) {
            adapter2.notifyDataSetChanged();
        }else{
            PayloadHolder holder = new PayloadHolder(getFolder(), 123);
            Bundle extras = new Bundle();
            extras.putString("REQUEST_FROM", requestFrom);
            holder.setExtras(extras);
            holder.setPayload(paths);
            DefaultHolders.getDefaultHolder().post(holder);
        }
        ViewUtils.setResultAndFinish(getActivity(), Activity.RESULT_OK, null);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    protected void onStackChanged() {
        super.setRefreshEnabled(true);
    }

    @Override
    protected BaseListAdapter<FileEntry> createAdapter(String justifyReservation) {
        adapter2 = new FileListAdapter(getActivity(), api, downloads, this);
        adapter2.bind(justifyReservation);
        return adapter2;
    }

    @Override
    protected int getSignOutResId() {
        return ProviderRegistry.getProvider().getLayoutResId();
    }

    @Override
    protected void showRoot() {
        if(ProviderRegistry.getProvider() != null){
            ProgressHud.showSpinner(getActivity());
            super.pushTitle(ProviderRegistry.getProvider().getName());
        }else{
            ViewUtils.popActivity(getActivity());
        }
    }

    @Override
    protected void onSignOut() {
        updateImportButton();
    }

    @Override
    protected boolean shouldShow(Object o) {
        // These overrides cast the untyped items from the base class to FileEntry and delegate to
        // the typed versions below.
        return shouldShow((FileEntry)o);
    }

    @Override
    protected boolean isSelectable(Object o) {
        return isSelectable((FileEntry)o);
    }

    @Override
    protected boolean isTooLarge(Object o) {
        return isTooLarge((FileEntry)o);
    }

    @Override
    protected void openEntry(Object o) {
        openFolder((FileEntry) o);
    }


    @Override
    protected void onUpload(List list) {
        // A Resumable source that reports isResumable continues on its own and no FileDownloader
        // is created. Otherwise orientation stays locked until onDownloadsCompleted or
        // onDownloadFailed unlocks it.
        if (api instanceof Resumable && ((Resumable) api).isResumable()) {
            ((Resumable) api).resume();
        } else {
            AppUiUtils.lockOrientation(true, getActivity());
            downloadTask = new FileDownloader(getActivity(), api, downloads, list, this, getArguments());
            // In selection mode the downloader shows indeterminate progress.
            downloadTask.setIndeterminate(selectionMode);
            downloadTask.start();
        }
    }

    public void getCheckedPositions() {
        if (downloadTask != null) {
            downloadTask.onDownloadFinished(false);
        }
    }

    protected void attachApi(Activity activity) {
        if (ProviderRegistry.getProvider() != null) {
            // This is called from onAttach, so with no provider registered, api stays null.
            // FileListTask.execute then returns without listing anything or calling back.
            api = ProviderRegistry.getProvider().createApi(this);
        }
        if (api != null) {
            api.init(activity);
        }
    }

    public void updateBackButton() {
        ProgressHud.dismiss2();
    }

    /**
     * 104857600 bytes is 100 × 1024 × 1024 (100 MiB); a size of 104857601 returns true, while
     * exactly 104857600 returns false.
     */
    protected boolean isTooLarge(FileEntry file) {
        return file.size > 104857600L;
    }

    public void updateImportButton() {
        ProviderRegistry.getProvider().authorize(getActivity());
    }

    /**
     * Lists the adapter's current parent item again, or "/" when there is no parent or its path is
     * null; the payload is only reused together with a non-null path.
     */
    public void reload() {
        adapter2.clearEmptyUrls();
        FileEntry parent = this.adapter != null ? (FileEntry) this.adapter.getParentItem() : null;

        String path =  parent != null && parent.path != null ? parent.path : "/";
        Object payload = parent != null && parent.path != null ? parent.payload : null;
        listTask = new FileListTask(api, path, payload, this);
        listTask.execute();
    }

    @Override
    public void onReload() {
        super.onReload();
        reload();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachApi(activity);
    }

    @Override
    public void onClick(View view) {
        // Cancels a running listing when the left image button is pressed, before the base class
        // handles the click.
        if (view.getId() == R.id.btn_left_image) {
            if (listTask != null) {
                listTask.cancel(true);
            }
        }
        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        DefaultHolders.getDefaultHolder().register(this);
        downloads = getDownloads();
        requestFrom = getRequestFrom();
        flattened = isFlattened();
        rootDir = getRootDir();
    }

    @Override
    public void onDestroy() {
        DefaultHolders.getDefaultHolder().unregister(this);
        if (listTask != null) {
            listTask.cancel(true);
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach(){
        if(api != null){
            api.release();
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        super.onStackChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When a row is recycled, its pending Glide image load is cleared, so a late image does
        // not land on a reused row.
        getListView().setRecyclerListener((view1) -> {
            if (view1 != null) {
                FileListAdapter.FileViewHolder holder = (FileListAdapter.FileViewHolder)view1.getTag();
                if (holder != null) {
                    if (holder.icon != null) {
                        com.bumptech.glide.Glide
                                .with(BinderSdkController.getAppContext())
                                .clear(holder.icon);
                    }

                }
            }
        });
        loadFiles();
    }

    @Override
    public void showDialog(android.support.v4.app.DialogFragment fragment, String tag) {
        super.showDialog(fragment, tag);
    }

    /**
     * Called from the {@link FileDownloader.DownloadCallback} interface
     */
    @Override
    public void onDownloadFailed(String errorMessage) {
        // Unlike onDownloadsCompleted, this does not finish the activity. A message of "Cancel" is
        // ignored and any other text appears in the failure message.
        AppUiUtils.lockOrientation(false, getActivity());
        adapter2.notifyDataSetChanged();
        if (!errorMessage.equals("Cancel")) {
            ViewUtils.showMessage(getActivity(), getString(R.string.Download_failed_please_try_again, errorMessage));
        }
    }

    /**
     * A type counts only when MimeHelper returns a non-empty MIME type for the name and reports it
     * as supported.
     */
    private boolean isSupportedType(FileEntry file) {
        String type = MimeHelper.getMimeType(file.name);
        return !TextUtils.isEmpty(type) && MimeHelper.isSupported(type);
    }

    /**
     * Called from the {@link FileListTask.FileListCallback} interface
     */
    @Override
    public void onError(String errorMessage) {
        ProgressHud.dismiss2();
        // The message uses the application context, so it is shown even after the fragment is
        // detached; after that check only list and auth handling remain.
        ViewUtils.showMessage(BinderSdkController.getAppContext(), BinderSdkController.getLocalizedString(R.string.Unable_to_access_files));
        if (isDetached()) return;
        super.setRefreshing(false);

        // An "INVALID_TOKEN" error opens the provider's auth dialog with the same downloads and
        // REQUEST_FROM values, then closes the stack activity.
        if(!TextUtils.isEmpty(errorMessage) && errorMessage.equals("INVALID_TOKEN")){
            ProviderRegistry.getProvider().showAuthDialog(getActivity().getSupportFragmentManager(), getActivity(), downloads, requestFrom);
            ViewUtils.finishStackActivity(getActivity());
        }
    }

    /**
     * Called from the {@link FileListTask.FileListCallback} interface
     */
    @Override
    public void onListLoaded(ArrayList<FileEntry> result) {
        ProgressHud.dismiss2();
        super.showEntries(result);
        super.setRefreshing(false);
    }

    /**
     * Only hidden entries can be selected. When the list is not flattened every hidden entry can
     * be selected, and when it is flattened only hidden entries of a supported type; for example,
     * a hidden file with no detectable type is refused once the list is flattened.
     */
    protected boolean isSelectable(FileEntry file){
        if(file.hidden){
            if(!flattened){
                return true;
            }else if(isSupportedType(file)){
                return true;
            }
        }
        return false;
    }

    protected boolean shouldShow(FileEntry file){
        return !file.isExcluded();
    }

    /**
     * Shows the spinner and pushes the entry name as a title before listing; onListLoaded or
     * onError dismisses the spinner.
     */
    protected void openFolder(FileEntry file) {
        adapter2.clearEmptyUrls();
        ProgressHud.showSpinner(getActivity());
        if(api instanceof Resumable){
            ((Resumable) api).isResumable();
        }
        super.pushTitle(file.name);
        listTask = new FileListTask(api, file.path , file.payload, this);
        listTask.execute();
    }
}

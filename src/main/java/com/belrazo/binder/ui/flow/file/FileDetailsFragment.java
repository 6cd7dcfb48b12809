package com.belrazo.binder.ui.flow.file;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.selectfiles.SelectFilesFragment;
import com.belrazo.binder.fileopen.ShareController;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FileSharePresenter;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DownloadUtil;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;

import java.util.List;

import org.parceler.Parcels;

public class FileDetailsFragment extends AbsFlowDetailsFragment<FileSharePresenter, BoardFile, FileDetailsHolder>
        implements FileDetailsView, FileDetailsHolder.FileDetailsListener, View.OnClickListener {
    public static final String TAG = FileDetailsFragment.class.getSimpleName();

    @Override
    protected FileDetailsHolder createFlowView() {
        // The layout is inflated with no parent, and this fragment is passed to the holder both as
        // the details listener and as the click listener. The base-info flag is set before the
        // holder is returned, so it is in place for the first bind.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_file_details, null, false);
        FileDetailsHolder viewHolder = new FileDetailsHolder(getContext(), rootView, this, this);
        viewHolder.setShowBaseInfo(shouldShowBaseInfo());
        viewHolder.setActionListener(this);
        return viewHolder;
    }

    @Override
    protected FileSharePresenter createFlowController() {
        return new FileFlowImpl();
    }

    @Override
    protected void bindActionMenu(View actionBar) {
        super.bindActionMenu(actionBar);
        if (showHalf) {
            flowView.hideTodoViews();
        } else if (todoTitleView != null) {
            todoTitleView.setVisibility(View.GONE);
        }

        if (!showHalf && todoSwitch != null) {
            todoSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    protected void hideTodoViews() {
        if (FlagManager.getInstance().isEnabled(R.bool.enable_todo_option)) {
            if (showHalf) {
                if (todoTitleView != null) {
                    todoTitleView.setVisibility((presenter != null && presenter.isTodoVisible()) ? View.VISIBLE : View.GONE);
                }
                if (todoSwitch != null) {
                    todoSwitch.setVisibility((presenter != null && presenter.isTodoVisible()) ? View.VISIBLE : View.GONE);
                    todoSwitch.setEnabled(isEditable());
                    if (flow != null) {
                        todoSwitch.setChecked(flow.isFlowTodo());
                    }
                }
                // When base info is hidden, only users with post permission see the action bar.
                if (actionBar != null && !shouldShowBaseInfo()) {
                    actionBar.setVisibility((hasPostPermission()) ? View.VISIBLE : View.GONE);
                }
            } else {
                flowView.setTodoEnabled(flow.isFlowTodo());
            }
        } else {
            flowView.hideTodoViews();
            if (todoTitleView != null) {
                todoTitleView.setVisibility(View.GONE);
            }
            if (todoSwitch != null) {
                todoSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateActionState() {
        super.updateActionState();
        if (actionBar != null && !shouldShowBaseInfo()) {
            actionBar.setVisibility((hasPostPermission() && FlagManager.getInstance().isEnabled(R.bool.enable_todo_option)) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void setupBackButton() {
        // With base info hidden, the left button is removed instead of being set up as a back
        // button.
        if (shouldShowBaseInfo()) {
            super.setupBackButton();
        } else {
            actionBar.hideLeftButton();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 20 items come from this fragment's feed menu. The base class still receives
        // every item afterwards.
        if (item.getGroupId() == 20) {
            onContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    private boolean canDelete(long days) {
        // A file can be deleted only while its creation time lies within the given number of
        // retention days.
        return FileInfoUtils.isCreatedWithin(flowEntity, days);
    }

    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The address comes from the first page only. A null or empty page list gives a null page,
        // and Copy Address is added only when that page yields a non-empty address.
        List<Page2> pages = flowEntity.listPages();
        Page2 page = (pages == null || pages.isEmpty()) ? null : pages.get(0);
        String roHref = PageUtils.getLocationAddress(page);
        if (!TextUtils.isEmpty(roHref)) {
            //Copy Address
            menu.add(20, 1007, 0, getString(R.string.copy_address));
        }
        // The "Copy to" entry is shown only when the user is not muted. With no session
        // callback it is always shown.
        boolean canChat = SessionManager.getInstance().getSessionCallback() != null ? !SessionManager.getInstance().getSessionCallback().isMuted() : true;
        if (canChat) {
            //Copy to
            menu.add(20, 1004, 0, getString(R.string.Copy_to));
        }
        // Share appears only when the presenter reports sharing as visible, so a null presenter
        // hides it.
        boolean hasActions = (presenter != null && presenter.isShareVisible());
        if (hasActions) {
            //Share
            menu.add(20, 1005, 0, getString(R.string.Share));
        }

        // Download needs a tablet, no location address and chat permission. When there is no
        // session callback, chat permission is assumed.
        canChat = SessionManager.getInstance().getSessionCallback() != null ? SessionManager.getInstance().getSessionCallback().canChat() : true;
        if (MeetFeatures.isTablet() && TextUtils.isEmpty(roHref) && canChat) {
            //Download
            menu.add(20, 1006, 0, getString(R.string.Download));
        }
        // Delete needs post permission and a file created within the retention time taken from the
        // chat config.
        long days = ConversationUtils.getFileRetentionTime(chatConfig);
        if (hasPostPermission() && canDelete(days)) {
            //Delete
            menu.add(20, 1002, 0, getString(R.string.Delete));
        }
    }

    private void onContextMenuItem(MenuItem item) {
        // The item ids match the ones added in onCreateFeedContextMenu. Any other id is ignored.
        switch (item.getItemId()) {
            case 1004:
                copyToBinder();
                break;
            case 1007:
                List<Page2> pages = flowEntity.listPages();
                // This repeats the first-page lookup used when the menu was built, so the address
                // copied is the one that made the item appear.
                Page2 page = (pages == null || pages.isEmpty()) ? null : pages.get(0);
                PageUtils.copyLocation(page);
                break;
            case 1005:
                shareFile();
                break;
            case 1006:
                downloadFile();
                break;
            case 1002:
                deleteFile();
                break;
            default:
                break;
        }
    }

    private void copyToBinder() {
        // These arguments set up the picker for copying the feed resource: the source board, the
        // copy action codes, and a folders-only view. A create-binder option is offered only if
        // its flag is on, and the current binder only if the user can post. UserBinderVO is passed
        // through from this fragment's own arguments.
        Bundle args = new Bundle();
        args.putString("sourceBoardId", binder.getUserBoard().getId());
        args.putString("action_type", "action_copy_feed_resource");
        args.putInt("action_id", 119);
        args.putInt("action_module", 4);
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", FlagManager.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", hasPostPermission());
        args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));

        // When sharing is visible, the user picks a binder first. Otherwise the picker opens
        // straight at folder selection.
        if (presenter != null && presenter.isShareVisible()) {
            ViewUtils.startStackActivityWithTag(getActivity(), NavigationHelper.getActivityClass(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            ViewUtils.startStackActivityWithTag(getActivity(), NavigationHelper.getActivityClass(8), SelectFilesFragment.class.getName(), args, SelectFilesFragment.TAG);
        }
    }

    private void shareFile() {
        if (presenter != null) {
            // Sharing is handed to the presenter by binding the current entity. With a null
            // presenter nothing happens.
            presenter.bindEntity(flowEntity);
        }
    }

    private void downloadFile() {
        FragmentActivity activity = getActivity();
        // The permission request needs an activity, so a detached fragment returns here.
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20160, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                // The grant can arrive later, so the entity is checked again. The presenter is
                // cast to ItemLoader, which throws if it does not implement that type.
                if (flowEntity == null) {
                    return;
                }
                DownloadUtil.downloadBinderFile(getActivity(), (ItemLoader) presenter, flowEntity, new DownloadUtil.DownloadCallback() {
                    @Override
                    public void onResourceReady(String roHref, BinderFileResource resource) {
                        if (presenter != null) {
                            presenter.sharePageLink(roHref, resource);
                        }
                    }

                    @Override
                    public void onPagesReady(String roHref, List<Page2> pages, boolean includeOrigin) {
                        if (presenter != null) {
                            presenter.requestPublicLink(roHref, pages, includeOrigin);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null && !shouldShowBaseInfo()) {
            actionBar.setVisibility((hasPostPermission() && FlagManager.getInstance().isEnabled(R.bool.enable_todo_option)) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached when the view goes away. onDestroy then cleans it up and sets
        // it to null, so later callbacks find no presenter and do nothing.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void showLoadError(int errorCode, String resourceId) {
        if (presenter != null) {
            // The presenter gets the first chance to handle the error, and the toast appears only
            // when it reports the error as not handled. The toast uses the application context, so
            // it does not depend on the fragment still being attached.
            if (!presenter.reportError(errorCode, resourceId)) {
                ViewUtils.showLongToastRes(BinderSdkController.getAppContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void showSaveError(int errorCode, String resourceId) {
        if (presenter != null) {
            if (!presenter.reportError(errorCode, resourceId)) {
                ViewUtils.showLongToastRes(BinderSdkController.getAppContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void showError(int errorCode, String resourceId) {
    }

    @Override
    public void showFile(BoardFile filePage, String tag, String url, String linkName) {
        if (presenter != null) {
            // A true result from onAction means the presenter handled the tag. Otherwise the
            // controller is released and set up again before showing options. Signature files use
            // mode 2 with no inner-files option; other files use mode 3 and pass whether they
            // contain files.
            if (!presenter.onAction(tag, url, linkName)) {
                ShareController.getInstance().release();
                ShareController.getInstance().setFileBrowser(presenter);
                ShareController.getInstance().setActivity(getActivity());
                ShareController.getInstance().setTarget(filePage);
                if (filePage instanceof SignatureFile) {
                    ShareController.getInstance().showShareOptions(true, false, tag, 2);
                } else {
                    boolean hasFiles = FileInfoUtils.hasFilesInside(presenter, filePage);
                    ShareController.getInstance().showShareOptions(true, hasFiles, tag, 3);
                }
            }
        }
    }

    @Override
    public void showPage(Page2 page, String tag, String url, String linkName) {
        if (presenter != null) {
            if (!presenter.onAction(tag, url, linkName)) {
                ShareController.getInstance().release();
                ShareController.getInstance().setFileBrowser(presenter);
                ShareController.getInstance().setActivity(getActivity());
                ShareController.getInstance().setTarget(page);
                // The annotation option is offered when the loader returns at least one item for
                // the page. loadItems must not return null, or size() throws.
                List<?> pages = ((ItemLoader) presenter).loadItems(page);
                boolean hasAnnotation = pages.size() > 0;
                ShareController.getInstance().showShareOptions(true, hasAnnotation, tag, 1);
            }
        }
    }

    @Override
    public void showShareLink(String url, String contentType, BoardFile file) {
        // The link is downloaded with the given content type, and the download is then logged for
        // the file.
        DownloadUtil.downloadFile(getActivity(), Uri.parse(url), contentType);
        ActivityLogReporter.sendFileDownloaded(file);
    }

    @Override
    public void onPicClick(View view, ActionItem2 item, BoardFile file) {
        // The page view opens inside a new Binder2 that carries only the flow title as its name. A
        // null item does nothing.
        if (item != null) {
            Binder2 flowBinder = new Binder2();
            flowBinder.setName(flow.getTitle());
            NavigationHelper.navigateToPageView(getContext(), flowBinder, file);
        }
    }

    @Override
    public void onTodoChecked(CompoundButton view, boolean checked) {
        setTodoEditMode(checked);
    }

    private void deleteFile() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Dlg_title_delete_file);
        String message = BinderSdkController.getLocalizedString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // The dialog arguments carry the ids: the entity id goes into the title field and the
        // object id into the id field, and onClickPositive reads them back in the same crossed
        // order. With no entity there are no arguments, and the positive click does nothing.
        EntityBase sgn = flowEntity;
        if (sgn != null) {
            Bundle bundle = new Bundle();
            IdTitlePair vo = new SignatureVO();
            vo.setTitle(sgn.getId());
            vo.setId(sgn.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(vo));
            builder.setArguments(bundle);
        }
        super.showDialog(builder.build(), "delete_file_dlg");
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        // Only the delete dialog is handled here. Every other dialog goes to the base class.
        if ("delete_file_dlg".equals(dialog.getTag())) {
            Bundle bundle = dialog.getArguments();
            if (bundle != null) {
                Object object = Parcels.unwrap(bundle.getParcelable("entity"));
                if (object instanceof SignatureVO) {
                    // A minimal BoardFile is rebuilt that holds only the two ids taken from the
                    // dialog.
                    BoardFile entity = new BoardFile();
                    IdTitlePair vo = (SignatureVO) object;
                    entity.setEntityId(vo.getTitle());
                    entity.setObjectId(vo.getId());
                    if (presenter != null) {
                        presenter.deleteFile2(entity);
                    }
                }
            }
        } else {
            super.onClickPositive(dialog);
        }
    }
}

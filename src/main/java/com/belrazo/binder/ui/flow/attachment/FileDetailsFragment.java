/*
 * Shows one file attachment of a flow (a Page2) with its comment feed and builds a long-press menu
 * that can copy its location, copy it to a binder, share, download or delete it. Menu choices run
 * private helpers that either hand work to the presenter or start a selection activity, and
 * deletion goes through a confirmation dialog whose arguments carry the file ids back to
 * onClickPositive. Comment editing is a two-step path: onFeedMenuItem sets replyTarget and
 * editMode 4, then sendMessageFromInput sends the text to submitComment instead of posting a new
 * message. The presenter is always created as a FileDetailsPresenter, detached in onDestroyView
 * and cleaned up and nulled in onDestroy, which is why most callbacks check it for null first.
 */
package com.belrazo.binder.ui.flow.attachment;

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
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FileSharePresenter;
import com.belrazo.binder.ui.flow.file.FileDetailsView;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DownloadUtil;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;

import java.util.List;

public class FileDetailsFragment extends AbsFlowDetailsFragment<FileSharePresenter, Page2, FileAttachmentHolder> implements FileDetailsView, FileAttachmentHolder.Listener, View.OnClickListener {
    public static final String TAG = FileDetailsFragment.class.getSimpleName();

    /**
     * Asks for storage permission first; only when it is granted does DownloadUtil prepare the
     * page. Its callback picks the presenter call: a single resource goes to sharePageLink, a set
     * of pages goes to requestPublicLink. Returns at once if the fragment is no longer attached to
     * an activity.
     */
    private void downloadFile() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20160,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(final int requestCode) {
                        // The grant arrives asynchronously, so the entity is checked again at that
                        // moment rather than only when the request was made.
                        if (flowEntity == null) return;
                        DownloadUtil.downloadPage(getActivity(), (ItemLoader) presenter, flowEntity, new DownloadUtil.DownloadCallback() {
                            @Override
                            public void onResourceReady(String downloadUrl, BinderFileResource resource) {
                                // The presenter may have been nulled by onDestroy before the
                                // download callback fires.
                                if (presenter != null) {
                                    presenter.sharePageLink(downloadUrl, resource);
                                }
                            }

                            @Override
                            public void onPagesReady(String downloadUrl, List<Page2> pages, boolean isSigned) {
                                if (presenter != null) {
                                    presenter.requestPublicLink(downloadUrl, pages, isSigned);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * FileDetailsPresenter.bindEntity forwards straight to shareFile for the given page.
     */
    private void shareFile() {
        if (presenter != null) {
            presenter.bindEntity(flowEntity);
        }
    }

    /**
     * Builds the arguments for the selection screen. The action_id 119 and action_module 3 set
     * here are the values FileDetailsPresenter.onSubscribeEvent checks before copying, so both
     * sides must change together. The binder field and the fragment arguments must both be
     * present, because they are dereferenced without checks.
     */
    private void copyToBinder() {
        Bundle b = new Bundle();
        b.putString("sourceBoardId", binder.getUserBoard().getBoardId());
        b.putString("action_type", "action_copy_feed_resource");
        b.putInt("action_id", 119);
        b.putInt("action_module", 3);
        b.putBoolean("only_show_folders", true);

        b.putBoolean("show_create_binder", FlagManager.getInstance().isEnabled(R.bool.enable_create_binder));
        b.putBoolean("show_current_binder", shouldShowFiles());
        Bundle arguments = super.getArguments();
        b.putParcelable("UserBinderVO", arguments.getParcelable("UserBinderVO"));

        // When showFileDeletedError returns true the binder picker opens; otherwise, including
        // when the presenter is null, the folder picker opens directly.
        if (presenter != null && presenter.showFileDeletedError()) {
            ViewUtils.startStackActivityWithTag(getActivity(),
                    NavigationHelper.getActivityClass(8),
                    SelectBinderFragment.class.getName(), b, "select_binder_fragment");
        } else {
            b.putBoolean("arg_jump_to_select_folder_fragment", true);
            ViewUtils.startStackActivityWithTag(getActivity(),
                    NavigationHelper.getActivityClass(8),
                    SelectFilesFragment.class.getName(), b, SelectFilesFragment.TAG);
        }
    }

    /**
     * Returns false whenever files are hidden. In binder mode the presenter's canManageFlow
     * decides; otherwise only a file whose creator is the current user can be deleted, and a
     * missing file or creator yields false.
     */
    private boolean canDeleteFile() {
        boolean show = shouldShowFiles();
        if (!show) {
            return false;
        }

        if (presenter != null && presenter.isBinderMode()) {
            return presenter.canManageFlow();
        } else {
            // Only my file.
            BoardFile file = flowEntity.getFile();
            if (file == null) {
                return false;
            }
            User2 creator = file.getCreator();
            return creator != null && creator.isMyself();
        }
    }

    /**
     * This fragment listens to both buttons. The file id is stored in the SignatureVO title and
     * the object id in its id, then wrapped with Parceler so onClickPositive can rebuild the
     * BoardFile. With no file no arguments are set, and confirming then does nothing.
     */
    private void confirmDeleteFile() {
        FragmentActivity activity = getActivity();
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(activity);
        String title = BinderSdkController.getLocalizedString(R.string.Dlg_title_delete_file);
        String msg = BinderSdkController.getLocalizedString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        EntityBase file = flowEntity.getFile();
        if (null != file) {
            Bundle args = new Bundle();
            SignatureVO vo = new SignatureVO();
            vo.setTitle(file.getId());
            vo.setId(file.getObjectId());
            args.putParcelable("entity", org.parceler.Parcels.wrap(vo));
            builder.setArguments(args);
        }
        AlertDialog dlg = builder.build();
        // onClickPositive recognises this dialog only by the "delete_file_dlg" tag.
        super.showDialog(dlg, "delete_file_dlg");
    }

    @Override
    protected void bindActionMenu(View rootView) {
        super.bindActionMenu(rootView);

        if (showHalf) {
            flowView.hideTodoViews();
        } else {
            if (todoTitleView != null) todoTitleView.setVisibility(View.GONE);
            if (todoSwitch != null) todoSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Relies on the presenter being non-null and a FileDetailsPresenter, which
     * createFlowController returns. Clearing replyTarget sends the next message down the normal
     * send path.
     */
    public void submitComment(String text) {
        ((FileDetailsPresenter) presenter).updateComment(replyTarget, text, extractMentions(text));
        replyTarget = null;
    }

    @Override
    protected void hideTodoViews() {
        if (FlagManager.getInstance().isEnabled(R.bool.enable_todo_option)) {
            if (showHalf) {
                if (todoTitleView != null) {
                    todoTitleView.setVisibility(presenter != null && presenter.isTodoVisible() ? View.VISIBLE : View.GONE);
                }
                if (todoSwitch != null) {
                    todoSwitch.setVisibility(presenter != null && presenter.isTodoVisible() ? View.VISIBLE : View.GONE);
                    todoSwitch.setEnabled(isEditable());

                    if (flow != null) {
                        todoSwitch.setChecked(flow.isFlowTodo());
                    }
                }

                // The action bar is shown only when files are shown, and only if base info is
                // hidden.
                if (actionBar != null && !shouldShowBaseInfo()) {
                    boolean show = shouldShowFiles();
                    actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            } else {
                flowView.setTodoVisible(flow.isFlowTodo());
            }
        } else {
            flowView.hideTodoViews();
            if (todoTitleView != null) todoTitleView.setVisibility(View.GONE);
            if (todoSwitch != null) todoSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateActionState() {
        super.updateActionState();
        if (actionBar != null && !shouldShowBaseInfo()) {
            boolean show = shouldShowFiles() && FlagManager.getInstance().isEnabled(R.bool.enable_todo_option);
            actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        String tag = dialog.getTag();
        // Rebuilds a minimal BoardFile from the ids packed by confirmDeleteFile: the title holds
        // the entity id and the id holds the object id.
        if ("delete_file_dlg".equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args != null) {
                Object obj = org.parceler.Parcels.unwrap(args.getParcelable("entity"));
                if (obj instanceof SignatureVO) {
                    BoardFile file = new BoardFile();
                    IdTitlePair idTitle = (IdTitlePair) obj;
                    file.setEntityId(idTitle.getTitle());
                    file.setObjectId(idTitle.getId());
                    if (presenter != null)
                        presenter.deleteFile2(file);
                }
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 20 is the group used by every item added in onCreateFeedContextMenu. Other groups
        // pass only to super, whose result is always returned.
        if (item.getGroupId() == 20) {
            onContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the presenter is null, so any late asynchronous callback that checks
        // presenter becomes a no-op.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view is detached here; the presenter survives until onDestroy, so a recreated
        // view can attach again.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null && !shouldShowBaseInfo()) {
            boolean show = shouldShowFiles() && FlagManager.getInstance().isEnabled(R.bool.enable_todo_option);
            actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void sendMessageFromInput() {
        if (msgInput == null) {
            return;
        }

        // Mode 4 with a replyTarget comes from the 1018 edit action in onFeedMenuItem, so the
        // input text updates that comment. Any other state posts through super.
        if (editMode == 4 && replyTarget != null) {
            String message = msgInput.getText().toString();
            submitComment(message);
        } else {
            super.sendMessageFromInput();
        }
    }

    @Override
    protected void setupBackButton() {
        if (shouldShowBaseInfo()) {
            super.setupBackButton();
        } else {
            // When base info is hidden, actionBar is dereferenced without a check, so it must
            // already exist here.
            actionBar.setLeftBackTitle(0);
        }
    }

    // If the creation time distance between this file and now is within duration.
    private boolean isWithinEditWindow(long duration) {
        // A duration of -1 disables the limit. For example, with 60000 ms a file created 30000 ms
        // ago passes, and one created 90000 ms ago fails.
        return (duration == -1 || (System.currentTimeMillis() - flowEntity.getCreatedTime() <= duration));
    }

    @Override
    public void onPictureAction(View v, ActionItem2 currentItem, Page2 itemObject) {
        // The Binder2 is created here only to carry the flow title into the page viewer.
        // currentItem only gates the call.
        if (currentItem != null) {
            Binder2 binder2 = new Binder2();
            binder2.setName(flow.getTitle());
            NavigationHelper.navigateToPageView(getContext(), binder2, itemObject);
        }
    }

    @Override
    public void showSaveError(int errorCode, String errorMessage) {
        // A toast is shown only when reportError returns false. With a null presenter nothing is
        // shown.
        if (presenter != null && !presenter.reportError(errorCode, errorMessage)) {
            ViewUtils.showLongToastRes(BinderSdkController.getAppContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    protected FileAttachmentHolder createFlowView() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        // The layout is inflated without a parent. The holder receives this fragment both as its
        // listener and as its action listener.
        View view = factory.inflate(R.layout.layout_file_details, null, false);

        FileAttachmentHolder holder = new FileAttachmentHolder(getContext(), view, this, this);
        holder.setShowBaseInfo(shouldShowBaseInfo());
        holder.setActionListener(this);
        return holder;
    }

    @Override
    public void showLoadError(int errorCode, String errorMessage) {
        if (presenter != null && !presenter.reportError(errorCode, errorMessage)) {
            ViewUtils.showLongToastRes(BinderSdkController.getAppContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    protected void deleteFeed(Feed feed) {
        ((FileDetailsPresenter) presenter).deleteCommentEntry(feed);
    }

    @Override
    public void showError(int result, String error) {
    }

    @Override
    protected FileSharePresenter createFlowController() {
        return new FileDetailsPresenter();
    }

    @Override
    public void onTodoChecked(CompoundButton buttonView, boolean isChecked) {
        setTodoEditMode(isChecked);
    }

    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Page2 file = flowEntity;
        // Renderable files are the only ones offered Download below.
        boolean isImageFile = PageUtils.isRenderable(file);

        String address = PageUtils.getLocationAddress(file);
        // Copy address (1007) appears only when the page has a location address.
        if (!TextUtils.isEmpty(address)) {
            menu.add(20, 1007, 0, getString(R.string.copy_address));
        }

        // Copy-to is offered unless a session callback exists and reports muted. canChat defaults
        // to true when there is no callback.
        boolean disableMenu = false;
        if (SessionManager.getInstance().getSessionCallback() != null) {
            disableMenu = SessionManager.getInstance().getSessionCallback().isMuted();
        } else {
            disableMenu = false;
        }
        boolean canChat = true;
        if (SessionManager.getInstance().getSessionCallback() != null) {
            canChat = SessionManager.getInstance().getSessionCallback().canChat();
        }
        if (!disableMenu)
            menu.add(20, 1004, 0, getString(R.string.Copy_to));

        // Share needs both the presenter's isShareVisible and chat permission.
        boolean isSharable = presenter != null && presenter.isShareVisible() && canChat;
        if (isSharable) {
            menu.add(20, 1005, 0, getString(R.string.Share));
        }
        // Download is offered only on tablets, for renderable files without a location address and
        // when chat is allowed.
        if (isImageFile && MeetFeatures.isTablet() && TextUtils.isEmpty(address) && canChat) {
            menu.add(20, 1006, 0, getString(R.string.Download));
        }

        // The retention time comes from the chat config. Delete is listed only if the user may
        // delete the file and it is still within that window.
        long duration = ConversationUtils.getFileRetentionTime(chatConfig);
        if (canDeleteFile() && isWithinEditWindow(duration)) {
            menu.add(20, 1002, 0, getString(R.string.Delete));
        }
    }

    /**
     * Handles the item ids added in onCreateFeedContextMenu: 1002 delete with confirmation, 1004
     * copy to binder, 1005 share, 1006 download, 1007 copy location.
     */
    private void onContextMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1002: {
                confirmDeleteFile();
                break;
            }
            case 1004: {
                copyToBinder();
                break;
            }
            case 1005: {
                shareFile();
                break;
            }
            case 1006: {
                downloadFile();
                break;
            }
            case 1007: {
                PageUtils.copyLocation(flowEntity);
            }
            default:
                break;
        }
    }

    @Override
    public void showFile(BoardFile file, String token, String unhideId, String receiver) {
        // Proceeds only when presenter.onAction does not handle the request. ShareController is a
        // shared instance, so release clears the previous state before the browser, activity and
        // target are set for this file.
        if (presenter != null && !presenter.onAction(token, unhideId, receiver)) {
            ShareController.getInstance().release();
            ShareController.getInstance().setFileBrowser(presenter);
            ShareController.getInstance().setActivity(getActivity());
            ShareController.getInstance().setTarget(file);
            // Signature files always pass false for inner items with mode 2. Other files check
            // hasFilesInside and use mode 3.
            if (file instanceof SignatureFile) {
                ShareController.getInstance().showShareOptions(true, false, token, 2);
            } else {
                boolean hasItems = FileInfoUtils.hasFilesInside(presenter, file);
                ShareController.getInstance().showShareOptions(true, hasItems, token, 3);
            }
        }
    }

    @Override
    public void showPage(Page2 page, String token, String unhideId, String receiver) {
        if (presenter != null && !presenter.onAction(token, unhideId, receiver)) {
            ShareController.getInstance().release();
            ShareController.getInstance().setFileBrowser(presenter);
            ShareController.getInstance().setActivity(getActivity());
            ShareController.getInstance().setTarget(page);
            // The presenter must also be an ItemLoader. hasItems is true only for a non-empty
            // list, and the call uses mode 1.
            List<?> files = ((ItemLoader) presenter).loadItems(page);
            boolean hasItems = files.size() > 0;
            ShareController.getInstance().showShareOptions(true, hasItems, token, 1);
        }
    }

    @Override
    public void showShareLink(String url, String packageName, BoardFile boardFile) {
        // Starts the download from the given URL and package, then records a download event for
        // the file.
        DownloadUtil.downloadFile(this.getActivity(), Uri.parse(url), packageName);
        ActivityLogReporter.sendFileDownloaded(boardFile);
    }

    @Override
    protected void onFeedMenuItem(MenuItem item, DecoratedFeed feed) {
        // Each action uses the feed's page comment: 1017 copies its display name, 1019 deletes it
        // (with a confirmation dialog when the flag is on, otherwise through deleteFeed to the
        // presenter), and 1018 loads it into the input for editing.
        BinderItem2 pageComment = feed.getFeed().getPageComment();
        switch (item.getItemId()) {
            case 1017: {
                String text = EntityUtils.getDisplayName(pageComment);
                ClipboardUtils.copyToClipboard(getActivity(), text);
                break;
            }
            case 1019:
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed.getFeed());
                } else {
                    deleteFeed(feed.getFeed());
                }
                break;
            case 1018: {
                replyTarget = feed.getFeed();
                editingMessage = pageComment;
                // editMode 4 together with replyTarget is the state that sendMessageFromInput
                // checks to route text to submitComment.
                editMode = 4;
                fillEditMessage();
                break;
            }
            default:
                break;
        }
    }
}

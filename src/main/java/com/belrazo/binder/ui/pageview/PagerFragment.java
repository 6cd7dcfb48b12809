package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureField;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.fileselect.FileSelectFragment;
import com.belrazo.binder.rearrange.RearrangeFileFragment;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.clip2.Recorder;
import com.belrazo.binder.ui.clip2.ScreenRecorder;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.pageview.annotationtools.AnnotationToolsFragment;
import com.belrazo.binder.ui.pageview.clip.ClipShareFragment;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SelectSignersFragment;
import com.belrazo.binder.ui.pageview.sign.SignFieldButton;
import com.belrazo.binder.ui.pageview.sign.SignFieldSendFragment;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.ChannelVO;
import com.belrazo.binder.ui.vo.FolderVO;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.CameraController;

import org.parceler.Parcels;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The page viewer's fragment, as PagerActivity shows it: the pager of a binder's pages under the
 * viewer's action panel (PageDetailActionPanel). It is the PageView that SignaturePagePresenter
 * drives and the SignPageActions that the panel calls; the starting intent's extras open it in
 * its mode (auto_annotate, auto_recording, auto_edit_web_doc, auto_enable_comment, and view_mode
 * SIGN or PREPARING for a signature file).
 */
public class PagerFragment extends PageViewFragment implements PageView {

    private static final int REQUEST_SELECT_SIGNERS = 210;
    private static final int REQUEST_SCREEN_CAPTURE = 211;
    private static final int REQUEST_EDIT_WEB_DOC = 212;

    private boolean autoAnnotate;
    private boolean autoRecording;
    private boolean autoEditWebDoc;
    private boolean autoEnableComment;
    private PagerActivity.ViewMode viewMode = PagerActivity.ViewMode.VIEW;

    private SignaturePresenter presenter;
    private PageDetailActionPanel actionPanel;
    private SignatureFile signatureFile;
    private List<User2> signers = new ArrayList<>();
    private int signerIndex;
    private SignatureField currentField;
    private Page2 rotatingPage;
    private float commentX;
    private float commentY;
    private PopupWindow morePopup;

    private ScreenRecorder recorder;
    private RecordService recordService;
    private FloatingWindowService floatingService;
    private String clipPath;
    private long clipStartTime;

    private final ServiceConnection recordConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recordService = ((RecordService.LocalBinder) service).getService();
            if (recorder != null) {
                recorder.setRecordService(recordService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recordService = null;
        }
    };

    private final ServiceConnection floatingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            floatingService = ((FloatingWindowService.LocalBinder) service).getService();
            // The floating camera's maximize button brings the camera over the page.
            floatingService.setOnMaxClickListener(new FloatingWindowService.OnMaxClickListener() {
                @Override
                public void onMaxClick(View v, int facing) {
                    stopFloatingCamera();
                    actions.startCamera(CameraController.CameraFacing.values()[facing]);
                }
            });
            if (recorder != null) {
                recorder.onCameraViewChanged(floatingService.getCameraView());
            }
            if (actionPanel != null) {
                actionPanel.notifyCameraStarted();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            floatingService = null;
        }
    };

    private final Recorder.RecordingListener recordingListener = new Recorder.RecordingListener() {
        @Override
        public void onRecordingStarted() {
            clipStartTime = System.currentTimeMillis();
            actionPanel.setPanelVisible(false);
        }

        @Override
        public void onRecordingPaused() {
            actionPanel.pause();
        }

        @Override
        public void onRecordingResumed() {
            actionPanel.resume();
        }

        @Override
        public void onRecordingFailed() {
            showError();
            endClip();
        }

        @Override
        public void onRecordingCompleted(String outputFile, long startTime) {
            endClip();
            if (outputFile != null) {
                shareClip(outputFile, startTime);
            }
        }

        @Override
        public Bitmap createWatermark(Bitmap lastFrame) {
            return lastFrame;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            autoAnnotate = args.getBoolean("auto_annotate");
            autoRecording = args.getBoolean("auto_recording");
            autoEditWebDoc = args.getBoolean("auto_edit_web_doc");
            autoEnableComment = args.getBoolean("auto_enable_comment");
            if (args.getString("view_mode") != null) {
                viewMode = PagerActivity.ViewMode.valueOf(args.getString("view_mode"));
            }
        }
        // A signature file comes in as a file; signing and preparing work on it as one.
        if (viewMode != PagerActivity.ViewMode.VIEW && currentPage instanceof BoardFile) {
            signatureFile = new SignatureFile();
            signatureFile.setEntityId(currentPage.getId());
            signatureFile.setObjectId(currentPage.getObjectId());
        }
        AnnotationStyle.getInstance().setMode(0);
        AnnotationStyle.getInstance().clearMaps();
        presenter = new SignaturePagePresenter();
        presenter.bindModel(binder);
        String[] colors = getResources().getStringArray(R.array.signer_color);
        presenter.setTags(colors, colors);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionPanel = (PageDetailActionPanel) view.findViewById(R.id.page_detail_panel);
        actionPanel.setOnActionPanelEventListener(actions);
        // Default annotation setting, as the meet's pages have it.
        actionPanel.setDefaultAnnotationStyle();
        if (canAnnotate()) {
            actionPanel.enableAnnotation();
        }
        actionPanel.setSignButtonEnabled(canAnnotate());
        actionPanel.setRecordButtonEnabled(true);
        // A clip may show the camera, floating over the pages (the panel finds the cameras).
        actionPanel.setVideoClipEnabled(true);
        actionPanel.setCommentsEnabled(true);
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        endClip();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        AnnotationStyle.getInstance().setMode(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_SIGNERS) {
            // The signers are on the new signature file, now in the binder: its fields are
            // placed next.
            if (resultCode == Activity.RESULT_OK && signatureFile != null) {
                refreshPager();
                pager.jumpTo(signatureFile);
                enterPrepareMode();
            }
        } else if (requestCode == REQUEST_SCREEN_CAPTURE) {
            if (resultCode == Activity.RESULT_OK && recordService != null) {
                recordService.startProjection(getActivity(), resultCode, data);
                actionPanel.showClipActionPanel(false);
            } else {
                endClip();
            }
        } else if (requestCode == REQUEST_EDIT_WEB_DOC) {
            Page2 page = getShownPage();
            if (page != null) {
                presenter.lockWebEditor(page, null, false);
            }
        }
    }

    @Override
    public void onListItemsChanged(List<EntityBase> pages) {
        onPagesChanged();
    }

    /**
     * Once the page on show is up, the viewer starts in the mode it was opened for: the pen
     * (PagerActivity.getAnnotationIntent), a clip, the web document's editor, the page's comments,
     * or signing or preparing a signature file.
     */
    @Override
    protected void onPagesChanged() {
        if (pager != null) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    startMode();
                }
            });
        }
    }

    private void startMode() {
        if (actionPanel == null || getPrimaryAnnotationView() == null && getShownPage() == null) {
            return;
        }
        if (autoAnnotate && getPrimaryAnnotationView() != null) {
            autoAnnotate = false;
            actionPanel.selectToolAndNotify(0);
        }
        if (autoRecording) {
            autoRecording = false;
            actions.onRefresh();
        }
        if (autoEditWebDoc) {
            autoEditWebDoc = false;
            actions.onLoad();
        }
        if (autoEnableComment) {
            autoEnableComment = false;
            actions.onHover(null);
        }
        if (viewMode == PagerActivity.ViewMode.PREPARING) {
            viewMode = PagerActivity.ViewMode.VIEW;
            enterPrepareMode();
        } else if (viewMode == PagerActivity.ViewMode.SIGN) {
            viewMode = PagerActivity.ViewMode.VIEW;
            enterSignMode();
        }
    }

    @Override
    public void onPageChanged(int position) {
        onPageSelected(position);
        EntityBase page = getCurrentPage();
        if (page != null && presenter != null) {
            presenter.loadComments(page);
            presenter.closeFile(page);
        }
        if (actionPanel != null && pagerAdapter != null) {
            actionPanel.setPageTitle(getPageTitle(page));
            actionPanel.updatePageNavButtons(position, pagerAdapter.getCount());
            actionPanel.updateAnnotationButton(canAnnotate(), false);
        }
    }

    /**
     * The page on show is gone from the binder: the viewer closes.
     */
    @Override
    public boolean onCurrentPageRemoved() {
        closeViewer();
        return true;
    }

    @Override
    public void onPagesEmpty() {
        closeViewer();
    }

    /**
     * The viewer opened on a file shows that file once its pages have come.
     */
    @Override
    public void onFileLoaded(BoardFile file) {
        if (file.equals(currentPage)) {
            pager.jumpTo(file);
        }
    }

    private void closeViewer() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The page on show: the page itself, or the first page of the file on show.
     */
    private Page2 getShownPage() {
        EntityBase entity = getCurrentPage();
        if (entity instanceof Page2) {
            return (Page2) entity;
        } else if (entity instanceof BoardFile) {
            return ((BoardFile) entity).getFirstPage();
        }
        return null;
    }

    private BoardFile getShownFile() {
        return toFileEntity(getCurrentPage());
    }

    // ---- the page's undo manager and tools (PageControl) ----

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setUndoEnabled(enabled);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setRedoEnabled(enabled);
        }
    }

    @Override
    public void setShapeDrawTool(ToolType tool) {
        if (actionPanel != null) {
            actionPanel.setShapeDrawTool(tool);
        }
    }

    /**
     * A long press placed a position comment at (x, y) of the page: its text is asked for.
     */
    @Override
    public void moveViewport(float x, float y) {
        commentX = x;
        commentY = y;
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.new_comment);
        builder.setPositiveButton(R.string.Send, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setViewProvider(this);
        showDialog(builder.create(), "position_comment_dlg");
    }

    /**
     * A tapped position marker: its comment opens.
     */
    @Override
    public void addMarker(CommentPosition position) {
        presenter.openPage(position, null, false);
    }

    @Override
    public View getView(AlertDialog dialog) {
        if ("position_comment_dlg".equals(dialog.getTag())) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_with_edit, null);
            ((EditText) view.findViewById(R.id.editText)).setHint(R.string.Add_a_comment);
            return view;
        }
        return super.getView(dialog);
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        super.onClickPositive(dialog);
        if ("rotate_page_dlg".equals(dialog.getTag())) {
            presenter.addPage(rotatingPage);
        }
        if ("position_comment_dlg".equals(dialog.getTag())) {
            String text = ((EditText) dialog.getDialog().findViewById(R.id.editText)).getText().toString().trim();
            Page2 page = getShownPage();
            if (!TextUtils.isEmpty(text) && page != null) {
                presenter.addPageAnnotation(page, (int) commentX, (int) commentY, text, null, 0, null);
            }
        }
    }

    // ---- PageView: what the presenter shows ----

    /**
     * Signing starts (SignaturePresenter.openFile): a signature file is made of the file on show.
     */
    @Override
    public void showEmpty() {
        presenter.createSignatureFile(getCurrentPage());
    }

    @Override
    public void showItem(UserBinder binder) {
        if (actionPanel != null && binder != null) {
            actionPanel.setPageTitle(binder.getName());
        }
    }

    @Override
    public void showRichItem(EntityBase item) {
        if (item != null) {
            pager.jumpTo(item);
        }
    }

    @Override
    public void showTags(List<Bot> tags) {
    }

    @Override
    public void showOperationError(int resId, String detail) {
        showError(detail);
    }

    @Override
    public void showLoadError(int resId, String detail) {
        showError(detail);
    }

    @Override
    public void showSyncError(int resId, String detail) {
        showError(detail);
    }

    @Override
    public void showSaveError(int resId, String detail) {
        showError(detail);
    }

    @Override
    public void showNetworkError(int resId, String detail) {
        showNoInternetAlert();
    }

    @Override
    public void showFailure(int resId, String detail) {
        showError(detail);
    }

    @Override
    public void showThumbnails(List<BoardMember> memberList) {
    }

    @Override
    public void onBack() {
        hideProgress();
    }

    @Override
    public void insertItem(BoardFile binderFile, String url, String name) {
        showBinder(binderFile);
    }

    @Override
    public void insertItemWithName(BoardFile binderFile, String url, String name, String attachmentId) {
        showBinder(binderFile);
    }

    /**
     * The page's flow (its comments) opens over the viewer, in the half-height detail that leaves
     * the page in sight.
     */
    @Override
    public void openDocument(ActionItem2 item, Bundle extras, boolean editing) {
        NavigationHelper.navigateToHalfFlow(getActivity(), item, extras);
    }

    /**
     * The binder's privileges are known: the panel offers what they allow.
     */
    @Override
    public void onViewReady() {
        if (actionPanel != null) {
            actionPanel.setSignButtonEnabled(canAnnotate() && presenter.isSignatureEnabled());
            actionPanel.updateBookmarkAndMore(true);
        }
    }

    /**
     * Files picked for the clip (event 1100) are recorded in file mode: the first one shows.
     */
    @Override
    public void showBinders(List<BoardFile> fileList) {
        if (fileList != null && !fileList.isEmpty()) {
            pager.jumpTo(fileList.get(0));
            actionPanel.notifyClipFileOpened();
        }
    }

    @Override
    public void showEntity(Page2 page2) {
        pager.jumpTo(page2);
    }

    @Override
    public void showEntityMessage(Page2 page2, String name) {
        showError(name);
    }

    @Override
    public void showEntityDetails(Page2 page2, String mediaId, String downloadUrl, String attachmentId) {
        pager.jumpTo(page2);
    }

    /**
     * A page picked in the file's pages (PageGroupFragment, event 169) shows in the viewer: the
     * file on show opens into its pages first.
     */
    @Override
    public void showEntityAction(Page2 page2) {
        refreshPager();
        pager.jumpTo(page2);
    }

    @Override
    public void updateEntity(Page2 page2, String entityId) {
        refreshPager();
    }

    @Override
    public void dismissDialog() {
        hideProgress();
    }

    @Override
    public void showPages(List<EntityBase> pages) {
        refreshPager();
    }

    @Override
    public void showSignature(SignatureFile signature, boolean readonly) {
        signatureFile = signature;
        if (readonly) {
            // The fields are assigned and the file is sent: the sent screen follows the viewer.
            exitSignMode();
            ViewUtils.startStackActivityWithFragment(getActivity(), MXSignActivity.class,
                    SignFieldSendFragment.class.getName(), new Bundle());
            closeViewer();
        } else {
            pager.jumpTo(signature);
        }
    }

    @Override
    public void onSignatureCreated(SignatureFile signature) {
        onSignatureFileCreated(signature);
    }

    @Override
    public void onSignatureReady(SignatureFile signature) {
        signatureFile = signature;
        pager.jumpTo(signature);
        enterSignMode();
    }

    /**
     * My signature is submitted: the viewer closes.
     */
    @Override
    public void onSignatureSaved(SignatureFile signature) {
        exitSignMode();
        closeViewer();
    }

    @Override
    public void onSignatureUpdated(SignatureFile signature) {
        refreshPager();
    }

    @Override
    public void onSignatureDeleted(SignatureFile signature) {
        exitSignMode();
        closeViewer();
    }

    /**
     * The presenter's picker (showSignatureDialog): the binder's files to record in the clip.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        ViewUtils.startStackActivityWithFragment(getActivity(), MXStackActivity.class,
                FileSelectFragment.class.getName(), savedInstanceState);
    }

    @Override
    public void setEditable(boolean edit) {
        if (actionPanel != null) {
            actionPanel.setSignActionBarState(edit, edit);
        }
    }

    @Override
    public void showError() {
        showError(getString(R.string.Failed));
    }

    @Override
    public void resetView() {
        exitSignMode();
    }

    @Override
    public void refreshView() {
        refreshPager();
    }

    @Override
    public void setBookmarkActivated(boolean activate) {
        if (actionPanel != null) {
            actionPanel.setBookmarkActivated(activate);
        }
    }

    @Override
    public void clearSelection() {
        AnnotationView view = getPrimaryAnnotationView();
        if (view != null) {
            view.resetAnnotationState();
        }
    }

    @Override
    public void setPageIndex(int index) {
        setCurrentPage(index);
    }

    @Override
    public void showBinder(BoardFile binder) {
        if (binder != null) {
            pager.jumpTo(binder);
        }
    }

    @Override
    public void showBinderDetails(BoardFile binder) {
        showProgress();
    }

    @Override
    public void hideSettings() {
        hideProgress();
    }

    @Override
    public void finish() {
        closeViewer();
    }

    @Override
    public void showPageDetail(UserBinder binder) {
        showItem(binder);
    }

    @Override
    public void showFile(String name, String url, BoardFile file) {
        showBinder(file);
    }

    /**
     * A tap on the page shows the controls that hid after a while, or hides them.
     */
    @Override
    public void onSingleTapConfirmed(MotionEvent event) {
        if (actionPanel != null) {
            actionPanel.toggleTools(false);
        }
    }

    @Override
    public void confirmRotatePage(Page2 page) {
        rotatingPage = page;
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.Rotate);
        builder.setMessage(R.string.rotate_page_confirm);
        builder.setPositiveButton(R.string.Rotate, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), "rotate_page_dlg");
    }

    @Override
    public void showFilePublicUrl(BoardFile file, String viewUrl, String pictureUrl, String downloadUrl) {
        shareEntity(viewUrl, PageUtils.getDisplayName((EntityBase) file), file);
    }

    @Override
    public void showFileUrlError(int errorCode, String errorMessage) {
        showError(errorMessage);
    }

    @Override
    public void showPagePublicUrl(Page2 page, String viewUrl, String pictureUrl, String downloadUrl) {
        shareEntity(viewUrl, PageUtils.getDisplayName((EntityBase) page), page.getFile());
    }

    @Override
    public void showPublicUrlError(int errorCode, String errorMessage) {
        showError(errorMessage);
    }

    @Override
    public void showPageItem(EntityBase entity) {
        if (entity != null) {
            pager.jumpTo(entity);
        }
    }

    @Override
    public void onFileCopied(UserBinder binder) {
        hideProgress();
    }

    @Override
    public void refreshMembers() {
        refreshPager();
    }

    /**
     * The page's comment count.
     */
    @Override
    public void showEntityMessage2(int priority) {
        if (actionPanel != null) {
            actionPanel.setCommentsCount(priority);
        }
    }

    @Override
    public void openWebEditor(Page2 page, String path) {
        ChannelVO vo = new ChannelVO();
        vo.setId(page.getId());
        vo.setTitle(page.getName());
        WEditorFragment.launchForUpdate(getActivity(), this, REQUEST_EDIT_WEB_DOC,
                PageUtils.getDisplayName((EntityBase) page), path, vo);
    }

    /**
     * The signature file made of the file on show: its signers are picked first.
     */
    @Override
    public void onSignatureFileCreated(SignatureFile signatureFile) {
        this.signatureFile = signatureFile;
        SignatureVO vo = new SignatureVO();
        vo.setBoardFile(signatureFile);
        vo.setSelected(true);
        Bundle args = new Bundle();
        args.putString("binder_id", binder.getObjectId());
        args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        ViewUtils.startFragmentForResult(getActivity(), this, REQUEST_SELECT_SIGNERS, MXSignActivity.class,
                SelectSignersFragment.class.getName(), args);
    }

    @Override
    public void shareEntity(String url, String fileName, BoardFile file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, fileName));
    }

    // ---- signing ----

    /**
     * Preparing (mode 1): the signature file's pending signers get their colours, the sign panel
     * holds the field buttons, and a field dropped on the page is the selected signer's.
     */
    private void enterPrepareMode() {
        if (signatureFile == null) {
            return;
        }
        getPrimaryFragment().expandView();
        String[] colors = getResources().getStringArray(R.array.signer_color);
        presenter.setSignatureFields(signatureFile, colors, colors);
        signers.clear();
        List<SignatureRequest> signees = signatureFile.getSignees();
        if (signees != null) {
            for (SignatureRequest request : signees) {
                if (request.getActor() != null) {
                    // Each signer has its nickname and colours for its fields, as setSignatureFields
                    // gives them to the signers it reads for itself.
                    User2 signer = request.getActor();
                    int colour = Color.parseColor(colors[signers.size() % colors.length]);
                    signer.setNickName(NameUtils.getDisplayName(signer));
                    signer.setPosition(colour);
                    signer.setOrder(colour);
                    signers.add(signer);
                }
            }
        }
        actionPanel.showSignPanel(true);
        // The signer's name: a tap goes to the next signer.
        actionPanel.setSignTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.onHeaderClick(v);
            }
        });
        bindSignFieldButtons();
        selectSigner(0);
    }

    /**
     * Signing (SIGN): my fields are signed in place (mode 2); with none assigned to me I place and
     * sign my own (mode 4).
     */
    private void enterSignMode() {
        if (signatureFile == null) {
            return;
        }
        final SignatureRequest me = signatureFile.getMySignee();
        boolean hasFields = me != null && me.getElementsCount() > 0;
        AnnotationStyle.getInstance().setMode(hasFields ? 2 : 4);
        if (me != null) {
            AnnotationStyle.getInstance().setSelectedEntity(me.getActor());
            AnnotationStyle.getInstance().setEntity(me.getActor());
        }
        presenter.saveSignatureAsync(signatureFile, null);
        actionPanel.showSignPanel(true);
        if (!hasFields) {
            bindSignFieldButtons();
        } else if (getPrimaryAnnotationView() != null) {
            getPrimaryAnnotationView().startAnnotation(ToolType.Sign);
        }
    }

    private void exitSignMode() {
        AnnotationStyle.getInstance().setMode(0);
        currentField = null;
        if (actionPanel != null && actionPanel.isSignPanelInflated()) {
            actionPanel.showSignPanel(false);
        }
    }

    private void selectSigner(int index) {
        if (signers.isEmpty()) {
            return;
        }
        // The field still held goes to the signer it was placed for before the next one is taken.
        saveAnnotations();
        AnnotationStyle.getInstance().setEntity(signers.get(index % signers.size()));
        onPageContentChanged();
    }

    /**
     * The active signer, picked in the sign bar or by a tap on their field while preparing: the
     * sign bar names them and its field buttons take their colour.
     */
    @Override
    public void onPageContentChanged() {
        int index = signers.indexOf(AnnotationStyle.getInstance().getEntity());
        if (index >= 0) {
            signerIndex = index;
            actionPanel.setSignTitle(NameUtils.getDisplayName(signers.get(index)));
            bindSignFieldButtons();
        }
    }

    /**
     * The field buttons of the sign panel, in the signer's colour: a long press drags one onto the
     * page, where onDrag places the field the clip names.
     */
    private void bindSignFieldButtons() {
        ViewGroup container = (ViewGroup) actionPanel.findViewById(R.id.sign_field_buttons);
        if (container == null) {
            return;
        }
        container.removeAllViews();
        // While preparing, the buttons take the selected signer's colour.
        String[] colors = getResources().getStringArray(R.array.signer_color);
        int fill = Color.parseColor(colors[signerIndex % colors.length]);
        String[] kinds = {"signature", "ab", "date", "text", "checkbox"};
        int[] titles = {R.string.sign_field_signature, R.string.sign_field_initials, R.string.sign_field_date,
                R.string.sign_field_text, R.string.sign_field_checkbox};
        int[] icons = {R.drawable.field_signature_two, R.drawable.field_initials_two, R.drawable.field_date_two,
                R.drawable.field_text_two, R.drawable.field_text_two};
        for (int i = 0; i < kinds.length; i++) {
            final String kind = kinds[i];
            SignFieldButton button = new SignFieldButton(getActivity());
            button.bind(getString(titles[i]), icons[i], fill, fill, true);
            button.setTag(kind);
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.startDrag(ClipData.newPlainText("field", kind), new View.DragShadowBuilder(v), v, 0);
                    return true;
                }
            });
            container.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void showField(SignatureField field) {
        if (field == null) {
            return;
        }
        currentField = field;
        Page2 page = presenter.findPage(field);
        if (page != null) {
            pager.jumpTo(page);
        }
        AnnotationView view = getPrimaryAnnotationView();
        if (view != null) {
            view.selectElementById(field.getId());
        }
    }

    // ---- clips ----

    private boolean isRecordingClip() {
        return recorder != null;
    }

    /**
     * A clip of the pages: the recorder records the page view (with the camera over it) once the
     * screen capture is allowed.
     */
    private void prepareClip() {
        Activity activity = getActivity();
        recorder = new ScreenRecorder(activity, getResources().getDisplayMetrics().densityDpi);
        recorder.setListener(recordingListener);
        recorder.setTargetView(mRootView);
        activity.bindService(new Intent(activity, RecordService.class), recordConnection, Context.BIND_AUTO_CREATE);
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    private void endClip() {
        stopFloatingCamera();
        if (actionPanel != null) {
            actionPanel.stopFullscreenCamera(true);
            actionPanel.showPanel();
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
            getActivity().unbindService(recordConnection);
            recordService = null;
            clipPath = null;
        }
    }

    private void stopFloatingCamera() {
        if (floatingService != null) {
            floatingService = null;
            getActivity().unbindService(floatingConnection);
            if (actionPanel != null) {
                actionPanel.notifyCameraStopped();
            }
        }
    }

    /**
     * The recorded clip is previewed, and shared into the binder from there.
     */
    private void shareClip(String path, long startTime) {
        IdTitlePair entity = new IdTitlePair();
        entity.setId(binder.getObjectId());
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("recordName", getPageTitle(getCurrentPage()));
        args.putLong("duration", System.currentTimeMillis() - clipStartTime);
        args.putParcelable("entity", Parcels.wrap(entity));
        Object folder = getArguments() == null ? null : Parcels.unwrap(getArguments().getParcelable("folder"));
        if (folder instanceof FolderVO) {
            args.putParcelable("folder", Parcels.wrap(folder));
        }
        ViewUtils.startStackActivityWithFragment(getActivity(), MXStackActivity.class,
                ClipShareFragment.class.getName(), args);
    }

    /**
     * What the panel's buttons ask for (PageDetailView and PageDetailActionPanel call it as their
     * actionListener).
     */
    private final SignPageActions actions = new SignPageActions() {

        /**
         * A web document is edited in its editor, not annotated.
         */
        @Override
        public boolean isEditing() {
            Page2 page = getShownPage();
            return page != null && page.getPageType() == 20;
        }


        /**
         * A clip can be started or resumed once the recorder is prepared.
         */
        @Override
        public boolean canRedo() {
            return isRecordingClip();
        }

        @Override
        public boolean canUndo() {
            return UndoRedoManager.getInstance().canUndo();
        }

        /**
         * Signing and preparing page through the signature file's fields.
         */
        @Override
        public boolean hasChanges() {
            return AnnotationStyle.getInstance().getMode() != 0;
        }

        /**
         * The more menu's delete: the file on show is deleted.
         */
        @Override
        public void onAttach2(View view) {
            dismissMorePopup();
            BoardFile file = getShownFile();
            if (file != null) {
                presenter.deleteFile(file);
            }
        }

        /**
         * The clip's file selector: the binder's files to record.
         */
        @Override
        public void onBack2() {
            presenter.showSignatureDialog();
        }

        /**
         * The clip's toggle: recording starts, or goes on after a pause.
         */
        @Override
        public void onClear() {
            if (recorder == null) {
                return;
            }
            if (clipPath == null) {
                clipPath = new File(getActivity().getCacheDir(), "clip_" + System.currentTimeMillis() + ".mp4").getPath();
                recorder.start(clipPath);
            } else {
                recorder.resume();
            }
        }

        @Override
        public void onCloseClick(View view) {
            closeViewer();
        }

        @Override
        public void onCloseSignPanel() {
            exitSignMode();
        }

        @Override
        public void onDetach(View view) {
        }

        /**
         * Cancel of preparing or signing.
         */
        @Override
        public void onDismiss2() {
            exitSignMode();
        }

        /**
         * The clip's done: the recording ends and its file is previewed.
         */
        @Override
        public void onDragEnd(View view) {
            if (recorder != null && recorder.isRecording()) {
                recorder.stop();
            } else {
                endClip();
            }
        }

        @Override
        public void onDragStart(View view) {
            onRefresh();
        }

        /**
         * The more button: the file's menu (a to-do, rearranging its pages, deleting it).
         */
        @Override
        public void onDrop(View view) {
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.popup_page_more, null);
            content.findViewById(R.id.more_todo).setOnClickListener(actionPanel);
            content.findViewById(R.id.more_delete).setOnClickListener(actionPanel);
            content.findViewById(R.id.more_rotate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMorePopup();
                    presenter.requestRotatePage(getShownPage());
                }
            });
            content.findViewById(R.id.more_rearrange).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMorePopup();
                    openFilePages(RearrangeFileFragment.class.getName());
                }
            });
            morePopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            morePopup.showAsDropDown(view);
        }

        private void dismissMorePopup() {
            if (morePopup != null) {
                morePopup.dismiss();
                morePopup = null;
            }
        }

        /**
         * A screen over the file on show: its pages to rearrange, or to pick one from.
         */
        private void openFilePages(String fragmentClass) {
            BoardFile file = getShownFile();
            if (file == null) {
                return;
            }
            SignatureVO vo = new SignatureVO();
            vo.setBoardFile(file);
            vo.setSelected(file instanceof SignatureFile);
            Bundle args = new Bundle();
            args.putParcelable("vo", Parcels.wrap(vo));
            ViewUtils.startStackActivityWithFragment(getActivity(), MXStackActivity.class, fragmentClass, args);
        }

        /**
         * The annotation panel closes: the drawing is saved and the page is viewed again.
         */
        @Override
        public void onEnabled(boolean enabled) {
            pager.setPageSwitchEnabled(!enabled);
        }

        @Override
        public void onFinish() {
            AnnotationView view = getPrimaryAnnotationView();
            if (view != null) {
                view.stopAnnotation(true);
            }
            pager.setPageSwitchEnabled(true);
        }

        /**
         * The page title, or the sign bar's title: the next signer while preparing, else the file's
         * pages to pick one from.
         */
        @Override
        public void onHeaderClick(View view) {
            if (AnnotationStyle.getInstance().getMode() == 1) {
                selectSigner(signerIndex + 1);
            } else {
                openFilePages(PageGroupFragment.class.getName());
            }
        }

        /**
         * The comments button: the page's comments.
         */
        @Override
        public void onHover(View view) {
            EntityBase page = getCurrentPage();
            if (page != null) {
                presenter.openPage(page, null, false);
            }
        }

        @Override
        public void onLaserPointChecked(CompoundButton button, boolean checked) {
            if (getPrimaryFragment() != null) {
                getPrimaryFragment().setAnnotationTool(checked ? ToolType.LaserPointer : ToolType.None);
            }
        }

        /**
         * The web document on show opens in its editor.
         */
        @Override
        public void onLoad() {
            final Page2 page = getShownPage();
            if (page == null) {
                return;
            }
            page.downloadWebDoc(new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String requestId, String value) {
                    presenter.lockWebEditor(page, value, true);
                }

                @Override
                public void onError(String requestId, int errorCode, String message) {
                    showError(message);
                }

                @Override
                public void onProgress(String requestId, long bytes, long total) {
                }
            });
        }

        /**
         * The annotation panel's more: the tools offered.
         */
        @Override
        public void onLongClick2(View view) {
            ViewUtils.startStackActivityWithFragment(getActivity(), MXStackActivity.class,
                    AnnotationToolsFragment.class.getName(), new Bundle());
        }

        /**
         * The more menu's to-do: a to-do on the page.
         */
        @Override
        public void onMeasure(View view) {
            dismissMorePopup();
            EntityBase page = getCurrentPage();
            if (page != null) {
                presenter.openPage(page, null, true);
            }
        }

        /**
         * Annotating begins.
         */
        @Override
        public void onNext() {
            showControls();
        }

        /**
         * The clip's pause.
         */
        @Override
        public void onPause3() {
            if (recorder != null) {
                recorder.pause();
            }
        }

        @Override
        public void onPrevious() {
            setCurrentPage(getCurrentPageIndex() - 1);
        }

        @Override
        public void onProgress(View view) {
            onRefresh();
        }

        /**
         * The next field to sign.
         */
        @Override
        public void onRedo() {
            showField(presenter.getPageById(currentField == null ? null : currentField.getId()));
        }

        /**
         * The redo button: the page's undo manager.
         */
        @Override
        public void onRedoClick(View view) {
            UndoRedoManager.getInstance().redo();
        }

        /**
         * The record button: a clip is prepared.
         */
        @Override
        public void onRefresh() {
            if (!isRecordingClip()) {
                prepareClip();
            }
        }

        @Override
        public void onRefreshAll() {
            setCurrentPage(getCurrentPageIndex() + 1);
        }

        /**
         * A tool button: the page draws with that tool.
         */
        @Override
        public void onRemoveAt(int index) {
            ToolType tool = actionPanel.toolTypes.get(index);
            AnnotationView view = getPrimaryAnnotationView();
            if (tool != null && view != null) {
                view.startAnnotation(tool);
            }
        }

        /**
         * Closing a clip that was not recorded.
         */
        @Override
        public void onReset() {
            endClip();
        }

        /**
         * The sign button: a signature file is made of the file on show, with its annotations.
         */
        @Override
        public void onRestore() {
            EntityBase page = getCurrentPage();
            if (page != null) {
                presenter.openFile(page, true);
            }
        }

        /**
         * Send while preparing: the fields are assigned and the file goes to its signers.
         */
        @Override
        public void onSave() {
            saveAnnotations();
            presenter.doneAssignField();
        }

        /**
         * The undo button: the page's undo manager.
         */
        @Override
        public void onScroll(View view) {
            UndoRedoManager.getInstance().undo();
        }

        /**
         * A colour of the palette.
         */
        @Override
        public void onSelect(int currentIndex) {
            if (getPrimaryFragment() != null) {
                getPrimaryFragment().setPageColor(currentIndex);
            }
        }

        /**
         * The previous field to sign.
         */
        @Override
        public void onSelectAll() {
            showField(presenter.getPreviousElement(currentField == null ? null : currentField.getId()));
        }

        @Override
        public void onSelectView(View view) {
            saveAnnotations();
        }

        @Override
        public void onShow() {
            stopFloatingCamera();
            if (actionPanel != null) {
                actionPanel.stopFullscreenCamera(false);
            }
        }

        /**
         * A stroke size of the tool.
         */
        @Override
        public void onSizeChanged2(int width, int height) {
            if (getPrimaryFragment() != null) {
                getPrimaryFragment().setStrokeWidth(height);
            }
        }

        /**
         * Finish of signing: my signature is submitted.
         */
        @Override
        public void onStart() {
            saveAnnotations();
            if (signatureFile != null) {
                presenter.moveFile(signatureFile);
            }
        }

        /**
         * Sign of a signature file on show: signing begins.
         */
        @Override
        public void onStartSigning() {
            enterSignMode();
        }

        /**
         * The pagination: the file's pages to pick one from.
         */
        @Override
        public void onStop() {
            openFilePages(PageGroupFragment.class.getName());
        }

        @Override
        public void onToggle() {
        }

        @Override
        public void onToolChanged(int tool) {
            onRemoveAt(tool);
        }

        /**
         * Closing a prepared video clip.
         */
        @Override
        public void onTouch2(View view) {
            endClip();
        }

        @Override
        public void onUndo() {
            exitSignMode();
        }

        /**
         * The full-screen camera made small: it floats over the pages.
         */
        @Override
        public void onViewChanged(View view, int orientation) {
            actionPanel.stopFullscreenCamera(false);
            startFloatingCamera(CameraController.CameraFacing.values()[orientation]);
        }

        @Override
        public void onViewSelected(View view) {
        }

        /**
         * The bookmark button.
         */
        @Override
        public void onVisibility(boolean visible) {
            EntityBase page = getCurrentPage();
            if (page != null) {
                presenter.closeFileChecked(page, visible);
            }
        }

        @Override
        public void startCamera(CameraController.CameraFacing facing) {
            actionPanel.startFullscreenCamera(facing.ordinal());
            if (recorder != null) {
                recorder.onCameraViewChanged(actionPanel.getCameraView());
            }
        }

        @Override
        public void startFloatingCamera(CameraController.CameraFacing facing) {
            Intent intent = new Intent(getActivity(), FloatingWindowService.class);
            intent.putExtra("cameraId", facing.ordinal());
            getActivity().bindService(intent, floatingConnection, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void switchCamera(CameraController.CameraFacing facing) {
            if (floatingService != null) {
                floatingService.setCameraFacing(facing.ordinal());
            }
        }
    };
}

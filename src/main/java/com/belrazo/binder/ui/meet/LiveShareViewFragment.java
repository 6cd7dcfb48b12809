/*
 * An abstract meeting fragment that shows shared content with an annotation action panel and a
 * floating presenting-video frame. On view creation it inflates the panel from a stub, wires the
 * container's single-tap handling, reads margin and bitmap sizes, then calls refreshActionPanel,
 * which picks the screen-share tool set or the page tool set and enables buttons from page state,
 * session config and the user's role. Panel events reach actionPanelListener, which sends each one
 * to the file presenter's annotation controller or the screen share annotator, both fetched from
 * LiveMeetManager on every call, and notifies the host's PageViewListener. The annotating and
 * panelExpanded flags decide which margins the video frame gets. Editing a web note uploads its
 * vector file, reads it as text, locks the note and opens the editor.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.participant2.VideoWindowMode;
import com.belrazo.binder.ui.meet.video.main.MainScreenView;
import com.belrazo.binder.ui.pageview.annotationtools.AnnotationToolItem;
import com.belrazo.binder.ui.pageview.annotationtools.AnnotationToolsFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.ChannelVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.meetsdk.AnnotationController;
import com.belrazo.meetsdk.presenting.FilePresentingProviderImpl;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.presenting.AnnotationTool;
import com.belrazo.meetsdk.screenshare.ScreenShareAnnotator;
import com.belrazo.meetsdk.screenshare.ScreenShareProvider;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class LiveShareViewFragment extends BaseFragment {
    private static final String TAG = LiveShareViewFragment.class.getSimpleName();
    /**
     * Read only in onStart, so it has to be set before the fragment starts to have any effect
     * there.
     */
    private boolean showVideoOnStart = false;

    /**
     * Host callback for page and annotation events; every use is null-checked, so the fragment
     * runs without one but then treats the page as neither annotatable nor editable.
     */
    private PageViewListener pageListener;
    private PanelVisibilityProvider panelVisibilityProvider;
    private LiveMeetFragmentContainer.SingleTapListener motionListener;

    private LiveSharingActionPanel actionPanel;

    /**
     * Last expanded state reported by the panel; kept even when not annotating so the next
     * annotation start or video show picks the matching layout.
     */
    private boolean panelExpanded;
    /**
     * True between onPageSelected and onFinish (or refreshActionPanel); it gates video re-layout
     * on panel state changes and stops single taps from toggling the panel.
     */
    private boolean annotating;

    private ProgressBar loadingBar;
    private MXVideoFrame videoFrame;
    private LiveMeetFragmentContainer pagerContainer;

    /**
     * Pixel margin read in onViewCreated; the layout methods build every video-frame margin from
     * it and annotationRectWidth.
     */
    private int buttonMargin;
    /**
     * Static, so the bitmap width is measured once and shared by all instances; zero means not yet
     * measured.
     */
    private static int annotationRectWidth;

    /**
     * Receives every action panel event; handlers that reach an annotator look up the file
     * presenter and the screen share provider afresh, because either may appear or vanish during
     * the meeting.
     */
    private LiveSharingActionPanel.ActionEventListener actionPanelListener = new LiveSharingActionPanel.ActionEventListener() {

        @Override
        public void onStateChanged(boolean expanded) {
            // Only while annotating does the state change move the video frame; otherwise the
            // stored value is applied later.
            panelExpanded = expanded;
            if (annotating) {
                if (!panelExpanded) {
                    applyAnnotationVideoLayout();
                } else {
                    applyExpandedVideoLayout();
                }
            }
        }

        @Override
        public void onPageNumberChanged(int id) {
            Log.d(TAG, "onAnnotationToolSelected id=" + id);

            // The panel's id indexes its toolTypes list; the chain below maps that panel tool to
            // the presenting tool type, and any unmapped tool leaves None.
            ToolType tool = actionPanel.toolTypes.get(id);
            AnnotationTool.ToolType webNoteTool = AnnotationTool.ToolType.None;
            if (tool == ToolType.Points)
                webNoteTool = AnnotationTool.ToolType.Handwriting;
            else if (tool == ToolType.Highlight)
                webNoteTool = AnnotationTool.ToolType.Highlight;
            else if (tool == ToolType.Line)
                webNoteTool = AnnotationTool.ToolType.Line;
            else if (tool == ToolType.Rect)
                webNoteTool = AnnotationTool.ToolType.RoundRect;
            else if (tool == ToolType.ArrowLine)
                webNoteTool = AnnotationTool.ToolType.Arrow;
            else if (tool == ToolType.Eraser)
                webNoteTool = AnnotationTool.ToolType.Eraser;
            else if (tool == ToolType.LaserPointer)
                webNoteTool = AnnotationTool.ToolType.LaserPointer;
            else if (tool == ToolType.Ellipse)
                webNoteTool = AnnotationTool.ToolType.Ellipse;
            else if (tool == ToolType.Select)
                webNoteTool = AnnotationTool.ToolType.Select;
            else if (tool == ToolType.Text)
                webNoteTool = AnnotationTool.ToolType.Text;
            else if (tool == ToolType.Image)
                webNoteTool = AnnotationTool.ToolType.Image;
            else if (tool == ToolType.Signature)
                webNoteTool = AnnotationTool.ToolType.Signature;
            else if (tool == ToolType.AudioBubble)
                webNoteTool = AnnotationTool.ToolType.AudioBubble;
            else if (tool == ToolType.VoiceTag)
                webNoteTool = AnnotationTool.ToolType.VoiceTag;
            else if (tool == ToolType.UserPointer)
                webNoteTool = AnnotationTool.ToolType.UserPointer;

            // This cast assumes the controller from the presenting provider is an AnnotationTool.
            // When there is no file presenter, the result is null and the screen share annotator
            // is used instead.
            AnnotationTool tool2 = (AnnotationTool) getAnnotationController();
            ScreenShareAnnotator provider = getSharingController();

            // The file presenter's controller takes priority; the screen share annotator only
            // receives the type when there is no file presenter.
            if (tool2 != null) {
                tool2.setToolType(webNoteTool);
            } else if (provider != null) {
                provider.setAnnotationType(webNoteTool);
            }

            // Host is told first, then the panel opens its annotation panel for the chosen tool.
            if (pageListener != null)
                pageListener.onToolSelected();

            if (actionPanel != null) {
                actionPanel.openAnnotationPanel();
            }
        }

        @Override
        public void onSnapClicked(View v) {
            Log.d(TAG, "onSnapButtonClicked");
            if (pageListener != null) {
                // Forwarded as is; with no host listener the click does nothing beyond the log.
                pageListener.onSnapClicked();
            }
        }

        @Override
        public void onEditClicked(View v) {
            Log.d(TAG, "onColorSelectButtonClicked");
        }

        @Override
        public void onPageChanged(int type, int size) {
            Log.d(TAG, "onStrokeSizeChanged");
            // The type argument is ignored; the size goes to the file presenter's controller and
            // also to the screen share annotator, so both can receive it in the same call.
            if (LiveMeetManager.getInstance().getFilePresentingProvider() != null)
                LiveMeetManager.getInstance().getFilePresentingProvider().getAnnotationController().setStrokeWidth(size);

            ScreenShareAnnotator provider = getSharingController();
            if (provider != null) {
                provider.setStrokeWidth(size);
            }
        }

        @Override
        public void onUnlock() {
            Log.d(TAG, "onWebPageEditStarted");
            if (pageListener != null) {
                // The host's current note goes to loadVectorPath, which returns early for a null
                // page or an excluded file name.
                Page2 binderPage = pageListener.getCurrentNote();
                loadVectorPath(binderPage);
            }
        }

        @Override
        public void onPageSelected(int id) {
            Log.d(TAG, "onAnnotationStarted");
            // Set before the layout choice so later onStateChanged calls re-lay the video while
            // annotating.
            annotating = true;
            if (pageListener != null) {
                pageListener.onAnnotationStarted();
            }

            if (!panelExpanded) {
                applyAnnotationVideoLayout();
            } else {
                applyExpandedVideoLayout();
            }

            ScreenShareAnnotator provider = getSharingController();
            if (provider != null) {
                // Screen share annotation is started here; file presenting annotation has no start
                // call in this handler.
                provider.start();
            }
        }

        @Override
        public void onLock() {
            Log.d(TAG, "onAnnotationClicked");
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "onAnnotationStopped");
            // Cleared first so panel state changes after this no longer move the video frame.
            annotating = false;
            if (pageListener != null) {
                pageListener.onAnnotationStopped();
            }

            AnnotationController controller = getAnnotationController();
            ScreenShareAnnotator provider = getSharingController();
            // File presenting takes priority: its tool is reset to None and the screen share
            // annotator is stopped only when no file presenter exists.
            if (controller != null) {
                controller.setTool(AnnotationController.AnnotationTool.None);
            } else if (provider != null) {
                provider.stop();
            }

            // Puts the video frame back at the collapsed-panel margins.
            resetVideoFrameLayout();
        }

        @Override
        public boolean isEnabled() {
            Log.d(TAG, "isWebNotePage");
            if (pageListener != null) {
                Page2 currentNote = pageListener.getCurrentNote();
                // True only for a current note whose page type is 20; any other type, or no
                // listener or note, gives false.
                if (currentNote != null && currentNote.getPageType() == 20) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onShareClicked(View v) {
            Log.d(TAG, "onUndoButtonClicked");
            ScreenShareAnnotator provider = getSharingController();
            // Unlike the tool and color handlers, the screen share annotator wins here; without it
            // the shared UndoRedoManager handles undo.
            if (provider != null) {
                provider.undo();
            } else {
                UndoRedoManager.getInstance().undo();
            }
        }

        @Override
        public void onItemClicked(View v) {
            Log.d(TAG, "onRedoButtonClicked");
            ScreenShareAnnotator provider = getSharingController();
            // Same priority as undo: screen share annotator first, then the shared
            // UndoRedoManager.
            if (provider != null) {
                provider.redo();
            } else {
                UndoRedoManager.getInstance().redo();
            }
        }

        @Override
        public void onIndexSelected(int color) {
            Log.d(TAG, "onColorPicked");

            AnnotationController controller = getAnnotationController();
            ScreenShareAnnotator provider = getSharingController();
            // With a file presenter only its controller gets the color; otherwise the screen share
            // annotator gets it and the panel's pen, highlight and arrow defaults are all set to
            // the same value.
            if (controller != null) {
                controller.setColor(color);
            } else if (provider != null) {
                provider.setColor2(color);
                actionPanel.setDefaultArrowColor((color));
                actionPanel.setDefaultHighlightColor(color);
                actionPanel.setDefaultPenColor(color);
            }
        }

        @Override
        public void onViewChecked(View v, boolean enabled) {
            Log.d(TAG, "onLaserPointerClicked");
            // Checked sets LaserPointer on the file presenter and reports a tool selection;
            // unchecked sets None and reports annotation stopped. Neither branch touches the
            // annotating flag or the screen share annotator.
            if (enabled) {
                AnnotationController.AnnotationTool tool =
                        AnnotationController.AnnotationTool.LaserPointer;
                if (LiveMeetManager.getInstance().getFilePresentingProvider() != null)
                    LiveMeetManager.getInstance().getFilePresentingProvider().getAnnotationController().setTool(tool);
                if (pageListener != null) {
                    pageListener.onToolSelected();
                }
            } else {
                AnnotationController.AnnotationTool tool =
                        AnnotationController.AnnotationTool.None;
                if (LiveMeetManager.getInstance().getFilePresentingProvider() != null)
                    LiveMeetManager.getInstance().getFilePresentingProvider().getAnnotationController().setTool(tool);
                if (pageListener != null) {
                    pageListener.onAnnotationStopped();
                }
            }
        }

        @Override
        public void onToggle() {
            Log.d(TAG, "onStrokeSizeWindowClosed");
        }

        @Override
        public void onFullscreenClicked(View v) {
            Log.d(TAG, "onDoneButtonClicked");
        }

        @Override
        public void onDeleteClicked(View v) {
            Log.d(TAG, "onDeleteButtonClicked");

            // Show confirm message
            MXAlertDialog.showConfirmDialog(getContext(), null,
                    getString(R.string.Do_you_want_to_delete_the_file), R.string.Delete,
                    new MXAlertDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // The provider is looked up again at confirm time, since it may have
                            // gone away while the dialog was open; both deleteFile outcomes are
                            // ignored.
                            if (LiveMeetManager.getInstance().getFilePresentingProvider() != null) {
                                LiveMeetManager.getInstance().getFilePresentingProvider()
                                        .deleteFile(new com.belrazo.meetsdk.Callback<Boolean>() {
                                            @Override
                                            public void onCompleted(Boolean result) {
                                            }

                                            @Override
                                            public void onFailed(MeetError error) {
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onAction() {
                        }
                    });
        }

        @Override
        public void onViewClicked(View v) {
            Log.d(TAG, "onToolSelectedClicked");
        }

        @Override
        public void onMenuClicked(View v) {
            Log.d(TAG, "onMoreButtonClicked");
            // The annotation tools screen gets "extra_annotation_config" only when a session
            // controller with a config exists; otherwise the bundle is empty.
            Bundle args = new Bundle();

            // Only show on device annotation tool if session has enabled it.
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl)
                    (ActionListenerManager.getInstance()).getObject(
                            LiveMeetManager.getInstance().getMeetId(),
                            "MeetSessionController");
            if (controller != null && controller.getMeetSessionConfig() != null)
                args.putInt("extra_annotation_config",
                        controller.getMeetSessionConfig().getAnnotationToolsConfig());

            ViewUtils.startStackActivityWithFragment(getActivity(),
                    NavigationHelper.getActivityClass(8),
                    AnnotationToolsFragment.class.getName(), args);
        }
    };

    /**
     * Listener that listens page events on this view.
     *
     */
    public interface PageViewListener {

        /**
         * Indicate the annotation tool is changed, so need reset state.
         */
        void onToolSelected();

        /**
         * Indicate the the document snap is selected.
         */
        void onSnapClicked();

        /**
         * Indicate the annotation is started.
         */
        void onAnnotationStarted();

        /**
         * Indicate the annotation is stopped.
         */
        void onAnnotationStopped();

        /**
         * Get the page that embedded in the page view.
         *
         * @return The {@link Page2} object
         */
        Page2 getCurrentNote();

    }

    /**
     * Indicate whether the preview toolbox bar is visible or not.
     */
    public interface PanelVisibilityProvider {
        /**
         * Consulted when tools are set up and on single taps; a checked annotation button keeps
         * the panel visible even when this returns false.
         */
        boolean isActionPanelVisible();
    }

    /**
     * Init the action panel.
     *
     * @param v The root view of current fragment
     */
    private void setupActionPanel(View v) {
        // Must run once per created view, as a ViewStub can be inflated only once.
        inflateActionPanel(v);
    }

    private void inflateActionPanel(View v) {
        ViewStub stub = (ViewStub) v.findViewById(R.id.MX_ActionPanel_Stub);
        stub.setLayoutResource(R.layout.live_sharing_action_panel);

        // The inflated panel is found by id inside the inflated layout and cast;
        // setupAnnotationTools needs actionPanel assigned, so it runs after.
        View view = stub.inflate().findViewById(R.id.MX_PageDetail_ActionPanel);
        actionPanel = (LiveSharingActionPanel) view;
        setupAnnotationTools();
    }

    /**
     * Returns null for an empty path; otherwise concatenates the file's lines as UTF-8 without
     * line separators, so the text loses its line breaks. On an IOException the text read up to
     * the failure is returned, which may be an empty string.
     */
    private String readWebContent(String vectorPath) {
        if (StringUtils.isEmpty(vectorPath)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), "UTF-8"));
            for (String temp = br.readLine(); temp != null; temp = br.readLine()) {
                sb.append(temp);
            }
            br.close();
        } catch (IOException e) {
            Log.e(TAG, "readWebContent()", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Any one of host, presenter or self sharing is enough to allow annotation.
     */
    private boolean canAnnotate() {
        return LiveMeetManager.getInstance().isHost()
                || LiveMeetManager.getInstance().isPresenter()
                || LiveMeetManager.getInstance().isSelfSharing();
    }

    /**
     * Null when no file is being presented; callers treat null as "use the screen share path".
     */
    private AnnotationController getAnnotationController() {
        FilePresentingProviderImpl documentViewer = LiveMeetManager.getInstance().getFilePresentingProvider();
        return documentViewer == null ? null : documentViewer.getAnnotationController();
    }

    /**
     * Null when there is no screen share provider.
     */
    private ScreenShareAnnotator getSharingController() {
        ScreenShareProvider shareProvider = LiveMeetManager.getInstance().getScreenShareProvider();
        return shareProvider == null ? null : shareProvider.getAnnotator();
    }

    /**
     * Screen-share annotation tools apply only when someone else is sharing, a sharing session
     * exists, and any present provider reports a valid component; a null provider does not block
     * it.
     */
    private static boolean isDsAnnotationAvailable() {
        if (!LiveMeetManager.getInstance().isScreenSharing()) {
            return false;
        }

        // No annotations for self sharing
        if (LiveMeetManager.getInstance().isSelfSharing()) {
            return false;
        }

        if (LiveMeetManager.getInstance().getSharingSession() == null) {
            return false;
        }

        if ((LiveMeetManager.getInstance().getScreenShareProvider() != null)
                && !LiveMeetManager.getInstance().getScreenShareProvider().isComponentValid()) {
            return false;
        }

        return true;
    }

    /**
     * False with no host listener or no current note; otherwise PageUtils decides whether the page
     * takes drawing.
     */
    private boolean isPageAnnotatable() {
        if (pageListener != null) {
            Page2 binderPage = pageListener.getCurrentNote();
            if (binderPage == null) {
                return false;
            }
            return PageUtils.isDrawable(binderPage);
        }
        return false;
    }

    /**
     * Same null rules as isPageAnnotatable, with editability meaning the page is not read-only.
     */
    private boolean isPageEditable() {
        if (pageListener != null) {
            Page2 binderPage = pageListener.getCurrentNote();
            if (binderPage == null) {
                return false;
            }
            return !PageUtils.isReadOnly(binderPage);
        }
        return false;
    }

    /**
     * Whether current note is owned by me.
     *
     * @return true if current note is owned by me.
     */
    private static boolean isCurrentNoteOwnedByMe() {
        // Uses the meeting's current page, not the host listener's note, so the two can differ.
        Page2 currentNote = LiveMeetManager.getInstance().getCurrentPage();
        if (currentNote == null) {
            return false;
        }

        User2 creator = currentNote.getCreator();
        if (creator != null && creator.isMyself()) {
            return true;
        }
        return false;
    }

    /**
     * Reset the FrameLayout to default.
     */
    private void resetVideoFrameLayout() {
        //change document layout to normal
        FrameLayout.LayoutParams videoLayout = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        videoLayout.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        int margin = buttonMargin;
        // Bottom margin clears the annotation button: with buttonMargin 16 and annotationRectWidth
        // 48 this gives right 16 and bottom 16*2+48 = 80.
        videoLayout.setMargins(0, 0, margin, margin * 2 + annotationRectWidth);

        videoFrame.setLayoutParams(videoLayout);
    }

    /**
     * Lays out the video frame while annotating with a collapsed panel.
     */
    private void applyAnnotationVideoLayout() {
        //little change of document layout
        FrameLayout.LayoutParams documentLayout = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        documentLayout.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        int margin = buttonMargin;
        // Same margins as resetVideoFrameLayout, so annotating with a collapsed panel does not
        // move the frame from its normal spot.
        documentLayout.setMargins(0, 0, margin, margin * 2 + annotationRectWidth);

        videoFrame.setLayoutParams(documentLayout);
    }

    private void applyExpandedVideoLayout() {
        //bigger change of document layout
        FrameLayout.LayoutParams documentLayout = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        documentLayout.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        int margin = buttonMargin;
        // Pushes the frame left and up past the expanded panel: with buttonMargin 16 and
        // annotationRectWidth 48, right is 16*2+48 = 80 and bottom is 16*3+48 = 96.
        documentLayout.setMargins(0, 0, margin * 2 + annotationRectWidth, margin * 3 + annotationRectWidth);

        videoFrame.setLayoutParams(documentLayout);
    }

    private void setupDsAnnotationTools() {
        // Default annotation setting.
        actionPanel.setDefaultPenSize(4);
        // Pen, highlight and arrow all start with the same ARGB color; only sizes differ.
        actionPanel.setDefaultPenColor(0xFFFFFF00);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(0xFFFFFF00);
        actionPanel.setDefaultArrowSize(1);
        actionPanel.setDefaultArrowColor(0xFFFFFF00);

        setUndoEnabled(true);
        setRedoEnabled(true);
        // The more button is hidden in screen share mode, while setupAnnotationTools shows it for
        // pages.
        actionPanel.setAnnotationMoreButtonVisibility(false);

        // Six tool items are listed, each enabled; this list replaces the panel's active tools for
        // screen share.
        List<AnnotationToolItem> tools = new ArrayList<>(8);
        tools.add(new AnnotationToolItem(11, true));
        tools.add(new AnnotationToolItem(4, true));
        tools.add(new AnnotationToolItem(5, true));
        tools.add(new AnnotationToolItem(3, true));
        tools.add(new AnnotationToolItem(2, true));
        tools.add(new AnnotationToolItem(0, true));
        actionPanel.setActiveTools(tools);
    }

    private void setupAnnotationTools() {
        // Default annotation setting.

        actionPanel.setDefaultAnnotationStyle();

        // Called both from inflateActionPanel and from refreshActionPanel, so the listener and
        // style are set again on each page-path refresh.
        actionPanel.setOnActionEventListener(actionPanelListener);
        actionPanel.setAnnotationMoreButtonVisibility(true);

        // Hidden only when annotation is off in MeetFeatures and the meeting is view-only;
        // otherwise the visibility provider decides, a checked annotation button forces visible,
        // and with no provider the panel shows.
        if (!MeetFeatures.canAnnotate() && LiveMeetManager.getInstance().isViewOnlyMode()) {
            actionPanel.setVisibility(View.GONE);
        } else if (panelVisibilityProvider != null) {
            actionPanel.setVisibility(panelVisibilityProvider.isActionPanelVisible() ||
                    actionPanel.isAnnotationChecked() ? View.VISIBLE : View.GONE);
        } else {
            actionPanel.setVisibility(View.VISIBLE);
        }
        actionPanel.refreshTools();
    }

    /**
     * Replaces only the bottom margin; any later layout method call overwrites it with its own
     * bottom value.
     */
    public void setVideoBottomMargin(int margin) {
        if (videoFrame != null) {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, margin);
            videoFrame.setLayoutParams(layoutParams);
        }
    }

    /**
     * Set if show video when start.
     *
     * @param showVideoOnStart Whether show video when start, Note: this method should be called
     *                         before {@link #onStart()} method.
     */
    public void setShowVideoOnStart(boolean showVideoOnStart) {
        this.showVideoOnStart = showVideoOnStart;
    }

    /**
     * Expects a file presenter whose annotation controller is an AnnotationTool; the result is
     * used without a null check and cancel() is called on it.
     */
    public void startSharing() {
        AnnotationTool tool = (AnnotationTool) LiveMeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        tool.cancel();
    }

    public void showPresentingVideo() {
        // The method may be called before the view is created.
        if (videoFrame == null) {
            return;
        }

        final MainScreenView videoMainView = LiveMeetManager.getInstance().getVideoMainView();
        if (videoMainView == null) {
            return;
        }

        if (LiveMeetManager.getInstance().isPresentingVideoOn()) {
            videoFrame.setVisibility(View.VISIBLE);
            videoMainView.setOwnerView(videoFrame);
            videoMainView.setVideoWindowMode(VideoWindowMode.kAVVideoWindowModePresenting);
            if (panelExpanded) {
                applyExpandedVideoLayout();
            } else {
                applyAnnotationVideoLayout();
            }
        } else {
            videoFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Same precondition as startSharing; calls commit() on the tool.
     */
    public void pauseSharing() {
        AnnotationTool tool = (AnnotationTool) LiveMeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        tool.commit();
    }

    /**
     * Same precondition as startSharing; calls delete() on the tool.
     */
    public void stopSharing() {
        AnnotationTool tool = (AnnotationTool) LiveMeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        tool.delete();
    }

    /**
     * Same precondition as startSharing; hands the text to setText().
     */
    public void sendTextToSharing(String text) {
        AnnotationTool tool = (AnnotationTool) LiveMeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        tool.setText(text);
    }

    /**
     * Same precondition as startSharing; calls undo() on the tool.
     */
    public void clearAnnotations() {
        AnnotationTool tool = (AnnotationTool) LiveMeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        tool.undo();
    }

    /**
     * Null until onViewCreated has inflated the panel.
     */
    public LiveSharingActionPanel getActionPanel() {
        return actionPanel;
    }

    public void refreshActionPanel() {
        // stop annotation if any.
        if (annotating) {
            annotating = false;
            if (pageListener != null) {
                pageListener.onAnnotationStopped();
            }
        }

        // refresh panel
        if (actionPanel != null) {

            if (LiveMeetManager.getInstance().isScreenSharing()) {
                actionPanel.resetTools();
            }

            if (!LiveMeetManager.getInstance().isSelfSharing()) {
                MeetFeatures.isClipMeetScreenEnabled();
            }

            // Delete shows only for self sharing, with note ownership passed along for the panel
            // to weigh.
            actionPanel.setDeleteVisible(LiveMeetManager.getInstance().isSelfSharing(), isCurrentNoteOwnedByMe());
            actionPanel.setPageSnapVisible(false);

            boolean enabled;
            boolean toolEnabled;
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl)
                    (ActionListenerManager.getInstance()).getObject(
                            LiveMeetManager.getInstance().getMeetId(),
                            "MeetSessionController");
            // The session's tool mask is applied before either tool setup, so both paths see it.
            if (controller != null && controller.getMeetSessionConfig() != null) {
                actionPanel.setToolMask(controller.getMeetSessionConfig().getAnnotationToolsConfig());
            }

            if (FlagManager.getInstance().isEnabled(R.bool.enable_ds_annotation) && isDsAnnotationAvailable()) {
                setupDsAnnotationTools();
                // This call is replaced by the final updateAnnotationButton below. Screen share mode
                // always starts with tools disabled.
                actionPanel.updateAnnotationButton(true, false);
                // In screen share mode the main button starts enabled and the tools disabled;
                // toolEnabled stays false through the final AND.
                enabled = true;
                toolEnabled = false;
            } else {
                setupAnnotationTools();
                // Page mode: the button follows whether the page takes drawing, the tools whether
                // it is editable.
                enabled = isPageAnnotatable();
                toolEnabled = isPageEditable();
            }

            // Check page annotation features upon meet session config
            if (controller != null && controller.getMeetSessionConfig() != null) {
                // The session flag replaces the page-derived value rather than combining with it:
                // a drawable page with annotation disabled in the config ends up false, and a
                // non-drawable page with it enabled ends up true.
                enabled = controller.getMeetSessionConfig().isAnnotationEnabled();
            }

            // Role check last: neither host, presenter nor self sharing forces both flags false
            // whatever came before.
            enabled = enabled && canAnnotate();
            toolEnabled = toolEnabled && canAnnotate();
            actionPanel.updateAnnotationButton(enabled, toolEnabled);
        }
    }

    /**
     * Same precondition as startSharing; calls redo() on the tool.
     */
    public void finishSharing() {
        AnnotationTool tool = (AnnotationTool) LiveMeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        tool.redo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "PageViewFragment onCreateView");
        // Stored in the base class's root view field as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_liveshare_view, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the shared main video view from this frame when the frame holds a child, so the
        // view is not left owned by a destroyed layout.
        if (videoFrame != null && videoFrame.getChildCount() != 0) {
            if (LiveMeetManager.getInstance().getVideoMainView() != null) {
                LiveMeetManager.getInstance().getVideoMainView().setOwnerView(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Video is shown here only when requested before start; otherwise the host calls
        // showPresentingVideo itself.
        if (showVideoOnStart) {
            showPresentingVideo();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Panel comes first, because the tap handler and refreshActionPanel below use actionPanel.
        setupActionPanel(v);

        loadingBar = (ProgressBar) v.findViewById(R.id.pb_binder_loading);
        loadingBar.setVisibility(View.GONE);

        pagerContainer = (LiveMeetFragmentContainer) v.findViewById(R.id.fl_pager_holder);
        videoFrame = (MXVideoFrame) v.findViewById(R.id.video_container_presenting);
        pagerContainer.setMotionEventListener(new LiveMeetFragmentContainer.SingleTapListener() {

            @Override
            public void onSingleTap() {
                if (motionListener != null) {
                    motionListener.onSingleTap();
                }
                // A tap while annotating leaves the panel alone, so drawing taps do not hide the
                // tools. Outside annotation, a tap hides the panel with its tools unless annotation
                // is checked, and otherwise shows it with its tools (hidden two seconds after it shows).
                if (!annotating) {
                    if (actionPanel.getVisibility() == View.VISIBLE && actionPanel.isMainToolbarVisible()
                            && !actionPanel.isAnnotationChecked()) {
                        actionPanel.setVisibility(View.GONE);
                    } else if (panelVisibilityProvider != null) {
                        actionPanel.setVisibility(panelVisibilityProvider.isActionPanelVisible() ||
                                actionPanel.isAnnotationChecked() ? View.VISIBLE : View.GONE);
                        actionPanel.toggleTools(true);
                    } else {
                        actionPanel.setVisibility(View.VISIBLE);
                        actionPanel.toggleTools(true);
                    }
                }
            }
        });
        // The frame's click listener is cleared so taps on the video do nothing here.
        videoFrame.clearClickListener();

        buttonMargin = BinderSdkController.getDimensionPixelSize(R.dimen.page_detail_button_margin);
        // Measured only for the first instance; the static value then serves every later view.
        if (annotationRectWidth == 0) {
            annotationRectWidth = ((BitmapDrawable) BinderSdkController.getDrawable(R.drawable.annotation_rect)).getBitmap().getWidth();
        }

        // Runs last, after margins and the panel exist, to set tools and button states for the
        // current share.
        refreshActionPanel();
    }

    public void setRedoEnabled(boolean enabled) {
        // No-op before the panel is inflated; setupDsAnnotationTools relies on it only after
        // inflation.
        if (actionPanel != null) {
            actionPanel.setRedoEnabled(enabled);
        }
    }

    public void setUndoEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setUndoEnabled(enabled);
        }
    }

    private void loadVectorPath(final Page2 page) {
        // Null pages are skipped; names ending in .eml or .html, and null names, are not opened in
        // the note editor.
        if (page == null) {
            return;
        }

        final String fileName = page.getFileName();
        if (fileName == null || fileName.endsWith(".eml") || fileName.endsWith(".html")) {
            return;
        }

        // Progress is ignored; completion reads the returned file and opens the editor, and an
        // error is only logged, so the editor never opens on failure.
        page.uploadVector(new EntityBase.EntityCallback() {
            @Override
            public void onProgress(String s, long l, long l1) {

            }

            @Override
            public void onCompleted(String s, String path) {
                Log.i(TAG, "downloadVectorPath(), result={}", path);
                // The downloaded file is read on the callback's thread, and its text is handed to
                // the editor. A null path reaches readWebContent, which returns null.
                String vectorPath = readWebContent(path);
                openNoteEditor(page, vectorPath);
            }

            @Override
            public void onError(String s, int errorCode, String errorMsg) {
                // No user feedback: only the error code and message are logged.
                Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, errorMsg);
            }
        });
    }

    public void addBubbleTag(BubbleTagData data){
        // Same precondition as startSharing; passes the bubble tag to setBubbleTag().
        AnnotationTool tool = (AnnotationTool) LiveMeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        tool.setBubbleTag(data);
    }

    public void sendSelectedPoints(int[] selectedPointArray){
        // Same precondition as startSharing; passes the point array to setPoints().
        AnnotationTool tool = (AnnotationTool) LiveMeetManager.getInstance().getFilePresentingProvider().getAnnotationController();
        tool.setPoints(selectedPointArray);
    }

    public void setPageListener(PageViewListener listener) {
        pageListener = listener;
    }

    public void setMotionListener(LiveMeetFragmentContainer.SingleTapListener listener) {
        motionListener = listener;
    }

    private void openNoteEditor(final Page2 page, final String vectorPath) {
        // The note is locked before the editor opens; a lock failure shows a conflict dialog
        // instead.
        LiveMeetManager.getInstance().lockWebEditor(page, true, new Callback<Void>() {

            @Override
            public void onCompleted(Void paramT) {
                ChannelVO vo = new ChannelVO();
                vo.setId(page.getId());
                vo.setTitle(page.getName());

                // The editor is launched with request code 302 from the parent fragment when there
                // is one, so that fragment receives the result; otherwise this fragment does.
                Fragment fragment = getParentFragment() == null ? LiveShareViewFragment.this : getParentFragment();
                WEditorFragment.launchForUpdate(getActivity(), fragment, 302,
                        PageUtils.getDisplayName((EntityBase) page), vectorPath, vo);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AlertDialog.AlertDialogBuilder alertBuilder = new AlertDialog.AlertDialogBuilder(getActivity());
                alertBuilder.setMessage(BinderSdkController.getLocalizedString(R.string.Another_user_is_editing_this_note));
                // This fragment is the positive button's listener; the dialog is shown under a
                // fixed tag.
                alertBuilder.setPositiveButton(R.string.OK, LiveShareViewFragment.this);
                showDialog(alertBuilder.build(), "dlg_tag_note_editing_conflict");
            }
        });
    }

    /**
     * Read when tools are set up and on each single tap, so setting it after the view exists takes
     * effect at the next tap or refresh.
     */
    public void setPanelVisibilityProvider(PanelVisibilityProvider provider) {
        panelVisibilityProvider = provider;
    }

}

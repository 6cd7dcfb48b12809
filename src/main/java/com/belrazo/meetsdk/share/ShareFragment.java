/*
 * Hosts a pager of shared pages during a meeting and acts as the PageControl for those pages.
 * onCreateView builds a MeetBinderPager with a SharePagerAdapter whose page fragments use this
 * fragment as their control. It tags the pager with a PageSortOptions holding a Binder2 for
 * objectId and wires the pager listeners. Page-view callbacks are then forwarded to the
 * ShareCallback listener, while most other PageControl members do nothing. objectId, pageId and
 * isFileShare survive recreation through the saved-instance bundle. In file-share mode the
 * fragment is registered with the session's ChatComponent from onCreateView until onDestroyView.
 */
package com.belrazo.meetsdk.share;

import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.PageElement;
import app.annotation.shape.SvgElement;

import com.belrazo.binder.annotation.view.PageViewFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePager;
import com.belrazo.binder.ui.pager.PageSortOptions;
import com.belrazo.binder.util.MediaLauncher;
import com.belrazo.core.R;
import com.belrazo.meetsdk.presenting.ChatComponent;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.util.Log;

import java.util.Date;
import java.util.List;

/**
 * A fragment that shows the shared pages of a file in a pager.
 */
public class ShareFragment extends Fragment implements PageControl {
    private static final String TAG = ShareFragment.class.getSimpleName();

    /**
     * Receiver of forwarded events. It may be null, which every forwarding method checks, and it
     * is cleared in onDestroyView.
     */
    private ShareCallback listener;
    protected String objectId;
    private boolean isFileShare;
    protected String pageId;
    protected View rootView;
    protected MeetBinderPager pager;
    protected SharePagerAdapter adapter;
    protected PageSortOptions pagerHelper;
    /**
     * Kept so onCreateView can apply a value that was set before the pager existed. It also
     * decides whether onOpenFile notifies the host.
     */
    private boolean pageSwitchEnabled = false;

    /**
     * Walks the view tree depth first. It drops background drawable callbacks so drawables stop
     * referring to views, clears ImageView drawables, and empties each ViewGroup after its
     * children have been visited.
     */
    private void releaseViews(View iv) {
        if (iv != null) {
            if (iv.getBackground() != null) {
                iv.getBackground().setCallback(null);
            }
            if (iv instanceof ImageView) {
                ((ImageView) iv).setImageDrawable(null);
            }
            // AdapterView is excluded because it throws on removeAllViews, so neither its children
            // nor the view itself are emptied here.
            boolean isAdapterView = iv instanceof AdapterView<?>;
            if (iv instanceof ViewGroup && !isAdapterView) {
                // Children are released before removeAllViews runs, while the loop can still reach
                // them.
                for (int i = 0; i < ((ViewGroup) iv).getChildCount(); i++) {
                    releaseViews(((ViewGroup) iv).getChildAt(i));
                }
                ((ViewGroup) iv).removeAllViews();
            }
        }
    }

    private void clearListener() {
        if (listener != null) listener = null;
    }

    /**
     * Returns the chat component of the current meeting session, or null when no session is
     * active.
     */
    private ChatComponent getShareManager() {
        if (MeetSessionManager.getInstance().getCurrentSession() == null) return null;
        return MeetSessionManager.getInstance().getCurrentSession().getChatCallback();
    }

    @Override
    public void hideControls() {
        // The only control call that reaches the host's onHidden.
        if (listener != null) listener.onHidden();
    }

    @Override
    public void hideLoading() {

    }

    public void onPageFailed() {

    }

    public void onDrawCancelled() {

    }

    @Override
    public void moveViewport(float x, float y) {

    }

    @Override
    public void setZoomEnabled(boolean isDrawMode) {

    }

    @Override
    public void hideSelectContextMenu() {

    }

    @Override
    public void onPageContentChanged() {

    }

    @Override
    public boolean hasAnnotation(String path) {
        return false;
    }

    /**
     * Must be set before onCreateView, which decides whether to register with the chat component.
     */
    public void setFileShare(boolean fileShare) {
        isFileShare = fileShare;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    /**
     * The flag is stored even before the view exists, so onCreateView can apply it to the new
     * pager.
     */
    public void setPageSwitchEnabled(boolean enabled) {
        if (pager != null) pager.setPageSwitchEnabled(enabled);
        pageSwitchEnabled = enabled;
    }

    /**
     * Calls setLocked(true) on the primary page fragment. Nothing happens when there is no adapter
     * or no primary item.
     */
    public void enablePageSwitch() {
        if (getCurrentFragment() != null) getCurrentFragment().setLocked(true);
    }

    /**
     * Returns -1 before onCreateView has created the pager. getCurrentEntity then passes that
     * index to the adapter.
     */
    protected int getCurrentPageIndex() {
        return pager != null ? pager.getCurrentItem() : -1;
    }

    /**
     * A subclass may supply another layout. It must contain a MeetBinderPager with id pager,
     * because onCreateView casts to that type.
     */
    protected int getLayoutId() {
        return R.layout.fragment_filesharing_view;
    }

    /**
     * Returns the adapter's primary item as a PageViewFragment. Returns null before onCreateView
     * has created the adapter.
     */
    public PageViewFragment getCurrentFragment() {
        if (adapter == null) {
            return null;
        }
        return (PageViewFragment) adapter.getPrimaryItem();
    }

    /**
     * Read in onCreateView to build the Binder2, so it has to be set before the view is created.
     */
    public void setObjectId(String id) {
        this.objectId = id;
    }

    /**
     * Asks the host for its current page rather than the pager. Returns null without a listener.
     */
    public Page2 getListenerPage() {
        return listener != null ? listener.getCurrentPage() : null;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    public void onToolChanged() {

    }

    /**
     * Undo and redo state, clear-all and refresh requests from the page views are passed unchanged
     * to the listener.
     */
    @Override
    public void setRedoEnabled(boolean enabled) {
        if (listener != null) listener.onRedoStateChanged(enabled);
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (listener != null) listener.onUndoStateChanged(enabled);
    }

    @Override
    public void clearAll() {
        if (listener != null) listener.onClear();
    }

    @Override
    public void refreshPager() {
        if (listener != null) listener.onRefresh();
    }

    /**
     * Maps the pager's current index to its entity through the adapter. Returns null while the
     * adapter is absent.
     */
    public EntityBase getCurrentEntity() {
        int index = getCurrentPageIndex();
        return adapter != null ? adapter.getPage(index) : null;
    }

    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    @Override
    public void addNote(PageElement selectedElement) {
    }

    /**
     * No menu is shown here; the area, tool type and video flag go to the listener's
     * addAnnotation.
     */
    @Override
    public void showSelectContextMenu(RectF link, ToolType toolType, boolean isVideo) {
        if (listener != null) listener.addAnnotation(link, toolType, isVideo);
    }

    public void onElementAdded(PageElement element) {
    }

    /**
     * Passes the uri on to the listener's onOpenUri.
     */
    @Override
    public void removeAnnotation(final String uri) {
        if (listener != null) listener.onOpenUri(uri);
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public void setShapeDrawTool(ToolType toolType) {
    }

    @Override
    public void addMarker(CommentPosition position) {
    }

    @Override
    public void showTextStyleSelectView(TextStyleData data, float x, float y) {
    }

    /**
     * Creating an audio bubble is reported through onDataChanged, and editing one (below) through
     * onDataRemoved, each with the bubble data.
     */
    @Override
    public void createAudioBubble(BubbleTagData data) {
        if (listener != null) listener.onDataChanged(data);
    }

    @Override
    public void editAudioBubble(BubbleTagData data) {
        if (listener != null) listener.onDataRemoved(data);
    }

    @Override
    public void addFileAnnotation(String type, String path, String processName, long processTime, String widthPx, String heightPx) {
    }

    @Override
    public void selectAnnotation(BoardFile file) {
    }

    @Override
    public String formatDate(Date date) {
        return null;
    }

    public void onAnnotationsCleared() {
    }

    /**
     * Arguments are passed by position: startTime becomes the uri argument, endTime the start and
     * objectId the end of onRangeSelected.
     */
    @Override
    public void addMediaRange(String startTime, long endTime, long objectId) {
        if (listener != null) listener.onRangeSelected(startTime, endTime, objectId);
    }

    @Override
    public void showBubblePlayIndicator(boolean toSelect, RectF pagePosition) {
        // The selection flag and page rectangle go straight to onPositionSelected.
        if (listener != null) listener.onPositionSelected(toSelect, pagePosition);
    }

    /**
     * Reads KEY_SIGNATURE_PATH from the belrazo_cfg preferences opened in private mode (0),
     * returning null when the key is absent. getActivity() is null once the fragment is detached,
     * so this must be called while attached.
     */
    @Override
    public String getSignaturePath() {
        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("belrazo_cfg", 0);

        if (settings != null) {
            return settings.getString("KEY_SIGNATURE_PATH", null);
        }
        return null;
    }

    @Override
    public void showBubbleText(String text, float outlineWidth, float x, Integer strokeColor, float y, Integer textColor, float width, Typeface tf) {
    }

    @Override
    public void setPenColorAndWidth(Integer textColor, float strokeWidth) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void commitEdits() {
    }

    @Override
    public void openInitialsPad() {
    }

    @Override
    public void openSignaturePad() {
    }

    @Override
    public void hideTextStyleSelectView() {
    }

    @Override
    public void saveAnnotations() {
    }

    @Override
    public void requestImageFromGallery() {
    }

    @Override
    public void showControls() {
    }

    @Override
    public void showStampOverlay(SvgElement element) {
    }

    @Override
    public void setDeleteEnabled(boolean enabled) {
    }

    /**
     * Restores the fields with the same keys onSaveInstanceState writes. Without a bundle, values
     * set through the setters before the fragment was added are kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            objectId = savedInstanceState.getString("objectId");
            pageId = savedInstanceState.getString("pageId");
            isFileShare = savedInstanceState.getBoolean("is_file_share");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflaterParam, ViewGroup group, Bundle args) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        rootView = inflaterParam.inflate(getLayoutId(), group, false);
        pager = (MeetBinderPager) rootView.findViewById(R.id.pager);
        // Applies a switch state that was set before the view existed.
        pager.setPageSwitchEnabled(pageSwitchEnabled);
        pager.setOffscreenPageLimit(0);
        // The child fragment manager makes page fragments children of this fragment. Every page
        // receives this fragment as its PageControl.
        adapter = new SharePagerAdapter(getChildFragmentManager(), this);
        pagerHelper = new PageSortOptions();
        // A Binder2 carrying only objectId identifies the shared file and reaches the pager
        // through its tag.
        Binder2 binder = new Binder2();
        binder.setObjectId(objectId);
        pagerHelper.setBinder(binder);
        pager.setTag(pagerHelper);
        pager.setAdapter(adapter);
        // Core pager callbacks are mostly ignored; an empty page list is only logged.
        pager.setOnCorePagerListener(new CorePager.CorePagerListener() {
            @Override
            public boolean onCurrentPageRemoved() {
                // The pager handles the removal itself.
                return false;
            }

            @Override
            public void onPageChanged(int position) {
            }

            @Override
            public void onListItemsChanged(List<EntityBase> pages) {
            }

            @Override
            public void onPagesEmpty() {
                Log.w(TAG, "notifyPagerEmpty");
            }

            @Override
            public void onFileLoaded(BoardFile file) {
            }
        });
        // Link taps play the uri as audio, and file opens play the url as video, through
        // MediaLauncher.
        pager.setOnPageContainerListener(
                new BinderPager.PageContainerListener() {

                    @Override
                    public void onSingleTapConfirmed(MotionEvent e) {

                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public void onLinkClicked(String uri) {
                        MediaLauncher.playAudio(getActivity(), Uri.parse(uri));
                    }

                    @Override
                    public void onOpenFile(String url, String objectID) {
                        MediaLauncher.playVideo(getActivity(), Uri.parse(url), objectID, true);
                        // Only while page switching is enabled is the host told of the video
                        // start, with status 10 and time 0.
                        if (pageSwitchEnabled) {
                            // Null checked like the other listener calls.
                            if (listener != null) listener.notifyPageUpdate(pageId, 10, 0);
                        }
                    }
                }
        );
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int param) {
                // Maps the selected position back to its entity; the cast expects the adapter to
                // hold Page2 entries.
                Page2 page = (Page2) adapter.getPage(param);
                if (listener != null) listener.onPageSelected(page);
            }

            @Override
            public void onPageScrollStateChanged(int param) {
            }

            @Override
            public void onPageScrolled(int param1, float param2, int param3) {
            }
        });

        // Registers only in file-share mode with an active session; onDestroyView undoes this
        // under the same conditions.
        if (isFileShare && getShareManager() != null) {
            getShareManager().addShareListener(ShareFragment.this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the view tree and drops the listener before the base teardown, so the
        // forwarding methods reach no host after this point.
        releaseViews(rootView);
        clearListener();
        super.onDestroyView();
        // Mirrors the onCreateView registration; if the session ended in between, the listener is left
        // on the old component.
        if (isFileShare && getShareManager() != null) {
            getShareManager().removeShareListener(ShareFragment.this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the three keys that onCreate reads back.
        outState.putString("objectId", this.objectId);
        outState.putString("pageId", this.pageId);
        outState.putBoolean("is_file_share", isFileShare);
    }

    /**
     * The page argument is unused: range updates, reloads and playback stops all go to the current
     * primary page fragment, and are skipped when there is none.
     */
    public void updateRange(Page2 page, long starTims, long endTime) {
        if (getCurrentFragment() != null) getCurrentFragment().setTimeRange(starTims, endTime);
    }

    public void updatePageData(Page2 page, int status, long processTime) {
        if (getCurrentFragment() != null) getCurrentFragment().loadPage(page, status, processTime);
    }

    public void onPageUpdated(Page2 page) {
        if (getCurrentFragment() != null) getCurrentFragment().stopPlayback();
    }

    public void onPageReset() {

    }
}

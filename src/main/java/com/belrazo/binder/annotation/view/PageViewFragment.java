/*
 * Hosts one annotatable page or file inside a pager and relays editing commands to the view built
 * for it. newInstance packs the entity's id and object id into arguments, onCreate rebuilds a bare
 * BoardFile or Page2 from them, and onCreateView asks the view factory for a container matching
 * the page type. A PageDataLoader is created only when a PageControl in editing state was set
 * before onCreate. That loader is attached once the view exists and detached when the view is
 * destroyed, and its item callbacks refresh the pager. Nearly every public method forwards to the
 * container and silently does nothing while the container is null.
 */
package com.belrazo.binder.annotation.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrazo.binder.c.q.location.LocationPageView;
import com.belrazo.binder.webdoc.WebPageView;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.pager.CoreFileVO;
import com.belrazo.binder.ui.pager.CorePageVO;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Page view fragment
 */
public class PageViewFragment extends Fragment implements DataListener {

    private final static String TAG = PageViewFragment.class.getSimpleName();
    /**
     * Carries only an entity id and object id, so any type-dependent state, such as page type,
     * comes from the bare rebuilt object.
     */
    private EntityBase entity;
    /**
     * Non-null only when onCreate found a PageControl already in editing state.
     */
    private PageController pageController;
    private PageControl pageControl;
    /**
     * Null before onCreateView and whenever the factory returns no view for the page type, hence
     * the null guard in each delegating method.
     */
    public AnnotationView2 pageContainer;

    /**
     * Only the id and object id travel through the arguments; all other entity state is lost, and
     * onCreate restores a bare object. An entity that is neither a BoardFile nor a Page2 gets no
     * "entity" argument at all.
     */
    public static PageViewFragment newInstance(EntityBase pageset, int index) {
        PageViewFragment fragment = new PageViewFragment();
        Bundle args = new Bundle();
        args.putInt("position", index);
        if (pageset instanceof BoardFile) {
            CoreFileVO fileVO = new CoreFileVO();
            fileVO.setId(pageset.getId());
            fileVO.setName(pageset.getObjectId());
            args.putParcelable("entity", fileVO);
        } else if (pageset instanceof Page2) {
            CorePageVO pageVO = new CorePageVO();
            pageVO.setId(pageset.getId());
            pageVO.setName(pageset.getObjectId());
            args.putParcelable("entity", pageVO);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private View createRootView() {
        RelativeLayout root = new RelativeLayout(getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Default type 1 is kept when the entity is null or is neither subtype, or when a file has
        // no first page; otherwise a file takes the type of its first page.
        int pageType = 1;
        if (entity instanceof Page2) {
            Log.i(TAG, "createRootView(), it is a page.");
            pageType = ((Page2) entity).getPageType();
        } else if (entity instanceof BoardFile) {
            Log.i(TAG, "createRootView(), it is a file.");
            Page2 page = ((BoardFile) entity).getFirstPage();
            if (page != null) pageType = page.getPageType();
        }
        Log.i(TAG, "createRootView(), page type = " + pageType);

        pageContainer = createPageContainer(pageType);
        // A null container is only logged; the root is still returned, empty.
        if (pageContainer == null) {
            Log.e(TAG, "createRootView mPageContainer is null!");
        } else {
            // The page control is pushed here as well as in setPageControl, since either may run
            // first.
            pageContainer.setPageControl(pageControl);
            pageContainer.setTag(entity);
            // A width and height of -1 equal MATCH_PARENT, so the container fills the root.
            root.addView(pageContainer, -1, -1);
        }

        return root;
    }

    /**
     * Protected, so a subclass can override which container is built for a page type.
     */
    protected AnnotationView2 createPageContainer(int pageType) {
        return ViewFactoryProvider.getFactory().createView(getContext(), pageType);
    }

    public void setPageColor(int color) {
        if (pageContainer != null) {
            pageContainer.setColor(color);
        }
    }

    public void setLocked(boolean editable) {
        if (pageContainer != null) {
            pageContainer.reset(editable);
        }
    }

    public void setPositionCommentEnabled(boolean enabled) {
        if (pageContainer != null) {
            pageContainer.setPositionCommentEnable(enabled);
        }
    }

    public void reset() {
        if (pageContainer != null) {
            pageContainer.clearSelection2();
        }
    }

    public void markPrimary(boolean primary) {
        if (pageContainer != null) {
            pageContainer.setPrimary(primary);
        }
    }

    public void stopPlayback() {
        if (pageContainer != null) {
            pageContainer.hideOverlay();
        }
    }

    public void setEditMode(boolean editMode) {
        if (pageContainer != null) {
            pageContainer.setSelectionEnabled(editMode);
        }
    }

    public void startEditing() {
        if (pageContainer != null) {
            pageContainer.onAnnotationCleared();
        }
    }

    public void finishEditing() {
        if (pageContainer != null) {
            pageContainer.enterNoneMode();
        }
    }

    public void removeElement(String elementId) {
        if (pageContainer != null) {
            pageContainer.selectElement(elementId);
        }
    }

    public void undo() {
        if (pageContainer != null) {
            pageContainer.onEditStart();
        }
    }

    public void setElementId(String elementId) {
        if (pageContainer != null) {
            pageContainer.deselectElement(elementId);
        }
    }

    public void redo() {
        if (pageContainer != null) {
            pageContainer.exitEditMode();
        }
    }

    public void highlightElement(String elementId) {
        if (pageContainer != null) {
            pageContainer.onTextEdited(elementId);
        }
    }

    public void clearAnnotations() {
        if (pageContainer != null) {
            pageContainer.onEditEnd();
        }
    }

    public void saveAnnotations() {
        if (pageContainer != null) {
            pageContainer.onDrawStart();
        }
    }

    public ToolType getAnnotationTool() {
        if (pageContainer != null) return pageContainer.getAnnotationTool();
        return null;
    }

    public String getCurrentElementId() {
        if (pageContainer != null) return pageContainer.getCurrentElementId();
        return null;
    }

    public EntityBase getEntity() {
        return entity;
    }

    public void addBubbleTag(BubbleTagData data) {
        if (pageContainer != null) {
            pageContainer.onBubbleTagSelected(data);
        }
    }

    /**
     * Null when there is no container or the container finds no annotation view; each caller below
     * checks for that.
     */
    private AnnotationView getAnnotationView() {
        return pageContainer != null ? pageContainer.findAnnotationView() : null;
    }

    public void addImageAnnotation(String path) {
        AnnotationView view = getAnnotationView();
        if (view != null) view.addImageFile(path);
    }

    /**
     * Signatures are added as plain image files, exactly as in addImageAnnotation.
     */
    public void addSignatureImage(String path) {
        AnnotationView view = getAnnotationView();
        if (view != null) view.addImageFile(path);
    }

    public void addSignField(int signType, int x, int y, int width, int height) {
        AnnotationView view = getAnnotationView();
        if (view != null) view.addSignField(signType, x, y, width, height);
    }

    public void bringToFront() {
        AnnotationView view = getAnnotationView();
        if (view != null) view.bringCurrentToFront();
    }

    public void editSelected() {
        AnnotationView view = getAnnotationView();
        if (view != null) view.editCurrentElement();
    }

    public void deleteSelected() {
        AnnotationView view = getAnnotationView();
        if (view != null) view.clearAnnotations();
    }

    public void finishSelection() {
        AnnotationView view = getAnnotationView();
        if (view != null) view.saveAnnotation(null);
    }

    public AnnotationView2 getPageContainer() {
        return pageContainer;
    }

    @Override
    public void onPageItemsLoaded(List<Feed> items) {
        // The item list is ignored; a load event, like an update event, only asks the pager to
        // refresh.
        if (pageControl != null) {
            pageControl.refreshPager();
        }
    }

    public int getPosition() {
        // Returns -1 when there are no arguments or no "position" key, e.g. for a fragment not
        // built through newInstance.
        return getArguments() == null ? -1 : getArguments().getInt("position", -1);
    }

    public void clearPageView() {
        if (pageContainer != null) {
            pageContainer.exitDrawMode();
        }
    }

    public void fitToScreen() {
        if (pageContainer != null) {
            pageContainer.onDrawEnd();
        }
    }

    public boolean isEditing() {
        if (pageContainer != null) {
            return pageContainer.canUndo();
        }
        return false;
    }

    public boolean isPageReady() {
        if (pageContainer != null) {
            return pageContainer.canRedo();
        }
        return false;
    }

    public void loadFile(BoardFile boardFile) {
        if (pageContainer != null) {
            pageContainer.onFileChanged(boardFile);
        }
    }

    public boolean isImagePage() {
        // This check and isMediaPage are plain type checks on the container, so a null container
        // yields false.
        if (pageContainer instanceof LocationPageView) return true;
        return false;
    }

    public boolean isCommentable() {
        if (pageContainer != null) {
            return pageContainer.hasSelection();
        }
        return false;
    }

    public boolean isMediaPage() {
        if (pageContainer instanceof WebPageView) return true;
        return false;
    }

    @Override
    public void onPageItemsUpdated(List<Feed> items) {
        if (pageControl != null) {
            pageControl.refreshPager();
        }
    }

    public void lockView() {
        if (pageContainer != null) {
            pageContainer.onStop();
        }
    }

    public void unlockView() {
        if (pageContainer != null) {
            pageContainer.onStart();
        }
    }

    public void expandView() {
        if (pageContainer != null) {
            pageContainer.enterPanMode();
        }
    }

    public void collapseView() {
        if (pageContainer != null) {
            pageContainer.onDestroyView();
        }
    }

    //--------------------------------------
    //Fragment lifecycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onCreateView, so the container, if the factory produced one,
        // can restore its saved state here.
        if (pageContainer != null) {
            pageContainer.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments exist, as newInstance always sets them.
        Parcelable parcelable = getArguments().getParcelable("entity");
        // The argument's class decides whether a BoardFile or a Page2 is rebuilt; any other value
        // leaves entity null.
        if (parcelable instanceof CoreFileVO) {
            entity = new BoardFile();
            entity.setEntityId(((CoreFileVO) parcelable).getId());
            entity.setObjectId(((CoreFileVO) parcelable).getName());
        } else if (parcelable instanceof CorePageVO) {
            entity = new Page2();
            entity.setEntityId(((CorePageVO) parcelable).getId());
            entity.setObjectId(((CorePageVO) parcelable).getName());
        }

        //load page items only when the page control asks for them
        if (pageControl != null && pageControl.isEditing()) {
            // Requires setPageControl to have been called before onCreate; otherwise no loader is
            // made, and member changes never trigger pager refreshes.
            pageController = new PageDataLoader();
            // The entity must be non-null here, because setEntity reads its object id.
            pageController.setEntity(entity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the loader's services; its listener was already detached in onDestroyView.
        if (pageController != null) {
            pageController.cleanup();
            pageController = null;
        }

        if (pageContainer != null) {
            pageContainer.onUndo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pageController != null) {
            // Stops loader callbacks from reaching this fragment once its view is gone; the loader
            // itself lives on until onDestroy.
            pageController.detachListener();
        }
        Log.w(TAG, "onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageContainer != null) {
            pageContainer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageContainer != null) {
            pageContainer.onResume();
            // Re-applies the visibility hint, which may have been set before the container
            // existed.
            pageContainer.setUserVisibleHint(getUserVisibleHint());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pageController != null) {
            // Attaching starts the fetch, so loading begins only after the container has been
            // created.
            pageController.attachListener(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may run before the container exists; in that case onResume forwards the stored hint
        // later.
        if (pageContainer != null) {
            pageContainer.setUserVisibleHint(isVisibleToUser);
        }
    }

    //--------------------------------------
    //Public methods

    public void setDimmed(boolean dim) {
        if (pageContainer != null) {
            // Dimmed pages are drawn at half opacity.
            pageContainer.setAlpha(dim ? 0.5f : 1f);
        }
    }

    public void setBounds(int width, int height, int x, int y, int index) {
        if (pageContainer != null) {
            pageContainer.onPageMeasured(width, height, x, y, index);
        }
    }

    public void setAnnotationTool(ToolType tool) {
        // The tool is re-sent only when it changes, except Image, which is re-sent even if already
        // selected. For example, choosing the current non-Image tool again does nothing.
        if (pageContainer != null && (pageContainer.getAnnotationTool() != tool || tool == ToolType.Image)) {
            pageContainer.setAnnotationTool(tool);
        }

        // Text and audio-bubble tools reset the text style to black, with no outline and size 50,
        // even when the tool itself was unchanged.
        if (tool == ToolType.Text
                || tool== ToolType.AudioBubble) {
            TextStyleData data = new TextStyleData();
            data.fontColor = Color.BLACK;
            data.outlineColor = null;
            data.fontSize = 50.0f;
            setTextTagData(data);
        }
    }

    public void setStrokeWidth(float width) {
        if (pageContainer != null) {
            pageContainer.setStrokeWidth(width);
        }
    }

    public void setPageControl(PageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        this.pageControl = pageControl;
        // The control is also applied in createRootView when the container is built later.
        if (pageContainer != null) {
            pageContainer.setPageControl(pageControl);
        }
    }

    public void setTextTagData(TextStyleData data) {
        if (pageContainer != null) {
            pageContainer.setTextTagData(data);
        }
    }

    public void getScreenLocation(int[] location) {
        if (pageContainer != null) {
            pageContainer.getLocationOnScreen(location);
        }
    }

    public void setCompletionCallback(Callback<Void> containerCallback) {
        if (pageContainer != null) {
            pageContainer.onSaveCompleted(containerCallback);
        }
    }

    public void setTimeRange(long begin, long end) {
        if (pageContainer != null) {
            pageContainer.setTimeRange(begin, end);
        }
    }

    public void loadPage(Page2 page2, int globalIndex, long offset) {
        if (pageContainer != null) {
            pageContainer.onElementUpdated(page2, globalIndex, offset);
        }
    }
}

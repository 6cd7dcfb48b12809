/*
 * ViewPager that shows the pages supplied by a PagePresenter and decides when horizontal swipes
 * may change the page. On attach it initializes the presenter, using a PageSortOptions tag if one
 * is present, and registers on the event bus; on detach it cleans up and drops the presenter.
 * loadPages fetches pages through the presenter, expands the current file into its sub pages,
 * pushes the list to the adapter and corePagerListener, and restores the previous position. Bus
 * tokens are forwarded to the PageContainerListener, and onInterceptTouchEvent applies edge, lock
 * and touch-slop rules before ViewPager handles a drag.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.belrazo.binder.event.FallbackHolders;
import com.belrazo.binder.event.Token;
import com.belrazo.binder.annotation.view.PageViewFragment;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.service.Callback;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Map;

public class BinderPager extends ViewPager implements CorePager {
    private static final String TAG = BinderPager.class.getSimpleName();

    /**
     * Receives the bus events forwarded by onSubscribeEvent: file open requests, confirmed single
     * taps, long presses and link clicks.
     */
    public interface PageContainerListener {

        void onOpenFile(String url, String fileName);

        void onSingleTapConfirmed(MotionEvent e);

        void onLongPress(MotionEvent e);

        void onLinkClicked(String url);
    }

    /**
     * Position of the last ACTION_DOWN seen by onInterceptTouchEvent, reset to 0,0 on ACTION_UP;
     * MOVE events measure horizontal travel from it.
     */
    private Point touchDownPoint = new Point();
    private PageContainerListener pageContainerListener;
    private CorePagerListener corePagerListener;
    /**
     * Built by createPresenter during construction and set to null on detach, after which
     * loadPages, attachPresenter and stopPresenter do nothing.
     */
    protected PagePresenter presenter;
    private boolean pageSwitchEnabled = true;
    /**
     * Given in dp here and converted to pixels by initPager, which also sets edgeRight to the
     * screen width in pixels minus edgeLeft; a press outside edgeLeft..edgeRight counts as an edge
     * touch.
     */
    private int edgeLeft = 25;
    private int edgeRight = 0;

    public BinderPager(Context context) {
        super(context);
        initPager(context);
    }

    /**
     * Converts the screen width to dp with densityDpi / 160; at 1080 px and 320 dpi this gives
     * 1080 / 2 = 540 dp.
     */
    protected int getPageWidthDp(Context context) {
        //px / (dpi / 160)dp = dp
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return (int) (screenWidth / (getDensityDpi(context) / 160f));
    }

    @Override
    public <T> void reloadPages(List<T> pages) {
        // The list passed in is not used; a fresh fetch is made with keepPosition true, so a
        // vanished current page is reported through onCurrentPageRemoved.
        loadPages(true);
    }


    /**
     * Swiping is refused on restricted pages (types 20 and 60), on special pages (type 90), and
     * while the primary fragment is commentable; with no adapter it is allowed.
     */
    protected boolean isSwipeAllowed() {
        PageAdapter adapter = (PageAdapter) getAdapter();
        int position = super.getCurrentItem();
        if (adapter != null) {
            EntityBase page = adapter.getPage(position);
            if (isRestrictedPage(page)) {
                return false;
            } else if (isSpecialPage(page)) {
                return false;
            }
            PageViewFragment pageViewFragment = (PageViewFragment) adapter.getPrimaryItem();
            if (pageViewFragment != null) {
                return !pageViewFragment.isCommentable();
            }
        }
        return true;
    }

    /**
     * Must run before pages load: the presenter is initialized with the view tag when that tag is
     * a PageSortOptions, then told the view exists.
     */
    public void attachPresenter() {
        if (presenter != null) {
            Object tag = getTag();
            if (tag instanceof PageSortOptions) {
                presenter.initialize((PageSortOptions) tag);
            }
            presenter.onViewCreate(this);
        }
    }

    public void refresh() {
        loadPages(false);
    }

    protected PageViewFragment getPrimaryFragment() {
        Log.d(TAG, "getPrimaryFragment ");
        PageAdapter adapter = (PageAdapter) getAdapter();
        if (adapter != null) {
            return (PageViewFragment) adapter.getPrimaryItem();
        }
        return null;
    }

    protected void registerEventBus() {
        FallbackHolders.getFallbackHolder().register(this);
    }

    protected void unregisterEventBus() {
        FallbackHolders.getFallbackHolder().unregister(this);
    }

    /**
     * Presenter update notice; subclasses can suppress the reload through isRefreshBlocked, which
     * returns false here.
     */
    @Override
    public <T> void onPagesUpdated(List<T> pages) {
        if (!isRefreshBlocked()) {
            loadPages(false);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachPresenter();
        registerEventBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleanup runs before onViewDestroy, and the presenter is dropped so it is not reused
        // after detach.
        if (presenter != null) {
            presenter.cleanup();
            presenter.onViewDestroy();
            presenter = null;
        }
        unregisterEventBus();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Nothing is intercepted without a primary fragment, while switching is disabled, or while
        // that fragment is editing or commentable, so the child keeps those touches.
        if (getPrimaryFragment() == null) {
            return false;
        }
        if (!pageSwitchEnabled || getPrimaryFragment().isEditing() || getPrimaryFragment().isCommentable()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown();
            touchDownPoint.x = (int) ev.getX();
            touchDownPoint.y = (int) ev.getY();
            // A press within edgeLeft of either side is taken over at once unless the current page
            // is restricted; with density 2 and a 1080 px screen, edgeLeft is 50 and edgeRight
            // 1030, so x 30 or x 1050 qualify.
            if (touchDownPoint.x < edgeLeft || touchDownPoint.x > edgeRight) {
                return !isCurrentPageLocked();
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchDownPoint.x = touchDownPoint.y = 0;
        }
        // With one pointer on a swipeable page, the drag is claimed once horizontal travel from
        // the down point reaches the system touch slop; vertical travel is not considered.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && isSwipeAllowed() && ev.getPointerCount() == 1) {
            Context context = getContext();
            ViewConfiguration configuration = ViewConfiguration.get(context);
            int touchSlop = configuration.getScaledTouchSlop();
            return Math.abs(new Point((int) ev.getX(), (int) ev.getY()).x - touchDownPoint.x) >= touchSlop;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE && !isSwipeAllowed()) {
            return false;
        }

        // IllegalArgumentException and ArrayIndexOutOfBoundsException from ViewPager's own
        // interception are printed, and the touch is then not intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(Token token) {
        switch (token.getKind()) {
            case 501:
                if (pageContainerListener != null) {
                    pageContainerListener.onSingleTapConfirmed((MotionEvent) token.data);
                }
                break;
            case 504:
                if (pageContainerListener != null) {
                    pageContainerListener.onLongPress((MotionEvent) token.data);
                }
                break;
            case 503:
                if (pageContainerListener != null) {
                    pageContainerListener.onLinkClicked((String) token.data);
                }
                break;

            case 502:
                if (pageContainerListener != null) {
                    // Kind 502 carries a Map whose url and fileName entries become the onOpenFile
                    // arguments.
                    Map openFileMap = (Map) token.data;
                    pageContainerListener.onOpenFile((String) openFileMap.get("url"),
                            (String) openFileMap.get("fileName"));
                }

                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getAdapter().getCount() == 0) {
            ev.getAction();
        }
        // An IllegalArgumentException from ViewPager is printed, and the event still counts as
        // consumed.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void setCurrentItem(int item) {
        Log.d(TAG, "setCurrentItem position=" + item);
        super.setCurrentItem(item);
    }

    public void setCurrentItemImmediately(int item) {
        Log.d(TAG, "setCurrentItem position=" + item);
        super.setCurrentItem(item, false);
    }

    @Override
    public void setListItems(List<EntityBase> pages) {
        Log.d(TAG, "setListItems pages=" + pages);
        if (corePagerListener != null)
            corePagerListener.onListItemsChanged(pages);
        PageAdapter adapter = (PageAdapter) getAdapter();
        if (adapter != null) {
            adapter.setPages(pages);
        }
    }

    public void setOnCorePagerListener(CorePagerListener listener) {
        this.corePagerListener = listener;
    }

    public void onTouchDown() {
        //do nothing
    }

    public void setOnPageContainerListener(PageContainerListener pageContainerListener) {
        this.pageContainerListener = pageContainerListener;
    }

    public void setPageSwitchEnabled(boolean enable) {
        pageSwitchEnabled = enable;
    }

    protected void initPager(Context context) {
        Log.d(TAG, "init(context) ");

        // edgeLeft is converted first because edgeRight is computed from its pixel value;
        // createPresenter runs inside the constructor, so an override cannot rely on subclass
        // fields being initialized.
        edgeLeft = dpToPx(context, edgeLeft);
        edgeRight = dpToPx(context, getPageWidthDp(context)) - edgeLeft;
        createPresenter();
    }

    @Override
    public void showProgress() {
        //do nothing
    }

    @Override
    public void hideProgress() {
        //do nothing
    }

    /**
     * A restricted page (type 20 or 60) at the current position counts as locked; a missing
     * adapter or page does not.
     */
    private boolean isCurrentPageLocked() {
        PageAdapter adapter = (PageAdapter) getAdapter();
        int position = super.getCurrentItem();
        boolean isCurrentPageLocked = false;
        if (adapter != null) {
            EntityBase page = adapter.getPage(position);
            if (page != null) {
                isCurrentPageLocked = isRestrictedPage(page);
            }
        }
        return isCurrentPageLocked;
    }

    @Override
    public void jumpTo(EntityBase page) {
        Log.d(TAG, "jumpTo page=" + page);
        PageAdapter adapter = (PageAdapter) getAdapter();
        if (adapter != null) {
            // A page not in the adapter falls back to index 0, and for index 0 this method reports
            // onPageChanged(0) itself.
            int index = adapter.indexOf(page);
            if (index == -1)
                index = 0;
            setCurrentItem(index, true);
            if (index == 0) {
                if (corePagerListener != null)
                    corePagerListener.onPageChanged(index);
            }
        }
    }

    /**
     * Only Page2 entries can be special, and only with page type 90.
     */
    protected boolean isSpecialPage(EntityBase page) {
        boolean isSpecialPage = false;
        if (page instanceof Page2) {
            int type = ((Page2) page).getPageType();
            isSpecialPage = type == 90;
        }
        return isSpecialPage;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        Log.d(TAG, "setCurrentItem position=" + item + " changedByCode=" + smoothScroll);
        super.setCurrentItem(item);
    }

    @Override
    public void reload() {
        loadPages(false);
    }

    /**
     * Captures the current page before the asynchronous fetch; on completion the list is
     * rewritten, the adapter and listener are updated, and the position is restored. With
     * keepPosition true it also checks whether the current page survived.
     */
    protected void loadPages(final boolean keepPosition) {
        if (presenter != null) {
            PageAdapter adapter = (PageAdapter) getAdapter();
            final EntityBase currentPage = adapter.getPage(getCurrentItem());
            presenter.fetchPages(new Callback<List<EntityBase>>() {
                @Override
                public void onCompleted(List<EntityBase> pages) {
                    // When the current entry is a file, or a page of a file, that file's entry in
                    // the new list is replaced by its sub pages: for [A, F, B] with F holding [p1,
                    // p2], addAll gives [A, F, p1, p2, B] and remove(1) leaves [A, p1, p2, B]. The
                    // loop breaks right after changing the list, and the list must be mutable.
                    if (currentPage != null && currentPage instanceof Page2) {
                        BoardFile page = ((Page2) currentPage).getFile();
                        if (page != null) {
                            List<Page2> subPages = page.listPages();
                            if (subPages != null && !subPages.isEmpty()) {
                                int index = 0;
                                for (EntityBase entityBase : pages) {
                                    if (entityBase instanceof BoardFile &&
                                            TextUtils.equals(page.getId(), entityBase.getId())) {
                                        pages.addAll(index + 1, subPages);
                                        pages.remove(index);
                                        break;
                                    }
                                    index++;
                                }
                            }
                        }
                    } else if(currentPage != null && currentPage instanceof BoardFile){
                        List<Page2> subPages = ((BoardFile) currentPage).listPages();
                        if (subPages != null && !subPages.isEmpty()) {
                            int index = 0;
                            for (EntityBase entityBase : pages) {
                                if (entityBase instanceof BoardFile &&
                                        TextUtils.equals(((BoardFile) currentPage).getId(), entityBase.getId())) {
                                    pages.addAll(index + 1, subPages);
                                    pages.remove(index);
                                    break;
                                }
                                index++;
                            }
                        }

                    }

                    setListItems(pages);
                    // stays true only when the position was to be kept but could not be checked
                    boolean positionUnresolved = keepPosition;
                    // The current page counts as present when an entry matches it by identity or
                    // id, or when a file entry and a page entry are linked through the page's
                    // getFile. If it is missing and onCurrentPageRemoved returns true, the method
                    // stops before restoring the position or sending further notices.
                    if (keepPosition && null != currentPage && null != pages) {
                        boolean found = false;
                        if (currentPage instanceof Page2) {
                            for (int i = 0; i < pages.size(); i++) {
                                EntityBase page = pages.get(i);
                                if (page instanceof Page2) {
                                    if (page == currentPage || page.getId().equals(currentPage.getId())) {
                                        found = true;
                                        break;
                                    }
                                } else if (page instanceof BoardFile) {
                                    EntityBase subPage = ((Page2) currentPage).getFile();
                                    if (subPage != null) {
                                        if (page == subPage || page.getId().equals(subPage.getId())) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if(currentPage instanceof BoardFile){
                            for (int i = 0; i < pages.size(); i++) {
                                EntityBase page = pages.get(i);
                                if (page instanceof BoardFile) {
                                    if (page == currentPage || page.getId().equals(currentPage.getId())) {
                                        found = true;
                                        break;
                                    }
                                } else if (page instanceof Page2) {
                                    EntityBase subPage = ((Page2) page).getFile();
                                    if (subPage != null) {
                                        if (currentPage == subPage || currentPage.getId().equals(subPage.getId())) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (!found) {
                            if (corePagerListener != null) {
                                if (corePagerListener.onCurrentPageRemoved()) {
                                    return;
                                }
                            }
                        }
                        positionUnresolved = false;
                    }
                    if (null != currentPage && !positionUnresolved) {
                        // Restores the previous selection; a file not found as an entry, such as
                        // one just expanded into its pages, falls back to its first page, and an
                        // index of -1 leaves the selection as it is.
                        int index = ((PageAdapter) getAdapter()).indexOf(currentPage);
                        if (index == -1 && currentPage instanceof BoardFile) {
                            Page2 firstPage = ((BoardFile) (currentPage)).getFirstPage();
                            if (firstPage != null) {
                                index = ((PageAdapter) getAdapter()).indexOf(firstPage);
                            }
                        }
                        if (index != -1) {
                            // Calls ViewPager's own two-argument setCurrentItem, without
                            // animation.
                            BinderPager.super.setCurrentItem(index, false);
                        }
                    }
                    if (corePagerListener != null) {
                        // A non-empty list reports the current index; an empty one reports
                        // onPagesEmpty only when the position was resolved.
                        if (pages != null && !pages.isEmpty()) {
                            corePagerListener.onPageChanged(getCurrentItem());
                        } else if (!positionUnresolved) {
                            corePagerListener.onPagesEmpty();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    if (corePagerListener != null) {
                        // Only error 400 with the exact message "item object not found" is treated
                        // as the current page being removed; other errors are only logged.
                        if (errorCode == 400 && "item object not found".equals(error)) {
                            corePagerListener.onCurrentPageRemoved();
                        }
                    }
                    Log.e(TAG, "reload(), errorCode={}, message={}", errorCode, error);
                }
            });
        }
    }

    /**
     * Page types 20 and 60 are restricted; entries other than Page2 never are.
     */
    protected boolean isRestrictedPage(EntityBase page) {
        if (page instanceof Page2) {
            int type = ((Page2) page).getPageType();
            boolean isRecord = type == 20;
            boolean isNote = type == 60;
            return isRecord || isNote;
        }
        return false;
    }

    /**
     * Hook for subclasses to skip the reloads triggered by onPagesUpdated.
     */
    protected boolean isRefreshBlocked() {
        return false;
    }

    protected int getDensityDpi(Context context) {
        if (context == null)
            return 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    protected int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 25 dp at density 1.5 gives
        // 37.5 + 0.5 = 38.
        return (int) (dp * scale + 0.5f);
    }

    public void setPrimaryFragmentFlag(boolean dimmed) {
        getPrimaryFragment().setDimmed(dimmed);
    }

    /**
     * Subclasses may override this to supply another presenter.
     */
    protected void createPresenter() {
        presenter = new DefaultPagePresenter();
    }

    public void stopPresenter() {
        if (presenter != null) {
            presenter.stop();
        }
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager(context);
    }

    /**
     * Reports onFileLoaded only when the first loaded element is a BoardFile.
     */
    @Override
    public <T> void onPagesLoaded(List<T> pages) {
        if (pages != null && !pages.isEmpty()) {
            Object o = pages.get(0);
            if (corePagerListener != null && o instanceof BoardFile) {
                corePagerListener.onFileLoaded((BoardFile) o);
            }
        }
    }

}

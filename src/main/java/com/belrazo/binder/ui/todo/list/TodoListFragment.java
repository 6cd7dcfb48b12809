package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.event.ActionEvent;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class TodoListFragment extends BaseFragment2<TodoListPresenter> implements TodoListView, View.OnClickListener, AdapterView.OnItemClickListener, TaskListAdapter.TaskListListener, TextWatcher, PopupMenu.OnMenuItemClickListener {
    private static final String TAG = TodoListFragment.class.getSimpleName();
    private UserBinder binder;
    private EditText searchEditText = null;
    /**
     * Current sort mode, read by the drop listener and the sort popup; it starts as CUSTOMIZE
     * until a saved preference or a menu choice changes it.
     */
    private SortType sortType = SortType.CUSTOMIZE;
    private View emptyView;
    private TaskListAdapter adapter;
    private TodoItem selectedTodo;
    private TodoDetailFragment.TodoChangeListener detailListener;

    /**
     * A drop with from == to, or before the adapter exists, does nothing. Under any other sort,
     * sortType is first switched back to CUSTOMIZE and the items are re-added through
     * rebuildCustomOrder before the move is applied.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to && adapter != null) {
                if (sortType != SortType.CUSTOMIZE) {
                    sortType = SortType.CUSTOMIZE;
                    rebuildCustomOrder();
                    adapter.moveItem(from, to);
                } else {
                    adapter.moveItem(from, to);
                }
            }
        }
    };

    private View searchLayout;

    private Handler mHandler = new Handler();


    /**
     * Defaults to true when there are no arguments or the key is absent. When true, the adapter
     * follows setUserVisibleHint; when false, it is attached once in onActivityCreated.
     */
    private boolean isLazyLoadingEnabled() {
        if (this.getArguments() == null) {
            return true;
        } else {
            return this.getArguments().getBoolean("lazy_loading_enabled", true);
        }
    }

    /**
     * Only the list's link is dropped; the adapter stays in its field with its items so onVisible
     * can reattach it.
     */
    private void onInvisible() {
        Log.d(TAG, "onInvisible(), begin");
        super.setListAdapter(null);
        Log.d(TAG, "onInvisible(), end");
    }

    /**
     * The null check keeps repeated visible hints from resetting an adapter that is already
     * attached.
     */
    private void onVisible() {
        Log.d(TAG, "onVisible(), begin");
        if (getListAdapter() == null) {
            super.setListAdapter(adapter);
        }

        Log.d(TAG, "onVisible(), end");
    }

    /**
     * The items are copied out before clearItems so the same items can be added back to the
     * emptied adapter.
     */
    private void rebuildCustomOrder() {
        final List todoList = new ArrayList();
        todoList.addAll(adapter.getItems());
        adapter.clearItems();
        adapter.addItems(todoList);
    }

    /**
     * The ListView shows this view whenever its adapter is null or empty, so it also covers the
     * time an invisible lazy page has no adapter.
     */
    private void updateEmptyView() {
        this.emptyView.setVisibility(View.VISIBLE);
        super.getListView().setEmptyView(this.emptyView);
    }

    /**
     * The search bar appears only when the adapter holds at least one to-do, for example 0 items
     * hides it. Nothing happens before the adapter exists.
     */
    private void updateSearchVisibility() {
        if (this.adapter != null) {
            this.searchLayout.setVisibility(this.adapter.getTodoCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The old presenter is detached and cleaned up first so that only the new one calls back into
     * this view. The binder is written into the arguments as a BinderVO so that a recreated
     * fragment's onCreate restores this binder and not the earlier one.
     */
    private void setBinder(UserBinder binder) {
        if (this.presenter != null) {
            this.presenter.detachView();
            this.presenter.cleanup();
            this.presenter = null;
        }

        this.binder = binder;
        if (this.getArguments() != null) {
            this.getArguments().putParcelable("UserBinderVO", Parcels.wrap(BinderVO.fromBinder(binder)));
        }

        this.presenter = new TodoListPresenterImpl();
        this.presenter.bindBinder(binder);
        this.adapter.setLocked(ConversationUtils.isAccessRestrictedConversation(binder));
        this.presenter.attachView(this);
    }

    /**
     * A null or empty list is ignored. Otherwise the adapter is re-sorted and filtered again with
     * the text now in the search box, so updated rows keep their order and search.
     */
    @Override
    public void onTodoListUpdated(List<TodoItem> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            adapter.sortItems();
            adapter.filterItems(searchEditText.getText().toString());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter content is replaced, and a null list leaves it empty. The saved sort defaults to
     * CUSTOMIZE's value 4, and values fromValue does not know also fall back to CUSTOMIZE. For
     * example, a stored 1 gives DUE_DATE and goes through sortBy, while a stored 4 uses the
     * adapter's own sortItems.
     */
    @Override
    public void onTodoListLoaded(List<TodoItem> todoList) {
        adapter.clearItems();
        if (todoList != null) {
            adapter.addItems(todoList);
        }

        SortType savedSort = SortType.fromValue(((Integer) PreferenceUtils.get(getContext(), "sp_key_sort_type", Integer.valueOf(SortType.CUSTOMIZE.getValue()))).intValue());
        if (savedSort == SortType.CUSTOMIZE) {
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        } else {
            setSortType(savedSort);
        }
        updateSearchVisibility();
    }

    /**
     * Scrolls the list so the row at the given position is selected and brought into view.
     */
    @Override
    public void onCompletedCountChanged(int position) {
        super.getListView().setSelection(position);
    }


    /**
     * New to-dos are appended and then sorted and filtered like the rest. An empty or null list
     * changes nothing.
     */
    @Override
    public void onTodoListCreated(List<TodoItem> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            adapter.addItems(todoList);
            adapter.sortItems();
            adapter.filterItems(searchEditText.getText().toString());
            adapter.notifyDataSetChanged();
            updateSearchVisibility();
        }
    }

    /**
     * Without lazy loading, the adapter is attached here whatever the visibility hint.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!this.isLazyLoadingEnabled()) {
            this.setListAdapter(this.adapter);
        }

    }

    /**
     * A RESULT_OK (-1) for request code 256 closes the host activity; every other result goes to
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1 && requestCode == 256) {
            this.getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only the sort-by view opens the popup. The sort value is used as the menu item index, so
     * DUE_DATE (1) checks the second item, and under CUSTOMIZE no item is checked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sort_by) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.setOnMenuItemClickListener(this);
            MenuInflater inflater = popupMenu.getMenuInflater();
            Menu menu = popupMenu.getMenu();
            inflater.inflate(R.menu.menu_todo_sort, menu);
            if (sortType != SortType.CUSTOMIZE) {
                menu.getItem(sortType.getValue()).setChecked(true);
            }
            popupMenu.show();
        }
    }

    /**
     * Only menu group 7 is handled here. A position at or past the adapter's count is consumed by
     * returning true, and the item with order 1 copies the to-do's name to the clipboard and shows
     * a toast. Everything else goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 7) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (info.position >= this.getListAdapter().getCount()) {
                return true;
            }

            TodoItem taskItem = (TodoItem) this.getListAdapter().getItem(info.position);
            if (item.getOrder() == 1 && taskItem != null) {
                ClipboardUtils.copyText(this.getActivity(), taskItem.getName());
                ViewUtils.showLongToast(this.getActivity(), this.getString(R.string.Copied_Successfully));
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before the binder is restored because setLocked below needs it.
        this.adapter = new TaskListAdapter(this.getActivity(), true, 0, this);
        this.adapter.setSelectable(true);
        this.binder = null;
        if (this.getArguments() != null && this.getArguments().getParcelable("UserBinderVO") != null) {
            this.binder = ((BinderVO) Parcels.unwrap(this.getArguments().getParcelable("UserBinderVO"))).toBinder();
        }

        // With no binder, bindBinder receives null and the presenter lists the to-dos of all binders.
        this.presenter = new TodoListPresenterImpl();
        if (this.binder != null) {
            this.adapter.setLocked(ConversationUtils.isAccessRestrictedConversation(this.binder));

        }
        this.presenter.bindBinder(this.binder);
        // Registered here and unregistered in onDestroy, so ActionEvents reach the fragment for
        // its whole lifetime. The presenter is attached only later, in onViewCreated, once the
        // views it updates exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_board_task_list, container, false);
        return this.mRootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Records the tapped to-do and highlights its row. The presenter answers through onTodoOpened.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.selectedTodo = (TodoItem) this.getListAdapter().getItem(position);
        this.adapter.setSelectedPosition(position);
        this.presenter.openTodo(selectedTodo);
    }

    /**
     * The menu item's order is used as the SortType value, for example order 2 gives
     * ALPHABETICALLY. It is saved so that onTodoListLoaded restores it on the next load.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        this.sortType = SortType.fromValue(item.getOrder());
        PreferenceUtils.put(getContext(), "sp_key_sort_type", Integer.valueOf(sortType.getValue()));
        setSortType(sortType);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getListView().requestFocus();
    }

    /**
     * Each text change runs the adapter's Filter. The Android Filter works off the UI thread and
     * publishes its result later.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            adapter.getFilter().filter(s.toString());
        }
    }


    /**
     * The order matters. emptyView must be found before updateEmptyView, and searchEditText must
     * be set before the presenter is attached last, because the presenter callbacks read the
     * search text and the search layout. Dragging starts disabled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.searchLayout = view.findViewById(R.id.layout_search);
        this.emptyView = view.findViewById(R.id.empty_view);
        this.updateEmptyView();
        super.getListView().setOnItemClickListener(this);
        ((DragSortListView)super.getListView()).setDropListener(this.dropListener);
        DragSortController floatViewManager = this.createFloatViewManager((DragSortListView)super.getListView());
        ((DragSortListView)super.getListView()).setFloatViewManager(floatViewManager);
        ((DragSortListView)super.getListView()).setOnTouchListener(floatViewManager);
        ((DragSortListView)super.getListView()).setDragEnabled(false);
        super.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than SCROLL_STATE_IDLE (0) hides the keyboard, so touching or
                // flinging the list closes it.
                if (scrollState != 0) {
                    ViewUtils.hideKeyboardForView(TodoListFragment.this.getActivity(), searchEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        this.searchEditText = (EditText) view.findViewById(R.id.et_search);
        this.searchEditText.addTextChangedListener(this);
        // With lazy loading, the adapter is attached now only if the page is already visible.
        if (super.getUserVisibleHint()) {
            this.onVisible();
        }
        this.presenter.attachView(this);
    }

    /**
     * Each ActionEvent from the EventBus rebuilds the presenter for the event's binder.
     */
    @Subscribe
    public void processEvents(ActionEvent event) {
        this.setBinder(event.getEntity());
    }

    /**
     * Without lazy loading the hint changes nothing, because the adapter stays attached from
     * onActivityCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.isLazyLoadingEnabled()) {
            if (isVisibleToUser) {
                this.onVisible();
            } else {
                this.onInvisible();
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each deleted to-do is removed one by one, then the current search is applied again and the
     * search bar is shown or hidden to match the new count.
     */
    @Override
    public void onTodoListDeleted(List<TodoItem> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            for (TodoItem taskItem : todoList) {
                this.adapter.removeItem(taskItem);
            }

            this.adapter.filterItems(this.searchEditText.getText().toString());
            this.adapter.notifyDataSetChanged();
            this.updateSearchVisibility();
        }
    }

    /**
     * Check toggles from the adapter's rows are passed to the presenter unchanged.
     */
    @Override
    public void onItemChecked(TodoItem taskItem, boolean checked) {
        this.presenter.setTodoCompleted(taskItem, checked);
    }

    @Override
    public void onItemStarred(TodoItem taskItem, boolean starred) {
        this.presenter.setTodoStarred(taskItem, starred);
    }

    /**
     * The empty view is set again, and the adapter's locked state follows the read-only flag
     * before the rows are redrawn.
     */
    @Override
    public void onReadOnlyChanged(boolean readOnly) {
        this.updateEmptyView();
        if (this.adapter != null) {
            this.adapter.setLocked(readOnly);
            this.adapter.notifyDataSetChanged();
            this.updateSearchVisibility();
        }

    }

    /**
     * Passes the pair of to-dos that the adapter reports for a finished move to the presenter.
     */
    @Override
    public void onItemMoved(TodoItem moveTodo, TodoItem nextTodo) {
        this.presenter.reorderTodo(moveTodo, nextTodo);
    }

    /**
     * Configures the drag controller with the row layout id as drag handle, sorting on, the
     * selected-row background colour and drag start on long press (2).
     */
    public DragSortController createFloatViewManager(DragSortListView listView) {
        SortFloatViewManager floatViewManager = new SortFloatViewManager(listView);
        floatViewManager.setDragHandleId(R.id.main_relative_layout);
        floatViewManager.setSortEnabled(true);
        floatViewManager.setBackgroundColor(getResources().getColor(R.color.list_cell_selected));
        floatViewManager.setDragInitMode(2);
        return floatViewManager;
    }

    /**
     * Unlike onMenuItemClick, this does not save the choice to preferences.
     */
    private void setSortType(SortType sortType) {
        this.sortType = sortType;
        if (adapter != null) {
            adapter.sortBy(sortType);
        }

    }

    /**
     * Set by the host. onTodoOpened reports opened to-dos through this listener.
     */
    public void setDetailListener(TodoDetailFragment.TodoChangeListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * If the listener is still null after the 500 ms retry, that open is not reported.
     */
    @Override
    public void onTodoOpened(TodoItem todo) {
        if (this.detailListener != null) {
            this.detailListener.onTodoChanged(todo, false);
        } else {
            // The detail listener may not be attached yet; retry once shortly after
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (detailListener != null) {
                        detailListener.onTodoChanged(todo, false);
                    }

                }
            }, 500L);
        }

    }

    /**
     * Each value serves as the stored preference, the popup item index and the menu item order.
     * fromValue maps unknown values such as 9 to CUSTOMIZE.
     */
    public enum SortType {
        PRIORITY(0),
        DUE_DATE(1),
        ALPHABETICALLY(2),
        ASSIGNEE(3),
        CUSTOMIZE(4);

        private int value;

        SortType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static SortType fromValue(int value) {
            for (SortType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return CUSTOMIZE;
        }
    }

    /**
     * A drag controller that checks with the adapter's draggable rows and open count to limit
     * where a row can start and go.
     */
    public class SortFloatViewManager extends DragSortController {
        DragSortListView listView;

        private int lastPosition;

        /**
         * Height of the first float view, kept once measured; -1 means none has been measured yet.
         */
        private int floatViewHeight = -1;

        public SortFloatViewManager(DragSortListView lv) {
            super(lv);
            this.listView = lv;
        }

        /**
         * lastPosition is recorded even when the drag is refused. Rows the adapter reports as not
         * draggable get a null float view.
         */
        @Override
        public View onCreateFloatView(int position) {
            this.lastPosition = position;
            if (!adapter.isDraggable(position)) {
                return null;
            }
            return super.onCreateFloatView(position);
        }

        @Override
        public int startDragPosition(MotionEvent event) {
            int touchPos = super.dragHandleHitPosition(event);
            if(touchPos == adapter.getOpenCount()) {
                return -1;
            }

            int touchSlop = this.listView.getWidth();
            if ((int) event.getX() < touchSlop) {
                return touchPos;
            }
            return -1;
        }

        // Keeps the dragged row on its own side of the open-item boundary
        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            int firstPos = this.listView.getFirstVisiblePosition();
            int lastPos = this.listView.getDividerHeight();
            if(floatViewHeight == -1) {
                floatViewHeight = floatView.getHeight();
            }

            int limit;
            View child;
            // The boundary row sits at index getOpenCount(), converted to a child index by
            // subtracting the first visible position; for example, open count 3 with first visible
            // 1 gives child 2. An off-screen boundary returns null and no clamping is done.
            child = listView.getChildAt(adapter.getOpenCount() - firstPos);
            if(child != null) {
                // A row picked up below the boundary is kept at or below the boundary row's bottom
                // plus the divider height. Otherwise its top is kept at or above the boundary
                // row's top minus the divider and its own height.
                if (lastPosition > adapter.getOpenCount()) {
                    limit = child.getBottom() + lastPos;
                    if(floatPoint.y < limit) {
                        floatPoint.y = limit;
                    }
                } else {
                    limit = child.getTop() - lastPos - floatView.getHeight();
                    if(floatPoint.y > limit) {
                        floatPoint.y = limit;
                    }
                }
            }
        }

        /**
         * No extra cleanup is done when the float view is removed.
         */
        @Override
        public void onDestroyFloatView(View dragView) {
        }
    }
}

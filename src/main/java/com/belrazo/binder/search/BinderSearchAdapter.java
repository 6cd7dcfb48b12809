/*
 * Shows a binder's search results as an indented tree in a list. items2 holds every known result
 * row, and the list actually displayed is kept by the parent class. refresh and updateRoot rebuild
 * that displayed list by walking items2 from the search root and inserting each child after its
 * parent. createView picks a layout and a ViewHolder by item type, and bindView fills the holder
 * from the item's tag, which must be the Feed, BoardMember, Task, Page2 or BoardFile matching that
 * type or the casts throw. Callers add rows to getItems() and then call updateRoot and
 * notifyDataSetChanged.
 */
package com.belrazo.binder.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.ListItem.ItemType;
import com.belrazo.binder.ui.vo.ListItem.SectionType;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BinderSearchAdapter extends ViewItemAdapter<ListItem> {
    private static final String TAG = BinderSearchAdapter.class.getSimpleName();

    static class ViewHolder {
        MXAvatarImageView avatarView;
        ImageView coverView;
        TextView nameView;
        TextView emailView;
        View spaceView;
        ImageView actionView;
    }

    /**
     * Every result row known to the search, shown or not, including searchRoot once refresh has
     * run; rows are linked by id, a row's getSectionCount() naming its parent's getId().
     */
    private List<ListItem> items2 = new ArrayList();
    /**
     * Top of the tree, built once in the constructor and reused across searches; refresh puts it
     * first in the displayed list.
     */
    private ListItem searchRoot;

    public BinderSearchAdapter(Context context) {
        super(context);
        new Comparator<ListItem>() {
            @Override
            public int compare(ListItem a, ListItem b) {
                if (a.itemType != b.itemType) return 0;

                // both are binder items
                if (a.itemType == b.itemType && a.itemType == ItemType.ItemBinder) {
                    UserBinder binderA = (UserBinder) a.tag;
                    UserBinder binderB = (UserBinder) b.tag;
                    long aKey = binderA.getLastFeedTimestamp() > 0 ? binderA.getLastFeedTimestamp() : binderA.getUpdatedTime();
                    long bKey = binderB.getLastFeedTimestamp() > 0 ? binderB.getLastFeedTimestamp() : binderB.getUpdatedTime();
                    if (aKey < bKey)
                        return 1;
                    if (aKey > bKey)
                        return -1;
                }
                return 0;
            }
        };
        // Runs in the constructor so getSearchRoot, refresh and updateRoot never see a null root.
        createSearchRoot();
    }

    private void bindFileItem(ListItem item, ViewHolder cache) {
        BoardFile bFile = (BoardFile) item.tag;
        // The icon is picked from the file itself; the cover was hidden when the holder was
        // created, so it is made visible again here.
        cache.coverView.setImageResource(FileUtils.getFileIconRes(bFile, false));
        cache.coverView.setVisibility(View.VISIBLE);
        cache.nameView.setText(item.getTitle());
    }

    private void bindUserItem(ListItem item, ViewHolder cache) {
        // The tag of a user row must be a BoardMember or this cast throws.
        User2 user = (BoardMember) item.tag;
        cache.avatarView.setVisibility(View.VISIBLE);
        String avatar = AvatarUtils.getLargeAvatar(user);
        cache.avatarView.showAvatar(avatar, NameUtils.getDisplayName(user));
        // Falls back to the email when the first name is null or empty, so such a row shows the
        // email in both text views.
        if (!TextUtils.isEmpty(user.getFirstName()))
            cache.nameView.setText(user.getFirstName());
        else {
            cache.nameView.setText(user.getEmail());
        }
        cache.emailView.setText(user.getEmail());
    }

    private void bindPageItem(ListItem ite, ViewHolder vHolder) {
        Page2 bPage = (Page2) ite.tag;
        GlideImageHelper.loadPageThumbnailSized(bPage, vHolder.coverView, R.drawable.search_page);
        // Page holders start with the cover hidden, so it is shown again on every bind.
        vHolder.coverView.setVisibility(View.VISIBLE);
        vHolder.nameView.setText(ite.getTitle());
    }

    private void bindTodoItem(ListItem item, ViewHolder vHolder) {
        TodoItem todo = (Task) item.tag;
        vHolder.nameView.setText(todo.getName());
    }

    @Override
    protected void bindView(View view, Context context, final int position) {
        ListItem item = getItem(position);
        Log.d(TAG, "bindView position=" + position + " type=" + item.itemType);
        if (view == null) return;
        // The holder is the one createView stored as the tag; search-root and empty rows fall to
        // the default branch and stay as inflated.
        BinderSearchAdapter.ViewHolder vHolder = (BinderSearchAdapter.ViewHolder) view.getTag();
        switch (item.itemType) {
            case ItemBinderFeed:
                bindBinderItem(item, vHolder);
                break;
            case ItemBinderUser:
                bindUserItem(item, vHolder);
                break;
            case ItemBinderTodo:
                bindTodoItem(item, vHolder);
                break;
            case ItemBinderPage:
                bindPageItem(item, vHolder);
                break;
            case ItemBinderFile:
                bindFileItem(item, vHolder);
                break;
            default:
                break;
        }
    }

    @Override
    protected View createView(Context context, final int position, ViewGroup parent, int viewType) {

        ListItem item = getItem(position);
        Log.d(TAG, "newView position=" + position + " type=" + item.itemType);
        View view = null;
        // Feed, page and file rows share the detail layout and differ only in the holder fields
        // set up in createViewHolder; root and none rows get the empty layout, and any other type
        // leaves view null.
        switch (item.itemType) {
            case ItemBinderFeed:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderUser:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);
                break;
            case ItemBinderTodo:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;
            case ItemBinderPage:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderFile:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderSearchRoot:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            case ItemNone:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            default:
                break;
        }
        if (view != null) {
            // Stored on the view so bindView reuses these lookups instead of calling findViewById
            // on every bind.
            BinderSearchAdapter.ViewHolder vHolder = createViewHolder(item.itemType, view);
            view.setTag(vHolder);
            if (vHolder.actionView != null) {
                vHolder.actionView.setTag(item);
                vHolder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListItem item = (ListItem) v.getTag();
                        indexOf(item);
                    }
                });
            }
        }
        ImageRecycler.registerView(this, view);
        return view;
    }

    private BinderSearchAdapter.ViewHolder createViewHolder(ItemType type, View view) {
        BinderSearchAdapter.ViewHolder vHolder = new BinderSearchAdapter.ViewHolder();
        // Set before the switch so every type, including ones with no case, gets the title view.
        vHolder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
        switch (type) {
            case ItemBinderFeed:
                vHolder.spaceView = (View) view.findViewById(R.id.v_space);
                vHolder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                vHolder.coverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                vHolder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderUser:
                vHolder.spaceView = (View) view.findViewById(R.id.v_space);
                vHolder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                vHolder.nameView = (TextView)(view.findViewById(R.id.tv_display_name));
                vHolder.emailView = (TextView) view.findViewById(R.id.tv_email);
                break;
            case ItemBinderTodo:
                vHolder.spaceView = (View) view.findViewById(R.id.v_space);
                vHolder.nameView = (TextView) (view.findViewById(R.id.tv_display_name));
                break;
            case ItemBinderPage: {
                vHolder.spaceView = (View) view.findViewById(R.id.v_space);
                vHolder.coverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                vHolder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                vHolder.nameView = (TextView) (view.findViewById(R.id.tv_display_name));
                // Page and file rows start with a 30dp spacer and a hidden avatar and cover;
                // bindPageItem and bindFileItem show the cover again.
                ViewGroup.LayoutParams params = vHolder.spaceView.getLayoutParams();
                params.width = ViewUtils.dpToPx(getContext2(), 30.0F);
                vHolder.spaceView.setLayoutParams(params);
                vHolder.avatarView.setVisibility(View.GONE);
                vHolder.coverView.setVisibility(View.GONE);
                break;
            }
            case ItemBinderFile: {
                vHolder.spaceView = (View) view.findViewById(R.id.v_space);
                vHolder.coverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                vHolder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                vHolder.nameView = (TextView) (view.findViewById(R.id.tv_display_name));
                ViewGroup.LayoutParams params = vHolder.spaceView.getLayoutParams();
                params.width = ViewUtils.dpToPx(getContext2(), 30.0F);
                vHolder.spaceView.setLayoutParams(params);
                vHolder.avatarView.setVisibility(View.GONE);
                vHolder.coverView.setVisibility(View.GONE);
                break;
            }
            default:

                break;
        }
        // Runs after the switch, so every holder with a spacer ends with a 5dp width, page and
        // file rows included.
        if (vHolder.spaceView != null) {
            ViewGroup.LayoutParams params = vHolder.spaceView.getLayoutParams();
            params.width = ViewUtils.dpToPx(getContext2(), 5.0F);
            vHolder.spaceView.setLayoutParams(params);
        }
        return vHolder;
    }

    private void bindBinderItem(ListItem item, ViewHolder vHolder) {

        // The tag of a feed row must be a Feed or this cast throws.
        Feed mFeed = (Feed) item.tag;

        // Every feed gets its title set. Only feeds with a board comment get the keyword highlight.
        if (vHolder.nameView != null) {
            vHolder.nameView.setText(item.getTitle());
        }
        if (vHolder.nameView != null && mFeed.getBoardComment() != null) {
            // The highlight needs the title view to be an EditText: the first match of label in
            // the title is selected, e.g. title "Budget review" with label "review" gives index 7
            // and a selection from 7 to 13, and the cursor is hidden so only the selection shows.
            if (vHolder.nameView instanceof EditText) {
                int last = item.getTitle().indexOf(item.label);
                if (last != -1) {
                    ((EditText) vHolder.nameView).setSelection(last, last + item.label.length());
                    ((EditText) vHolder.nameView).setCursorVisible(false);
                }
            }
        }
        // Feed rows share the detail layout with page and file rows, so the cover is hidden and
        // the avatar shown on every bind.
        vHolder.coverView.setVisibility(View.GONE);
        vHolder.avatarView.setVisibility(View.VISIBLE);

        final String avatar;

        BoardMember member = null;
        if (mFeed != null) {
            member = mFeed.getActor();
        }

        // With no actor an empty avatar string is passed, and the display name is looked up for a
        // null member.
        avatar = member != null ? AvatarUtils.getLargeAvatar(member) : "";
        vHolder.avatarView.showAvatar(avatar, NameUtils.getDisplayName(member));
    }

    /**
     * Passed as the first constructor argument when searchRoot is built.
     */
    public int getSectionTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum value is used directly as the view type, so it must stay below
        // getViewTypeCount, as Android list adapters require.
        int type = getItem(position).itemType.getValue();
        Log.d(TAG, "getItemViewType position=" + position + " type=" + type);
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // ItemMaxId's value must exceed every item type value in use, or the list rejects the view
        // type.
        return ListItem.ItemType.ItemMaxId.getValue();
    }

    public int getTotalItemCount() {
        // Used by SearchResultPresenter2 as the first id for new rows; with only the root in
        // items2 it returns 4.
        return (items2.size() + 3);
    }

    /**
     * Resets the shown list to just the root and then shows again whichever of its children are
     * already present.
     */
    public void refresh() {

        // Only the displayed list is cleared; items2 keeps its rows, so updateRoot can show them
        // again below.
        clearItems();
        addItem(searchRoot);

        // Keeps the root from being added twice when refresh runs again without clearItems2 in
        // between.
        if (!items2.contains(searchRoot)) {
            items2.add(searchRoot);
        }
        updateRoot();
        notifyDataSetChanged();
    }

    public void insertItem(int index, ListItem item) {
        // Index-first overload used by addChildItems; it forwards to insertItem(item, index).
        insertItem(item, index);
    }

    public void updateRoot() {
        // Starts from the root's displayed position and depth, so the root must already be
        // displayed, as refresh ensures.
        addChildItems(indexOf(searchRoot), searchRoot.getCount(), searchRoot.getId());
    }

    /**
     * Empties both the displayed list and items2, dropping the root from items2 until the next
     * refresh.
     */
    public void clearItems2() {
        super.clearItems();
        items2.clear();
    }

    public ListItem getSearchRoot() {
        return searchRoot;
    }

    public List<ListItem> getItems() {
        return items2;
    }

    private void createSearchRoot() {
        searchRoot = new ListItem(getSectionTypeCount(), "", false, false, 0, 0, true);

        // Marks the root so createView gives it the empty layout and bindView leaves it untouched.
        searchRoot.itemType = ItemType.ItemBinderSearchRoot;
        SectionType sectionType = SectionType.SectionBinder;
    }

    /**
     * Inserts the children of the given parent after pos, recursing into visible ones.
     * Returns the number of items inserted.
     */
    private int addChildItems(int pos, int parentCount, int parentId) {
        int itemsNum = 0;
        // Children are one level deeper than their parent; each child's count is rewritten on
        // every pass, so its depth follows the current parent.
        int newParentCount = parentCount + 1;
        for (ListItem item : items2) {
            if (item.getSectionCount() == parentId) {
                item.setCount(newParentCount);
                int index = indexOf(item);
                // A row already displayed keeps its place and is not counted; a new one goes right
                // after the parent and any rows inserted before it in this call.
                if (index == -1) {
                    itemsNum++;
                    index = pos + itemsNum;
                    insertItem(index, item);
                }
                // Hidden rows keep their subtree out of the list. Example: root at 0 with new
                // children A (visible, one new child) and B: A goes to 1, A's child to 2, the
                // recursion returns 1 so itemsNum is 2, and B goes to 3.
                if (item.isVisible()) {
                    itemsNum += addChildItems(index, newParentCount, item.getId());
                }
            }
        }
        return itemsNum;
    }
}

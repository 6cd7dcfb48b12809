package com.belrazo.binder.ui.todo.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class TodoAttachmentAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the rows: setItems clears and refills it instead of keeping the
     * caller's list, so later changes to that list don't reach the adapter.
     */
    private List<FileList> items = new ArrayList<FileList>();
    private AttachmentListener listener;
    /**
     * Set through setReadOnly, and read only when the header row is bound.
     */
    private boolean readOnly;

    public TodoAttachmentAdapter(AttachmentListener listener) {
        this.listener = listener;
    }

    // one extra row for the header at position 0
    @Override
    public int getCount() {
        // With no items the count is 1, so the header still shows on an empty list.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }

        // skip the header row
        int index = position - 1;
        // Example: position 3 maps to items index 2. Position 0 gives -1, and a position past the
        // end fails the bound check, so both return null.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // The header is type 1 and file rows are type 0. Both values must stay below
        // getViewTypeCount, which returns 2, so the list view recycles each kind of view only into
        // rows of its own kind.
        if (position == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView already carries its holder tag, because the list view only hands
        // back a view of the same type. Only a new row is inflated, but every row is rebound.
        if (view == null) {
            view = createView(parent.getContext(), position, parent);
        }
        bindView(view, parent.getContext(), position);
        return view;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setItems(List<FileList> items) {
        // Clearing first means that passing null leaves the adapter with only the header row.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the thumbnail and name views once, at inflation. It puts the shared click and
     * long-click listeners on the row view, and fileClickListener later reads this holder back
     * from that view's tag to find the row.
     */
    public class AttachmentFileHolder extends ItemHolder {

        public AttachmentFileHolder(View view, View.OnClickListener listener,
                                    View.OnLongClickListener longListener) {
            thumbView = (ImageView) view.findViewById(R.id.iv_file_thumbnail);
            nameView = (TextView) view.findViewById(R.id.tv_file_name);
            view.setOnClickListener(listener);
            view.setOnLongClickListener(longListener);
        }
    }

    static class ItemHolder {
        public TextView nameView;
        public ImageView thumbView;
        /**
         * Adapter position of the row, written in createView and rewritten on every bind.
         */
        public int position;

        private ItemHolder() {
        }
    }

    private void bindView(View view, Context context, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                // The cast relies on createView having tagged every type-0 row with an
                // AttachmentFileHolder.
                AttachmentFileHolder holder = (AttachmentFileHolder) view.getTag();
                // Rewriting the position on each bind keeps fileClickListener pointed at the
                // FileList this recycled view now shows.
                holder.position = position;
                FileList fileList = (FileList) getItem(position);

                // Only the first entity of a FileList is shown, and a FileList with a null or
                // empty file list skips all of the binding below.
                if (fileList.getFiles() != null && fileList.getFiles().size() > 0) {
                    EntityBase entity = fileList.getFiles().get(0);

                    Page2 page = null;
                    String name = null;
                    if (entity != null) {
                        // The name and page come from the BoardFile or its first page, or from the
                        // Page2 itself. Any other entity type leaves both null.
                        if (entity instanceof BoardFile) {
                            page = ((BoardFile) entity).getFirstPage();
                            name = ((BoardFile) entity).getName();
                        } else if (entity instanceof  Page2) {
                            page = (Page2)entity;
                            name = page.getName();
                        }

                        // A BoardFile uses its own icon. A Page2 uses the icon of its file, or the
                        // unknown-file drawable when it has no file.
                        if (entity instanceof BoardFile) {
                            BoardFile boardFile = (BoardFile) entity;
                            holder.thumbView.setImageResource(FileUtils.getFileIconRes(boardFile, false));
                        } else if (entity instanceof  Page2) {
                            Page2 aPage = (Page2)entity;
                            BoardFile boardFile = aPage.getFile();
                            if (boardFile != null) {
                                holder.thumbView.setImageResource(FileUtils.getFileIconRes(boardFile, false));
                            } else {
                                holder.thumbView.setImageResource(R.drawable.file_unknownfile);
                            }
                        }

                        // When no name was found, the page's type label is used instead, so a
                        // nameless BoardFile is labelled from its first page.
                        if (TextUtils.isEmpty(name)) {
                            name = PageUtils.getTypeLabel(page);
                        }
                    } else {
                        holder.thumbView.setImageResource(R.drawable.file_unknownfile);
                    }

                    // Setting an empty string, rather than skipping, clears a name left over from
                    // a recycled row.
                    if (!TextUtils.isEmpty(name)) {
                        holder.nameView.setText(name);
                    } else {
                        holder.nameView.setText("");
                    }

                    holder.nameView.setEnabled(!listener.isCompleted());
                }
                break;
            }
            case 1: {
                // In read-only mode the whole header and its title are disabled. Otherwise the
                // title follows isCompleted. The title is touched only when both the title view
                // and the listener exist.
                view.setEnabled(!readOnly);
                HeaderHolder holder = (HeaderHolder) view.getTag();
                if (holder.titleView != null && listener != null) {
                    if (readOnly) {
                        holder.titleView.setEnabled(false);
                    } else {
                        holder.titleView.setEnabled(!listener.isCompleted());
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private View createView(Context context, int position, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                // Inflating with a null parent ignores the root layout params of the layout. The
                // holder is stored as the tag so that bindView and fileClickListener can find it.
                view = LayoutInflater.from(context).inflate(R.layout.task_attachment_file, null);
                ItemHolder holder = new AttachmentFileHolder(view, fileClickListener, fileLongClickListener);
                holder.position = position;
                view.setTag(holder);
                break;
            }
            case 1: {
                view = LayoutInflater.from(context).inflate(R.layout.task_attachment_file_header, null);
                // The header has its own holder type. Casts to AttachmentFileHolder are made only
                // for type-0 rows, the only rows that get fileClickListener.
                view.setTag(new HeaderHolder(view, headerClickListener));
                break;
            }
            default:
                break;
        }
        return view;
    }
    /**
     * Header taps are passed to onHeaderClick only when a listener is set.
     */
    private final View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onHeaderClick(v);
            }
        }
    };
    /**
     * Reads the row position from the holder tag, then dispatches on the type of the first entity:
     * a BoardFile goes to onFileClick and a Page2 to onItemClick. A null FileList, an empty file
     * list or a missing listener leads to no call.
     */
    private final View.OnClickListener fileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final AttachmentFileHolder holder = (AttachmentFileHolder) v.getTag();
            FileList item = (FileList) getItem(holder.position);
            if (item != null && item.getFiles() != null && !item.getFiles().isEmpty()) {
                EntityBase entity = item.getFiles().get(0);
                if (entity != null && listener != null) {
                    if (entity instanceof BoardFile) {
                        BoardFile file = (BoardFile) entity;
                        listener.onFileClick(file);
                    } else if (entity instanceof  Page2) {
                        listener.onItemClick((Page2)entity);
                    }
                }
            }
        }
    };
    /**
     * Returning false leaves the long press unconsumed.
     */
    private final View.OnLongClickListener fileLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    private static class HeaderHolder {
        public TextView titleView;
        public ImageView thumbnailView;

        public HeaderHolder(View view, View.OnClickListener listener) {
            this.titleView = (TextView) view.findViewById(R.id.add_file_text_view);
            view.setOnClickListener(listener);
            this.thumbnailView = (ImageView) view.findViewById(R.id.iv_file_thumbnail);
        }
    }

    /**
     * Implemented by the adapter's owner. isCompleted is polled on every bind to grey out the
     * header title and the file names. The other methods receive the taps routed by
     * headerClickListener and fileClickListener.
     */
    public interface AttachmentListener {
        void onFileClick(BoardFile file);
        void onHeaderClick(View headerView);
        void onItemClick(Page2 page);
        boolean isCompleted();
    }
}

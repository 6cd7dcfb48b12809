package com.belrazo.binder.ui.flow.attachments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.widget.ClickableViewHolder;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.AttachmentViewHolder> {
    private static final String TAG = "a";
    /**
     * Never reassigned: setData copies the given elements into this list, so later changes to the
     * caller's list do not reach the adapter until setData runs again.
     */
    private List<EntityBase> attachments = new ArrayList<>();
    /**
     * Both the click guard and openAttachment check this for null, and its runtime type
     * (ActionItem2 or Task) picks the navigation target.
     */
    private final TodoItem baseObject;

    public AttachmentsAdapter(TodoItem in) {
        super.setHasStableIds(false);
        baseObject = in;
    }

    /**
     * The null check only guards the field's declared state, since the constructor and setData
     * always leave it as a list.
     */
    protected int itemCount() {
        return attachments != null ? attachments.size() : 0;
    }

    @Override
    public int getItemCount() {
        return itemCount();
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        // Binding is routed through onItemSelected, which fills the row's views rather than
        // marking a selection.
        holder.onItemSelected(position);
    }

    /**
     * Out-of-range positions return null instead of throwing: with three items, position 3 or -1
     * gives null. bindAttachment and confirmDelete both accept null.
     */
    public EntityBase getAttachment(int position) {
        if (position < 0 || position >= attachments.size()) return null;
        return attachments.get(position);
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_todo_attachments, parent, false);
        return new AttachmentViewHolder(view);
    }

    class AttachmentViewHolder extends ClickableViewHolder {
        private final ImageView thumbnailView;
        private final TextView infoTextView;
        private final TextView dateTimeTextView;
        /**
         * Holds the unwrapped inner entity last bound to this row, not the wrapping FileList or
         * ReferenceFiles. It is overwritten on every bind because holders are recycled.
         */
        private EntityBase attachment;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            infoTextView = (TextView) itemView.findViewById(R.id.tv_info);
            dateTimeTextView = (TextView) itemView.findViewById(R.id.tv_date_time);
        }

        @Override
        public void onItemSelected(int position) {
            // Example: a FileList whose files are [report, photo] binds as report alone. Anything
            // that is neither wrapper is bound directly.
            EntityBase ent = getAttachment(position);
            if (ent instanceof FileList) {
                bindFromFolder((FileList) ent);
            } else if (ent instanceof ReferenceFiles) {
                bindFromTodo((ReferenceFiles) ent);
            } else
                bindAttachment(ent);
        }

        @Override
        public void onItemClick(View v, int position) {
            Log.i(TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", attachment, baseObject);
            if (attachment != null && baseObject != null) {
                Binder2 binder = new Binder2();
                // The binder passed to navigation carries only an object id, taken from the base
                // object's title.
                binder.setObjectId(baseObject.getTitle());
                openAttachment(BinderSdkController.getAppContext(), binder, attachment);
            }
        }

        /**
         * An empty or null folder binds as no attachment, clearing the previous row's views
         * and attachment.
         */
        void bindFromFolder(FileList folder) {
            EntityBase first = null;
            if (folder != null) {
                List<EntityBase> seq = folder.getFiles();
                if (seq != null && !seq.isEmpty()) {
                    first = seq.get(0);
                }
            }
            bindAttachment(first);
        }

        /**
         * Same rule as bindFromFolder, but reads the reference list; a null or empty list binds as
         * no attachment.
         */
        void bindFromTodo(ReferenceFiles todo) {
            EntityBase first = null;
            if (todo != null) {

                List<EntityBase> seq = todo.getReferences();
                if (seq != null && !seq.isEmpty()) {
                    first = seq.get(0);
                }
            }
            bindAttachment(first);
        }

        private void bindAttachment(EntityBase ent) {
            // Every view is rewritten below, with empty text where there is nothing to show, so a
            // recycled row never keeps the previous item's name or time.
            attachment = ent;
            long updateTime = 0L;
            String name = null;

            Page2 page = null;
            BoardFile file = null;

            if (ent != null) {

                // A BoardFile supplies its own name and time, and its first page serves only as
                // the fallback for the name; a Page2 supplies both itself.
                if (ent instanceof BoardFile) {
                    file = (BoardFile) ent;
                    page = file.getFirstPage();
                    name = file.getName();
                    updateTime = file.getUpdatedTime();
                } else if (ent instanceof Page2) {
                    page = (Page2) ent;
                    updateTime = page.getUpdatedTime();
                    name = page.getName();
                }

                // Icon priority: the file's own type icon, else the icon of the file that owns the
                // page, else the generic unknown-file icon.
                if (file != null) {
                    thumbnailView.setImageResource(FileUtils.getFileIconRes(file, false));
                } else if (page != null) {
                    BoardFile other = page.getFile();
                    if (other != null) {
                        thumbnailView.setImageResource(FileUtils.getFileIconRes(other, false));
                    } else {
                        thumbnailView.setImageResource(R.drawable.file_unknownfile);
                    }
                }
                // A blank name from the file or page falls back to the page's display name.
                if (TextUtils.isEmpty(name)) {
                    name = PageUtils.getDisplayName((EntityBase) page);
                }

            } else {
                thumbnailView.setImageResource(R.drawable.file_unknownfile);
            }

            if (!TextUtils.isEmpty(name)) {
                infoTextView.setText(name);
            } else {
                infoTextView.setText("");
            }

            // A time of 0 means none was set, so the date line is cleared rather than showing the
            // epoch; a positive time is formatted and inserted into the localized "Modified"
            // string.
            if (updateTime > 0) {
                StringBuffer text = new StringBuffer();
                String modified = BinderSdkController.getFormattedString(R.string.Modified,
                        DateTimeUtil.formatTodayOrDateTime(updateTime));
                text.append(modified);
                dateTimeTextView.setText(text.toString());
            } else {
                dateTimeTextView.setText("");
            }
        }

        private void openAttachment(Context context, Binder2 binder, EntityBase ent) {
            if (binder == null || baseObject == null) return;
            if ((ent instanceof Page2) || (ent instanceof BoardFile)) {
                if (baseObject instanceof ActionItem2) {
                    NavigationHelper.navigateToAttachmentsPageViewByFlow(context, binder, (ActionItem2) baseObject, ent);
                } else if (baseObject instanceof Task){
                    NavigationHelper.navigateToAttachmentsPageViewByItem(context, binder, (Task) baseObject, ent);
                }
            }
        }
    }

    /**
     * A null list is ignored and the current rows stay, while an empty list clears them.
     */
    public void setData(List<EntityBase> data) {
        Log.i(TAG, "setData: data={}", data);
        if (data != null) {
            attachments.clear();
            attachments.addAll(data);
            super.notifyDataSetChanged();
        }
    }

    /**
     * List.remove matches by equals and drops only the first match. When nothing matches, no
     * refresh is triggered.
     */
    public void removeAttachment(EntityBase ent) {
        Log.i(TAG, "removeAttachment");
        boolean success = attachments.remove(ent);
        if (success) {
            Log.i(TAG, "removeAttachment: success");
            super.notifyDataSetChanged();
        }
    }
}

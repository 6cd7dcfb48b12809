/*
 * Shows the attachments of one Task2 as RecyclerView rows. Each row is bound from the first file
 * of a FileList entry: its name or a type label, a file-type icon and the original file's size.
 * Tapping the row opens that file through NavigationHelper. Tapping the download icon, which is
 * shown only when BinderFeatureChecker allows downloads, passes the file to the
 * AttachmentClickListener. The adapter keeps its own list, which setData replaces; each holder
 * keeps the file it bound last, and both click paths read that file.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.BinderFeatureChecker;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.widget.ClickableViewHolder;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AttachmentListAdapter extends RecyclerView.Adapter<AttachmentListAdapter.AttachmentViewHolder> {

    private static final String TAG = "a";

    private final Task2 transaction;

    /**
     * Owned copy of the rows. setData replaces its contents rather than the list itself, so later
     * changes to the caller's list do not reach the adapter.
     */
    private List<EntityBase> attachments = new ArrayList<>();

    /**
     * Public, and read when a tap happens through getOuterAdapter, so replacing it after rows are
     * bound still takes effect on the next download tap.
     */
    public AttachmentClickListener clickListener;
    public interface AttachmentClickListener {
        void onAttachmentClick(EntityBase attachment);
    }

    public AttachmentListAdapter(Task2 transaction, AttachmentClickListener clickListener) {
        // Items have no stable ids, so each notifyDataSetChanged rebinds every visible row.
        super.setHasStableIds(false);
        this.transaction = transaction;
        this.clickListener = clickListener;
    }

    /**
     * Guards against a null list and yields 0 then; getItemCount delegates here.
     */
    protected int getCount() {
        return attachments != null ? attachments.size() : 0;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    /**
     * Bounds-checked lookup: a position outside 0..size-1, for example -1 or size, gives null.
     * onItemSelected treats that null as not a FileList and skips binding.
     */
    public EntityBase getAttachment(int position) {
        if (position >= 0 && position < attachments.size()) {
            return attachments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_todo_attachments, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        // Binding is done by the holder's onItemSelected, which looks up the row in the adapter's
        // list by position.
        holder.onItemSelected(position);
    }

    /**
     * A null argument is ignored and the current rows stay; an empty list clears every row.
     */
    public void setData(List<EntityBase> data) {
        Log.i(TAG, "setData: data={}", data);
        if (data != null) {
            attachments.clear();
            attachments.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Opens only Page2 or BoardFile entries, through the template-based attachments page. A
     * missing binder or transaction, or any other entry type, makes it a no-op.
     */
    private void openAttachment(final Context context, final Binder2 binder, final EntityBase attachment) {
        if (binder == null || transaction == null) {
            return;
        }
        if (attachment instanceof Page2 || attachment instanceof BoardFile) {
            NavigationHelper.navigateToAttachmentsPageViewByTemplate(context, binder, transaction, attachment);
        }
    }

    /**
     * Row holder. Its attachment field is the entry last passed to bindAttachment, and both the
     * row tap and the download tap use it.
     */
    class AttachmentViewHolder extends ClickableViewHolder {

        private final ImageView thumbnailView;
        private final TextView infoView;
        private final TextView dateView;
        private final ImageView downloadView;
        private EntityBase attachment;

        public AttachmentViewHolder(View view) {
            super(view);
            thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
            infoView = (TextView) view.findViewById(R.id.tv_info);
            dateView = (TextView) view.findViewById(R.id.tv_date_time);
            downloadView = (ImageView) view.findViewById(R.id.iv_download);
        }

        @Override
        public void onItemSelected(int position) {
            // Only FileList entries are bound, from their first file. For other types this
            // holder's views and attachment are not touched here.
            EntityBase entityBase = getAttachment(position);
            if (entityBase instanceof FileList) {
                bindFromFlow((FileList) entityBase);
            }
            // The feature check runs against a Binder2 that carries only the transaction's object
            // id; download visibility follows canDownload.
            Binder2 binder = new Binder2();
            binder.setObjectId(transaction.getObjectId());
            final BinderFeatureChecker featureChecker = new BinderFeatureChecker(binder, false);

            if (downloadView != null) {
                downloadView.setVisibility(featureChecker.canDownload() ? View.VISIBLE : View.GONE);
                // The listener is reattached on every bind. It passes the holder's current
                // attachment, not the position, to the adapter's click listener.
                downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getOuterAdapter().clickListener != null) {
                            getOuterAdapter().clickListener.onAttachmentClick(attachment);
                        }
                    }
                });
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            Log.i(TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", attachment, transaction);
            // Tapping the row opens the bound attachment with the application context. Nothing
            // happens before a file has been bound, or when the adapter has no transaction.
            if (attachment != null && transaction != null) {
                Binder2 binder = new Binder2();
                binder.setObjectId(transaction.getObjectId());
                openAttachment(BinderSdkController.getAppContext(), binder, attachment);
            }
        }

        /**
         * Takes only the first file of the list; a null or empty list leaves the row as it was.
         */
        private void bindFromFlow(FileList fileList) {
            if (fileList != null) {
                List<EntityBase> entityBases = fileList.getFiles();
                if (entityBases != null && !entityBases.isEmpty()) {
                    bindAttachment(entityBases.get(0));
                }
            }
        }

        private void bindAttachment(final EntityBase fileOrPage) {
            attachment = fileOrPage;
            BinderFileResource resource = null;
            String fileName = null;
            Page2 page = null;
            long date = 0L;
            BoardFile boardFile = null;
            // The name and page come either from a BoardFile (using its first page) or from a
            // Page2. The thumbnail is the file's icon; a Page2 without a file, or a null entry,
            // gets the unknown-file icon.
            if (fileOrPage != null) {
                boolean isBoard = fileOrPage instanceof BoardFile;
                if (isBoard) {
                    BoardFile file = (BoardFile) fileOrPage;
                    page = file.getFirstPage();
                    fileName = file.getName();
                    date = file.getUpdatedTime();
                } else if (fileOrPage instanceof Page2) {
                    page = (Page2) fileOrPage;
                    date = page.getUpdatedTime();
                    fileName = page.getName();
                }

                if (isBoard) {
                    boardFile = (BoardFile) fileOrPage;
                    thumbnailView.setImageResource(FileUtils.getFileIconRes(boardFile, false));
                } else if (fileOrPage instanceof Page2) {
                    page = (Page2) fileOrPage;
                    boardFile = page.getFile();
                    if (boardFile != null) {
                        thumbnailView.setImageResource(FileUtils.getFileIconRes(boardFile, false));
                    } else {
                        thumbnailView.setImageResource(R.drawable.file_unknownfile);
                    }
                }

                // With no name, the label for the page's type is used instead, so an unnamed Page2
                // shows its type label.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = PageUtils.getTypeLabel(page);
                }
            } else {
                thumbnailView.setImageResource(R.drawable.file_unknownfile);
            }

            // The name text is set on every bind, to an empty string when there is no name, so a
            // recycled row never keeps an earlier name.
            if (!TextUtils.isEmpty(fileName)) {
                infoView.setText(fileName);
            } else {
                infoView.setText("");
            }

            // The date view shows the original resource's size as formatted by
            // Formatter.formatFileSize, for example a short kB string for a content length of 2048
            // bytes. Without a file or a resource, the view keeps its previous text.
            if (boardFile != null) {
                resource = boardFile.getOriginalResource();
                if (resource != null) {
                    String formattedSize = Formatter.formatFileSize(BinderSdkController.getAppContext(), resource.getContentLength());
                    dateView.setText(formattedSize);
                }
            }
        }

        /**
         * Lets the anonymous download listener reach the enclosing adapter's listener field when
         * it fires.
         */
        final AttachmentListAdapter getOuterAdapter() {
            return AttachmentListAdapter.this;
        }
    }
}

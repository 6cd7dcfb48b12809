/*
 * Shows a list of board files in a RecyclerView, one row per file with a type icon, the file name
 * and a "modified" time, and opens the file's page view when a row is tapped. setAttachments swaps
 * in the caller's list and redraws every row. onCreateViewHolder inflates the row layout, and
 * AttachmentViewHolder caches its three child views, which onBindViewHolder fills for each
 * position.
 */
package com.belrazo.mepsdk.attach;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {
    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before setAttachments is first called.
     */
    private List<BoardFile> attachments = new ArrayList<>();

    public AttachmentAdapter(Context context) {
        this.context = context;

    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mx_item_sr_attachments, parent, false);
        AttachmentViewHolder viewHolder = new AttachmentViewHolder(view);
        return viewHolder;
    }

    public void setAttachments(List<BoardFile> attachments) {
        // The caller's list is kept by reference, not copied, so later edits to it appear only
        // after another notify call.
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        final BoardFile file = attachments.get(position);
        holder.thumbnailView.setImageResource(FileUtils.getFileIconRes(file, false));
        if (!TextUtils.isEmpty(file.getName())) {
            holder.infoView.setText(file.getName());
        } else {
            holder.infoView.setText("");
        }

        long lastModified = file.getUpdatedTime();
        // A timestamp of 0 or below counts as unset and clears the date, again so recycled rows
        // don't show stale text.
        if (lastModified > 0) {
            StringBuffer dateTimeText = new StringBuffer();
            dateTimeText.append(BinderSdkController.getFormattedString(com.belrazo.common.framework.R.string.Modified,
                    DateTimeUtil.formatTodayOrDateTime(lastModified)));
            holder.dateView.setText(dateTimeText.toString());
        } else {
            holder.dateView.setText("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the board id is set on this Binder2, taken from the tapped file, and it is
                // passed with the file to the page view.
                Binder2 chatSession = new Binder2();
                chatSession.setObjectId(file.getBoardId());
                NavigationHelper.navigateToPageView(context, chatSession, file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does no findViewById calls.
     */
    class AttachmentViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private TextView infoView;
        private TextView dateView;

        public AttachmentViewHolder(View view) {
            super(view);
            thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
            infoView = (TextView) view.findViewById(R.id.tv_info);
            dateView = (TextView) view.findViewById(R.id.tv_date_time);
        }
    }
}

/*
 * List adapter for FileEntry rows. Each notifyDataSetChanged sorts folders first and then by name,
 * ignoring case. newView inflates a row and stores a FileViewHolder as its tag, and bindView fills
 * it by entry type. Files with thumbnails load through Glide from a ThumbnailLoader built on the
 * FileSource, with the mime-type icon as placeholder. Other rows clear any Glide request and set a
 * fixed icon.
 */
package com.belrazo.binder.download;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.base.BaseListAdapter;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter for file list
 */
public class FileListAdapter extends BaseListAdapter<FileEntry> {
    /**
     * Row views looked up once in newView and read back from the view tag in bindView.
     */
    protected static class FileViewHolder {
        public LinearLayout container;
        public ImageView icon;
        public TextView nameText;
        public TextView detailText;
        public ImageView disclosure;
    }

    /**
     * Handed to every ThumbnailLoader so thumbnails come from the same source that lists the
     * entries.
     */
    private FileSource listener = null;
    private String binderId = null;

    public FileListAdapter(Context context, FileSource listener, String binderId, FileBrowserFragment2 fragment) {
        super(context);

        this.listener = listener;
        this.binderId = binderId;
    }

    /**
     * Only thumbnail entries whose previewUrl equals "" get null; entries without thumbnails keep
     * their values.
     */
    public void clearEmptyUrls() {

        for (int i = 0; i < this.getCount(); i++) {
            if (getItem(i).hasThumbnail && getItem(i).previewUrl != null && getItem(i).previewUrl.equals("")) {
                getItem(i).previewUrl = null;
            }
        }
    }

    Comparator<FileEntry> comparator = new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry object1, FileEntry object2) {
            return compareEntries(object1, object2);
        }
    };

    /**
     * Sorting happens before the base notification, so every refresh, whoever triggers it, shows
     * sorted rows.
     */
    @Override
    public void notifyDataSetChanged() {
        Collections.sort(items, comparator);
        super.notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        FileEntry entry = this.getItem(position);
        FileViewHolder holder = (FileViewHolder) view.getTag();

        holder.container.setBackgroundResource(R.drawable.list_cell_bg);
        // The type must be set, since a switch on a null enum throws NullPointerException.
        switch (entry.type) {
            case ENTRY_FILE:
                String sizeText = Formatter.formatFileSize(BinderSdkController.getAppContext(), entry.size);
                // The detail line reads "size, date", with the size formatted for the device
                // locale.
                String detail = String.format("%s, %s", sizeText, entry.dateText);

                holder.nameText.setText(entry.name);
                holder.detailText.setText(detail);
                holder.detailText.setVisibility(View.VISIBLE);
                holder.disclosure.setVisibility(View.GONE);

                if (entry.hasThumbnail) {
                    ThumbnailLoader loader = new ThumbnailLoader(listener, entry, binderId);

                    // Caches every stage on disk, fits the image inside the view, and shows the
                    // mime icon until the loader delivers.
                    com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(BinderSdkController.getAppContext()).asDrawable()
                            .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .centerInside().placeholder(iconFor(entry)));
                    request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    request.load(loader);
                    request.into(holder.icon);
                } else {
                    // Clearing the icon cancels any pending Glide load from an earlier binding, so
                    // a late thumbnail cannot replace the static icon.
                    com.bumptech.glide.Glide.with(BinderSdkController.getAppContext()).clear(holder.icon);
                    holder.icon.setImageResource(iconFor(entry));
                }
                break;

            case ENTRY_FOLDER:
                com.bumptech.glide.Glide.with(BinderSdkController.getAppContext()).clear(holder.icon);
                holder.icon.setImageResource(R.drawable.folder);
                holder.nameText.setText(entry.name);
                holder.detailText.setText("");
                holder.disclosure.setVisibility(View.VISIBLE);
                holder.detailText.setVisibility(View.GONE);
                break;

            case ENTRY_DRIVE:
                com.bumptech.glide.Glide.with(BinderSdkController.getAppContext()).clear(holder.icon);
                holder.icon.setImageResource(R.drawable.driver);
                holder.nameText.setText(entry.name);
                holder.detailText.setText("");
                holder.disclosure.setVisibility(View.VISIBLE);
                holder.detailText.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        FileViewHolder holder = new FileViewHolder();

        LayoutInflater inflator = LayoutInflater.from(context);
        View view = inflator.inflate(R.layout.row_file_entry, null);

        holder.container = (LinearLayout) view.findViewById(R.id.layout_entry);
        holder.icon      = (ImageView)  view.findViewById(R.id.iv_icon_left);
        holder.nameText  = (TextView)   view.findViewById(android.R.id.text1);
        holder.detailText = (TextView)  view.findViewById(android.R.id.text2);
        holder.disclosure = (ImageView) view.findViewById(R.id.iv_disclosure);

        view.setTag(holder);
        return view;
    }

    /**
     * The mime type is lowercased and matched by substring, and the first match wins. For example,
     * "Application/PDF" gives the pdf icon and "video/mp4" gives the video icon. A null or
     * unmatched type gets the generic file icon.
     */
    private int iconFor(FileEntry entry) {
        if (entry.mimeType != null) {
            String mime = entry.mimeType.toLowerCase();

            if (mime.contains("video")) {
                return R.drawable.file_video;
            } else if (mime.contains("audio")) {
                return R.drawable.file_audio;
            } else if (mime.contains("image/")) {
                return R.drawable.file_image;
            } else if (mime.contains("text")) {
                return R.drawable.file_text;
            } else if (mime.contains("zip")) {
                return R.drawable.file_zip;
            } else if (mime.contains("powerpoint")) {
                return R.drawable.file_ppoint;
            } else if (mime.contains("msword")) {
                return R.drawable.file_word;
            } else if (mime.contains("ms-excel")) {
                return R.drawable.file_excel;
            } else if (mime.contains("pdf")) {
                return R.drawable.file_pdf;
            }
        }

        return R.drawable.file;
    }

    /**
     * Only folders are pulled ahead; drives and files are ordered together by name. For example,
     * folder "b" comes before file "A", and file "a" comes before drive "B".
     */
    private int compareEntries(FileEntry lhs, FileEntry rhs) {
        // Folder is always first
        if (lhs.type == FileEntry.EntryType.ENTRY_FOLDER && rhs.type != FileEntry.EntryType.ENTRY_FOLDER) {
            return -1;
        }
        if (lhs.type != FileEntry.EntryType.ENTRY_FOLDER && rhs.type == FileEntry.EntryType.ENTRY_FOLDER) {
            return 1;
        }

        return lhs.name.compareToIgnoreCase(rhs.name);
    }
}

/*
 * Binds each row of the image cursor to a grid cell that shows a square thumbnail and, when the
 * row is selected, a tick over a half-faded image. The selection is a map from cursor position to
 * file path. The hosting screen's click handler fills it, and getSelectedPaths reads it back. As
 * the grid's scroll listener, the adapter stops building thumbnail URIs during scrolling and
 * rebinds the visible cells once scrolling stops.
 */
package com.belrazo.binder.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.core.image.FileType;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageGridAdapter extends CursorAdapter implements AbsListView.OnScrollListener {

    private final int dataColumn;
    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;

    /**
     * Keyed by cursor position, so an entry is valid only while the cursor rows keep their order;
     * the value is the file path read when the image was selected.
     */
    public HashMap<Integer, String> selectedPaths;
    /**
     * False during touch scrolling or flinging, which makes bindView skip building thumbnail URIs.
     */
    private boolean loadThumbnails = true;

    private final int thumbSize;

    public ImageGridAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The column index is resolved once for this cursor; getItem and bindView both read paths
        // through it.
        dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        selectedPaths = new HashMap<>();

        activity.getResources().getDisplayMetrics();
        // Converts 110 dp to pixels for the current density, e.g. 220 px at density 2.0; the
        // result is used as both the target width and height.
        thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110.0F, activity.getResources().getDisplayMetrics());
    }

    public ArrayList<String> getSelectedPaths() {
        // The list follows HashMap iteration order, not the order in which the user picked the
        // images.
        ArrayList<String> paths = new ArrayList<>();
        for (String path : selectedPaths.values()) {
            paths.add(path);
        }
        return paths;
    }

    public boolean hasSelection() {
        return selectedPaths.size() > 0;
    }

    public void bindView(View view, Context context, Cursor cursor) {
        final ThumbViewHolder holder = (ThumbViewHolder) view.getTag();
        // While scrolling, no file URI is built from the cursor; the rebind after scrolling goes
        // idle supplies the real one.
        String url = "";
        if (loadThumbnails) {
            url = FileType.FILE.toUri(cursor.getString(dataColumn));
        }
        GlideImageHelper.loadImageUrlScaled(url, 0, R.drawable.placeholder, thumbSize, thumbSize, holder.thumbView, false, true, ImageView.ScaleType.CENTER_CROP);
        holder.thumbView.setTag(url);
        // The tick view carries the row's cursor position.
        holder.tickView.setTag(cursor.getPosition());
        // Alpha and tick visibility are set in both branches because recycled cells keep their
        // previous state.
        if (selectedPaths.containsKey(cursor.getPosition())) {
            holder.thumbView.setAlpha(0.5f);
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.thumbView.setAlpha(1f);
            holder.tickView.setVisibility(View.GONE);
        }
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_select_photos, null);
        ThumbViewHolder holder = new ThumbViewHolder();

        holder.thumbView = (ImageView) view.findViewById(R.id.imageViewThumb);
        holder.tickView = (ImageView) view.findViewById(R.id.imageViewTick);
        holder.tickView.setImageDrawable(BrandingManager.getInstance().getBrandingIcon());

        view.setTag(holder);
        // Registered so that the ImageRecycler.recycleViews call in the activity's onDestroy can
        // reach every cell this adapter created.
        ImageRecycler.registerView(this, view);
        return view;
    }

    public static class ThumbViewHolder {
        public ImageView thumbView;
        public ImageView tickView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case SCROLL_STATE_IDLE:
            // notifyDataSetChanged rebinds the visible cells with loadThumbnails now true, so
            // their thumbnails load.
            loadThumbnails = true;
            notifyDataSetChanged();
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
        case SCROLL_STATE_FLING:
            loadThumbnails = false;
            break;
        }
    }

    @Override
    public String getItem(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(dataColumn);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

}

/*
 * Binds an array of MenuItem2 entries to list cells, each showing a title, an icon and the item's
 * click listener. An item with a non-zero icon resource shows that resource; otherwise a rounded
 * placeholder is loaded with Glide and, if the subtitle holds a path, the file name after its last
 * slash is resolved through the profile service and the returned path is loaded in its place. The
 * caller sets the array with setItems, may reorder it with sortItems, and must notify the adapter
 * itself. The view type chooses between two cell layouts.
 */
package com.belrazo.binder.fileimport;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

import java.util.Arrays;
import java.util.Comparator;

class FileImportAdapter extends RecyclerView.Adapter<ItemViewHolder>
{

    /**
     * Used to inflate cells and to read the corner-radius dimension for remote icons.
     */
    private final Context context;

    public FileImportAdapter( Context context )
    {
        this.context = context;
    }

    /**
     * Starts empty so getItemCount works before setItems; setItems keeps the caller's array
     * reference, so sortItems reorders that same array in place.
     */
    private MenuItem2[] items = new MenuItem2[0];

    public void setItems( MenuItem2[] items )
    {
        this.items = items;
    }

    /**
     * Puts id 24 (quick links) ahead of everything, then id 40; any two other items compare equal,
     * so the stable object sort of Arrays.sort keeps their incoming order. Example: ids [0, 40,
     * 30, 24] become [24, 40, 0, 30].
     */
    private Comparator<MenuItem2> comparator = new Comparator<MenuItem2>()
    {

        @Override
        public int compare( MenuItem2 lhs, MenuItem2 rhs )
        {
            // quick links (24) come first
            if( lhs.getId() == 24 )
            {
                return -1;
            }
            if( rhs.getId() == 24 )
            {
                return 1;
            }
            // then entry 40
            if( lhs.getId() == 40 )
            {
                return -1;
            }
            if( rhs.getId() == 40 )
            {
                return 1;
            }

            return 0;
        }
    };

    /**
     * Does not notify observers; the caller calls notifyDataSetChanged afterwards, as
     * FileImportFragment.setListItems does.
     */
    public void sortItems()
    {
        if( items == null || items.length <= 0 )
        {
            return;
        }
        Arrays.sort( items, comparator );
    }

    @Override
    public int getItemCount()
    {
        return items.length;
    }

    @Override
    public int getItemViewType( int position )
    {
        // Type 1 marks ids that BinderMenuRules flags as special actions; onCreateViewHolder
        // inflates the cell without the color filter for it and the regular cell for type 0.
        if( !BinderMenuRules.isSpecialAction( items[ position ].getId() ) )
        {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder( ItemViewHolder holder, int position )
    {
        MenuItem2 item = items[ position ];
        // A non-zero resource is a local icon: it is set directly and the background is cleared to
        // fully transparent ARGB 0.
        if( item.getIconRes() != 0 )
        {
            holder.iconView.setImageResource( item.getIconRes() );
            holder.iconView.setBackgroundColor( 0x00000000 );
        }
        else
        {
            // Remote-icon path: the placeholder goes in first so a recycled cell stops showing the
            // previous item's icon while the lookup runs.
            final RequestOptions options = RequestOptions.bitmapTransform( new RoundedCorners( context
                    .getResources().getDimensionPixelSize( R.dimen.file_import_item_radius ) ) );
            RequestManager mRequestManager = Glide
                    .with( BinderSdkController.getAppContext() );
            mRequestManager.applyDefaultRequestOptions( options );
            RequestBuilder<Drawable> mRequestBuilder = mRequestManager
                    .load( Integer.valueOf( R.drawable.quick_link_placeholder ) )
                    .error( R.drawable.quick_link_placeholder )
                    .placeholder( R.drawable.quick_link_placeholder );
            mRequestBuilder.into( holder.iconView );

            // The subtitle is treated as a server path and only the part after its last '/' is
            // sent, e.g. "org/res/logo.png" requests "logo.png". With no slash nothing is
            // requested and the placeholder stays.
            final String serverPath = item.getSubtitle();
            if( !TextUtils.isEmpty( serverPath ) )
            {
                final int path = serverPath.lastIndexOf( '/' );

                if( path >= 0 && path < serverPath.length() )
                {
                    BinderService bindService = MyProfileInteractorImpl.getInstance();
                    // The callback may arrive after the holder has been recycled; it loads only
                    // while the holder still shows this item.
                    bindService.getOrgResource( serverPath.substring( path + 1 ), new Callback< String >() {
                        @Override
                        public void onCompleted( final String absolutePath )
                        {
                            // The length check keeps the index valid after setItems installs a
                            // shorter array, and the identity check drops the result when a new
                            // array holds a different item at this position.
                            if( !TextUtils.isEmpty( absolutePath )
                                    && holder.getAdapterPosition() == position
                                    && position < items.length && items[ position ] == item )
                            {
                                RequestManager mRequestManager = Glide
                                        .with( BinderSdkController.getAppContext() );
                                mRequestManager.applyDefaultRequestOptions( options );
                                RequestBuilder<Drawable> mRequestBuilder = mRequestManager
                                        .load( absolutePath )
                                        .error( R.drawable.quick_link_placeholder )
                                        .placeholder( R.drawable.quick_link_placeholder );
                                mRequestBuilder.into( holder.iconView );
                            }
                        }

                        @Override
                        public void onError( int errorCode, String errorMessage )
                        {

                        }
                    } );
                }
            }
        }
        // Runs for both icon paths, so a recycled cell always gets this item's title and listener.
        holder.titleView.setText( item.getTitle() );
        holder.itemView.setOnClickListener( item.getListener() );
    }

    @Override
    public ItemViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        View view;
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        if( viewType == 0 )
        {
            view = LayoutInflater.from( context ).inflate(
                    R.layout.layout_file_import_recycleview_cell, parent, false );
        }
        else
        {
            view = LayoutInflater.from( context ).inflate(
                    R.layout.layout_file_import_recycleview_cell_no_colorfilter, parent, false );
        }

        return new ItemViewHolder( view );
    }
}

/*
 * Lists TabItemVo entries as rows with an icon and a title. createView inflates the row layout and
 * caches its child views in a holder set as the view tag, and bindView reads that holder to fill
 * the icon and title for each position.
 */
package com.belrazo.binder.pinfavorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.binder.ui.vo.TabItemVo;
import com.belrazo.common.framework.R;

public class SearchTagAdapter extends ViewItemAdapter<TabItemVo> {


    public SearchTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TabItemVo item = super.getItem(position);
        SearchTagHolder holder = (SearchTagHolder) view.getTag();
        holder.avatar.setImageResource(item.getIconResId());
        holder.titleView.setText(item.getTitle());

    }

    @Override
    public long getItemId(int position) {
        TabItemVo item = super.getItem(position);
        return item.getId();
    }
    @Override
    protected View createView(Context context, int position, ViewGroup parent, int type) {
        // With a null root, layout params from the row's root element are not applied on inflate.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_tag, null);
        SearchTagHolder holder = new SearchTagHolder();
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        view.setTag(holder);
        return view;
    }

    private static class SearchTagHolder{

        ImageView avatar;
        TextView titleView;
        TextView subtitleView;
    }

}

package com.belrazo.mepsdk.attach;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of service requests; a tap opens the request. Closed requests are drawn dimmed.
 */
public class SRAdapter extends RecyclerView.Adapter<SRAdapter.SRViewHolder> {
    private final List<UserBinder> items = new ArrayList<>();
    private boolean dimmed;

    public void setItems(List<UserBinder> binders) {
        items.clear();
        if (binders != null) {
            items.addAll(binders);
        }
    }

    public List<UserBinder> getItems() {
        return items;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    @Override
    public SRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sr_list_item, parent, false);
        return new SRViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SRViewHolder holder, int position) {
        final UserBinder binder = items.get(position);
        holder.titleView.setText(ConversationUtils.getConversationName(binder));
        int unread = binder.getUnreadFeedCount();
        holder.unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unreadView.setText(String.valueOf(unread));
        holder.itemView.setAlpha(dimmed ? 0.5f : 1.0f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                BinderVO binderVO = new BinderVO();
                binderVO.setBinder(binder);
                bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
                ViewUtils.startStackActivityWithTag(v.getContext(), NavigationHelper.getActivityClass(8),
                        ServiceRequestDetailFragment.class.getName(), bundle, ServiceRequestDetailFragment.TAG);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SRViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView unreadView;

        SRViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.sr_item_title);
            unreadView = (TextView) view.findViewById(R.id.sr_item_unread);
        }
    }
}

package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.cards.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of live chat channels, each with the unread count of its board; a tap selects the channel.
 */
public class AcdChannelAdapter extends RecyclerView.Adapter<AcdChannelAdapter.ChannelViewHolder> {

    public interface ChannelClickListener {
        void onChannelSelected(BinderItem channel);
    }

    private final Context context;
    private final List<BinderItem> channels = new ArrayList<>();
    private ChannelClickListener channelClickListener;

    public AcdChannelAdapter(Context context) {
        this.context = context;
    }

    public void setChannelClickListener(ChannelClickListener listener) {
        this.channelClickListener = listener;
    }

    public void replaceChannels(List<BinderItem> newChannels) {
        channels.clear();
        channels.addAll(newChannels);
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.acd_channel_item, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        final BinderItem channel = channels.get(position);
        holder.nameView.setText(channel.getName());
        UserBinder binder = channel.getBinderRef();
        holder.unreadView.setUnreadCount(binder != null ? binder.getUnreadFeedCount() : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelClickListener != null) {
                    channelClickListener.onChannelSelected(channel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ExUnreadBadgeTextView unreadView;

        ChannelViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_channel_name);
            unreadView = (ExUnreadBadgeTextView) view.findViewById(R.id.tv_channel_unread);
        }
    }
}

package com.belrazo.mepsdk.dashboard;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.repo.AcdChannelRepo;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.sdk.common.BaseRepo;

import java.util.ArrayList;
import java.util.List;

/**
 * Every live chat channel, as the dashboard's "more" card opens it; a tap opens the live chat.
 */
public class AcdChannelListFragment extends BaseFragment implements AcdChannelAdapter.ChannelClickListener {
    public static final String TAG = AcdChannelListFragment.class.getSimpleName();

    private AcdChannelRepo channelRepo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_acd_channel_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerView_acd_all);
        list.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        final AcdChannelAdapter adapter = new AcdChannelAdapter(getContext());
        adapter.setChannelClickListener(this);
        list.setAdapter(adapter);
        final List<BinderItem> channels = new ArrayList<>();
        channelRepo = new AcdChannelRepo();
        // The listener names the org whose channels are listed, so it is set before the list is read.
        channelRepo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<BinderItem>() {
            @Override
            public void onCreated(List<BinderItem> added) {
                channels.addAll(added);
                adapter.replaceChannels(channels);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onUpdated(List<BinderItem> updated) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDeleted(List<BinderItem> removed) {
                channels.removeAll(removed);
                adapter.replaceChannels(channels);
                adapter.notifyDataSetChanged();
            }
        });
        List<BinderItem> loaded = channelRepo.getList();
        if (loaded != null) {
            channels.addAll(loaded);
            adapter.replaceChannels(channels);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (channelRepo != null) {
            channelRepo.cleanup();
        }
    }

    @Override
    public void onChannelSelected(BinderItem channel) {
        MEPClientInternal.openLiveChat(channel, null);
    }
}

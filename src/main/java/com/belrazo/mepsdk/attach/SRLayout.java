package com.belrazo.mepsdk.attach;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Dashboard block listing the user's service requests; its header opens the full list.
 */
public class SRLayout extends FrameLayout {
    private final List<UserBinder> binders = new ArrayList<>();
    private SRAdapter adapter;

    public SRLayout(Context context) {
        super(context);
        initView(context);
    }

    public SRLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SRLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        View container = LayoutInflater.from(context).inflate(R.layout.dashboard_sr_layout, this);
        RecyclerView list = (RecyclerView) container.findViewById(R.id.recyclerView_sr);
        list.setLayoutManager(new FixedLinearLayoutManager(context));
        adapter = new SRAdapter();
        list.setAdapter(adapter);
        container.findViewById(R.id.sr_layout_header).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.startStackActivityWithTag(context, NavigationHelper.getActivityClass(8),
                        SrListFragment.class.getName(), null, SrListFragment.TAG);
            }
        });
    }

    public void setSRBinders(List<UserBinder> srBinders) {
        binders.clear();
        if (srBinders != null) {
            for (UserBinder binder : srBinders) {
                if (binder.isSr()) {
                    binders.add(binder);
                }
            }
        }
        refresh();
    }

    public void addBinders(Collection<UserBinder> added) {
        if (added != null) {
            for (UserBinder binder : added) {
                if (binder.isSr() && !binders.contains(binder)) {
                    binders.add(binder);
                }
            }
        }
        refresh();
    }

    public void removeBinders(Collection<UserBinder> removed) {
        if (removed != null) {
            binders.removeAll(removed);
        }
        refresh();
    }

    public void onBindersChanged(Collection<UserBinder> changed) {
        refresh();
    }

    private void refresh() {
        adapter.setItems(binders);
        adapter.notifyDataSetChanged();
    }
}

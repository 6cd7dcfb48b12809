/*
 * Lets the user turn annotation tools on and off in a list and saves the enabled ones. onCreate
 * reads an optional bit mask from the arguments and creates the presenter with the context.
 * onViewCreated builds the adapter and attaches this fragment, which makes the presenter load the
 * tools and call setListItems; the mask filters them there before they fill the adapter. Row taps
 * and row switches change each item's enabled flag in place. submitSelection hands the enabled
 * items to the presenter and finishes the hosting activity.
 */
package com.belrazo.binder.ui.pageview.annotationtools;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * The fragment to configure Annotation Tools.
 * </p>
 *
 */
public class AnnotationToolsFragment extends BaseSupportFragment implements ToolView, View.OnClickListener, ActionBarProvider {
    protected ToolAdapter adapter;
    private ToolPresenter presenter;

    /**
     * Bit mask of allowed tool types. -1 means no filtering and 0 hides every tool; filterByConfig
     * shows how the bits map to types.
     */
    private int annotationConfig = -1;

    /**
     * Only items that are still enabled are collected, so the store gets just the chosen tools;
     * when none are on, the list passed down is empty.
     */
    private void submitSelection() {

        List<AnnotationToolItem> items = new ArrayList<AnnotationToolItem>();
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            AnnotationToolItem item = adapter.getItem(i);
            if (item != null && item.isEnabled()) {
                items.add(item);
            }
        }

        if (null != presenter) {
            presenter.saveSelection(items);
        }

        ViewUtils.finishStackActivity(getActivity());
    }

    /**
     * Returns the list unchanged when it is null or empty or the mask is -1. Returns null when the
     * mask is 0. Otherwise it removes, in place, each item whose type lacks its bit in the mask.
     */
    private List<AnnotationToolItem> filterByConfig(List<AnnotationToolItem> items) {
        if (null != items && !items.isEmpty()) {
            if (-1 == annotationConfig) {
                // No additional config.
                return items;
            } else if (0 == annotationConfig) {
                items = null;
            } else {
                Iterator<AnnotationToolItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    AnnotationToolItem item = iterator.next();
                    for (int j = 1; j < 12; j++) {
                        // Type t is tested against bit t + 1, so type 0 needs value 2. For a mask
                        // of 6, binary 110, types 0 and 1 stay, and type 2, which needs value 8,
                        // is removed.
                        int key = 1 << (item.getType() + 1);
                        if ((key & annotationConfig) == 0) {
                            // The break leaves the inner loop right after removal, so remove is
                            // called at most once for each call to next, which is all an Iterator
                            // allows.
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }

        return items;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isAlone) {

        ActionBarConfig config = new ActionBarConfig() {

            @Override
            public void configureActionBar(ActionBarView view) {
                view.setTitle(R.string.Annotation_Tools);
                view.hideLeftText();
                view.setRightText(R.string.Done);
            }

        };
        return config;
    }

    /**
     * Template method for subclass can override.
     */
    protected void initAdapter() {
        // Called from onViewCreated before the list gets its adapter. A subclass that overrides
        // this must assign adapter, because setListItems returns early while it is null.
        adapter = new ToolAdapter(getActivity());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        if (this.adapter != null) {
            AnnotationToolItem item = adapter.getItem(position);
            if (null != item) {
                // notifyDataSetChanged redraws the row so its switch shows the flipped state.
                item.setEnabled(!item.isEnabled());
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Only the view with id btn_right_text saves the selection; other clicks are ignored.
        if (view.getId() == R.id.btn_right_text) {
            submitSelection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args.containsKey("extra_annotation_config")) {
            annotationConfig = args.getInt("extra_annotation_config", -1);
        }

        // The presenter is created here, before any view exists, so its store has a context by the
        // time attachView runs in onViewCreated.
        presenter = new ToolPresenterImpl();
        presenter.bindModel(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tools, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before attachView, because attaching makes the presenter call
        // setListItems right away.
        initAdapter();
        super.getListView().setAdapter(adapter);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void setListItems(List<AnnotationToolItem> items) {

        if (adapter == null) {
            return;
        }

        items = filterByConfig(items);
        // The null that a mask of 0 returns leaves the adapter empty.
        if (null != items && !items.isEmpty()) {
            adapter.addAll(items);
        }
    }

    private static class ToolAdapter extends ViewItemAdapter<AnnotationToolItem> {

        private static class ViewHolder {

            public ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                label = (TextView) view.findViewById(R.id.text);
                toggle = (SwitchCompat) view.findViewById(R.id.switch_app_state);
            }

            /**
             * Maps tool types 0 to 10 to their icon and label.
             */
            public void bind(AnnotationToolItem item) {
                switch (item.getType()) {
                case 0:
                    icon.setImageResource(R.drawable.annotation_pen);
                    label.setText(R.string.Pen);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.annotation_text);
                    label.setText(R.string.Text);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.annotation_rect);
                    label.setText(R.string.Rectangle);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.annotation_arrow);
                    label.setText(R.string.Arrow);
                    break;
                case 4:
                    icon.setImageResource(R.drawable.annotation_eraser);
                    label.setText(R.string.Eraser);
                    break;
                case 5:
                    icon.setImageResource(R.drawable.annotation_highlight);
                    label.setText(R.string.Highlight_Pen);
                    break;
                case 6:
                    icon.setImageResource(R.drawable.annotation_text_speech_bubble);
                    label.setText(R.string.Speech_Bubbles);
                    break;
                case 7:
                    icon.setImageResource(R.drawable.annotation_image);
                    label.setText(R.string.Image);
                    break;
                case 8:
                    icon.setImageResource(R.drawable.annotation_oval);
                    label.setText(R.string.Oval);
                    break;
                case 9:
                    icon.setImageResource(R.drawable.annotation_line);
                    label.setText(R.string.Line);
                    break;
                case 10:
                    icon.setImageResource(R.drawable.annotation_selecttool);
                    label.setText(R.string.Select_Tool);
                    break;
                default:
                    icon.setImageResource(0);
                    label.setText(0);
                    break;
                }
                toggle.setChecked(item.isEnabled());
                // The switch writes its new state straight into the item without notifying the
                // adapter. A row tap sets the same flag, so both paths feed submitSelection.
                toggle.setOnClickListener(v -> item.setEnabled(toggle.isChecked()));
            }

            public ImageView icon;
            public TextView label;
            public SwitchCompat toggle;
        }

        public ToolAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(Context context, int position, ViewGroup parent, int viewType) {
            // when a view is created
            View view = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            // The holder is stored as the row's tag so that bindView can reach the child views
            // without finding them again.
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            // when view is bound to data
            ViewHolder holder = (ViewHolder) view.getTag();
            AnnotationToolItem item = super.getItem(position);
            holder.bind(item);
        }

        @Override
        public long getItemId(int position) {
            AnnotationToolItem item = super.getItem(position);
            // The tool type serves as the row id, so row ids are unique only while no two items
            // share a type.
            return item.getType();
        }

    }

}

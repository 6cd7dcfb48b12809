/*
 * Fragment that lets the user switch a list of typed entries on or off. onCreate decodes the
 * "available-entries" argument, written as "type=flag" pairs joined by semicolons, and hands the
 * items to an AppListPresenterImpl. onViewCreated builds the adapter and then attaches itself,
 * which fills the list. Taps flip an item's checked flag in place, and the Done button passes
 * every adapter item to saveEntries and finishes the activity.
 */
package com.belrazo.binder.fileimport;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.TypedItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EntriesSerializer extends BaseSupportFragment implements AppListView,
        View.OnClickListener, ActionBarProvider {

    private AppListAdapter adapter;
    private AppListPresenter presenter;

    /**
     * Splits on ";" and then on "=". Tokens without exactly one "=" are skipped, a non-numeric
     * type makes Integer.parseInt throw, and any flag other than "true" in any letter case reads
     * as false. Example: "3=true;40=x;7" gives items (3, true) and (40, false). Types that
     * BinderMenuRules marks as special come back disabled.
     */
    private static List<TypedItem> parseEntries(String str) {
        String[] tokens = str.split(";");
        List<TypedItem> items = new ArrayList<>(tokens.length);

        for (String token : tokens) {
            String[] subtokens = token.split("=");
            if (subtokens.length == 2) {
                int id = Integer.parseInt(subtokens[0]);
                TypedItem item = new TypedItem(id, Boolean.valueOf(subtokens[1]));
                if (BinderMenuRules.isSpecialAction(id)) {
                    item.setEnabled(false);
                }
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Produces the format parseEntries reads: [(3, true), (40, false)] becomes "3=true;40=false".
     * An empty list gives an empty string.
     */
    public static String encodeEntries(List<TypedItem> entries) {
        final int size = entries.size();
        StringBuilder sb = new StringBuilder(size * 8);
        int i = 0;
        for (TypedItem entry : entries) {
            sb.append(String.valueOf(entry.getType()));
            sb.append("=");
            sb.append(String.valueOf(entry.isChecked()));
            ++i;
            // i counts the pairs written so far, so no separator follows the last one.
            if (i != size) {
                sb.append(";");
            }
        }

        return sb.toString();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean toAnimate) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Repositories);
                actionBar.hideLeftText();
                actionBar.setRightText(R.string.Done);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String availableEntries = super.getArguments().getString("available-entries");
        // A null or empty argument gives an empty list instead of reaching split.
        List<TypedItem> entries = TextUtils.isEmpty(availableEntries)
                ? new ArrayList<TypedItem>(0) : parseEntries(availableEntries);
        // The presenter exists before any view does; its items reach the screen only once
        // onViewCreated attaches.
        presenter = new AppListPresenterImpl(BinderSdkController.getAppContext(), entries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_repositories, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new AppListAdapter(getActivity());
        // The adapter must be set before attachView below, because attachView calls setListItems,
        // which adds into this adapter.
        super.getListView().setAdapter(adapter);

        if (presenter != null) {
            presenter.attachView(this);
        }

        view.setBackgroundColor(0xffffffff);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Drops the presenter's view reference before the views go away; the presenter itself
            // lives on until onDestroy.
            presenter.detachView();
        }

        super.onDestroyView();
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
    public void setListItems(List<TypedItem> items) {
        // Null or empty input leaves the adapter unchanged. Otherwise the items are appended and
        // then put in comparator order.
        if (items != null && !items.isEmpty()) {
            adapter.addAll(items);
            adapter.sortItems();
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        if (adapter != null) {
            TypedItem item = adapter.getItem(position);
            if (item != null) {
                // Flips the flag on the adapter's own object, the same instance onClick later
                // collects, so nothing is stored until Done.
                item.setChecked(!item.isChecked());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int ID = view.getId();
        if (ID == R.id.btn_right_text) {
            // "Done" button is tapped
            List<TypedItem> items = new ArrayList<>();
            // Every row is collected, disabled ones included, so each shown type is written back
            // to preferences.
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                TypedItem item = adapter.getItem(i);
                if (item != null) {
                    items.add(item);
                }
            }

            if (presenter != null) {
                presenter.saveEntries(items);
            }
            ViewUtils.finishStackActivity(getActivity());
        }
    }

    /**
     * Adapter over TypedItem rows with two row layouts: enabled items use row_app and disabled
     * ones use row_app_no_colorfilter.
     */
    private static class AppListAdapter extends ViewItemAdapter<TypedItem> {
        // Items of type 40 are sorted to the top
        private Comparator<TypedItem> comparator = new Comparator<TypedItem>() {
            @Override
            public int compare(TypedItem lhs, TypedItem rhs) {
                // Only type 40 is ranked; any two other items compare as equal.
                if (lhs.getType() == 40) {
                    return -1;
                } else if (rhs.getType() == 40) {
                    return 1;
                }
                return 0;
            }
        };

        AppListAdapter(Context context) {
            super(context);
        }

        void sortItems() {
            super.sortItems(comparator);
        }

        @Override
        public long getItemId(int position) {
            return super.getItem(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns, 0 for enabled and 1 for disabled,
            // so recycled rows keep their layouts apart.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            TypedItem item = super.getItem(position);
            return item.isEnabled() ? 0 : 1;
        }

        @Override
        protected View createView(Context context, int position, ViewGroup parent, int itemViewType) {
            View convertView;

            // Recomputes the view type from the position instead of using the itemViewType
            // argument; both give the same value.
            if (getItemViewType(position) == 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.row_app, null);
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.row_app_no_colorfilter, null);
            }

            // The holder is stored as the tag, so bindView reuses the child views found once per
            // inflated row.
            convertView.setTag(new AppViewHolder(convertView));
            return convertView;
        }

        @Override
        protected void bindView(View convertView, Context context, int position) {
            AppViewHolder holder = (AppViewHolder) convertView.getTag();
            holder.bind(super.getItem(position));
        }

        private static class AppViewHolder {
            final ImageView icon;
            final TextView title;
            final SwitchCompat stateSwitch;

            AppViewHolder(View commentView) {
                icon = (ImageView) commentView.findViewById(R.id.icon);
                title = (TextView) commentView.findViewById(R.id.text);
                stateSwitch = (SwitchCompat) commentView.findViewById(R.id.switch_app_state);
            }

            void bind(TypedItem item) {
                int menuId = item.getType();

                // Icon and title are both looked up from the item's type through BinderMenuRules;
                // the switch only mirrors the checked flag.
                icon.setImageResource(BinderMenuRules.MenuIconResolver.getIconRes(menuId));
                title.setText(BinderSdkController.getLocalizedString(
                        BinderMenuRules.MenuIconResolver.getTitleRes(menuId)));
                stateSwitch.setChecked(item.isChecked());
            }
        };
    }
}

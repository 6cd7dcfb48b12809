/*
 * Fragment listing Task2 items assigned to the current user, newest update first, in the
 * presenter's model-view-presenter setup. onCreate builds the presenter and binds it to the binder
 * id from the arguments. onViewCreated creates the adapter before attaching the view, so presenter
 * callbacks always find an adapter. Tapping a row asks the presenter for the task's flow and opens
 * it, and the right action-bar button closes the stack activity.
 */
package com.belrazo.binder.transactions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.Comparator;
import java.util.List;

public class TransactionListFragment extends BaseFragment2<TransactionPresenter> implements TransactionListView, ActionBarProvider, View.OnClickListener {
    private static final String TAG = TransactionListFragment.class.getSimpleName();
    private TransactionAdapter adapter;
    /**
     * Returns null when there are no arguments, and that null is still passed to bindModel.
     */
    private String getBinderId() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("binderId");
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isLWExtensionView) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Title_Transactions);
                actionBarView.setRightText(R.string.Close);
            }
        };
    }

    /**
     * Calls from the presenter are ignored once the fragment has left its activity. Null items and
     * items not assigned to the current user are dropped, and the list is re-sorted only if
     * something was added.
     */
    @Override
    public void onItemsAdded(List<Task2> items) {
        if (getActivity() == null) {
            return;
        }
        boolean shouldUpdate = false;
        if (adapter != null && items != null) {
            for (Task2 item : items) {
                if (item == null) {
                    continue;
                }
                if (!item.isAssignedToMe()) {
                    continue;
                }
                adapter.addItem(item);
                shouldUpdate = true;
            }

            if (shouldUpdate) {
                adapter.sortItems(updatedTimeComparator);
            }
        }
    }

    /**
     * This only triggers one refresh: the loop stops at the first non-null item assigned to the
     * current user.
     */
    @Override
    public void onItemsRemoved(List<Task2> items) {
        if (getActivity() == null) {
            return;
        }
        boolean shouldUpdate = false;
        if (adapter != null) {
            if (items != null) {
                for (Task2 item : items) {
                    if (item == null) {
                        continue;
                    }
                    if (!item.isAssignedToMe()) {
                        continue;
                    }
                    shouldUpdate = true;
                    break;
                }
            }
            if (shouldUpdate) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Task2 item = adapter.getItem(position);
        if (presenter != null) {
            // The callback may arrive after the fragment has left its activity, so it checks
            // getActivity before navigating.
            presenter.fetchFlow(item, new Callback<ActionItem2>() {
                @Override
                public void onCompleted(ActionItem2 result) {
                    if (getActivity() == null) {
                        return;
                    }
                    // A null flow is ignored, and errors are only logged.
                    if (result != null) {
                        NavigationHelper.navigateToFlowWithKeyboard(getContext(), result, false);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchFlow: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            ToastUtil.finishStackActivity(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist and be bound here, because attachView uses the service that
        // bindModel creates.
        presenter = new TransactionPresenterImpl();
        String binderId = getBinderId();
        Log.i(TAG, "onCreate: binderId={}", binderId);
        presenter.bindModel(binderId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trans_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created before attachView so presenter callbacks that arrive right away
        // are not dropped.
        adapter = new TransactionAdapter(getContext());
        setListAdapter(adapter);

        presenter.attachView(this);
    }

    @Override
    public void setListItems(List<Task2> items) {
        // A null list leaves the current rows alone, while an empty list clears them.
        if (items == null || adapter == null) {
            return;
        }

        adapter.clearItems();
        adapter.addAll(items);
        adapter.sortItems(updatedTimeComparator);
    }

    @Override
    public void onItemsUpdated(List<Task2> items) {
        if (getActivity() == null) {
            return;
        }
        if (adapter != null && items != null) {
            // Each non-null item is removed with change notification switched off, and one refresh
            // follows the loop.
            adapter.setNotifyOnChange(false);
            for (Task2 item : items) {
                if (item == null) {
                    continue;
                }
                adapter.removeItem(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts by updated time, largest first, using comparisons rather than subtraction, because a
     * long difference can overflow when cast to int. For example, lhs 100 and rhs 200 gives 1, so
     * 200 comes first.
     */
    private Comparator<Task2> updatedTimeComparator = new Comparator<Task2>() {
        @Override
        public int compare(Task2 lhs, Task2 rhs) {
            long updatedTime1 = lhs.getUpdatedTime();
            long updatedTime2 = rhs.getUpdatedTime();
            if (updatedTime1 < updatedTime2) {
                return 1;
            } else if (updatedTime1 > updatedTime2) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * The row holder is made in createView, stored as the view tag, and read back in bindView.
     */
    private static class TransactionAdapter extends ViewItemAdapter<Task2> {

        /**
         * Constructor
         * @param context The {@link Context}
         */
        public TransactionAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            Task2 item = getItem(position);
            TransactionViewHolder holder = (TransactionViewHolder) view.getTag();
            holder.bind(item);
        }

        @Override
        protected View createView(Context context, int position, ViewGroup parent, int type) {
            TransactionViewHolder holder = new TransactionViewHolder();
            View convertView = LayoutInflater.from(context).inflate(R.layout.transaction_list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
            return convertView;
        }

        private static class TransactionViewHolder {
            public TextView titleView;

            void bind(Task2 item) {
                // A null item leaves the row's title as it was.
                if (item == null) {
                    return;
                }
                titleView.setText(item.getTitle());
            }
        }
    }
}

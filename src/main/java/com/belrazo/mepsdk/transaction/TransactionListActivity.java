/*
 * Stacks the transaction screens as fragments in R.id.layout_fragment and routes requests between
 * them: the home list, filter editor, type picker, closed transactions and search. Listeners are
 * anonymous objects that recreation does not restore, so onCreate and the show* methods attach
 * them again to whichever fragments exist. The activity also serves as the ProcessingView for
 * ProcessingInfoPresenter. It shows a progress line or a failure summary with a retry link, and
 * hides it whenever the top fragment is not one of the two transaction lists.
 */
package com.belrazo.mepsdk.transaction;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.closed.ClosedTransactionsFragment;
import com.belrazo.mepsdk.transaction.filter.FilterItem;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterFragment;
import com.belrazo.mepsdk.transaction.search.SearchFragment;
import com.belrazo.mepsdk.widget.ProgressLineView;
import com.belrazo.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionListActivity extends BaseActivity implements ProcessingView, View.OnClickListener {
    public static final String TAG = TransactionListActivity.class.getName();
    private TransactionListFragment homeFragment;
    private TransactionFilterFragment listFragment;
    private ClosedTransactionsFragment conditionFragment;

    private View processLayout;
    private ImageView errorIcon;
    private TextView tryAgainView;
    private TextView processInfoView;
    private ProgressLineView progressView;
    private ProcessingPresenter processingPresenter;
    /**
     * Created with the activity on the main thread, so it runs on the main looper; message 0 hides
     * the bar. A failure summary schedules it 5 seconds ahead, and a retry click cancels it.
     */
    Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Wires the listener of {@link ClosedTransactionsFragment} so that its filter
     * and search requests open the matching fragments.
     */
    private void showConditionFragment() {
        if (conditionFragment == null) {
            return;
        }
        conditionFragment.setActionListener(new ClosedTransactionsFragment.ActionListener() {
            @Override
            public void onFilterRequested(List<FilterItem> filterItemList) {
                listFragment = new TransactionFilterFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.layout_fragment, listFragment, listFragment.TAG);
                transaction.addToBackStack(listFragment.TAG);
                transaction.commit();

                // commit() is only queued, so arguments set right after it are in place before the
                // fragment is attached.
                Bundle args = new Bundle();
                // arg_closed = true makes showListFragment send applied filters to the closed list
                // instead of the home list.
                args.putBoolean("arg_closed", true);
                // The cast requires a Serializable list implementation, such as ArrayList; any
                // other list type throws ClassCastException.
                args.putSerializable("arg_transaction_filter", (Serializable) filterItemList);
                listFragment.setArguments(args);
                showListFragment();
            }

            @Override
            public void onSearchRequested() {
                Fragment searchFragment = new SearchFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.layout_fragment, searchFragment, SearchFragment.TAG);
                transaction.addToBackStack(TransactionTypeFragment.TAG);
                transaction.commit();
                Bundle args = new Bundle();
                args.putBoolean("arg_closed", true);
                searchFragment.setArguments(args);
            }

        });
    }

    /**
     * Wires the listener of {@link TransactionFilterFragment} so that it can open
     * the type picker and pass applied filters back to the list.
     */
    private void showListFragment() {
        if (listFragment == null) {
            return;
        }
        // The arguments are read once, when the listener is wired, so setArguments must come
        // first. Without arg_closed, the results go to homeFragment.
        final Bundle filterArgs = listFragment.getArguments();
        final boolean closed = filterArgs != null && filterArgs.getBoolean("arg_closed");
        listFragment.setListener(new TransactionFilterFragment.FilterListener() {
            @Override
            public void openPicker(Bundle args) {
                Fragment pickerFragment = new TransactionTypeFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.layout_fragment, pickerFragment, TransactionTypeFragment.TAG);
                transaction.addToBackStack(TransactionTypeFragment.TAG);
                transaction.commit();
                // These arguments must carry arg_request_code, which onBackPressed passes to
                // onPickerResult along with the selection.
                pickerFragment.setArguments(args);
            }

            @Override
            public void onFiltersApplied(ArrayList<FilterItem> filters) {
                if (closed) {
                    if (conditionFragment != null) {
                        conditionFragment.showFilters(filters);
                    }
                } else if (homeFragment != null) {
                    homeFragment.setFilters(filters);
                }
            }


        });
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The last entry is treated as the top fragment. When one or none is left, only the home
        // list remains, and the press goes to it; popping would remove home's own back-stack entry
        // and empty the container.
        List<Fragment> fragments = fragmentManager.getFragments();
        int size = fragments.size();
        if (size <= 1) {
            if (homeFragment != null) {
                homeFragment.onBackPressed();
            }
        } else {
            Fragment child = fragments.get(size - 1);
            if (child instanceof TransactionFilterFragment) {

            } else if (child instanceof TransactionTypeFragment) {
                if (listFragment != null) {
                    // The picker's selection reaches the filter editor only here, before the pop
                    // removes the picker.
                    listFragment.onPickerResult(child.getArguments().getInt("arg_request_code"), ((TransactionTypeFragment) child).getSelectedItems());
                }

            }
            fragmentManager.popBackStack();
        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_try_again) {
            if (processingPresenter != null) {
                processingPresenter.retry();
                // Cancels any pending auto-hide so the bar stays visible while the retried work
                // reports progress.
                hideHandler.removeMessages(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_transaction_list);
        processLayout = findViewById(R.id.layout_process);
        errorIcon = (ImageView) findViewById(R.id.iv_error);
        tryAgainView = (TextView) findViewById(R.id.tv_try_again);
        tryAgainView.setOnClickListener(this);
        processInfoView = (TextView) findViewById(R.id.tv_process_info);
        progressView = (ProgressLineView) findViewById(R.id.progressLineView);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Runs after every push or pop. If the container's fragment is not one of the two
        // transaction lists, the bar is hidden; otherwise the presenter re-reads the current
        // counts.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = fragmentManager.findFragmentById(R.id.layout_fragment);
                if (!((fragment instanceof TransactionListFragment) || (fragment instanceof ClosedTransactionsFragment))) {
                    updateProcessView(0, 0, 0);
                } else {
                    if (processingPresenter != null) {
                        processingPresenter.reload();
                    }
                }
            }
        });

        // After recreation the fragments come back, but the fields and listeners do not, so the
        // fragments are found again by type and rewired.
        if (savedInstanceState != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof TransactionListFragment) {
                        homeFragment = (TransactionListFragment) fragment;
                    } else if (fragment instanceof TransactionFilterFragment) {
                        listFragment = (TransactionFilterFragment) fragment;
                    } else if (fragment instanceof ClosedTransactionsFragment) {
                        conditionFragment = (ClosedTransactionsFragment) fragment;
                    }
                }

                showListFragment();
                showConditionFragment();

            }
        } else if (fragmentManager.findFragmentById(R.id.layout_fragment) == null) {
            // The home list itself goes on the back stack, which is why onBackPressed stops
            // popping at one fragment.
            Bundle args = new Bundle();
            homeFragment = new TransactionListFragment();
            homeFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layout_fragment, homeFragment, homeFragment.TAG);
            transaction.addToBackStack(homeFragment.TAG);
            transaction.commit();
        }

        if (homeFragment != null) {
            homeFragment.setListener(new TransactionListFragment.TransactionListListener() {
                @Override
                public void onFilterClicked(List<FilterItem> filterItems) {
                    listFragment = new TransactionFilterFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.layout_fragment, listFragment, listFragment.TAG);
                    transaction.addToBackStack(listFragment.TAG);
                    transaction.commit();

                    Bundle args = new Bundle();
                    // No arg_closed here, so filters applied from this editor go to homeFragment.
                    args.putSerializable("arg_transaction_filter", (Serializable) filterItems);
                    listFragment.setArguments(args);
                    showListFragment();
                }

                @Override
                public void onClosedTransactionsClicked() {
                    conditionFragment = new ClosedTransactionsFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.layout_fragment, conditionFragment, conditionFragment.TAG);
                    transaction.addToBackStack(TransactionTypeFragment.TAG);
                    transaction.commit();
                    showConditionFragment();
                }

                @Override
                public void onSearchClicked() {
                    SearchFragment searchFragment = new SearchFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.layout_fragment, searchFragment, searchFragment.TAG);
                    transaction.addToBackStack(TransactionTypeFragment.TAG);
                    transaction.commit();
                }

                @Override
                public void onHeightChanged(int distance) {
                    translateProcessView(distance);
                }
            });
        }

        // The views are found before this because attachView calls updateProcessView immediately.
        // bindModel precedes attachView because attachView reads counts from the processor that
        // bindModel supplies.
        processingPresenter = new ProcessingInfoPresenter();
        processingPresenter.bindModel(null);
        processingPresenter.attachView(this);


    }

    @Override
    protected void onDestroy() {
        if (processingPresenter != null) {
            // Unregisters from the shared processor and sync tracker so they stop calling this
            // destroyed activity.
            processingPresenter.cleanup();
            processingPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home arrow behaves like Back, including handing picker results to the
            // filter editor.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void translateProcessView(int distance) {
        // shift the process view up by the given distance
        processLayout.setTranslationY(-distance);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, TransactionListActivity.class);
        // An Application context has no task, so FLAG_ACTIVITY_NEW_TASK is needed to start an
        // activity from it.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }


    @Override
    public void updateProcessView(int total, int completed, int failed) {
        Log.d(TAG, "updateProcessView " + total + " - " + completed + " - " + failed);
        // A zero or negative total hides the bar, as does a total that is fully completed.
        if (total > 0) {
            if (total == completed) {
                processLayout.setVisibility(View.GONE);
            } else {
                processLayout.setVisibility(View.VISIBLE);
                // Still running: failures count as finished. For example, total 10, completed 3
                // and failed 1 give a progress of 0.4.
                if ((completed + failed) < total) {
                    errorIcon.setVisibility(View.GONE);
                    tryAgainView.setVisibility(View.GONE);
                    processInfoView.setText(R.string.Processing_transactions);
                    progressView.setProgress((float) (completed + failed) / (float) total);
                } else {
                    if (completed == total) {
                        processLayout.setVisibility(View.GONE);
                    } else {
                        // Everything was attempted and some items failed. The bar shows the
                        // failure count and total with a retry link, resets the line, and hides
                        // itself after 5000 ms.
                        if (failed > 0) {
                            errorIcon.setVisibility(View.VISIBLE);
                            tryAgainView.setVisibility(View.VISIBLE);
                            processInfoView.setText(getString(R.string.Failed_processing_out_of, failed, total));
                            progressView.setProgress(0);
                            hideHandler.sendEmptyMessageDelayed(0, 5000);
                        }
                    }
                }
            }
        } else {
            processLayout.setVisibility(View.GONE);
        }
    }
}

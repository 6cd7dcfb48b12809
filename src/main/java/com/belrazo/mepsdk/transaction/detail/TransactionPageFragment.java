/*
 * Shows a swipeable pager of transaction detail pages that opens on a transaction passed in the
 * fragment arguments. onCreate unwraps that transaction and binds it to
 * TransactionPagePresenterImpl. onResume attaches the view and asks the presenter to load, and the
 * presenter answers through showTransactions, which fills TransactionPagerAdapter, selects the
 * page of the opening transaction and sets the action bar title. Each page selection reports the
 * visible transaction back to the presenter, which uses it to decide whether a delete should close
 * the screen. A local broadcast about voice recording sets the pager's no-scroll flag while the
 * fragment exists.
 */
package com.belrazo.mepsdk.transaction.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.vo.ActivityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.NoScrollViewPager;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class TransactionPageFragment extends PresenterFragment<TransactionPagePresenter>
        implements
            TransactionPageView,
            ActionBarProvider,
            ViewPager.OnPageChangeListener,
            View.OnClickListener {

    public static final String TAG = TransactionPageFragment.class.getSimpleName();

    /**
     * Transaction from the arguments; it picks the first page only until currentTransaction is
     * set.
     */
    private Task2 binderTransaction;
    private ActionBarView actionBar;
    /**
     * Transaction on the visible page; once set, it takes priority over binderTransaction when the
     * list is reloaded.
     */
    private BoardTransaction currentTransaction;
    private NoScrollViewPager viewPager;
    private TransactionPagerAdapter pagerAdapter;
    private VoiceRecordReceiver voiceRecordReceiver;

    /**
     * Handles only the voice record start/end action it is registered for in onCreate; any other
     * action is ignored.
     */
    class VoiceRecordReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentActions.voiceMessageRecordStartEndAction)) {
                boolean isRecording = intent.getBooleanExtra("key_voice_message_record",
                        false);
                // The recording flag goes straight to setNoScroll, so a true extra sets the
                // pager's no-scroll flag and a false or missing extra clears it.
                setViewPagerScrollEnabled(isRecording);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the argument check so that onResume always has one, but
        // bindModel runs only when the argument is present; without it the presenter has no data
        // source and loadTransactions only shows progress.
        presenter = new TransactionPagePresenterImpl();
        if (getArguments() != null && getArguments().containsKey("BinderTransactionVO")) {
            ActivityVO ghostLinkVO = Parcels.unwrap(getArguments().getParcelable("BinderTransactionVO"));
            this.binderTransaction = ghostLinkVO.toTask();
            presenter.bindModel(binderTransaction);
        }
        voiceRecordReceiver = new VoiceRecordReceiver();
        IntentFilter filter = new IntentFilter(IntentActions.voiceMessageRecordStartEndAction);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment, across any re-creation of its view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(voiceRecordReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (NoScrollViewPager) view.findViewById(R.id.transaction_view_pager);
        pagerAdapter = new TransactionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps three pages on each side of the current one alive, so nearby detail fragments are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(this);
    }

    protected void updateTitle(BoardTransaction transaction) {
        if (transaction == null) {
            Log.w(TAG, "updateTitle: userBinderTransaction not initialized!");
            return;
        }

        // The action bar may not be configured yet when data arrives first; an empty title leaves
        // the current title unchanged.
        if (actionBar != null && !TextUtils.isEmpty(transaction.getTitle())) {
            actionBar.setTitle(transaction.getTitle());
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isCollapsable) {
        return new ActionBarConfig() {

            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                // Keeps the action bar so that later updateTitle calls can change it.
                actionBar = actionBarView;

                updateActionBar();

                // Covers the case where showTransactions ran before the action bar was handed
                // over; otherwise the title is set when the data arrives.
                if (currentTransaction != null) {
                    updateTitle(currentTransaction);
                }
            }

        };
    }

    protected void updateActionBar() {

        // The back text is shown unless the arguments explicitly set key_show_back to false; with
        // no arguments or no such key, the default of true keeps it.
        if ((getArguments() != null)
                && (!getArguments().getBoolean("key_show_back", true))) {
            actionBar.hideLeftText();
        } else
            actionBar.setLeftBackTitle(0);
    }

    @Override
    public void closeView() {
        Activity activity = getActivity();
        activity.finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left_text) {
            Activity activity = getActivity();
            activity.finish();
        }
    }

    /**
     * Keeps the fragment's and the presenter's copies of the visible transaction in step; the
     * presenter compares its copy against deleted items.
     */
    private void updateCurrentTransaction(BoardTransaction transaction) {
        this.currentTransaction = transaction;

        if (presenter != null) {
            presenter.setCurrentTransaction(currentTransaction);
        }
    }

    @Override
    public void showTransactions(List<BoardTransaction> transactions) {

        // Data can arrive before onViewCreated has created the adapter; such a result is dropped,
        // and the next onResume loads it again.
        if (pagerAdapter == null || transactions == null) {
            return;
        }
        // setTransactions sorts this same list in place, so the index i used below matches the
        // pager position.
        pagerAdapter.setTransactions(transactions);
        pagerAdapter.notifyDataSetChanged();
        for (int i = 0; i < transactions.size(); i++) {
            BoardTransaction transaction = transactions.get(i);
            if ((currentTransaction != null)) {
                // A transaction matches on both object id and id, and the matched instance from
                // the fresh list replaces the held one. There is no break on this path, so the
                // scan runs to the end of the list.
                if (currentTransaction.getObjectId().equals(transaction.getObjectId()) && currentTransaction.getId().equals(transaction.getId())) {

                    updateCurrentTransaction(transaction);

                    updateTitle(transaction);
                    viewPager.setCurrentItem(i);

                }
            } else if (binderTransaction != null) {
                // Used only before any page has been selected: the first match selects the opening
                // page and ends the loop.
                if (binderTransaction.getObjectId().equals(transaction.getObjectId()) && binderTransaction.getId().equals(transaction.getId())) {

                    updateCurrentTransaction(transaction);

                    updateTitle(transaction);
                    viewPager.setCurrentItem(i);

                    break;
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches and reloads on every resume, so returning to the screen shows the latest list.
        if (presenter != null) {
            presenter.attachView(this);
            presenter.loadTransactions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (voiceRecordReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(voiceRecordReceiver);
            voiceRecordReceiver = null;
        }
    }

    /**
     * The null check covers a broadcast arriving before onViewCreated has run; the argument is
     * passed to setNoScroll unchanged.
     */
    public void setViewPagerScrollEnabled(boolean enabled) {
        if (viewPager != null) {
            viewPager.setNoScroll(enabled);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        if (pagerAdapter != null) {
            // getTransactionAt returns null for an out-of-range index, and updateTitle then only
            // logs a warning.
            BoardTransaction transaction = pagerAdapter.getTransactionAt(i);
            updateCurrentTransaction(transaction);
            updateTitle(currentTransaction);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}

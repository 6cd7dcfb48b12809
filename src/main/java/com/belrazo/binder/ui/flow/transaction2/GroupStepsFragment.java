/*
 * Shows one approval step group of a transaction: a header, a progress or status area, and the
 * list of assignees. onCreate rebuilds the transaction from the argument bundle and creates the
 * presenter and adapter, and onViewCreated binds the views and then attaches to the presenter. The
 * presenter then calls back through the GroupStepsView methods. Each show* method switches among
 * the main progress bar, the status group (an empty-style progress bar plus a status label) and
 * the "your step" tag. onDestroyView detaches the presenter, so callbacks only arrive while views
 * exist.
 */
package com.belrazo.binder.ui.flow.transaction2;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.widget.MXGroupStepsProgressView;
import com.belrazo.common.framework.R;

import java.util.Collection;

public class GroupStepsFragment extends BaseFragment implements GroupStepsView {
    private TextView badgeView;
    private TextView titleView;
    private TextView subtitleView;
    private MXGroupStepsProgressView progressView;
    private View statusGroup;
    private MXGroupStepsProgressView emptyProgressView;
    private TextView statusView;
    private TextView yourStepView;
    private GroupStepsPresenter presenter;
    private StepsAdapter adapter;

    /**
     * Tints the text and its rounded background with the same colour. Alpha 25 of 255 is applied
     * only to the background drawable, so the fill is faint while the text stays opaque. The
     * view's background must be a GradientDrawable, or the cast throws.
     */
    private void styleYourStep() {
        @ColorInt final int color = BinderSdkController.getColor2(R.color.mxDarkYellow);
        yourStepView.setText(R.string.YOUR_STEP);
        yourStepView.setTextColor(color);
        GradientDrawable background = (GradientDrawable) yourStepView.getBackground();
        background.setColor(color);
        background.setAlpha(25);
    }

    /**
     * The keys must match those read in onCreate. Only the two ids are stored, not the Task2
     * itself, so onCreate rebuilds a Task2 from them.
     */
    public static Bundle newArguments(Task2 transaction, int orderNumber, int currentOrderNumber) {
        Bundle args = new Bundle();
        args.putString("object_id", transaction.getObjectId());
        args.putString("item_id", transaction.getId());
        args.putInt("order_number", orderNumber);
        args.putInt("current_order_number", currentOrderNumber);
        return args;
    }

    /**
     * Hides the main bar and the empty bar, so only the red DECLINED label and, optionally, the
     * your-step tag remain.
     */
    @Override
    public void showDeclined(boolean showYours) {
        progressView.setVisibility(View.GONE);
        statusGroup.setVisibility(View.VISIBLE);
        emptyProgressView.setVisibility(View.GONE);
        showStatus(R.string.DECLINED, R.color.mxRed);
        yourStepView.setVisibility(showYours ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgress(int progress, int max) {
        statusGroup.setVisibility(View.GONE);
        yourStepView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgressValues(progress, max);
        progressView.setState(200);
    }

    @Override
    public void close() {
        // The presenter may call this once per matching deleted item, and the isFinishing guard
        // turns repeat calls into no-ops.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void showRemaining(int total, boolean showYours) {
        progressView.setVisibility(View.GONE);
        statusGroup.setVisibility(View.VISIBLE);
        emptyProgressView.setVisibility(View.VISIBLE);
        emptyProgressView.setProgressValues(0, total);
        emptyProgressView.setState(300);
        statusView.setVisibility(View.GONE);
        yourStepView.setVisibility(showYours ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showCanceled(boolean showYours) {
        progressView.setVisibility(View.GONE);
        statusGroup.setVisibility(View.VISIBLE);
        emptyProgressView.setVisibility(View.GONE);
        showStatus(R.string.CANCELED, R.color.mxGrey40);
        yourStepView.setVisibility(showYours ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String boardId = args.getString("object_id", "");
            String transactionId = args.getString("item_id", "");
            Task2 transaction = Task2.create(boardId, transactionId);
            int orderNumber = args.getInt("order_number", -1);
            int currentOrderNumber = args.getInt("current_order_number", -1);
            this.presenter = new GroupStepsPresenterImpl(transaction, orderNumber, currentOrderNumber);
        }
        this.adapter = new StepsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.mep_fragment_transaction_group_steps, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the presenter's view and removes its sync listener, so later deletions do not
        // call close or touch destroyed views.
        this.presenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled as a back press. true is returned only when an activity exists; otherwise
        // the item falls through to the default handling.
        if (android.R.id.home == item.getItemId()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup toolbar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The host must be an AppCompatActivity for this cast. Options-menu callbacks, and with
        // them the Up handling above, are enabled only when the support action bar exists.
        if (activity != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.trans_group_step_toolbar);
            activity.setSupportActionBar(toolbar);
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowTitleEnabled(false);
                this.setHasOptionsMenu(true);
            }
        }

        this.badgeView = (TextView) view.findViewById(R.id.trans_group_step_badge);
        this.titleView = (TextView) view.findViewById(R.id.trans_group_step_title);
        this.subtitleView = (TextView) view.findViewById(R.id.trans_group_step_subtitle);
        this.progressView = (MXGroupStepsProgressView) view.findViewById(R.id.trans_group_step_progress);
        this.statusGroup = view.findViewById(R.id.trans_group_step_status_group);
        this.emptyProgressView = (MXGroupStepsProgressView) view.findViewById(R.id.trans_group_step_progress_empty);
        this.statusView = (TextView) view.findViewById(R.id.trans_group_step_status);
        this.yourStepView = (TextView) view.findViewById(R.id.trans_group_step_yours);
        // Must run after yourStepView is bound, since it reads that view's background.
        styleYourStep();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.trans_group_step_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(this.adapter);

        // Attaching must come last, because the presenter immediately calls showStepInfo, one
        // show* method and setSteps, all of which need the bound views and the adapter.
        this.presenter.attachView(this);
    }

    @Override
    public void showStepInfo(int order, String title, int required, int total) {
        // order is the display position computed by the presenter, not the raw order number. The
        // subtitle format receives total before required.
        this.badgeView.setText(BinderSdkController.getFormattedString(R.string.STEP_X, order));
        this.titleView.setText(title);
        this.subtitleView.setText(BinderSdkController.getFormattedString(R.string.x_Total_x_Required, total, required));
    }

    @Override
    public void showPendingProgress(int total, boolean showYours) {
        progressView.setVisibility(View.GONE);
        statusGroup.setVisibility(View.VISIBLE);
        emptyProgressView.setVisibility(View.VISIBLE);
        emptyProgressView.setProgressValues(total, total);
        // Unlike the declined and canceled displays, this leaves the status label's visibility as
        // an earlier call set it.
        emptyProgressView.setState(100);
        yourStepView.setVisibility(showYours ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSteps(Collection<Task2.Step> steps) {
        this.adapter.setItems(steps);
    }

    /**
     * Same tinting as styleYourStep. Both callers hide the empty bar before showing this label.
     */
    private void showStatus(int statusResId, @ColorRes int resId) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(statusResId);
        @ColorInt final int color = BinderSdkController.getColor2(resId);
        statusView.setTextColor(color);
        GradientDrawable background = (GradientDrawable) statusView.getBackground();
        background.setColor(color);
        background.setAlpha(25);
    }
}

/*
 * Binds one Task2 transaction into a list row and lets the current user act on their step from it.
 * The constructor looks up the child views and hides the row; onItemSelected then shows it and
 * fills creator, attachments, expiry, title, subtitle, content or card, status and finally the
 * step checklist. updateChecklist falls back to bindSteps when the task has no card string. Both
 * derive the first open group of steps (a run of steps sharing an order number) and the current
 * user's first assigned step, and from these draw the progress ring, the step rows and the action
 * buttons. The two buttons share the actionLocked flag, animate into a processing view through
 * initTodoLayout, and pass the chosen action to TransactionActionProcessor, using the handler
 * given to setActionHandler.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.flow.TodoViewHolder;
import com.belrazo.binder.ui.flow.transaction2.TransactionActionProcessor;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.StepViewUtil;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.ProcessingView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.cards.CardsFactory;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.List;

public class TransactionViewHolder extends TodoViewHolder<Task2> {

    protected ViewGroup attachmentLayout2;
    protected TextView attachmentCountView;
    protected TextView expiryDateView;

    /**
     * Configured once in the constructor and only shown or hidden afterwards; bindContent hides it
     * whenever a card view replaces it.
     */
    private final FlexibleRichTextView contentView;
    protected LinearLayout stepContainer;

    protected TextView titleView2;
    protected TextView subtitleView;
    protected TransactionStatusView2 statusView;

    protected TextView progressCountView;

    protected TransactionProgressView progressView;

    protected LinearLayout buttonLayout;
    protected TransactionButton primaryButton;
    protected TransactionButton secondaryButton;

    /**
     * Holds at most one card detail view at a time, because bindContent clears it before adding a
     * new one.
     */
    private LinearLayout cardLayout;
    /**
     * Passed to sendRequest when a button is tapped; it stays null until setActionHandler is
     * called.
     */
    private TransactionActionProcessor.ProcessListener actionHandler;

    /**
     * Shown in place of the buttons while an action is in flight, either after the button
     * animation ends or when updateChecklist finds the user's step at status 10.
     */
    public ProcessingView processingView;
    /**
     * Shared guard for both button listeners: the first tap sets it and later taps return early.
     * Only a rebind that shows the buttons for an actionable step sets it back to false.
     */
    public boolean actionLocked = false;
    /**
     * Receives taps on the attachment area; it may be null, and onClick checks for that.
     */
    private ItemListener listener;

    public TransactionViewHolder(Context context, View itemView, TodoActionListener listener,
                                 ItemListener listener1) {
        super(context, itemView, listener);
        this.listener = listener1;

        attachmentLayout2 = itemView.findViewById(R.id.layout_transaction_attachment);
        // Registering this holder makes taps on the attachment area reach the onClick override
        // below.
        attachmentLayout2.setOnClickListener(this);

        attachmentCountView = itemView.findViewById(R.id.tv_transaction_attachment_count);
        expiryDateView = itemView.findViewById(R.id.tv_expiry_date);

        contentView = itemView.findViewById(R.id.tv_transaction_content);
        contentView.setImgClickable(true);
        contentView.setTextColor(BinderSdkController.getColor2(R.color.flow_text_color_1));
        contentView.setButtonStyle(201);
        // Content width is the screen width less 32dp; for example, on a 1080px-wide screen where
        // dpToPx returns 96, the text is laid out at 984px.
        contentView.setContentWidth(ViewUtils.getScreenSize(this.context).width - ViewUtils.dpToPx(context, 32));
        contentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {

            }

            @Override
            public void onViewDoubleClick(View view) {

            }

            @Override
            public boolean onViewLongClick(View view) {
                // Pass the long click on to the item view.
                if (itemView != null) {
                    itemView.performLongClick();
                }
                // Returning true consumes the long press, so the rich text view runs no long-press
                // handling of its own after forwarding it.
                return true;
            }

            @Override
            public void onImageClick(ImageView imageView) {

            }

            @Override
            public void onElementClick(BBCodeElement element) {

            }
        });
        // The same forwarding is also installed as a plain View long-click listener, so both
        // long-press paths end in itemView.performLongClick.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemView != null) {
                    itemView.performLongClick();
                }
                return true;
            }
        });
        stepContainer = itemView.findViewById(R.id.step_container);

        titleView2 = itemView.findViewById(R.id.tv_title);
        subtitleView = itemView.findViewById(R.id.tv_subtitle);
        statusView = itemView.findViewById(R.id.tran_status);

        progressCountView = itemView.findViewById(R.id.progress_count);
        progressView = itemView.findViewById(R.id.transaction_progress);
        buttonLayout = itemView.findViewById(R.id.layout_buttons);
        primaryButton = itemView.findViewById(R.id.btn_action_1);
        secondaryButton = itemView.findViewById(R.id.btn_action_2);
        cardLayout = itemView.findViewById(R.id.layout_card);
        processingView = itemView.findViewById(R.id.processingView);
        // The row stays hidden until onItemSelected binds a non-null entity and makes it visible.
        itemView.setVisibility(View.GONE);
    }

    /**
     * The creator name is shown in bold next to the creation time through the base class's
     * setNameAndTime.
     */
    private void bindCreator() {
        if (nameAndTimeView != null)
            nameAndTimeView.setNameTextBold(true);
        setNameAndTime(entity.getCreator(), entity.getCreatedTime());
    }

    private void bindAttachments() {
        // The reference list is read without a null check, so the entity must return a list,
        // possibly empty.
        List<FileList> mTransactionReferences = entity.getTransactionReferences();
        // update transaction references layout
        if (mTransactionReferences.size() > 0) {
            // A task with three references shows the area with the text "3"; an empty list hides
            // the whole area.
            attachmentLayout2.setVisibility(View.VISIBLE);
            attachmentCountView.setText(String.valueOf(mTransactionReferences.size()));
        } else {
            attachmentLayout2.setVisibility(View.GONE);
        }
    }

    private void bindContent() {
        String card = entity.getCard();
        // A non-empty card string replaces the rich text with a view built by CardsFactory;
        // otherwise the plain content is shown and the card area is hidden.
        if (!TextUtils.isEmpty(card)) {
            contentView.setVisibility(View.GONE);
            // The branding colour is set before createDetailView so that the view built on the
            // next line can use it.
            CardsFactory.setBrandingColor(BrandingManager.getInstance().getBrandingColor());
            View view = CardsFactory.createDetailView(context, card, entity.getStatus() == 10, null);
            // Old card views are removed first, so rebinding a reused row never stacks two cards.
            cardLayout.removeAllViews();
            cardLayout.addView(view);
            cardLayout.setVisibility(View.VISIBLE);
        } else {
            // update content
            if (null != contentView) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(entity.getContent());
            }
            cardLayout.setVisibility(View.GONE);
        }
    }

    private void bindSubtitle() {
        // The subtitle is shown only when it is non-empty, so a row reused from a task with a
        // subtitle does not keep it.
        if (!TextUtils.isEmpty(entity.getSubTitle())) {
            if (null != subtitleView) {
                subtitleView.setText(entity.getSubTitle());
                subtitleView.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != subtitleView) {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    private void bindTitle() {
        if (null != titleView2) {
            titleView2.setText(entity.getTitle());
        }
    }

    /**
     * Used for tasks without a card. A step counts as done when it has at least one action log.
     * Consecutive steps with the same order number form one display group, numbered from 1. For
     * example, order numbers [1,1,2] with a log only on the first step give one completed step,
     * first open order number 1 and open group 1.
     */
    public void bindSteps() {
        // update steps
        List<Task2.Step> steps = entity.getSteps();
        int completeSteps = 0;
        // Integer.MIN_VALUE marks "not found yet" for the order-number trackers, so the first
        // match wins and later matches are ignored.
        int unCompletedStepOrderNumber = Integer.MIN_VALUE;
        int userAssignedStepOrderNumber = Integer.MIN_VALUE;
        int contentSteps = 0;
        // This holds a 1-based step position rather than an order number, which is why it is used
        // below as index + 1.
        int userAssignedStepContentOrderNumber = 0;
        int contentStepOrderNumber = Integer.MIN_VALUE;
        int uncompletedStepContentOrderNumber = 0;
        int stepIndex = 0;
        for (Task2.Step step : steps) {
            stepIndex++;
            List<Task2.ActionLog> actionLogs = step.getActionLogs();
            Task2.ActionLog actionLog = null;
            //action has done
            if (!CollectionUtils.isEmpty(actionLogs)) {
                // Only the last log is taken, but any non-empty list is enough to mark the step
                // done.
                actionLog = actionLogs.get(actionLogs.size() - 1);
            }

            if (null != actionLog) { //action has done
                completeSteps++;
            } else { // not do the action
                // Only the first step without a log is recorded; its position is provisional and
                // is replaced by its group number a few lines later.
                if (unCompletedStepOrderNumber == Integer.MIN_VALUE) {
                    unCompletedStepOrderNumber = step.getOrderNumber();
                    uncompletedStepContentOrderNumber = stepIndex;
                }
            }

            User2 assignee = step.getAssignee();
            // Only the first step assigned to the current user is recorded, together with its
            // 1-based position in the list.
            if (assignee != null && assignee.isMyself() && userAssignedStepOrderNumber == Integer.MIN_VALUE) {
                userAssignedStepOrderNumber = step.getOrderNumber();
                userAssignedStepContentOrderNumber = stepIndex;
            }

            //content filed for display
            if (step.getOrderNumber() != contentStepOrderNumber) {
                contentSteps++;
                contentStepOrderNumber = step.getOrderNumber();
            }

            // Once the first open order number is known, every step of that group sets the
            // open-group number to the current group count.
            if (step.getOrderNumber() == unCompletedStepOrderNumber) {
                uncompletedStepContentOrderNumber = contentSteps;
            }

        }

        // The ring's maximum is the total step count, not the number of groups.
        progressView.setMaxNum(steps.size());
        progressView.setProgressNum(completeSteps);
        progressView.setStartAngle(-90);

        // Status 50 is paired with the CANCEL ring state and the Canceled label instead of a
        // count.
        if (entity.getStatus() == 50) {
            progressView.setStatus(TransactionProgressView.ProgressStatus.CANCEL);
            progressCountView.setText(context.getString(R.string.Canceled));
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_rejected_border));
        } else {
            // An empty step list also counts as DONE, because 0 completed equals 0 steps.
            if (completeSteps == steps.size()) {
                progressView.setStatus(TransactionProgressView.ProgressStatus.DONE);
            } else {
                progressView.setStatus(TransactionProgressView.ProgressStatus.PROGRESS);
            }
            // The label shows completed over total steps, for example 2 of 5.
            progressCountView.setText(context.getString(R.string.out_of, completeSteps, steps.size()));
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_expired_border));
        }


        // update buttons when it is current user's turn to act
        boolean currentUserCanAct = (unCompletedStepOrderNumber != Integer.MIN_VALUE && unCompletedStepOrderNumber == userAssignedStepOrderNumber
                && CollectionUtils.isEmpty(steps.get(userAssignedStepContentOrderNumber - 1).getActionLogs()));
        // The user can act only when the first open step's order number equals that of their first
        // assigned step and that step has no logs. For example, orders [1,2] with step 1 done and
        // step 2 assigned to the user give 2 == 2, and steps.get(1) is checked. The task status
        // must also be 10.
        if (currentUserCanAct && entity.getStatus() == 10) {
            buttonLayout.setVisibility(View.VISIBLE);
            processingView.setVisibility(View.GONE);
            actionLocked = false;
            // On this branch enableBtn is true, since status 10 was already required above.
            boolean enableBtn = entity.getStatus() == 10;
            bindStepButtons(entity, steps.get(userAssignedStepContentOrderNumber - 1), enableBtn);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
        // The counters are reset so the second pass numbers the groups the same way as the first.
        stepIndex = 0;
        contentStepOrderNumber = Integer.MIN_VALUE;
        if (null != stepContainer) {
            stepContainer.removeAllViews();
            if (steps != null) {
                for (Task2.Step step : steps) {
                    if (step.getOrderNumber() != contentStepOrderNumber) {
                        stepIndex++;
                        contentStepOrderNumber = step.getOrderNumber();
                    }
                    // Each step row gets its display group number, the first open order number and
                    // the open group number; this path passes true as the last flag, while
                    // updateChecklist passes false.
                    StepViewUtil.addStepView(context, stepContainer, entity, step, unCompletedStepOrderNumber, stepIndex, uncompletedStepContentOrderNumber, true);
                }
            }
        }

    }

    public void bindStatus() {
        if (null != entity) {
            // Status 50 always shows the canceled state; otherwise the view is shown only when the
            // entity has a display status with non-empty text.
            if (entity.getStatus() == 50) {
                statusView.setVisibility(View.VISIBLE);
                statusView.showCanceled();
            } else {
                Task2.DisplayStatus display = entity.getDisplayStatus();
                if (display != null) {
                    if (TextUtils.isEmpty(display.text)) {
                        statusView.setVisibility(View.GONE);
                    } else {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setStatus(display);
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_transaction_attachment) {
            if (this.listener != null) {
                listener.onAttachmentClicked();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Widens the tapped button while the other slides out of the row, then hides both and starts
     * the processing view. For example, a 300px button with 8dp = 24px gives translationX 324, so
     * the tapped button grows from 300px to 648px while the other moves 324px right (or left if
     * the secondary was tapped).
     */
    private void initTodoLayout(View clickedButton) {
        final View clickedView = clickedButton;

        int margin8 = ViewUtils.dpToPx(BinderSdkController.getAppContext(), 8);

        // Width 0 with weight 1 lets each button take an equal share of the row; this is also the
        // layout both buttons get back at the end.
        final LinearLayout.LayoutParams params_left = new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(BinderSdkController.getAppContext(), 40), 1);
        params_left.setMargins(margin8, 0, margin8, 0);

        // A fixed pixel width is needed on the tapped button so the animator can change it frame
        // by frame.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(clickedView.getWidth(), ViewUtils.dpToPx(BinderSdkController.getAppContext(), 40));
        params.setMargins(margin8, 0, margin8, 0);

        final int translationX = clickedView.getWidth() + ViewUtils.dpToPx(BinderSdkController.getAppContext(), 8);

        final View otherButton;
        final int translation;
        if (clickedView.getId() == R.id.btn_action_1) {
            otherButton = secondaryButton;
            translation = translationX;
            secondaryButton.setLayoutParams(params_left);
            primaryButton.setLayoutParams(params);
        } else {
            otherButton = primaryButton;
            translation = -translationX;
            primaryButton.setLayoutParams(params_left);
            secondaryButton.setLayoutParams(params);
        }

        // The target width of twice translationX covers the tapped button's width and the space
        // left by the other button, margins included.
        ValueAnimator animator = ValueAnimator.ofInt(clickedView.getWidth(), translationX * 2);
        animator.setDuration(500L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Each frame writes the new width into the button's layout params and requests a
                // layout so the change shows.
                ViewGroup.LayoutParams layoutParams = clickedView.getLayoutParams();
                layoutParams.width = value;
                clickedView.requestLayout();
            }
        });
        // Both animations run for 500 ms, so the slide and the widening finish together.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(otherButton, "translationX", 0, translation).setDuration(500L);
        translationAnim.start();
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // getX includes the translation, so subtracting it places the button back at its
                // layout position with no leftover offset for the next bind.
                otherButton.setX(otherButton.getX() - translation);
                secondaryButton.setVisibility(View.GONE);
                primaryButton.setVisibility(View.GONE);
                // Restoring the equal-weight params undoes the fixed width, so the next bind lays
                // out both buttons evenly.
                primaryButton.setLayoutParams(params_left);
                secondaryButton.setLayoutParams(params_left);
                // The processing view stays visible until a later bind hides it.
                processingView.setVisibility(View.VISIBLE);
                processingView.startProcessing();
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }


    /**
     * Tasks with a card use the step status field instead of action logs. Status 0 or 10 marks an
     * open step and every other value counts as completed. For example, statuses [20,0,0] with
     * orders [1,2,2] give one completed step, first open order number 2 and open group 2.
     */
    public void updateChecklist() {
        if (TextUtils.isEmpty(entity.getCard())) {
            bindSteps();
            return;
        }
        // update progress bar
        List<Task2.Step> steps = entity.getSteps();
        int stepCount = 0;
        int activeOrderNumber = Integer.MIN_VALUE;
        int userAssignedGroupOrderNumber = 0;
        int uncompleteGroups = 0;
        int groupNumber = Integer.MIN_VALUE;
        int groupToDo = Integer.MIN_VALUE;
        int groupToDoContentNumber = 0;
        int userGroupNtmber = Integer.MIN_VALUE;

        boolean rejectGroup = false;
        // find the first group which is not completed and the first step assigned to current user.
        for (Task2.Step step : steps) {
            stepCount++;
            int status = step.getStatus();
            if (status == 0 || status == 10) {
                // groupToDo is fixed by the first open step; later open steps only reassign it
                // when they share that order number.
                if (groupToDo == Integer.MIN_VALUE || groupToDo == step.getOrderNumber()) {
                    groupToDo = step.getOrderNumber();
                }
            } else if (status == 30) {
                rejectGroup = true;
            }


            User2 user21 = step.getAssignee();
            // As in bindSteps, only the user's first assigned step is kept, together with its
            // 1-based position.
            if (null != user21 && user21.isMyself() && userGroupNtmber == Integer.MIN_VALUE) {
                userGroupNtmber = step.getOrderNumber();
                userAssignedGroupOrderNumber = stepCount;
            }
            //content field to display
            if (step.getOrderNumber() != groupNumber) {
                uncompleteGroups++;
                groupNumber = step.getOrderNumber();
            }

            if (step.getOrderNumber() == groupToDo) {
                groupToDoContentNumber = uncompleteGroups;
            }
        }

        int completedSteps = 0;
        // Completion is counted per step, so a group of three finished steps adds three.
        for (Task2.Step step : steps) {
            if (step.getStatus() != 0 && step.getStatus() != 10) {
                completedSteps++;
                continue;
            }

            if (userGroupNtmber == Integer.MIN_VALUE || userGroupNtmber > step.getOrderNumber()) {
                continue;
            }
            step.getOrderNumber();
        }

        TransactionProgressView.ProgressStatus progressStatus;
        // Entity status 50 or 40 gives CANCEL with the rejected colour, 30 gives DONE with the
        // approved colour, and anything else gives PROGRESS.
        if (entity.getStatus() == 50) {
            progressStatus = TransactionProgressView.ProgressStatus.CANCEL;
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_rejected_border));
        } else {
            if (entity.getStatus() == 40) {
                progressStatus = TransactionProgressView.ProgressStatus.CANCEL;
                progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_rejected_border));
            } else if (entity.getStatus() == 30) {
                progressStatus = TransactionProgressView.ProgressStatus.DONE;
                progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_approved_border));
            } else {
                progressStatus = TransactionProgressView.ProgressStatus.PROGRESS;
                progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_expired_border));
            }
        }
        progressView.setMaxNum(steps.size());
        progressView.setProgressNum(completedSteps);
        progressView.setStartAngle(-90);
        progressView.setStatus(progressStatus);
        // When no step is open, the PROGRESS label shows the total over itself, for example 4 of
        // 4.
        if (progressStatus == TransactionProgressView.ProgressStatus.CANCEL)
            progressCountView.setText(context.getString(R.string.Canceled));
        else if (progressStatus == TransactionProgressView.ProgressStatus.DONE)
            progressCountView.setText(context.getString(R.string.Completed));
        else
            progressCountView.setText(context.getString(R.string.out_of, groupToDo == Integer.MIN_VALUE ? steps.size() : completedSteps, steps.size()));

        // update buttons when it is current user and the first group which is not completed in the transaction.
        buttonLayout.setVisibility(View.GONE);
        // stepCount is reused below as the display group number for the step rows.
        stepCount = 0;
        // Buttons need a step assigned to the user, a PROGRESS ring and entity status 10;
        // otherwise the area stays hidden.
        if (!(userGroupNtmber != Integer.MIN_VALUE
                && progressStatus == TransactionProgressView.ProgressStatus.PROGRESS
                && entity.getStatus() == 10)) {
            buttonLayout.setVisibility(View.GONE);
        } else if (groupToDo == userGroupNtmber && steps.get(userAssignedGroupOrderNumber - 1).getStatus() == 0) {
            // The user's group must be the first open group and their step must still be at status
            // 0 before both action buttons are shown and the lock is released.
            buttonLayout.setVisibility(View.VISIBLE);
            processingView.setVisibility(View.GONE);
            actionLocked = false;
            primaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            bindStepButtons(entity, steps.get(userAssignedGroupOrderNumber - 1),
                    entity.getStatus() == 10);

        } else if (groupToDo == userGroupNtmber && steps.get(userAssignedGroupOrderNumber - 1).getStatus() == 10) {
            // At status 10 the user's step is treated as in flight: the buttons are hidden, the
            // processing view spins and taps stay locked.
            buttonLayout.setVisibility(View.VISIBLE);
            processingView.setVisibility(View.VISIBLE);
            processingView.startProcessing();
            actionLocked = true;
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        // Each step row is drawn with its group number, the first open order number and its group
        // number, using the false flag.
        if (null != stepContainer) {
            stepContainer.removeAllViews();
            if (steps != null) {
                for (Task2.Step step : steps) {
                    if (step.getOrderNumber() != activeOrderNumber) {
                        stepCount++;
                        activeOrderNumber = step.getOrderNumber();
                    }
                    StepViewUtil.addStepView(context, stepContainer, entity, step, groupToDo, stepCount, groupToDoContentNumber, false);
                }
            }
        }
    }

    protected void updateTodoFields() {
        // Only a positive expiration time shows the expiry line; zero or a negative value hides
        // it.
        long expiry_date = entity.getExpirationTime();

        if (expiryDateView != null) expiryDateView.setVisibility(expiry_date > 0 ? View.VISIBLE : View.GONE);

        if (expiry_date > 0) {
            if (expiryDateView != null)
                expiryDateView.setText(BinderSdkController.getFormattedString(R.string.Expiry_Date_,
                        DateTimeUtil.formatRelativeDateOptional(expiry_date, false)));
        }

    }

    /**
     * The binds run in order, with updateChecklist last, because it may hand off to bindSteps and
     * it sets the buttons, processing view and lock for this entity.
     */
    @Override
    public void onItemSelected(int position) {
        super.onItemSelected(position);

        if (null != entity) {
            ChatControllerImpl chatController = (ChatControllerImpl)
                    ActionListenerManager.getInstance().getObject(entity.getObjectId(), "ChatController");
            itemView.setVisibility(View.VISIBLE);

            bindCreator();
            bindAttachments();
            updateTodoFields();
            bindTitle();
            bindSubtitle();
            bindContent();
            bindStatus();
            updateChecklist();
        }
    }

    /**
     * The first action goes to the primary button and the second to the secondary; any further
     * actions get no button. Each button stores its action as its tag and is enabled according to
     * the given flag.
     */
    public void bindStepButtons(final Task2 task, final Task2.Step step, boolean enable) {
        List<Task2.StepAction> actions = step.getActions();
        if (primaryButton != null) {
            if (CollectionUtils.isEmpty(actions)) {
                primaryButton.setVisibility(View.GONE);
            } else {
                primaryButton.setVisibility(View.VISIBLE);
                final Task2.StepAction action = actions.get(0);
                primaryButton.setUIStyle(action.style);
                primaryButton.setText(action.text);
                primaryButton.setTag(action);
                primaryButton.setEnabled(enable);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The lock is set before the canceled check, so after the canceled alert
                        // the buttons stay locked until a rebind releases them.
                        if (actionLocked) {
                            return;
                        }
                        actionLocked = true;
                        if (task.getStatus() == 50) {
                            StepViewUtil.showCanceledAlert(context);
                            return;
                        }
                        initTodoLayout(primaryButton);
                        // A card height of 200 sends the request with actionHandler. Other heights
                        // call processAction with the holder's entity field as read at tap time,
                        // not with the captured task.
                        if (task.getCardHeight() == 200) {
                            TransactionActionProcessor.getInstance().sendRequest(task, step, action, actionHandler);
                        } else {
                            TransactionActionProcessor.getInstance().processAction(entity, step, action);
                        }
                        // The tap is reported to the activity log whatever path processed the
                        // action.
                        ActivityLogReporter.sendTransactionAction(task);
                    }
                });
            }
        }
        if (secondaryButton != null) {
            // A null list or a list with fewer than two actions hides the secondary button.
            if (actions == null || actions.size() < 2) {
                secondaryButton.setVisibility(View.GONE);
            } else {
                secondaryButton.setVisibility(View.VISIBLE);
                final Task2.StepAction action = actions.get(1);
                secondaryButton.setUIStyle(action.style);
                secondaryButton.setText(action.text);
                secondaryButton.setTag(action);
                secondaryButton.setEnabled(enable);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionLocked) {
                            return;
                        }
                        actionLocked = true;
                        if (task.getStatus() == 50) {
                            StepViewUtil.showCanceledAlert(context);
                            return;
                        }
                        initTodoLayout(secondaryButton);
                        if (task.getCardHeight() == 200) {
                            TransactionActionProcessor.getInstance().sendRequest(task, step, action, actionHandler);
                        } else {
                            TransactionActionProcessor.getInstance().processAction(entity, step, action);
                        }
                        ActivityLogReporter.sendTransactionAction(task);
                    }
                });
            }
        }
    }

    /**
     * Must be called before a tap for sendRequest to receive a non-null listener; the handler is
     * kept for later binds of this holder.
     */
    public void setActionHandler(TransactionActionProcessor.ProcessListener handler) {
        actionHandler = handler;
    }

    /**
     * Callback for taps on the attachment area, sent from onClick.
     */
    public interface ItemListener {
        void onAttachmentClicked();
    }
}

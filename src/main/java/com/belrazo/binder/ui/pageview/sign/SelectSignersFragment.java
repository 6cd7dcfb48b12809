/*
 * Lets the user search for signers, build an ordered signer list and pass it to a presenter.
 * Typing in the search field filters a suggestion list held by SignerFilterAdapter, and tapping a
 * suggestion adds that user to the SignerListAdapter list, where rows can be long-press dragged to
 * reorder or swiped to remove. The order switch turns row numbering, drag reordering and the
 * presenter's signature flag on or off together. onCreate builds the Binder2 model and presenter
 * from the arguments before onViewCreated wires the views and attaches the presenter. Continue
 * sends the current list to the presenter, and a saved selection finishes the host activity with
 * RESULT_OK.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialSwitch;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.DragableRecyclerView;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipe.SwipeMenu;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipe.SwipeMenuCreator;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipe.SwipeMenuItem;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.List;

import org.parceler.Parcels;

/**
 * The fragment is itself the listener for focus, text, click, suggestion, switch and host-activity
 * touch events, so shared callbacks such as onClick and onFocusChange tell their sources apart by
 * view id.
 */
public class SelectSignersFragment extends BaseFragment
        implements SelectSignerListView, ActionBarProvider, View.OnFocusChangeListener, TextWatcher,
        View.OnClickListener, SignerFilterAdapter.OnSignerClickListener,
        CompoundButton.OnCheckedChangeListener, MXStackActivity.TouchEventListener {

    private TextView signerListTitle;
    private TextView signerOrderSwitchTitle;
    private BrandingTextInputEditText selectSignerInput;
    private SwitchCompat selectSignerSwitch;
    private RecyclerView filterRecyclerView;
    private SignerFilterAdapter filterAdapter;
    private DragableRecyclerView signersRecyclerView;
    private SignerListAdapter signerAdapter;
    private BrandingBgButton continueButton;

    private SelectSignerPresenter presenter;

    /**
     * Built in onCreate carrying only the binder id as its object id; the presenter is bound to
     * this instance before any view exists.
     */
    private Binder2 signatureModel;

    private String binderId;
    /**
     * Stays null when the "BinderFileVO" argument unwraps to null; it is handed to the presenter
     * in onViewCreated either way.
     */
    private SignatureFile signatureFile;

    /**
     * Uses INVISIBLE rather than GONE, so the titles and switch keep their layout space and
     * nothing below them shifts. The continue button is enabled exactly while these views show:
     * true after a suggestion is picked, false once the last signer is swiped away.
     */
    private void setSignerViewsVisible(boolean visible) {
        if (signerListTitle != null) {
            signerListTitle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (signerOrderSwitchTitle != null) {
            signerOrderSwitchTitle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (selectSignerSwitch != null) {
            selectSignerSwitch.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (continueButton != null) {
            continueButton.setEnabled(visible);
        }
    }

    /**
     * Gives the suggestion adapter every candidate; typing later narrows it through its filter.
     * filterAdapter only exists after setupSearchViews, which runs in onViewCreated.
     */
    @Override
    public void showSignerList(List<User2> signerList) {
        filterAdapter.setAllSigners(signerList);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean hidden) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setLeftText(R.string.Cancel);
                actionBarView.setTitle(R.string.Select_Signers);
            }
        };
    }

    /**
     * Leave finishes the stack activity without setting a result; Stay does nothing and keeps the
     * current selection.
     */
    private void showLeaveDialog() {
        String message = BinderSdkController.getLocalizedString(
                R.string.Are_you_sure_you_want_to_leave_All_changes_will_be_lost);
        MXAlertDialog.showConfirmDialogWithNegative(BinderSdkController.getAppContext(),
                BinderSdkController.getLocalizedString(R.string.Cancel_Signature), message,
                R.string.Leave, R.string.Stay, new MXAlertDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        ViewUtils.finishStackActivity(getActivity());
                    }

                    @Override
                    public void onAction() {

                    }
                });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Row visibility of the order number and handle is decided in onBindViewHolder, so every row
     * must be rebound with notifyDataSetChanged for the new flag to show. Dragging starts enabled
     * in setupSignerList and only follows the switch once it has fired.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (signerAdapter != null) {
            signerAdapter.setShowOrderNumber(isChecked);
            signerAdapter.notifyDataSetChanged();
        }

        if (signersRecyclerView != null) {
            signersRecyclerView.setLongPressDragEnabled(isChecked);
        }

        if (presenter != null) {
            presenter.setSignatureEnabled(isChecked);
        }
    }

    /**
     * Continue passes the adapter's own backing list, not a copy, so the presenter sees the order
     * produced by drags and removals.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            showLeaveDialog();
        } else if (v.getId() == R.id.select_signer_continue) {
            if (presenter != null) {
                presenter.showSigners(signerAdapter.getSigners());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required; "binder_id" becomes the model's object id below.
        binderId = getArguments().getString("binder_id");
        SignatureVO vo = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
        if (vo != null) {
            signatureFile = vo.toSignatureFile();
        }

        signatureModel = new Binder2();
        signatureModel.setObjectId(binderId);

        presenter = new SelectSignerPresenter();
        presenter.bindModel(signatureModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // mRootView is the field all later findViewById lookups in this fragment go through.
        mRootView = inflater.inflate(R.layout.select_signers_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MXStackActivity) getActivity()).removeTouchListener(this);
    }

    /**
     * On focus the suggestions are shown and the filter is re-run with the text already typed, so
     * the list matches the field. On losing focus the list is hidden and the keyboard is hidden
     * 100 ms later through a Handler on the current thread.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.select_signer_input) {
            if (hasFocus) {
                filterRecyclerView.setVisibility(View.VISIBLE);

                if (selectSignerInput != null && filterAdapter != null) {
                    filterAdapter.getFilter()
                            .filter(selectSignerInput.getText().toString());
                }
            } else {
                filterRecyclerView.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.hideKeyboard(getActivity());
                    }
                }, 100);
            }

        }
    }

    /**
     * Any text change reopens a hidden suggestion list before filtering. clearSearchInput's
     * setText("") also lands here, which is why it hides the list only after clearing the text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (filterRecyclerView != null) {
            if (filterRecyclerView.getVisibility() == View.GONE) {
                filterRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        if (filterAdapter != null) {
            filterAdapter.getFilter().filter(s);
        }
    }

    /**
     * Receives every touch forwarded by the host and always returns false, so the touch still
     * reaches the views. On ACTION_DOWN while suggestions show, a point outside the list's bounds
     * closes the search, unless it falls inside the search field. For example, with the list at
     * (0,200) sized 400x300, a touch at (100,600) has y > 500 and counts as outside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewUtils.hideKeyboard(getActivity());
        if (filterRecyclerView != null && filterRecyclerView.getVisibility() == View.VISIBLE) {

            // A touch outside the suggestion list closes it, unless it lands on the search field.
            int[] location = new int[2];
            filterRecyclerView.getLocationOnScreen(location);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if ((event.getX() < location[0]) || (event.getX() > (location[0]
                        + filterRecyclerView.getWidth())) || (event.getY() < location[1]) || (
                        event.getY() > (location[1] + filterRecyclerView.getHeight()))) {

                    if (selectSignerInput != null) {
                        int[] editTextPosition = new int[2];
                        selectSignerInput.getLocationOnScreen(editTextPosition);
                        if ((event.getX() >= editTextPosition[0]) && (event.getX()
                                <= (editTextPosition[0] + selectSignerInput.getWidth()))
                                && (event.getY()
                                >= editTextPosition[1]) && (event.getY() <=
                                (editTextPosition[1] + selectSignerInput.getHeight()))) {
                            return false;
                        }
                    }

                    // The search is cleared only when the keyboard is no longer reported as shown.
                    if (!ViewUtils.isKeyboardShown(getActivity()))
                        clearSearchInput();
                }
            }
        }
        return false;
    }

    /**
     * Text is cleared before the list is hidden because the resulting onTextChanged makes the list
     * visible again; the final setVisibility leaves it gone.
     */
    private void clearSearchInput() {
        if (selectSignerInput != null) {
            selectSignerInput.setText("");
            selectSignerInput.clearFocus();
        }
        if (filterRecyclerView != null) {
            filterRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Views and adapters are set up before the presenter receives the file and the view, so
     * presenter callbacks such as showSignerList find them in place.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MXStackActivity) getActivity()).addTouchListener(this);
        setupSearchViews();
        setupSignerList();

        bindSwitchViews();
        continueButton = mRootView.findViewById(R.id.select_signer_continue);
        continueButton.setOnClickListener(this);
        // Continue stays disabled until a signer is added through onSignerClick.
        continueButton.setEnabled(false);

        presenter.setSignatureFile(signatureFile);
        presenter.attachView(this);
    }

    private void bindSwitchViews() {
        signerListTitle = (TextView)mRootView.findViewById(R.id.signer_list_title);
        signerOrderSwitchTitle = (TextView) mRootView.findViewById(R.id.signer_order_switch_title);
        selectSignerSwitch = (BrandingMaterialSwitch) mRootView.findViewById(R.id.select_signer_switch);
        selectSignerSwitch.setOnCheckedChangeListener(this);
    }

    private void setupSearchViews() {
        selectSignerInput = mRootView.findViewById(R.id.select_signer_input);
        selectSignerInput.setOnFocusChangeListener(this);
        selectSignerInput.addTextChangedListener(this);

        filterRecyclerView = mRootView.findViewById(R.id.filter_recyclerview);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        filterAdapter = new SignerFilterAdapter();
        filterAdapter.setOnSignerClickListener(this);
        filterRecyclerView.setAdapter(filterAdapter);
    }

    /**
     * Hold the positions from the latest onItemMoved report; only the last pair is applied at drag
     * end, then both reset to 0. A drag with no move report applies moveSigner(0, 0), which leaves
     * the list unchanged.
     */
    int dragFromPosition;
    int dragToPosition;

    private void setupSignerList() {
        signersRecyclerView = mRootView.findViewById(R.id.select_signers);
        signersRecyclerView.setLayoutManager(
                new LinearLayoutManager(BinderSdkController.getAppContext()));
        // Each row's swipe menu has one "Remove" item, handled by the swiped-item listener below.
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

            @Override
            public void onCreateMenu(SwipeMenu menu) {
                SwipeMenuItem removeItem =
                        new SwipeMenuItem(BinderSdkController.getAppContext());
                removeItem.setBackground(R.color.item_remove_bg);
                removeItem.setWidth(BinderSdkController.getDimensionPixelSize2(R.dimen.dimen_82));
                removeItem.setText(BinderSdkController.getLocalizedString(R.string.Remove));
                removeItem.setTextSize(18);
                removeItem.setTextColor(Color.WHITE);
                menu.addMenuItem(removeItem);
            }
        };
        signersRecyclerView.setMenuCreator(menuCreator);
        signersRecyclerView.setSwipeEnable(true);
        signersRecyclerView.setLongPressDragEnabled(true);
        signerAdapter = new SignerListAdapter();
        signersRecyclerView.setAdapter(signerAdapter);
        signersRecyclerView.setOnItemDragListener(new DragableRecyclerView.OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                if (viewHolder != null) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.select_signer_drag_bg);
                }
            }

            @Override
            public void onItemMoved(RecyclerView parent, RecyclerView.ViewHolder dragViewHolder, int from,
                    RecyclerView.ViewHolder toViewHolder, int to, int x, int y) {
                dragFromPosition = from;
                dragToPosition = to;
            }

            @Override
            public void onItemDragEnd(RecyclerView recyclerView, RecyclerView.ViewHolder ViewHolder) {
                // The data is reordered only when the drag ends, then every row is rebound because
                // order numbers come from positions: moving row 0 to 2 in A,B,C gives B,C,A,
                // numbered 1,2,3 again.
                signerAdapter.moveSigner(dragFromPosition, dragToPosition);
                signerAdapter.notifyItemRangeChanged(0, signerAdapter.getItemCount());
                dragFromPosition = 0;
                dragToPosition = 0;
                if (ViewHolder != null) {
                    ViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public boolean interceptDrag() {
                return false;
            }
        });

        signersRecyclerView.setOnSwipedMenuItemClickListener(new DragableRecyclerView.OnSwipedMenuItemClickListener() {
            @Override
            public void onItemClick(int adapterPosition, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
                    SwipeMenu menu, int direction) {
                // Only direction 0 is acted on; other swipe directions are ignored.
                if (direction == 0) {
                    if (signerAdapter != null) {
                        // The removed user is also dropped from the suggestion adapter's
                        // selection, with a selection-mode reset when the user is the current
                        // user, before the row itself is removed.
                        User2 curr = signerAdapter.getSigners().get(adapterPosition);
                        if (filterAdapter != null) {
                            if (curr.isMyself()) {
                                filterAdapter.onSelectionModeChanged(false);
                            }

                            filterAdapter.removeSelectedSigner(curr);
                        }

                        signerAdapter.removeSigner(adapterPosition);
                        // Removing the last signer hides the list titles and switch and disables
                        // continue again.
                        if (signerAdapter.getSigners().size() == 0) {
                            setSignerViewsVisible(false);
                        }
                    }
                }
            }
        });
    }


    @Override
    public void showUploadResult(boolean isSuccess) {

    }

    @Override
    public void onSignerSelectionFailed() {

    }

    /**
     * Called by the presenter after the selection is saved; the result is set before finishing so
     * the caller receives RESULT_OK.
     */
    @Override
    public void onSignerSelectionSaved() {
        getActivity().setResult(Activity.RESULT_OK, null);
        ViewUtils.finishStackActivity(getActivity());
    }

    /**
     * Hides the suggestions and keyboard before adding; addSigner ignores a user already in the
     * list, so a repeated pick changes nothing.
     */
    @Override
    public void onSignerClick(User2 user, int position) {
        setSignerViewsVisible(true);
        clearSearchInput();
        ViewUtils.hideKeyboard(getActivity());
        if (signerAdapter != null) {
            signerAdapter.addSigner(user);
        }
    }
}

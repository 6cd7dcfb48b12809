/*
 * Shows a searchable list of writable binders and routes the tapped one to a folder, page or file
 * picker, passing the fragment's arguments along. onCreate builds the adapter with its row views,
 * then creates and binds the presenter. onViewCreated wires search and scrolling and attaches the
 * view, which starts a load for action 0; onActivityCreated starts a second load for the
 * argument's action id. Each onBindersLoaded call clears and refills the adapter, so the last
 * result to arrive is what shows. A create_binder_dlg dialog sends a name to the presenter, whose
 * answer comes back through onBinderChosen.
 */
package com.belrazo.binder.select;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.fileselect.FileSelectFragment;
import com.belrazo.binder.fileselect.SelectPageFragment;
import com.belrazo.binder.selectfiles.SelectFilesFragment;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.util.Log;

import java.util.Collection;

import org.parceler.Parcels;

/**
 * This fragment is used as a selection UI.
 *
 */
public class SelectBinderFragment extends BaseFragment2<SelectBinderPresenter> implements ActionBarProvider, View.OnClickListener, View.OnFocusChangeListener,
        SelectBinderView {

    /**
     * Board id from the sourceBoardId argument. It is pinned first when sorting and removed from
     * the list when shouldShowCurrentBinder is false.
     */
    private String sourceBoardId = null;
    /**
     * Binder unwrapped from the UserBinderVO argument at creation; it is only used to prefill the
     * name in the create_binder_dlg dialog.
     */
    private UserBinder userBinder = null;
    /**
     * Guards the direct open in onBindersLoaded so it happens at most once per fragment instance,
     * even though loads run more than once.
     */
    private boolean binderShownDirectly = false;

    private ClearableEditText searchEditText;
    protected BinderFilterAdapter adapter;

    private int getActionId() {
        if (getArguments() == null)
            return 0;

        // Missing arguments or a missing key give 0, the same action id that attachView loads
        // with.
        return getArguments().getInt("action_id", 0);
    }

    private UserBinder getUserBinder() {
        if (getArguments() == null)
            return null;

        // The argument holds a Parceler-wrapped BinderVO, which is converted back with toBinder; a
        // null BinderVO gives null.
        final Parcelable binderVOParcel = super.getArguments().getParcelable("UserBinderVO");
        final BinderVO binderVO = Parcels.unwrap(binderVOParcel);
        if (binderVO != null) {
            return binderVO.toBinder();
        }
        return null;
    }

    private String getSourceBoardId() {
        if (getArguments() == null)
            return null;

        return getArguments().getString("sourceBoardId");
    }

    private boolean shouldShowFoldersOnly() {
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean("only_show_folders");
    }

    /**
     * Unlike the other flags, having no arguments at all means true, while arguments that lack
     * show_files mean false.
     */
    private boolean shouldShowFiles() {
        if (super.getArguments() == null) {
            return true;
        }
        return super.getArguments().getBoolean("show_files", false);
    }

    private boolean shouldShowPages() {
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean("show_pages", false);
    }

    private boolean shouldShowBinderDirectly() {
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean("show_binder_directly", false);
    }

    private void finishSelection() {
        ViewUtils.setResultAndFinish(getActivity(), Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        // Each search event stores the text in the adapter and reruns its filter; an empty text
        // also hides the keyboard.
        searchEditText.setOnEventListener(new ClearableEditText.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                if (adapter != null) {
                    adapter.setSearchText(text);
                    adapter.applyFilter();
                    if (TextUtils.isEmpty(text)) {
                        ViewUtils.hideKeyboardForView(getActivity(), searchEditText);
                    }
                }
            }

            @Override
            public void onClear() {

            }
        });
        searchEditText.setOnFocusChangeListener(this);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState2) {
                scrollState = scrollState2;
                if (adapter == null) {
                    return;
                }

                // Idle scrolling turns fast mode off and redraws the rows; any other state turns
                // it on. The adapter shown here ignores the flag.
                if (scrollState == SCROLL_STATE_IDLE) {
                    adapter.setFastScrolling(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setFastScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Needs the presenter created in onCreate. The presenter's attachView shows progress and
        // starts the first load, for action 0.
        presenter.attachView(this);

        // Make sure this page is not transparent
        view.setBackgroundColor(Color.WHITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The action bar's right text reads Cancel. A click on the view with id btn_right_text
        // ends selection with RESULT_CANCELED and no data.
        if (id == R.id.btn_right_text) {
            finishSelection();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean initial) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Select);
                actionbar.hideLeftText();
                actionbar.setRightText(R.string.Cancel);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceBoardId = getSourceBoardId();
        userBinder = getUserBinder();

        // Anonymous subclass that supplies the row views the base adapter leaves unimplemented.
        // Each row keeps an ItemViewHolder as its tag, so bindView reuses the lookups made in
        // newView.
        adapter = new BinderFilterAdapter(getActivity()) {

            @Override
            protected void bindView(View v, Context context, int position) {
                UserBinder binder = super.getItem(position);
                if (binder == null) {
                    return;
                }

                final ItemViewHolder viewHolder = (ItemViewHolder) v.getTag();
                String title = ConversationUtils.getConversationName(binder);
                title = TextUtils.isEmpty(title) ? "" : title;

                viewHolder.title.setText(title);
                viewHolder.title.setTextColor(BinderSdkController.
                        getColor2(SelectBinderPresenterImpl.isWritable(binder) ? android.R.color.black : R
                                .color.mxGrey20));

                AvatarHelper.setBinder(viewHolder.cover, binder);

                // Uses the overridable isBinderSelectable, so a subclass that returns false hides
                // the accessory on every row.
                viewHolder.accessory.setVisibility(isBinderSelectable(binder) ? View.VISIBLE : View.GONE);

                viewHolder.externalIndicator.setVisibility(!UserNameUtils.canManageMeet(binder) ? View.GONE : View.VISIBLE);
            }

            @Override
            protected View newView(Context context, int position, ViewGroup parent, int viewType) {
                // Inflated without a parent, then registered with ImageRecycler so that onDestroy
                // can release its images.
                final View view = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);

                final ItemViewHolder viewHolder = new ItemViewHolder();
                viewHolder.cover = (MXCoverView) view.findViewById(R.id.layout_cover);
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.accessory = (ImageView) view.findViewById(R.id.accessory);
                viewHolder.externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);
                view.setTag(viewHolder);
                ImageRecycler.registerView(this, view);
                return view;
            }
        };
        // Set before any load arrives, so the sort in onBindersLoaded can pin the source binder to
        // the top.
        adapter.setCurrentBinderId(sourceBoardId);
        super.setListAdapter(adapter);

        // bindModel creates the data services. It must run before onViewCreated attaches the view,
        // since attaching starts a load.
        presenter = new SelectBinderPresenterImpl();
        presenter.bindModel(null);
    }

    protected boolean isBinderSelectable(final UserBinder binder) {
        return SelectBinderPresenterImpl.isWritable(binder);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position > getListAdapter().getCount()) {
            return;
        }

        // The keyboard is hidden on every tap that passes the count check, even when the item
        // turns out to be null.
        AppUiUtils.hideSoftKeyboard(getActivity(), getView());

        final UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        if (binder == null) {
            return;
        }
        selectBinder(binder);
    }

    protected void selectBinder(UserBinder binder) {
        if (!isBinderSelectable(binder)) {
            Log.w("select_binder_fragment", "onBoardSelected(), you're viewer!");
            return;
        }
        // Starts from a copy of this fragment's arguments, so action_id, the show flags and the
        // rest reach the next screen, with UserBinderVO replaced by the chosen binder.
        Bundle bundle = new Bundle();
        Bundle arguments = super.getArguments();
        if (arguments != null) {
            bundle.putAll(arguments);
        }

        bundle.remove("UserBinderVO");
        final BinderVO binderVO = new BinderVO();
        binderVO.setBinder(binder);
        final Parcelable binderVOParcel = Parcels.wrap(binderVO);
        bundle.putParcelable("UserBinderVO", binderVOParcel);

        // Destinations are tried in the order folders-only, pages, files; the first flag that is
        // set wins, and if none is set nothing opens. Example: with only_show_folders and
        // show_pages both true, SelectFilesFragment opens.
        if (shouldShowFoldersOnly()) {
            SelectFilesFragment fragment = new SelectFilesFragment();
            bundle.putBoolean("lazy_unload_board", (getActionId() == 139));

            ViewUtils.pushFragmentToStack(getActivity(), fragment, bundle, true /*
             * addToBackStack
             */, SelectFilesFragment.TAG);
        } else if (shouldShowPages()) {
            bundle.putString("binder_id", binder.getBoardId());
            SelectPageFragment fragment = new SelectPageFragment();
            ViewUtils.pushFragment(getActivity(), fragment, bundle, true /* addToBackStack */);
        } else if (shouldShowFiles()) {
            bundle.putString("binder_id", binder.getBoardId());
            FileSelectFragment fragment = new FileSelectFragment();
            ViewUtils.pushFragment(getActivity(), fragment, bundle, true /* addToBackStack */);
        }
    }

    @Override
    public void onError(final int errorCode, final String errorMsg) {

    }

    protected boolean shouldShowCurrentBinder() {
        // A disabled enable_current_on_binder_select flag hides the source binder regardless of
        // arguments; otherwise it shows unless show_current_binder is false.
        if (!FlagManager.getInstance().isEnabled(R.bool.enable_current_on_binder_select)) {
            return false;
        }

        if (super.getArguments() == null) {
            return true;
        }

        return super.getArguments().getBoolean("show_current_binder", true);
    }

    @Override
    public void onBinderChosen(final UserBinder userBinder) {
        // Reached from the presenter's createBinder. The binder goes through the same routing as a
        // tap, then the list is reloaded.
        selectBinder(userBinder);
        loadBinders();
    }

    protected void loadBinders() {
        if (presenter != null) {
            // The presenter reports back through onBindersLoaded, or on failure only hides
            // progress.
            presenter.loadBindersForAction(getActionId());
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the load for action 0 that attaching triggered in onViewCreated, so the list
        // is loaded again for the real action id.
        loadBinders();
    }

    @Override
    public void onBindersLoaded(final Collection<UserBinder> userBinders) {

        // With exactly one binder and show_binder_directly set, that binder is opened once, but
        // the list is still filled below.
        if (userBinders != null && userBinders.size() == 1 && shouldShowBinderDirectly() && !binderShownDirectly) {
            binderShownDirectly = true;
            for (final UserBinder binder : userBinders) {
                selectBinder(binder);
            }
        }

        // The adapter is emptied first, so each load fully replaces the previous list. The
        // removals below change the passed collection in place.
        adapter.clear();
        if (!shouldShowCurrentBinder() && userBinders != null) {
            // Remove the current binder unless it should be shown.
            SelectBinderPresenterImpl.removeBinderById(userBinders, sourceBoardId);
        }

        // Remove read-only binders
        if (userBinders != null && userBinders.size() > 0) {
            // Drops every binder that isWritable rejects, so only writable ones reach the adapter.
            SelectBinderPresenterImpl.removeReadOnlyBinders(userBinders);
        }

        if (userBinders != null) {
            adapter.addItems(userBinders);
        }
        // Sorting after adding puts the source binder first, then the most recently active ones.
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the images of rows registered in newView. The adapter is then nulled, which the
        // search and scroll callbacks check for.
        ImageRecycler.recycleViews(adapter);
        adapter = null;
    }

    @Override
    public View getView(final AlertDialog alertDialog) {
        // Only create_binder_dlg gets a custom view: an edit field prefilled from the _s_Copy
        // string with the source binder's name, fully selected so typing replaces it. Other tags
        // get null.
        if ("create_binder_dlg".equals(alertDialog.getTag())) {
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_with_edit, null);

            final EditText editText = (EditText) view.findViewById(R.id.editText);
            if (userBinder != null) {
                String name = getString(R.string._s_Copy, userBinder.getName());
                editText.setText(name);
                editText.setSelection(0, name.length());
            }
            return view;
        }
        return null;
    }

    @Override
    public void onClickPositive(final AlertDialog alertDialog) {

        if ("create_binder_dlg".equals(alertDialog.getTag())) {

            final EditText editText = (EditText) alertDialog.getDialog().findViewById(R.id.editText);
            String name = editText.getText().toString();

            // An empty name is not sent; the keyboard is hidden either way.
            if (!TextUtils.isEmpty(name) && presenter != null) {
                presenter.createBinder(name);
            }

            ViewUtils.hideKeyboardForView(getActivity(), editText);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Hides the keyboard when the view this listens to, the search box, loses focus.
        if (!hasFocus) {
            AppUiUtils.hideSoftKeyboard(getActivity(), view);
        }
    }
}

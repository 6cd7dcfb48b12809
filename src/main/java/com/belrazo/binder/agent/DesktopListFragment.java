/*
 * Screen listing the user's desktops in a UITableView, with a ViewSwitcher choosing between the
 * list and an empty state. An AgentListPresenter is created in onCreate and attached once the
 * views exist; the AgentListView callbacks then fill the DesktopListAdapter and redraw the table,
 * and showBinderName composes the download-link email. Tapping an online desktop makes DesktopPage
 * the active provider for that device and pushes a FileBrowserFragment; the right action-bar
 * button finishes the activity.
 */
package com.belrazo.binder.agent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.download.FileBrowserFragment;
import com.belrazo.binder.download.ProviderRegistry;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.ui.util.EmailUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.table.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.table.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableView;
import com.belrazo.common.framework.R;

import java.util.List;

/**
 * Fragment listing the desktops; implements AgentListView.
 */
public class DesktopListFragment extends PresenterFragment<DesktopPresenter>
        implements AgentListView, View.OnClickListener, ActionBarProvider, OnCellClickListener {
    private DesktopPresenter presenter2;
    private ViewSwitcher switcher = null;
    private DesktopListAdapter adapter = null;
    private UITableView tableView = null;

    /**
     * Before onViewCreated finds the switcher, calls are ignored.
     */
    private void showContent(boolean state) {
        if (switcher == null) {
            return;
        }

        if (state) {
            switcher.setDisplayedChild(1);
        } else {
            switcher.setDisplayedChild(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create presenter
        presenter2 = new AgentListPresenter();
        // The model is bound as null before any view is attached.
        presenter2.bindModel(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agent_login, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        switcher = (ViewSwitcher) view.findViewById(R.id.layout_switcher);
        // bind event listener
        View btnEmail = view.findViewById(R.id.btn_email_download_link);
        if (btnEmail != null) {
            btnEmail.setOnClickListener(this);
            btnEmail.setVisibility(View.VISIBLE);
        }

        tableView = (UITableView) view.findViewById(R.id.lv_computers);
        if (tableView != null) {
            tableView.setOnCellClickListener(this);
            // The adapter outlives the view, so its items survive when the view is recreated while
            // the fragment lives.
            if (adapter == null) {
                adapter = new DesktopListAdapter();
            }
            tableView.setAdapter(adapter);
        }

        // Attached last, so view callbacks find the switcher, table and adapter already in place.
        if (presenter2 != null) {
            presenter2.attachView(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void finishActivity() {
        ViewUtils.finishStackActivity(getActivity());
    }

    @Override
    public void setListItems(List<Device> items) {
        // A null or empty list shows the empty state and leaves the adapter untouched, so older
        // rows stay in it while hidden.
        if (items == null || items.isEmpty()) {
            showContent(false);
            return;
        }

        showContent(true);
        if (adapter != null) {
            // A non-empty list replaces the adapter contents wholesale.
            adapter.clearItems();
            adapter.addItems(items);
            if (tableView != null) {
                tableView.reloadData();
            }
        }
    }

    @Override
    public void showLoadedAgents(List<Device> items) {
        if (items == null) {
            return;
        }

        for (Device item : items) {
            if (adapter != null && item != null) {
                // addItem skips devices already listed, so repeated loads do not duplicate rows.
                adapter.addItem(item);
            }
        }
        if (tableView != null) {
            tableView.reloadData();
        }

        // Visibility follows the adapter's total count, not the size of the incoming list.
        showContent((adapter.getItemCount() > 0));
    }

    @Override
    public void showRemovedAgents(List<Device> items) {
        if (items == null) {
            return;
        }

        for (Device item : items) {
            if (adapter != null && item != null) {
                adapter.addItem(item);
            }
        }
        if (tableView != null) {
            tableView.reloadData();
        }
        showContent((adapter.getItemCount() > 0));
    }

    @Override
    public void showAddedAgents(List<Device> entities) {
        // Only redraws and recomputes visibility from what the adapter already holds.
        if (tableView != null) {
            tableView.reloadData();
        }
        showContent((adapter.getItemCount() > 0));
    }

    @Override
    public void showBinderName(String email) {
        String subject = getString(R.string.Download_link_for_Belrazo_Desktop_App);
        // The email is inserted into the body string; the recipient passed to sendEmail is null.
        String body = getString(R.string.Belrazo_Desktop_App_is_available_for_download_from, email);
        EmailUtils.sendEmail(BinderSdkController.getAppContext(), null, subject, body);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right button is the one labelled Cancel in getActionBarConfig.
        if (id == R.id.btn_right_text) {
            finishActivity();
        } else if (id == R.id.btn_email_download_link) {
            if (presenter2 != null) {
                presenter2.sendDownloadLink();
            }
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean backgroundEnabled) {
        ActionBarConfig actionBarInfo = new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionbarView) {
                actionbarView.setTitle(R.string.Desktops);
                actionbarView.hideLeftButton();
                // The left button is hidden, so this right button is the screen's way out.
                int resId = R.string.Cancel;
                actionbarView.setRightButtonText(resId);
            }
        };
        return actionBarInfo;
    }

    @Override
    public void onCellClick(View superView,
            IndexPath indexPath) {
        if (adapter != null) {
            // With a single section, the row index maps straight to the adapter position.
            Device entity = adapter.getItem(indexPath.getRow());
            if (entity != null) {
                if (entity.isOnline()) {
                    // try to launch explorer to browse all drives
                    ProviderRegistry.getInstance().setProvider(DesktopPage.getInstance());
                    DesktopPage.getInstance().setEntity(entity);
                    // The fragment's own arguments are passed on unchanged to the browser.
                    Bundle args = getArguments();
                    FileBrowserFragment browser = new FileBrowserFragment();
                    ViewUtils.pushFragment(getActivity(), browser, args, true);
                } else {
                    ViewUtils.showMessage(getActivity(),
                            getString(R.string.This_computer_is_offline));
                }
            }
        }
    }

}

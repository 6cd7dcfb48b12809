/*
 * Shows the pages of one file as previews and hands the tapped page back to whoever listens for
 * it. onCreate reads a SignatureVO from the "vo" argument, builds a SignatureFile or a BoardFile
 * from it, and binds that to a PageGroupPresenterImpl. onViewCreated attaches the fragment, and
 * the presenter answers with setListItems, which fills the MultiPagesContainer. Tapping a preview
 * posts the page through the default event holder and closes the activity; the close button only
 * closes it.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.ui.files.PageGroupAdapter;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MultiPagesContainer;
import com.belrazo.common.framework.R;

import java.util.List;

import org.parceler.Parcels;

public class PageGroupFragment extends BaseFragment implements ActionBarProvider, PageGroupView, PageGroupAdapter.PageGroupListener,
        View.OnClickListener {

    /**
     * Built in onCreate. Its concrete type follows the selection flag of the passed SignatureVO,
     * and its name becomes the action bar title.
     */
    private BoardFile signatureFile;
    private PageGroupPresenter presenter;
    private MultiPagesContainer pagesContainer;

    /**
     * Returns null when the fragment has no arguments; otherwise it unwraps the parcel stored
     * under "vo".
     */
    private SignatureVO getVoFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        return (SignatureVO) Parcels.unwrap(getArguments().getParcelable("vo"));
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTablet) {
        ActionBarConfig actionBarConfig = new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                // Reads signatureFile when the bar is configured, so onCreate must already have
                // run.
                actionBarView.setTitle(signatureFile.getName());
                actionBarView.hideLeftText();
                actionBarView.setRightText(R.string.Close);

            }
        };
        return actionBarConfig;
    }

    @Override
    public void onPageClicked(Page2 pageVO) {
        // Wraps the tapped page with the number 169 and posts it to the default holder, so its
        // subscribers receive the page before the activity is closed.
        PayloadHolder pageHolder
                = new PayloadHolder(pageVO, 169);
        DefaultHolders.getDefaultHolder().post(pageHolder);
        ViewUtils.finishStackActivity(getActivity());
    }

    @Override
    public void onPageSelectionChanged(Page2 pageVO, boolean select) {

    }

    @Override
    public void onClick(View v) {

        ViewUtils.finishStackActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PageGroupPresenterImpl();
        SignatureVO signatureVO = getVoFromArguments();
        // Needs the "vo" argument, because getVoFromArguments returns null without it. A selected
        // VO yields a SignatureFile and an unselected one a plain BoardFile; both get the VO's
        // object id and item id before binding.
        if (signatureVO.isSelected()) {
            signatureFile = new SignatureFile();
        } else {
            signatureFile = new BoardFile();
        }
        signatureFile.setObjectId(signatureVO.getObjectId());
        signatureFile.setEntityId(signatureVO.getItemId());
        presenter.bindModel(signatureFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_page_group, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagesContainer = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);

        pagesContainer.setOnPreviewClickListener(this);
        // Must come after pagesContainer is looked up, because attachView calls setListItems
        // straight away and that writes into the container.
        presenter.attachView(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void setListItems(List<Page2> list) {
        pagesContainer.setListItems(list);
    }
}

/*
 * Shows one shared page inside the share pager. createPageContainer takes ordinary page views from
 * the shared view factory. For type 80 it builds a DsPageView and gives it to the current
 * session's screen-share provider as the container, which onDestroyView detaches again.
 * newInstance puts the position into the arguments and, for Page2 entities, also a CorePageVO with
 * id and object id. Position comments stay disabled once the view is created.
 */
package com.belrazo.meetsdk.share;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.annotation.view.AnnotationView2;
import com.belrazo.binder.annotation.view.PageViewFragment;
import com.belrazo.binder.annotation.view.ViewFactoryProvider;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.pager.CorePageVO;
import com.belrazo.meetsdk.screenshare.DsPageView;
import com.belrazo.meetsdk.screenshare.ScreenShareProvider;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.util.Log;

public class SharePageFragment extends PageViewFragment {
    private static final String TAG23 = SharePageFragment.class.getSimpleName();

    private DsPageView screenShareView;
    private ScreenShareProvider screenShareProvider;

    @Override
    protected AnnotationView2 createPageContainer(int type) {
        // every type except 80 comes from the shared view factory; 80 is shown as a screen share view
        if (type != 80) {
            return ViewFactoryProvider.getFactory().createView(getContext(), type);
        }
        DsPageView dsPageView = new DsPageView(getContext());
        // Without a session or a provider, the DsPageView is still returned, just without being
        // connected.
        if (MeetSessionManager.getInstance().getCurrentSession() != null) {
            screenShareProvider = MeetSessionManager.getInstance().getCurrentSession().getScreenShareProvider();
            if (screenShareProvider != null) {
                screenShareProvider.setContainer(dsPageView);
            }
        }
        return dsPageView;
    }

    /**
     * The argument is ignored: position comments are turned off whenever a container exists.
     */
    @Override
    public void setPositionCommentEnabled(boolean annotation) {
        if (pageContainer != null) {
            pageContainer.setPositionCommentEnable(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears annotations on the screen-share view only while this page is the one visible to the
     * user.
     */
    private void createRootView() {
        if (getUserVisibleHint()) { // the page is visible to user
            if (screenShareView != null) {
                screenShareView.clearAnnotations();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The base class is torn down first; the provider is then detached from the page view
        // and its reference dropped.
        super.onDestroyView();
        Log.d(TAG23, "onDestroyView mScreenShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            screenShareProvider.setContainer(null);
            screenShareProvider = null;
        }
        if (screenShareView != null) {
            screenShareView.initView();
            screenShareView = null;
        }
    }


    public static SharePageFragment newInstance(EntityBase page, int index) {
        SharePageFragment fragment = new SharePageFragment();
        Bundle args = new Bundle();
        args.putInt("position", index);
        // Other entity types get only the position, with no entity argument.
        if (page instanceof Page2) {
            CorePageVO corePageVO = new CorePageVO();
            corePageVO.setId(page.getId());
            // The name field of the value object carries the entity's object id.
            corePageVO.setName(page.getObjectId());
            args.putParcelable("entity", corePageVO);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // createRootView and setPositionCommentEnabled run after the base setup; the latter only
        // acts if pageContainer is set by then.
        super.onViewCreated(view, savedInstanceState);
        createRootView();
        setPositionCommentEnabled(false);
    }
}

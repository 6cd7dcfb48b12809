/*
 * Shows meeting participants in a grid and reports taps on empty space to a BackgroundTapListener.
 * The list view inherited from ParticipantFragment2 is used as a GridView; its column width
 * depends on the device class and its column count on orientation. Touches on the root layout
 * notify the listener at once, while touches on the grid pass through a gesture detector that
 * notifies it for flings and for single taps that hit no item. Tapping the placeholder item can
 * start an invitation, and a long press on a real participant opens a context menu.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.common.framework.R;

public class MeetControlFragment extends ParticipantFragment2 implements View.OnTouchListener{

    /**
     * Created with the application context when the fragment is constructed; its GestureListener
     * reads gridView and listener from this fragment.
     */
    GestureDetectorCompat gestureDetector = new GestureDetectorCompat(BinderSdkController.getAppContext(), new GestureListener());

    @Override
    protected BaseParticipantAdapter createAdapter() {
        return new ParticipantAdapter(getContext());
    }

    private GridView gridView;

    /**
     * Landscape takes the column count from a resource and portrait uses two. Before setupGridView
     * runs, gridView is null and nothing happens.
     */
    private void updateColumns(int orientation){
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (gridView != null)
                gridView.setNumColumns(getResources().getInteger(R.integer.row_grid_count));
        } else {
            if (gridView != null)
                gridView.setNumColumns(2);
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        updateColumns(newConfig.orientation);
    }


    public interface BackgroundTapListener{
        void onBackgroundTap();
    }

    private BackgroundTapListener listener;

    public void setListener(BackgroundTapListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meet_control, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getItemAtPosition(position);
        // The placeholder is matched by reference. It opens the invitation only when muting
        // everyone is not allowed; otherwise the click does nothing.
        if (o == ParticipantAdapter.placeholderItem) {
            if (!isMuteAllAllowed())
                inviteMembers();
        } else
            super.onItemClick(parent, view, position, id);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An ACTION_DOWN on the root layout calls onFling directly, so a press on the background
        // notifies the listener without waiting for a gesture. Returning false leaves the event to
        // the view's own handling, so the grid still scrolls and reports item clicks.
        if(v.getId()==R.id.fragment_meet_control_layout) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                new GestureListener().onFling(event,event,0,0);
        }
        else
            gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mRootView was inflated in onCreateView, which runs before this method.
        mRootView.findViewById(R.id.fragment_meet_control_layout).setOnTouchListener(this);
        setupGridView();
    }

    private void setupGridView(){
        float scale = ToastUtil.getDensity(BinderSdkController.getAppContext());
        // Column width in pixels is the display density times a base size: the first footerSize
        // entry on tablets, the first headerSize entry otherwise. For example, density 2 and a
        // base of 100 give 200.
        int columnWidth = (int)(scale * (AppUiUtils.isTablet(BinderSdkController.getAppContext())?
                GridSizes.footerSize[0]:
                GridSizes.headerSize[0]));
        // The inherited listView must be a GridView in this layout, or this cast throws
        // ClassCastException.
        gridView = (GridView) listView;
        gridView.setColumnWidth(columnWidth);
        gridView.setOnTouchListener(this);
        gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (gridView == null)
                    return;
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                AudioComponentEntity entity = (AudioComponentEntity) gridView.getItemAtPosition(info.position);
                // The placeholder and empty cells get no menu.
                if(entity != null && !(entity == ParticipantAdapter.placeholderItem))
                    populateContextMenu(menu,entity, 13);
            }
        });
        gridView.setOnItemClickListener(this);
        updateColumns(getResources().getConfiguration().orientation);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // pointToPosition returns -1 when the tap lands between or outside items, which is the
            // only case reported as a background tap.
            int position = gridView.pointToPosition((int) e.getX(), (int) e.getY());
            if(position == -1 && listener != null)
                listener.onBackgroundTap();
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(listener!=null)
                listener.onBackgroundTap();
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}

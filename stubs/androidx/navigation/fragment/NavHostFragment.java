// Stand-in for the navigation component's NavHostFragment (not served): a frame that holds the
// screens of the navigation graph named by its app:navGraph, starting on the graph's start
// destination; its NavController (see there) follows the graph.
package androidx.navigation.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.navigation.NavController;

import com.belrazo.common.framework.R;

public class NavHostFragment extends Fragment {
    private int graphId;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavHostFragment);
        graphId = a.getResourceId(R.styleable.NavHostFragment_navGraph, 0);
        a.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(getId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NavController navController = new NavController(this, graphId);
        view.setTag(navController);
        if (getChildFragmentManager().findFragmentById(getId()) == null) {
            navController.showStart();
        }
    }
}

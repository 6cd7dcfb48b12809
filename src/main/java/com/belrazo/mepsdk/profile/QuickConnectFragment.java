/*
 * Runs the quick-connect screen. When the fragment is attached to an activity, it sets the toolbar
 * as the action bar with an up arrow. It then shows or hides the QR group according to the
 * presenter's check, fills in the hint text, and finally registers itself as the presenter's view.
 * The presenter replies through setQrCode with the encoded bitmap, or through showErrorDialog,
 * whose action backs out of the screen. The presenter is created in onCreate, so it already exists
 * when onViewCreated reads from it.
 */
package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;

public class QuickConnectFragment extends BaseFragment implements QuickConnectView {

    /**
     * Created in onCreate and given this fragment as its view only at the very end of
     * onViewCreated.
     */
    private QuickConnectPresenter presenter;

    private TabLayout tabLayout;
    private View qrCodeGroup;
    private View manualConnectGroup;
    /**
     * Looked up in onViewCreated; setQrCode writes to this image, so it must be found before the
     * presenter is attached.
     */
    private ImageView qrCodeImage;
    private TextView qrCodeText;

    public QuickConnectFragment() {
        // The tab listener is built but never attached to a tab layout
        new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    qrCodeGroup.setVisibility(View.VISIBLE);
                    manualConnectGroup.setVisibility(View.GONE);
                } else {
                    qrCodeGroup.setVisibility(View.GONE);
                    manualConnectGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new QuickConnectPresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_quick_connect, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onViewCreated arrives as android.R.id.home. It is handled as a
        // back press and always consumed, even when no activity is attached.
        if (item.getItemId() == android.R.id.home) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                fragmentActivity.onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The toolbar becomes the action bar only while the fragment has an activity. Options-menu
        // callbacks are enabled only once that action bar exists, and this is what routes the up
        // arrow to onOptionsItemSelected.
        AppCompatActivity HomeActivity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.quick_connect_toolbar);
        if (HomeActivity != null) {
            HomeActivity.setSupportActionBar(toolbar);
            ActionBar homeActionBar = HomeActivity.getSupportActionBar();
            if (homeActionBar != null) {
                homeActionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        qrCodeGroup = view.findViewById(R.id.quick_connect_qr_code_group);
        // Hidden when the current group has QR codes disabled; the presenter checks the same flag
        // again before it encodes anything.
        qrCodeGroup.setVisibility(presenter.isQuickConnectAllowed() ? View.VISIBLE : View.GONE);
        qrCodeText = view.findViewById(R.id.quick_connect_qr_code_text);
        qrCodeImage = view.findViewById(R.id.quick_connect_qr_code_image);

        presenter.getUserName();
        String serverUrl = presenter.getServerUrl();
        // The format string takes the presenter's server value as its only argument.
        qrCodeText.setText(getResources().getString(R.string.Most_devices_can_scan_QR_codes_from_the_camera_app, serverUrl));

        // Attaching comes last because attachView can lead to setQrCode, which needs qrCodeImage
        // to be already assigned above.
        presenter.attachView(this);
    }

    @Override
    public void setQrCode(Bitmap qrCodeBitmap) {
        qrCodeImage.setImageBitmap(qrCodeBitmap);
    }

    @Override
    public void showErrorDialog() {

        // This call can come from an asynchronous callback after the fragment has left its
        // activity; in that case no dialog is shown.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AppUiUtils.showUnexpectedErrorDialog(activity, new MXAlertDialog.ActionCallback() {
            @Override
            public void onAction() {
                activity.onBackPressed();
            }
        });

    }
}

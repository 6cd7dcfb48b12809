/*
 * A LinearLayout that inflates a name label and a role indicator. It sets the name, shows or hides
 * the indicator, and colors the name by a size class that the caller computes from the video
 * dimensions.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.widget.MeetImageView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class MXRosterNameView extends LinearLayout {

    private TextView nameText;
    private MeetImageView roleIndicator;

    public MXRosterNameView(Context context) {
        super(context);
        initViews();
    }

    public MXRosterNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MXRosterNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MXRosterNameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as the root attaches the layout's views as children, which is why
        // findViewById() finds them right after.
        inflater.inflate(R.layout.partial_roster_name_view, this);

        roleIndicator = (MeetImageView) super.findViewById(R.id.iv_role_indicator);
        nameText = (TextView) super.findViewById(R.id.tv_name);
    }

    public void setNameAndRole(String name, boolean showRoleIndicator) {
        nameText.setText(name);
        // GONE rather than INVISIBLE, so a hidden indicator takes no space next to the name.
        roleIndicator.setVisibility(showRoleIndicator ? View.VISIBLE : View.GONE);
    }

    public void updateNameColorForVideoSize(int videoSize) {
        Log.d("MXRosterNameView", "updateNameColorForVideoSize: videoSize={}", videoSize);
        // videoSize is the class from MXVideoActiveView.onVideoSizeChanged(). 2 gives opaque
        // green, 1 gives white, and any other value, including 0, gives red.
        if (videoSize == 2) {
            nameText.setTextColor(0xFF00FF00);
        } else if (videoSize == 1) {
            nameText.setTextColor(0xFFFFFFFF);
        } else {
            nameText.setTextColor(0xFFFF0000);
        }
    }
}

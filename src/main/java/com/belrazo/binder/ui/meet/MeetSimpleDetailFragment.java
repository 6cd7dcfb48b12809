/*
 * A fragment that shows the current meet's host, formatted ID, optional password and link, all
 * read from the LiveMeetManager singleton when the view is created. Its toolbar is titled with the
 * meet PIN, and its home button closes the activity. Tapping the share icon fetches telephone
 * conference numbers for the meet ID. Those numbers go to shareMeetInfo; if the fetch fails or
 * returns nothing, the numbers from getTelephoneNumbers go instead. shareMeetInfo picks the first
 * enabled number, checks for a password and formats one of three localized messages, falling back
 * to the bare meet URL, then hands the text to TextShareUtils.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.fileopen.TextShareUtils;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.util.StringUtil;

import java.util.Iterator;
import java.util.List;

public class MeetSimpleDetailFragment
        extends BaseFragment implements View.OnClickListener {
    public static final String TAG = MeetSimpleDetailFragment.class.getSimpleName();
    private TextView hostView;
    private TextView idView;
    private TextView passwordView;
    private TextView linkView;
    private LinearLayout passwordLayout;
    private Toolbar toolBar;
    private ImageView shareButton;
    /**
     * Set in onViewCreated; shareMeetInfo checks it for null before use.
     */
    private Binder2 meet;

    /**
     * A null list, or one with no enabled entry, leaves number null, so the result falls to the
     * password-only template or the plain URL.
     */
    private void shareMeetInfo(List<KeyValue> telNumbers) {
        KeyValue number = null;
        String text = LiveMeetManager.getInstance().getMeetUrl();
        // first enabled dial-in number, if any
        if (telNumbers != null) {
            Iterator<KeyValue> iterator = telNumbers.iterator();
            while (iterator.hasNext()) {
                KeyValue candidate = iterator.next();
                if (candidate.isEnabled()) {
                    number = candidate;
                    break;
                }
            }
        }

        boolean hasPassword = false;
        // A password counts here only when the meet is enabled and the password is non-empty,
        // while onViewCreated shows any non-empty password.
        if (meet != null && meet.isMeetEnabled() && !StringUtil.isNullOrEmpty(meet.getPassword())) {
            hasPassword = true;
        }

        // Number and password use the full template with link, password, ID, number and dial-in
        // URL. Password only uses the short template. Number only uses the template without a
        // password. Neither keeps the plain URL. The number is key and value joined by a space, so
        // key "US" and value "555 0100" give "US 555 0100".
        if (number != null && hasPassword) {
            text = String.format(BinderSdkController.getLocalizedString(R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_Password_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers_x), LiveMeetManager.getInstance().getMeetUrl(), meet.getPassword(), LiveMeetManager.getInstance().getMeetId(), (number.getKey() + " " + number.getValue()), BinderSdkController.getInstance().getDialInUrl());
        } else if (number == null && hasPassword) {
            // Password is passed before the URL here, so this format string's placeholders must
            // take them in that order.
            text = String.format(BinderSdkController.getLocalizedString(R.string.I_would_like_to_share_a_meeting_link_with_you), meet.getPassword(), LiveMeetManager.getInstance().getMeetUrl());
        } else if (number != null) {
            text = String.format(BinderSdkController.getLocalizedString(R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers), LiveMeetManager.getInstance().getMeetUrl(), LiveMeetManager.getInstance().getMeetId(), (number.getKey() + " " + number.getValue()), BinderSdkController.getInstance().getDialInUrl());
        }

        // text is empty only when getMeetUrl gave nothing and no template applied, or a template
        // formatted to nothing; sharing is then skipped.
        if (!TextUtils.isEmpty(text)) {
            TextShareUtils.shareText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the share icon registers this listener, so v is not checked.
        LiveMeetManager.getInstance().fetchTelephoneConf(LiveMeetManager.getInstance().getMeetId(), new Callback<List<KeyValue>>() {
            @Override
            public void onCompleted(List<KeyValue> keyValues) {
                // A null or empty list from the fetch is handled like a failure and falls back to
                // getTelephoneNumbers.
                if (keyValues != null && keyValues.size() > 0) {
                    MeetSimpleDetailFragment.this.shareMeetInfo(keyValues);
                } else {
                    MeetSimpleDetailFragment.this.shareMeetInfo(LiveMeetManager.getInstance().getTelephoneNumbers());
                }

            }

            @Override
            public void onError(int i, String err) {
                MeetSimpleDetailFragment.this.shareMeetInfo(LiveMeetManager.getInstance().getTelephoneNumbers());
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mRootView = layoutInflater.inflate(R.layout.fragment_meet_simple_detail, viewGroup, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home shows the close icon set in onViewCreated and finishes the whole activity; the
        // event still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        toolBar = (Toolbar) view.findViewById(R.id.tool_bar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolBar);
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeAsUpIndicator(R.drawable.ic_close);
                setHasOptionsMenu(true);
                ab.setTitle(LiveMeetManager.getInstance().getMeetPin());
            }
        }

        hostView = (TextView) view.findViewById(R.id.tv_host);
        idView = (TextView) view.findViewById(R.id.tv_id);
        passwordView = (TextView) view.findViewById(R.id.tv_password);
        linkView = (TextView) view.findViewById(R.id.tv_link);
        passwordLayout = (LinearLayout) view.findViewById(R.id.password_layout);
        shareButton = (ImageView) view.findViewById(R.id.iv_meet_share);
        shareButton.setOnClickListener(this);
        idView.setText(ConversationUtils.formatPhoneNumber(LiveMeetManager.getInstance().getMeetId()));
        // Unlike shareMeetInfo, this code does not null-check meet, so getBinderObject must return
        // a value by the time the view is created.
        meet = LiveMeetManager.getInstance().getBinderObject();
        hostView.setText(NameUtils.getDisplayName(meet.getOwner()));

        if (StringUtil.isNullOrEmpty(meet.getPassword())) {
            // 8 is View.GONE, which removes the password row from the layout; 0 is View.VISIBLE.
            passwordLayout.setVisibility(8);
        } else {
            passwordLayout.setVisibility(0);
            passwordView.setText(meet.getPassword());
        }

        linkView.setText(LiveMeetManager.getInstance().getMeetUrl());
    }
}

/*
 * Shows the invalid-link screen, whose toolbar navigation button finishes the host activity. The
 * subtitle gets a clickable, brand-colored, underlined span over its lowercase contact-us phrase.
 * Tapping that span opens a mail composer addressed to the current group's support email.
 */
package com.belrazo.mepwl.integration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.mepwl.R;

public class InvalidLinkFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invalid_link, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.invalid_link_toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });

        String subtitle = getResources().getString(R.string.Please_contact_us_to_receive_a_new_invitation);
        SpannableString spannableString = new SpannableString(subtitle);
        // Lowercased so it can be found inside the sentence, and indexOf is case-sensitive. If the
        // subtitle spells the phrase with other casing, i is -1 and the method returns before
        // setting any span, text or movement method.
        String contactUs = getResources().getString(R.string.Contact_Us).toLowerCase();
        int i = subtitle.indexOf(contactUs);
        if (i < 0) {
            return;
        }

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Without a support email there is no address to write to, so the tap does
                // nothing.
                String supportEmail = SessionManager.getInstance().getBinderStore().getCurrentGroup().getSupportEmail();
                if (TextUtils.isEmpty(supportEmail)) {
                    return;
                }

                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                mailIntent.setData(Uri.parse("mailto:" + supportEmail));
                // The activity finishes only when some app can handle the mailto intent; otherwise
                // the tap is ignored and the screen stays.
                if (ViewUtils.canResolveIntent(activity, mailIntent)) {
                    startActivity(mailIntent);
                    activity.finish();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(BrandingManager.getInstance().getBrandingColor());
                ds.setUnderlineText(true);
            }
        }, i, i + contactUs.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        TextView subtitleView = (TextView) view.findViewById(R.id.invalid_link_subtitle);
        subtitleView.setText(spannableString);
        // LinkMovementMethod is what lets the TextView pass taps to the ClickableSpan.
        subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

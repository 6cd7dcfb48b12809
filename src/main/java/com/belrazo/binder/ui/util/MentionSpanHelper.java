/*
 * Highlights mentions of the current user in a message by adding a branding-coloured background
 * span and a white text span over each occurrence of "@" followed by the profile's full name, its
 * first name, or the name of any of the profile's teams. All positions are first collected into
 * two parallel lists of begin and end offsets. The spans are then set in one pass on the same
 * builder, which is returned.
 */
package com.belrazo.binder.ui.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class MentionSpanHelper {

    public static SpannableStringBuilder highlightMentions(CharSequence originMessage) {
        // Spans are added to this new builder, so originMessage itself gains none.
        SpannableStringBuilder ssb = new SpannableStringBuilder(originMessage);
        return applyMentionSpans(ssb);
    }

    // modify the spannable element in origin message
    public static SpannableStringBuilder applyMentionSpans(SpannableStringBuilder ssb) {
        // Entry i of the begin list pairs with entry i of the end list. spanCount counts the pairs
        // across all three searches.
        List<Integer> mentionSpanBeginArray = new ArrayList<>();
        List<Integer> mentionSpanEndArray = new ArrayList<>();
        int spanOffsetBegin = 0;
        int spanOffsetEnd = 0;
        int index;
        String contentText = "";
        String mentionUserString = "";

        OrgMember myProfile = MyProfileInteractorImpl.getInstance().getSettings();
        int spanCount = 0;

        // cache user mention
        contentText = ssb.toString();
        mentionUserString = "@" + myProfile.getName();
        // Each match is found in the remaining tail of the text, and spanOffsetEnd, the end of the
        // previous match, turns that index back into a position in the full text. For "@A x @A":
        // the first index is 0, giving 0..2; the tail " x @A" then gives index 3, so 3+2 = 5..7.
        while (contentText.contains(mentionUserString)) {
            index = contentText.indexOf(mentionUserString);
            spanOffsetBegin = index + spanOffsetEnd;
            mentionSpanBeginArray.add(spanOffsetBegin);

            spanOffsetEnd = spanOffsetBegin + mentionUserString.length();
            mentionSpanEndArray.add(spanOffsetEnd);
            ++spanCount;

            contentText = contentText.substring(index + mentionUserString.length());
        }

        // firstName
        contentText = ssb.toString();
        mentionUserString = "@" + myProfile.getFirstName();
        // Reset so that offsets are measured from the start of the message again.
        spanOffsetEnd = 0;
        while (contentText.contains(mentionUserString)) {
            index = contentText.indexOf(mentionUserString);
            spanOffsetBegin = index + spanOffsetEnd;
            mentionSpanBeginArray.add(spanOffsetBegin);

            spanOffsetEnd = spanOffsetBegin + mentionUserString.length();
            mentionSpanEndArray.add(spanOffsetEnd);
            ++spanCount;

            contentText = contentText.substring(index + mentionUserString.length());
        }

        // cache team mention
        spanOffsetBegin = 0;
        // An empty team list adds no spans. Each team's search starts from the full message with
        // its own offset reset.
        List<Team2> team2s = myProfile.getTeams();
        for (Team2 team2 : team2s) {
            // each team name is searched in the whole message
            contentText = ssb.toString();
            spanOffsetEnd = 0;
            mentionUserString = "@" + team2.getName();
            while (contentText.contains(mentionUserString)) {
                index = contentText.indexOf(mentionUserString);
                spanOffsetBegin = index + spanOffsetEnd;
                mentionSpanBeginArray.add(spanOffsetBegin);

                spanOffsetEnd = spanOffsetBegin + mentionUserString.length();
                mentionSpanEndArray.add(spanOffsetEnd);
                ++spanCount;

                contentText = contentText.substring(index + mentionUserString.length());
            }
        }

        // mention span
        for (int mentionIndex = 0; mentionIndex < spanCount; mentionIndex++) {
            // A new span object is created for each occurrence, because setting an already
            // attached span on the builder moves it instead of adding a second one.
            ssb.setSpan(new BackgroundColorSpan(BrandingManager.getInstance().getBrandingColor()), mentionSpanBeginArray.get(mentionIndex),
                    mentionSpanEndArray.get(mentionIndex), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(BinderSdkController.getColor2(R.color.white)), mentionSpanBeginArray.get(mentionIndex), mentionSpanEndArray.get(mentionIndex),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }
}

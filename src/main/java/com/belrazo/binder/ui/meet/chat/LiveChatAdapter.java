/*
 * Renders live meeting chat comments in a list with two row layouts: one for the local user's own
 * messages and one for everyone else's. getItemViewType picks the row type from the comment's
 * participant. createView inflates the matching layout, styles its bubble background and stores a
 * ViewHolder as the row's tag. bindView later reads that tag to fill in the name, text and avatar
 * for the current comment. The view type count of two must match the two cases handled in
 * getItemViewType and createView, because the list recycles rows by type.
 */
package com.belrazo.binder.ui.meet.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.Participant;

public class LiveChatAdapter extends ViewItemAdapter<Comment> {

    /**
     * Caches a row's child views so binding does not repeat findViewById; bindMessage checks
     * actorName and avatar for null before using them.
     */
    private static class ViewHolder {
        public TextView actorName;
        FlexibleRichTextView talkContent;
        MXAvatarImageView avatar;
    }

    public LiveChatAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Comment item = super.getItem(position);
        // The holder cast relies on createView having set it as the row's tag; type 1 means the
        // comment is shown as another participant's.
        bindMessage((ViewHolder)view.getTag(), item, getItemViewType(position) == 1);
    }

    @Override
    public int getItemViewType(int position) {
        Comment comment = getItem(position);
        if (comment != null) {
            Participant participant = comment.getParticipant();
            if (participant != null) {
                // A missing comment or participant falls through to 1, so an unknown sender gets
                // the "from others" layout.
                return participant.isMyself() ? 0 : 1;
            }
        }
        return 1;
    }

    private void bindMessage(ViewHolder holder, Comment comment, boolean fromOther) {
        if (comment != null) {
            Participant participant = comment.getParticipant();
            // A null participant gives a null entity here, which the branches below handle
            // separately.
            AudioComponentEntity entity = (AudioComponentEntity)participant;
            if (holder.actorName != null) {
                // Rows from others combine the sender name and the formatted creation time through
                // the x_dash_x string, while own rows show only the time.
                if (fromOther) {
                    if (entity != null) {
                        holder.actorName.setText(BinderSdkController.getFormattedString(R.string.x_dash_x,
                                                                           entity.getName(),
                                                                           DateTimeUtil.formatFullDateTime(comment.getCreatedTime())));
                    }
                } else {
                    holder.actorName.setText(DateTimeUtil.formatFullDateTime(comment.getCreatedTime()));
                }
            }
            holder.talkContent.setText(comment.getText());
            // bind the avatar to the name#id
            String avatarId = null;
            // Without a participant, avatarId stays null and is passed to showAvatar as null.
            if(participant != null){
                avatarId = AvatarUtils.getSmallAvatar(entity);
            }
            if(holder.avatar!=null) {
                holder.avatar.setTag(entity);
                holder.avatar.showAvatar(avatarId, ContactInfo.buildContactName(entity));
                holder.avatar.setIndicatorVisible(false);
            }
        } else {
            // A null comment clears only the message text, so the name and avatar keep whatever
            // the recycled row showed before.
            holder.talkContent.setText("");
        }
    }


    @Override
    protected View createView(Context context, int position, ViewGroup parent, int layotResId) {
        int viewType = getItemViewType(position);
        View v = null;
        RelativeLayout layout;
        ViewHolder holder = new ViewHolder();
        // Read once in pixels and used for three rounded corners of whichever bubble is built
        // below.
        float cornerRadius = context.getResources().getDimension(R.dimen.chat_bubble_radius);
        switch (viewType) {
            case 0:
                // My own
                layout = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_to, null);
                holder.actorName = (TextView)layout.findViewById(R.id.tv_actor_name);
                holder.talkContent = (FlexibleRichTextView)layout.findViewById(R.id.tv_talk_content_flex);
                holder.talkContent.setTextColor(Color.WHITE);
                holder.avatar = (MXAvatarImageView)layout.findViewById(R.id.avatar);
                //Set for rich text view
                holder.talkContent.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                // The bubble container's background must be a GradientDrawable, or this cast
                // throws.
                GradientDrawable drawable = (GradientDrawable)layout.findViewById(R.id.layout_talk_content).getBackground();
                drawable.setColor(context.getResources().getColor(R.color.white)); //Set color for the common background
                drawable.setStroke(1, context.getResources().getColor(R.color.mxGrey20)); //Set stroke for the common background
                // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so with the zero pair third, own bubbles get a square bottom-right
                // corner.
                drawable.setCornerRadii(new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    0, 0, cornerRadius, cornerRadius});
                layout.setTag(holder);
                v = layout;
                break;
            case 1:
                // From others
                layout = (RelativeLayout)View.inflate(parent.getContext(), R.layout.row_live_chat_talk_from, null);
                holder.actorName = (TextView)layout.findViewById(R.id.tv_actor_name);
                holder.actorName.setTextColor(Color.BLACK);
                holder.talkContent = (FlexibleRichTextView)layout.findViewById(R.id.tv_talk_content_flex);
                holder.avatar = (MXAvatarImageView)layout.findViewById(R.id.avatar);
                //Set for the background
                holder.talkContent.setTextColor(context.getResources().getColor(R.color.chat_text_color)); //Set text color for the rich text view
                GradientDrawable fromDrawable = (GradientDrawable)layout.findViewById(R.id.layout_talk_content).getBackground();
                // Here the zero pair comes last, so bubbles from others get a square bottom-left
                // corner; their fill and stroke stay as the layout defines them.
                fromDrawable.setCornerRadii(new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius, 0, 0});
                layout.setTag(holder);
                v = layout;
                break;
        }
        // v stays null only for a type other than 0 or 1, which getItemViewType never returns.
        return v;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, here 0 and 1.
        return 2;
    }
}

/*
 * Shows meeting participants as square grid tiles, with an optional "invite attendees" tile at the
 * end. The invite tile is the shared placeholderItem sentinel, added once in the constructor. Both
 * the comparator and getItemViewType recognise it by reference, so it gets its own layout, view
 * type and bind path, and every re-sort keeps it last. createView inflates one of two layouts,
 * stores a ViewHolder in the view's tag and sizes the tile for the screen. bindView then reads
 * that holder and sets the name, role subtitle, avatar, invite-response state and presenter
 * indicator for each real participant.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.common.framework.R;

import java.util.Comparator;

public class ParticipantAdapter extends BaseParticipantAdapter {

    /**
     * Places the placeholder after every real participant whichever side it is on, so sorting
     * always leaves the invite tile last; two real entries are ordered by compareParticipants.
     */
    private static Comparator<AudioComponentEntity> participantComparator = new Comparator<AudioComponentEntity>() {
        @Override
        public int compare(AudioComponentEntity o1, AudioComponentEntity o2) {
            if (o1 == placeholderItem && o2 != placeholderItem) {
                return 1;
            }

            if (o1 != placeholderItem && o2 == placeholderItem) {
                return -1;
            }

            return compareParticipants(o1, o2);
        }
    };

    /**
     * A sentinel with null fields and an SSRC of -1 that is never a real participant; all checks
     * in this class compare it with ==, so equals plays no part. It is static, so every adapter
     * instance shares the same object.
     */
    public final static AudioComponentEntity placeholderItem = new AudioComponentEntity(null, null, null) {
        @Override
        public long getSsrc() {
            return -1;
        }
    };

    /**
     * For invite rows only avatarView and subtitleView are filled in and the other fields stay
     * null, so binding code for invite rows must not touch them.
     */
    private static class ViewHolder {
        ImageView avatarView;
        ImageView audioStateView;
        ImageView indicatorView;
        TextView nameView;
        TextView subtitleView;
        View avatarBgView;
        TextView responseStateView;
        View bottomBar;
    }

    /**
     * Passed to AvatarUtils.loadSmallAvatar when a participant has no avatar URL yet; once the
     * load completes it rebinds every row so the tile can pick up the new URL. Progress and error
     * callbacks are ignored.
     */
    private final EntityBase.EntityCallback dataListener = new EntityBase.EntityCallback() {

        @Override
        public void onProgress(String binderId, long timestamp, long sequence) {

        }

        @Override
        public void onError(String binderId, int errorCode, String errorMessage) {
        }

        @Override
        public void onCompleted(String binderId, String objectId) {
            notifyDataSetChanged();
        }
    };

    public ParticipantAdapter(Context context) {
        super(context);
        // Inviting is allowed for a host when participant invite is enabled, and for a non-host
        // when canInviteParticipants allows it; for example, a host with invite disabled gets no
        // invite tile.
        boolean isHost = LiveMeetManager.getInstance().isHost();
        boolean canInvite = (MeetFeatures.isParticipantInviteEnabled() && isHost) ||
                (MeetFeatures.canInviteParticipants() && (!isHost));
        // When the provider's app key equals this literal, the invite tile also needs an SDK
        // delegate; any other app key needs only canInvite.
        boolean isSDK = "Belrazo SDK".equals(BinderSdkController.getInstance().getBizServerFactory().getProvider().getAppKey());
        if (canInvite && (!isSDK || LiveMeetManager.getSdkDelegate() != null)) {
            // the invite row is shown as the placeholder item
            super.addItem(placeholderItem);
        }
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        AudioComponentEntity item = super.getItem(position);

        // View type 0 is the invite tile; it returns early so none of the participant fields,
        // which are null in its holder, are touched.
        if (getItemViewType(position) == 0) {
            ((ViewHolder) convertView.getTag()).avatarView.setColorFilter(BrandingManager
                    .getInstance().getMeetColorFilter());
            ((ViewHolder) convertView.getTag()).avatarView.setImageResource(R.drawable.liveshare_invite_attendee);
            ((ViewHolder) convertView.getTag()).subtitleView.setTextColor(BrandingManager.getInstance().getMeetColor());
            ((ViewHolder) convertView.getTag()).subtitleView.setText(R.string.Invite_Attendees);

            // The invite cell is dimmed, not hidden, while inviting is not allowed; alpha is reset
            // both ways because cells are recycled.
            if (!isChecked()) {
                convertView.setAlpha(0.2F);
            } else {
                convertView.setAlpha(1F);
            }

            return;
        } else {
            // Background, avatar filter and text colours are set on every bind so a recycled
            // participant view never keeps styling from its previous item.
            convertView.setBackgroundResource(R.drawable.bg_attendee_panel);
            ((ViewHolder) convertView.getTag()).avatarView.setColorFilter(null);
            ((ViewHolder) convertView.getTag()).bottomBar.setBackgroundColor(BinderSdkController.getColor2(R.color.translucent_black));
            ((ViewHolder) convertView.getTag()).nameView.setTextColor(BinderSdkController.getColor2(R.color.mxWhite));
        }

        // An empty name wins over every role: the tile shows "Unknown" and none of the role
        // branches below run.
        String name = item.getName();
        if (TextUtils.isEmpty(name)) {
            ((ViewHolder) convertView.getTag()).nameView.setText(R.string.Unknown);
        } else if (item.isPresenter() || item.isHost()) {
            // Your own entry is shown as the formatted "Me" name; a user who is both host and
            // presenter gets the subtitle "Host, Presenter", otherwise only the one role that
            // applies.
            if (item.isMyself()) {
                ((ViewHolder) convertView.getTag()).nameView
                        .setText(BinderSdkController.getFormattedString(R.string.x_Me, name));
                if (item.isHost() && item.isPresenter()) {
                    ((ViewHolder) convertView.getTag()).subtitleView
                            .setText(String.format("%s, %s", BinderSdkController.getLocalizedString(R.string.Host), BinderSdkController.getLocalizedString(R.string.Presenter)));
                } else {
                    ((ViewHolder) convertView.getTag()).subtitleView
                            .setText(String.format("%s", BinderSdkController.getLocalizedString(item.isHost() ? R.string.Host : R.string.Presenter)));
                }
                ((ViewHolder) convertView.getTag()).subtitleView.setVisibility(View.VISIBLE);
            } else if (item.isHost()) {
                ((ViewHolder) convertView.getTag()).nameView.setText(name);
                // Another participant who is host gets "Host", or "Host, Presenter" when also
                // presenting; a presenter who is not host falls to the next branch and gets
                // "Presenter" alone.
                if (!item.isPresenter()) {
                    ((ViewHolder) convertView.getTag()).subtitleView
                            .setText(String.format("%s", BinderSdkController.getLocalizedString(R.string.Host)));
                } else {
                    ((ViewHolder) convertView.getTag()).subtitleView
                            .setText(String.format("%s, %s", BinderSdkController.getLocalizedString(R.string.Host), BinderSdkController.getLocalizedString(R.string.Presenter)));
                }
                ((ViewHolder) convertView.getTag()).subtitleView.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) convertView.getTag()).nameView.setText(name);
                ((ViewHolder) convertView.getTag()).subtitleView
                        .setText(String.format("%s", BinderSdkController.getLocalizedString(R.string.Presenter)));
                ((ViewHolder) convertView.getTag()).subtitleView.setVisibility(View.VISIBLE);
            }
        } else if (item.isMyself()) {
            ((ViewHolder) convertView.getTag()).nameView
                    .setText(BinderSdkController.getFormattedString(R.string.x_Me, name));
            ((ViewHolder) convertView.getTag()).subtitleView
                    .setText(BinderSdkController.getLocalizedString(R.string.Joined));
            ((ViewHolder) convertView.getTag()).subtitleView.setVisibility(View.VISIBLE);
        } else {
            // A participant without a user id is labelled "Guest" in place of their name.
            if (TextUtils.isEmpty(item.getUserId())) {
                ((ViewHolder) convertView.getTag()).nameView
                        .setText(BinderSdkController.getLocalizedString(R.string.Guest));
            } else {
                ((ViewHolder) convertView.getTag()).nameView.setText(name);
            }
            ((ViewHolder) convertView.getTag()).subtitleView
                    .setText(BinderSdkController.getLocalizedString(R.string.Joined));
            ((ViewHolder) convertView.getTag()).subtitleView.setVisibility(View.VISIBLE);
        }

        // Team entries get the fixed team avatar and hide the subtitle, audio, indicator, response
        // and avatar-background views, so none of the invite-state logic below applies to them.
        if (item.isTeam()) {
            ((ViewHolder) convertView.getTag()).avatarView.setPadding(0, 0, 0, 0);
            ((ViewHolder) convertView.getTag()).avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideImageHelper.loadImageResource(((ViewHolder) convertView.getTag()).avatarView, R.drawable.meet_team_avatar);
            ((ViewHolder) convertView.getTag()).subtitleView.setVisibility(View.GONE);
            ((ViewHolder) convertView.getTag()).audioStateView.setVisibility(View.INVISIBLE);
            ((ViewHolder) convertView.getTag()).indicatorView.setVisibility(View.INVISIBLE);
            ((ViewHolder) convertView.getTag()).responseStateView.setVisibility(View.GONE);
            ((ViewHolder) convertView.getTag()).avatarBgView.setVisibility(View.GONE);
        } else {
            ((ViewHolder) convertView.getTag()).audioStateView.setVisibility(View.VISIBLE);
            AudioComponentEntity.ParticipantResponseState state = item.getInviteResponse();
            String avatarUrl = AvatarUtils.getSmallAvatar(item);
            // With no URL yet, a placeholder is centred with extra bottom padding and the small
            // avatar is requested; dataListener rebinds the rows when it arrives, and this branch
            // is then skipped.
            if (TextUtils.isEmpty(avatarUrl)) {
                ((ViewHolder) convertView.getTag()).avatarView.setPadding(0, 0, 0, BinderSdkController.getDimensionPixelSize2(R.dimen.margin_padding_35));
                ((ViewHolder) convertView.getTag()).avatarView.setScaleType(ImageView.ScaleType.CENTER);
                GlideImageHelper.loadImageWithPlaceholder(((ViewHolder) convertView.getTag()).avatarView, R.drawable.livemeet_participant_absented, avatarUrl);
                AvatarUtils.loadSmallAvatar(item, dataListener);
            } else {
                ((ViewHolder) convertView.getTag()).avatarView.setPadding(0, 0, 0, 0);
                ((ViewHolder) convertView.getTag()).avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // With a URL, the image fills the tile through CENTER_CROP with no padding, and
                // the default avatar is the placeholder while it loads.
                GlideImageHelper.loadImageWithPlaceholder(((ViewHolder) convertView.getTag()).avatarView, R.drawable.livemeet_default_avatar, avatarUrl);
            }

            // Invite-response states overwrite the subtitle set above: a pending invite shows the
            // avatar background, hides the audio icon and reads "Invited".
            if (state == AudioComponentEntity.ParticipantResponseState.WAIT_FOR_RESPONSE) {
                ((ViewHolder) convertView.getTag()).avatarBgView.setVisibility(View.VISIBLE);
                ((ViewHolder) convertView.getTag()).audioStateView.setVisibility(View.INVISIBLE);
                ((ViewHolder) convertView.getTag()).subtitleView.setText(R.string.Invited);
            } else if (state == AudioComponentEntity.ParticipantResponseState.NO_RESPONSE
                    || state == AudioComponentEntity.ParticipantResponseState.LEFT) {
                ((ViewHolder) convertView.getTag()).avatarBgView.setVisibility(View.VISIBLE);
                ((ViewHolder) convertView.getTag()).audioStateView.setImageResource(R.drawable.livemeet_close);
                // Both NO_RESPONSE and LEFT show the close icon over the avatar background; only
                // the subtitle tells them apart ("Invited" versus "Left").
                if (state == AudioComponentEntity.ParticipantResponseState.NO_RESPONSE) {
                    ((ViewHolder) convertView.getTag()).subtitleView.setText(R.string.Invited);
                } else {
                    ((ViewHolder) convertView.getTag()).subtitleView.setText(R.string.Left);
                }
            } else {
                ((ViewHolder) convertView.getTag()).avatarBgView.setVisibility(View.GONE);
                // Any other state counts as joined: the audio icon is tinted white and set from
                // getStateIconRes, and a result of -1 hides the icon.
                if (getStateIconRes(item, true) != -1) {
                    ((ViewHolder) convertView.getTag()).audioStateView.setVisibility(View.VISIBLE);
                    ((ViewHolder) convertView.getTag())
                            .audioStateView
                            .setColorFilter(BinderSdkController.getColor2(R.color.mxWhite));
                    ((ViewHolder) convertView.getTag()).audioStateView
                            .setImageResource(getStateIconRes(item, true));
                } else {
                    ((ViewHolder) convertView.getTag()).audioStateView.setVisibility(View.INVISIBLE);
                }
                if (!item.isVoipOrTelephony()) {
                    item.isDialIn();
                }
                ((ViewHolder) convertView.getTag()).responseStateView.setVisibility(View.GONE);
            }

            // The presenter dot is only visible for presenters and is tinted with the branding
            // meet colour; the cast assumes the indicator's drawable is a GradientDrawable, and a
            // missing drawable is skipped.
            boolean isPresenter = item.isPresenter();
            ((ViewHolder) convertView.getTag()).indicatorView.setVisibility((isPresenter) ? View.VISIBLE : View.INVISIBLE);
            GradientDrawable drawable =
                    ((GradientDrawable) ((ViewHolder) convertView.getTag()).indicatorView.getDrawable());
            if (drawable != null) {
                drawable.setColor(BrandingManager.getInstance().getMeetColor());
            }
        }
    }

    @Override
    public void refreshItems() {
        // Re-sorting through participantComparator keeps the invite tile after every participant
        // whenever the list is refreshed.
        sortItems(participantComparator);
    }

    @Override
    public int getItemViewType(int position) {
        AudioComponentEntity item = super.getItem(position);
        // Checked by identity against the shared sentinel, so only that exact object becomes view
        // type 0.
        if (item == placeholderItem) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns (0 and 1), because a list view expects
        // types from 0 to count minus one.
        return 2;
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();

        View view;
        // The layout is chosen from getItemViewType(position), not from the viewType argument.
        if (getItemViewType(position) == 0) {
            // Inflated without a parent, so the row gets no layout params from the XML;
            // applyItemSize sets them explicitly.
            view = LayoutInflater.from(context).inflate(R.layout.row_participant_invite, null);
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.row_participant_grid, null);
            holder.bottomBar = view.findViewById(R.id.bottom_bar);
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.audioStateView = (ImageView) view.findViewById(R.id.iv_audio_state);
            holder.nameView = (TextView) view.findViewById(R.id.tv_username);
            holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
            holder.indicatorView = (ImageView) view.findViewById(R.id.iv_indicator);
            holder.responseStateView = (TextView) view.findViewById(R.id.tv_response_state);
            holder.avatarBgView = view.findViewById(R.id.iv_avatar_bg);
        }

        view.setTag(holder);
        ImageRecycler.registerView(this, view);
        applyItemSize(context, view);
        return view;
    }

    /**
     * Makes each tile a square whose side is a third (tablet) or half (phone) of the screen's
     * height in landscape or width in portrait, minus 10 dp. For example, a phone in portrait with
     * widthPixels 1080, where 10 dp converts to 30 px, gives 540 - 30 = 510 px.
     */
    private void applyItemSize(Context context, View view) {
        int iw;
        int gap;
        // Orientation and display metrics come from the application context, not from the context
        // argument.
        if (AppUiUtils.isTablet(context)) {
            if (BinderSdkController.getAppContext().getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                iw = BinderSdkController.getAppContext().getResources().getDisplayMetrics().heightPixels / 3;
                gap = ToastUtil.dpToPx(BinderSdkController.getAppContext(), 10);
            } else {
                iw = BinderSdkController.getAppContext().getResources().getDisplayMetrics().widthPixels / 3;
                gap = ToastUtil.dpToPx(BinderSdkController.getAppContext(), 10);
            }
        } else {
            if (BinderSdkController.getAppContext().getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                iw = BinderSdkController.getAppContext().getResources().getDisplayMetrics().heightPixels / 2;
                gap = ToastUtil.dpToPx(BinderSdkController.getAppContext(), 10);
            } else {
                iw = BinderSdkController.getAppContext().getResources().getDisplayMetrics().widthPixels / 2;
                gap = ToastUtil.dpToPx(BinderSdkController.getAppContext(), 10);
            }
        }
        iw -= gap;
        // AbsListView.LayoutParams is the type a list or grid child needs; width and height are
        // both iw, which keeps the tile square.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(iw, iw);
        view.setLayoutParams(params);
    }
}

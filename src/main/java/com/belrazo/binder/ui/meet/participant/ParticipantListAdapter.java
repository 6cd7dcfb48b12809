/*
 * Shows a meeting's participants in an expandable list with three fixed sections (waiting for
 * approval, joined and invited), and binds each row's name, avatar, role text, state icon and
 * approve/deny buttons. Every mutator changes the flat participants list under the lock, then
 * calls setParticipants. That call sorts the list in place and rebuilds the sections, and the
 * mutator then notifies the list of the change. The section index sets the row type (0 waiting, 1
 * joined, 2 invited), and the row type sets both the layout and how onBindChild fills the row.
 * Approve and deny taps go to the ParticipantActionListener given to setListener.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.core.ApprovalStatus;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXRosterAvatarView;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.Participant;
import com.belrazo.mepsdk.util.UserNameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ParticipantListAdapter extends BaseExpandableAdapter {

    /**
     * Guards the participants list and the rebuilt sections during mutations; sortParticipants
     * takes it again when called from a mutator, which works because Java monitors are reentrant.
     */
    protected final Object lock = new Object();

    /**
     * Rebuilt from scratch by setParticipants; it holds either no sections, when there are no
     * participants, or exactly three in the order waiting, joined, invited.
     */
    private List<ParticipantGroup> sections = new ArrayList<>();
    /**
     * Holds the very list passed to setParticipants, so sorting, adding and removing here also
     * reorder and change the caller's list.
     */
    private List<AudioComponentEntity> participants = new ArrayList<>();
    private ParticipantActionListener listener;

    /**
     * Callback for the waiting-room buttons; each call receives the entity to act on, which may be
     * one of several sharing a unique id.
     */
    public interface ParticipantActionListener {
        void onApprove(AudioComponentEntity audioComponentEntity);

        void onDeny(AudioComponentEntity audioComponentEntity);
    }

    public ParticipantListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getSectionCount() {
        // Returns 0 when no participants were set, since setParticipants adds no sections in that
        // case.
        return sections == null ? 0 : sections.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // groupPosition must be below getSectionCount, otherwise sections.get throws.
        List<AudioComponentEntity> childList = sections.get(groupPosition).getParticipants();
        return (childList == null) ? 0 : childList.size();
    }

    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public boolean isSectionExpanded(int groupPosition) {
        return true;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.layout_participant_type;
    }


    @Override
    public boolean isSectionVisible(int groupPosition) {
        // An empty section is reported as not visible, while the other sections still show.
        return sections.get(groupPosition).getParticipants().size() > 0;
    }

    /**
     * Gives the participant only for joined rows, using getItemViewType on the flat position; any
     * other item type yields null.
     */
    public AudioComponentEntity getParticipant(int flatPosition) {
        int itemType = getItemViewType(flatPosition);
        // 2 is the type of a joined participant row
        if (itemType == 2) {
            int groupPosition = getSectionForItem(flatPosition);
            int childPosition = getPositionInSection(groupPosition, flatPosition);
            return sections.get(groupPosition).getParticipants().get(childPosition);
        }
        return null;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public void onBindFooter(ViewHolder viewHolder, int flatPosition) {
    }

    /**
     * Re-sorts and rebuilds the sections from the current list, for when entity fields such as
     * role or mute state changed without the list itself changing.
     */
    public void update() {
        synchronized (lock) {
            setParticipants(participants);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindChild(final ViewHolder viewHolder, int groupPosition, int childPosition) {
        // A null participant leaves the row exactly as it was bound before.
        final AudioComponentEntity participant = sections.get(groupPosition).getParticipants().get(childPosition);
        final int itemType = getChildViewType(groupPosition, childPosition);
        if (participant != null) {
            MXRosterAvatarView avatarView = (MXRosterAvatarView) viewHolder.findView(R.id.iv_avatar);
            // Layouts without an avatar view are left unbound.
            if (avatarView == null)
                return;
            TextView nameView = (TextView) viewHolder.findView(R.id.tv_title);
            TextView descriptionView = (TextView) viewHolder.findView(R.id.tv_subtitle);

            // Team rows get a fixed team avatar and no subtitle, with the localized Unknown as
            // name when the team has none.
            if (participant.isTeam()) {
                String name = participant.getName();
                nameView.setText(TextUtils.isEmpty(name) ? BinderSdkController.getLocalizedString(R.string.Unknown) : name);
                avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                descriptionView.setVisibility(View.GONE);
            } else {
                avatarView.setAvatar(AvatarUtils.getSmallAvatar(participant), ContactInfo.buildContactName(participant));

                String name = participant.getName();
                ImageView externalIndicator = (ImageView) viewHolder.findView(R.id.external_indicator);
                if (externalIndicator != null) {
                    // The external badge appears only when the flag is enabled, the own profile
                    // has loaded, and the participant's org id differs from the own org id.
                    if (FlagManager.getInstance().isEnabled(R.bool.enable_external_indicator)
                            && MyProfileInteractorImpl.getInstance().isLoaded()
                            && (!participant.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId()))) {
                        externalIndicator.setVisibility(View.VISIBLE);
                    } else {
                        externalIndicator.setVisibility(View.GONE);
                    }
                }
                // An empty name wins over the self label, so the local user with no name still
                // reads Unknown.
                if (TextUtils.isEmpty(name)) {
                    nameView.setText(R.string.Unknown);
                } else if (participant.isMyself()) {
                    nameView.setText(BinderSdkController.getFormattedString(R.string.x_Me, name));
                } else {
                    nameView.setText(name);
                }
            }

            // 3: invited, 1: waiting for approval, otherwise joined
            if (itemType == 3) {
                avatarView.setAlpha(0.5f);
                nameView.setAlpha(0.5f);
                descriptionView.setAlpha(0.5f);
                // Invited entries with no unique id are shown as Guest, replacing the name set
                // above; the subtitle then shows the fallback name from UserNameUtils.
                if (TextUtils.isEmpty(participant.getUniqueId())) {
                    nameView.setText(BinderSdkController.getLocalizedString(R.string.Guest));
                }
                descriptionView.setText(UserNameUtils.getFallbackName(participant));
                viewHolder.findView(R.id.iv_participant_deny).setVisibility(View.GONE);
                viewHolder.findView(R.id.iv_participant_participant_approve).setVisibility(View.GONE);

            } else if (itemType == 1) {

                // Resets the dimming an invited row may have left on this reused view.
                avatarView.setAlpha(1f);
                nameView.setAlpha(1f);
                descriptionView.setAlpha(1f);

                descriptionView.setText(BinderSdkController.getLocalizedString(R.string.Waiting_to_join));
                viewHolder.findView(R.id.iv_participant_deny).setVisibility(View.VISIBLE);
                viewHolder.findView(R.id.iv_participant_deny).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener the tap does nothing.
                        if (listener != null) {
                            // the first section holds the waiting participants
                            List<AudioComponentEntity> objects = sections.get(0).getParticipants();
                            // When several people wait and the tapped one has a unique id, every
                            // waiting entity with that id is denied, so one person waiting from
                            // two devices gets two onDeny calls; with a single waiting entity, or
                            // no unique id, only the tapped entity is reported.
                            if (objects.size() > 1 && !TextUtils.isEmpty(participant.getUniqueId())) {
                                for (AudioComponentEntity entity : objects) {
                                    if (TextUtils.equals(entity.getUniqueId(), participant.getUniqueId())) {
                                        listener.onDeny(entity);
                                    }
                                }
                            } else {
                                listener.onDeny(participant);
                            }

                        }
                    }
                });

                viewHolder.findView(R.id.iv_participant_participant_approve).setVisibility(View.VISIBLE);
                viewHolder.findView(R.id.iv_participant_participant_approve).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Same lookup as for deny: each waiting entity sharing the tapped
                            // unique id is approved, otherwise only the tapped entity.
                            List<AudioComponentEntity> objects = sections.get(0).getParticipants();
                            if (objects.size() > 1 && !TextUtils.isEmpty(participant.getUniqueId())) {
                                for (AudioComponentEntity entity : objects) {
                                    if (TextUtils.equals(entity.getUniqueId(), participant.getUniqueId())) {
                                        listener.onApprove(entity);
                                    }
                                }
                            } else {
                                listener.onApprove(participant);
                            }
                        }
                    }
                });
            } else {

                // Joined rows get fixed colors for name and subtitle.
                nameView.setTextColor(BinderSdkController.getColor2(R.color.mxGrey90));
                descriptionView.setTextColor(BinderSdkController.getColor2(R.color.mxGrey40));

                // Host comes before Presenter in the subtitle, so a host who also presents reads
                // "Host, Presenter" in the localized strings.
                if (participant.isHost()) {
                    descriptionView.setVisibility(View.VISIBLE);
                    if (!participant.isPresenter()) {
                        descriptionView.setText(String.format("%s", BinderSdkController.getLocalizedString(R.string.Host)));
                    } else {
                        descriptionView.setText(String.format("%s, %s", BinderSdkController.getLocalizedString(R.string.Host), BinderSdkController.getLocalizedString(R.string.Presenter)));
                    }
                } else if (participant.isPresenter()) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(String.format("%s", BinderSdkController.getLocalizedString(R.string.Presenter)));
                } else {
                    // Rows that are neither host nor presenter show the fallback name as subtitle.
                    descriptionView.setText(UserNameUtils.getFallbackName(participant));
                }

                viewHolder.findView(R.id.iv_indicator).setVisibility(View.VISIBLE);

                if (!participant.isVoipOrTelephony()) {
                    participant.isInVideoSession();
                }

                // getStateIconRes returns -1 when no icon applies; INVISIBLE hides the icon but
                // keeps its space in the row.
                if (getStateIconRes(participant, false) == -1) {
                    ((ImageView) viewHolder.findView(R.id.iv_indicator)).setVisibility(View.INVISIBLE);
                } else {
                    (viewHolder.findView(R.id.iv_indicator)).setVisibility(View.VISIBLE);
                    ((ImageView) viewHolder.findView(R.id.iv_indicator)).setColorFilter(BinderSdkController.getColor2(R.color.mxGrey40));
                    ((ImageView) viewHolder.findView(R.id.iv_indicator)).setImageResource(getStateIconRes(participant, false));
                }
            }
        }
    }

    @Override
    public void onBindHeader(ViewHolder holder, int groupPosition) {
        ParticipantGroup section = sections.get(groupPosition);
        TextView contentView = (TextView) holder.findView(R.id.tv_header);
        if (contentView != null) {
            // Sets the header text only when the header layout contains the tv_header view.
            holder.setText3(R.id.tv_header, section.getName());
        }
    }

    @Override
    public int getChildLayout(int itemType) {
        // Waiting and invited rows share one layout and differ only in what onBindChild shows; any
        // other type returns 0.
        if (itemType == 2) {
            return R.layout.item_meet_participant_list;
        } else if (itemType == 1) {
            return R.layout.item_meet_participant_list_waiting;
        } else if (itemType == 3) {
            return R.layout.item_meet_participant_list_waiting;
        } else {
            return 0;
        }
    }

    // section 0 -> waiting (1), section 1 -> joined (2), section 2 -> invited (3)
    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // Ties row type to section index, which matches the fixed order in which setParticipants
        // adds the three sections.
        if (groupPosition == 0) {
            return 1;
        } else if (groupPosition == 1) {
            return 2;
        } else if (groupPosition == 2) {
            return 3;
        } else {
            return super.getChildViewType(groupPosition, childPosition);
        }
    }

    /**
     * Sorts first so that each section keeps the global order: self, then hosts, then presenters,
     * then by name.
     */
    public void setParticipants(List<AudioComponentEntity> participants) {
        this.participants = participants;
        sortParticipants(participantComparator);

        // Cleared on each call, so the sections always reflect the current list.
        sections.clear();

        List<AudioComponentEntity> waitingTempList = new ArrayList<>();
        List<AudioComponentEntity> participantList = new ArrayList<>();
        List<AudioComponentEntity> guestInvitedList = new ArrayList<>();
        if (this.participants != null && this.participants.size() > 0) {
            for (AudioComponentEntity entity : this.participants) {
                // The waiting-room check comes first, so a pending entity lands in Waiting even if
                // its invite response is JOINED.
                if (entity.getWaitingRoomStatus() == ApprovalStatus.pending) {
                    waitingTempList.add(entity);
                    continue;
                }

                // Entities still waiting for a reply, never replying, or having left are listed as
                // invited.
                if (entity.getInviteResponse() == AudioComponentEntity.ParticipantResponseState.WAIT_FOR_RESPONSE ||
                        entity.getInviteResponse() == AudioComponentEntity.ParticipantResponseState.NO_RESPONSE ||
                        entity.getInviteResponse() == AudioComponentEntity.ParticipantResponseState.LEFT) {
                    guestInvitedList.add(entity);
                    continue;
                }

                // An entity counts as joined only with waiting-room status none; an entity
                // matching none of the three tests shows in no section, though it stays in
                // participants.
                if (entity.getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED
                        && entity.getWaitingRoomStatus() == ApprovalStatus.none) {
                    participantList.add(entity);
                    continue;
                }
            }
            // Sections are added only when at least one participant exists, and then all three,
            // even the empty ones.
            sections.add(new ParticipantGroup(BinderSdkController.getLocalizedString(R.string.Waiting), waitingTempList));
            sections.add(new ParticipantGroup(BinderSdkController.getLocalizedString(R.string.Joined), participantList));
            sections.add(new ParticipantGroup(BinderSdkController.getLocalizedString(R.string.Invited), guestInvitedList));
        }

    }

    public void removeParticipant(AudioComponentEntity participant) {
        synchronized (lock) {
            // Matches by participant id and removes every match, not just the first.
            Iterator<AudioComponentEntity> iterator = participants.iterator();
            while (iterator.hasNext()) {
                AudioComponentEntity entity = iterator.next();
                if (entity.getParticipantId().equals(participant.getParticipantId())) {
                    iterator.remove();
                }
            }
            setParticipants(participants);
            notifyDataSetChanged();
        }
    }

    public void removeParticipants(List<AudioComponentEntity> participants) {
        synchronized (lock) {
            // These are matched by getId, not by participant id; each given entity removes all
            // entries with the same id, so the work grows with the size of both lists.
            for (AudioComponentEntity participant : participants) {
                Iterator<AudioComponentEntity> iterator = this.participants.iterator();
                while (iterator.hasNext()) {
                    AudioComponentEntity entity = iterator.next();
                    if (entity.getId().equals(participant.getId())) {
                        iterator.remove();
                    }
                }
            }
            setParticipants(this.participants);
            notifyDataSetChanged();
        }
    }

    public void addParticipant(AudioComponentEntity participant) {
        synchronized (lock) {
            // No duplicate check is made, so adding an entity already present lists it twice.
            participants.add(participant);
            setParticipants(participants);
            notifyDataSetChanged();
        }
    }

    public void addParticipants(List<AudioComponentEntity> participants) {
        synchronized (lock) {
            // Appends to the held list, which must accept additions.
            this.participants.addAll(participants);
            setParticipants(this.participants);
            notifyDataSetChanged();
        }
    }

    /**
     * The list is sorted in place and left as is when null.
     */
    public void sortParticipants(Comparator comparator) {
        synchronized (lock) {
            if (null != participants)
                Collections.sort(participants, comparator);
        }
    }

    private static Comparator<AudioComponentEntity> participantComparator = new Comparator<AudioComponentEntity>() {
        @Override
        public int compare(AudioComponentEntity lhs, AudioComponentEntity rhs) {
            return compareParticipants(lhs, rhs);
        }
    };

    /**
     * Orders by self first, then hosts, then presenters, then name by String.compareTo. For
     * example, a host named Zoe sorts before a non-host named Amy, and Amy sorts before Bob when
     * neither is host or presenter; uppercase names sort before lowercase ones, since compareTo
     * compares UTF-16 code units.
     */
    static int compareParticipants(AudioComponentEntity lhs, AudioComponentEntity rhs) {
        if (lhs.isMyself() && !rhs.isMyself()) {
            return -1;
        } else if (!lhs.isMyself() && rhs.isMyself()) {
            return 1;
        }

        if (lhs.isHost() && !rhs.isHost()) {
            return -1;
        } else if (!lhs.isHost() && rhs.isHost()) {
            return 1;
        }

        if (lhs.isPresenter() && !rhs.isPresenter()) {
            return -1;
        } else if (!lhs.isPresenter() && rhs.isPresenter()) {
            return 1;
        }

        String lName = lhs.getName();
        String rName = rhs.getName();
        // If either name is null the pair counts as equal, so Collections.sort, being stable,
        // keeps their current relative order.
        if (lName != null && rName != null)
            return lName.compareTo(rName);

        return 0;
    }

    /**
     * Linear scan by participant id that returns the first match; null entries are skipped and a
     * null id always gives null.
     */
    public AudioComponentEntity findParticipantById(String user_id) {
        AudioComponentEntity result = null;
        int size = participants.size();
        for (int i = 0; i < size; i++) {
            AudioComponentEntity entity = participants.get(i);
            if (entity == null) {
                continue;
            }

            String current_user_id = entity.getParticipantId();
            if (user_id != null && user_id.equals(current_user_id)) {
                result = entity;
                break;
            }
        }
        return result;
    }

    /**
     * A video session takes precedence over VoIP or telephony. Inside a video session, a video
     * status other than Mute or Unmute yields -1, and so does a participant in neither mode.
     */
    protected int getStateIconRes(AudioComponentEntity item, boolean withBg) {
        if (item.isInVideoSession()) {
            if (item.getVideoStatus() == Participant.VideoStatus.Mute) {
                return R.drawable.audio_state_muted;
            } else if (item.getVideoStatus() == Participant.VideoStatus.Unmute) {
                return R.drawable.audio_state_unmuted;
            }
        } else if (item.isVoipOrTelephony()) {
            if (item.isTelephonyMuted()) {
                return R.drawable.phone_state_muted;
            } else {
                return R.drawable.phone_state_unmuted;
            }
        }
        return -1;
    }

    public void setListener(ParticipantActionListener listener) {
        this.listener = listener;
    }
}

/*
 * Feeds a RecyclerView with UserBinder rows, each showing a conversation name, a time label, an
 * unread count, a member count and a cover image. setProjects replaces the held list, orders it
 * newest first through the comparator and getSortTime, and redraws. addProjects and removeProjects
 * only change the list, so a caller must follow them with sortProjects and a notify call for the
 * change to show. The getSortTime value that orders a row is also the time its label shows, and
 * tapping a row hands its project to OpenChat.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.cards.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProjectsAdapter extends RecyclerView.Adapter<ProjectsAdapter.ProjectViewHolder> {


    private Context context;
    private List<UserBinder> projects = new ArrayList<>();
    /**
     * Orders by getSortTime descending, so the newest item comes first: sort times 200 and 100
     * compare as -1, which places 200 ahead.
     */
    private final Comparator<UserBinder> projectComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder userBinder, UserBinder t1) {


            long time1 = getSortTime(userBinder);
            long time2 = getSortTime(t1);

            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * When true, the first row gets the larger top margin and the last row the larger bottom
     * margin; set it through setExtraEdgeSpacing before rows are bound.
     */
    private boolean extraEdgeSpacing = false;


    public ProjectsAdapter(Context context) {
        this.context = context;
    }


    /**
     * Removes every held element equal to one in the given list, creating an empty list first if
     * none is held; it neither re-sorts nor notifies the view.
     */
    public void removeProjects(List<UserBinder> projects) {
        if (this.projects == null) {
            this.projects = new ArrayList<>();
        }
        this.projects.removeAll(projects);

    }


    /**
     * getSortTime reads the meet-started flag, so every item is flagged for the sort and unflagged
     * after it; when this returns, each item's flag is false whatever it was before.
     */
    public void sortProjects() {

        // meets are sorted by their start time while the flag is set
        for (UserBinder ub : projects) {
            ub.setMeetStarted(true);
        }

        Collections.sort(projects, projectComparator);

        for (UserBinder ub : projects) {
            ub.setMeetStarted(false);
        }
    }


    @Override
    public int getItemCount() {
        return projects != null ? projects.size() : 0;
    }


    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.mep_ex_item_projects, parent, false);
        return new ProjectViewHolder(v);
    }


    /**
     * Picks the timestamp a row is ordered and labelled by. A meet uses its start time while
     * flagged as started and its creation time otherwise. Any other binder uses its last feed
     * time, falling back to the board's updated time when that value is zero or negative.
     */
    private long getSortTime(UserBinder ub) {
        long sortTime;

        if (ub.isMeet()) {

            if (ub.isMeetStarted()) {
                sortTime = ub.getMeetStartTime();

            } else {
                sortTime = ub.getCreatedTime();

            }

        } else {

            sortTime = ub.getLastFeedTimestamp();
            if (sortTime <= 0) {
                sortTime = ub.getBoard().getUpdatedTime();
            }

        }

        return sortTime;

    }

    /**
     * Copies the items into the held list, so later changes to the caller's list do not reach the
     * adapter, then sorts and redraws everything.
     */
    public void setProjects(List<UserBinder> projects) {
        this.projects.clear();
        this.projects.addAll(projects);
        sortProjects();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        final UserBinder project = projects.get(position);
        project.getOwner();


        holder.titleView.setText(ConversationUtils.getConversationName(project));
        // The label uses the same value the list is sorted by, formatted as an optional relative
        // date inside the Last_activity_on template.
        String time = BinderSdkController.getFormattedString(R.string.Last_activity_on, DateTimeUtil.formatRelativeDateOptional(getSortTime(project), false));
        holder.infoView.setText(time);
        holder.unreadBadge.setUnreadCount(project.getUnreadFeedCount());


        bindMembers(holder, project);


        // The listener captures the project from this bind, and a recycled row gets a new listener
        // on its next bind, so a tap opens the project the row currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OpenChat(context, null).execute(project);
            }
        });


        // Layout params are rebuilt on every bind because the margins depend on the row's
        // position.
        RecyclerView.LayoutParams params;

        params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        int left = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
        int right = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
        int leftSmall = context.getResources().getDimensionPixelSize(R.dimen.space_small);
        int rightSmall = context.getResources().getDimensionPixelSize(R.dimen.space_small);


        // setMargins takes left, top, right, bottom, so leftSmall and rightSmall become the top
        // and bottom margins. With a single row only the position-0 branch runs, so that row gets
        // the larger top margin but not the larger bottom one.
        if (extraEdgeSpacing) {
            if (position == 0) {
                leftSmall = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            } else if (position == this.getItemCount() - 1) {
                rightSmall = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            }
        }


        params.setMargins(left, leftSmall, right, rightSmall);
        holder.itemView.setLayoutParams(params);


    }

    /**
     * With more than three members the count label shows how many are beyond three, e.g. 5 members
     * formats plus_x with 2. Otherwise the label is hidden, so a recycled row does not keep an
     * earlier count.
     */
    private void bindMembers(ProjectViewHolder holder, UserBinder project) {

        int totalMembers = project.getTotalMembers();
        int displayMembers = 0;
        if (totalMembers > 3) {

            displayMembers = totalMembers - 3;
            holder.membersCountView.setText(BinderSdkController.getFormattedString(R.string.plus_x, displayMembers));
            holder.membersCountView.setVisibility(View.VISIBLE);

        } else {
            holder.membersCountView.setVisibility(View.GONE);
        }


        holder.coverView.setVisibility(View.VISIBLE);


        // A project without a cover gets the binder avatar through setBinderWithFlag with the flag
        // false; one with a cover gets setBinder.
        if (!project.hasCover()) {
            AvatarHelper.setBinderWithFlag(holder.coverView, project, false);
        } else {
            AvatarHelper.setBinder(holder.coverView, project);
        }

    }


    /**
     * Appends without sorting, notifying or checking for duplicates.
     */
    public void addProjects(List<UserBinder> projects) {

        if (this.projects == null) {
            this.projects = new ArrayList<>();
        }

        this.projects.addAll(projects);
    }


    class ProjectViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView infoView;
        private ExUnreadBadgeTextView unreadBadge;
        public MXCoverView coverView;
        public TextView membersCountView;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            unreadBadge = (ExUnreadBadgeTextView) itemView.findViewById(R.id.tv_unread_count);
            coverView = (MXCoverView) itemView.findViewById(R.id.conversation_settings_cover);
            membersCountView = (TextView) itemView.findViewById(R.id.tv_members_count);


        }
    }


    public void setExtraEdgeSpacing(boolean extraEdgeSpacing) {
        this.extraEdgeSpacing = extraEdgeSpacing;
    }
}

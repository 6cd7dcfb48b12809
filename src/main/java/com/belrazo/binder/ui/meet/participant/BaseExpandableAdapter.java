/*
 * Adapts a list of sections into one flat RecyclerView list in which each section gives an
 * optional header row, its child rows when expanded, and a footer row when SectionInfo reports
 * one. Subclasses describe the sections and bind the rows, and the adapter copies their answers
 * into the sections snapshot. Every position lookup walks that snapshot from the first section. A
 * registered observer turns any change notification into a dirty flag, so the next getItemCount
 * rebuilds the snapshot. getItemViewType stores the position it was asked about so that
 * onCreateViewHolder can choose the header, child or footer layout.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseExpandableAdapter extends RecyclerView.Adapter<ViewHolder> {
    public interface ParticipantListListener {
        void onChildClick(BaseExpandableAdapter adapter, ViewHolder holder, int section, int position, View view);
    }

    public static interface OnHeaderClickListener {
        public void onClick(BaseExpandableAdapter adapter, ViewHolder holder, int section);
    }

    public static interface OnFooterClickListener {
        public void onClick(BaseExpandableAdapter adapter, ViewHolder holder, int section);
    }

    abstract public boolean isSectionVisible(int section);

    abstract public boolean isSectionExpanded(int section);

    abstract public int getSectionCount();

    abstract public int getChildCount(int section);

    abstract public int getHeaderLayout(int viewType);

    abstract public int getChildLayout(int viewType);

    abstract public int getFooterLayout(int viewType);

    protected Context context;
    /**
     * Position from the latest getItemViewType call; onCreateViewHolder only receives a view type,
     * so it reads this to work out whether the row is a header, footer or child.
     */
    private int lastPosition;
    /**
     * True after any change notification, and getItemCount rebuilds the snapshot while it is set.
     * It starts false, so the first snapshot is built in onAttachedToRecyclerView.
     */
    private boolean dirty;
    /**
     * One entry per subclass section, in section order; all position arithmetic runs over this
     * list rather than asking the subclass each time.
     */
    protected ArrayList<SectionInfo> sections = new ArrayList<SectionInfo>();
    private ParticipantListListener childClickListener;
    private OnHeaderClickListener headerClickListener;
    private OnFooterClickListener footerClickListener;

    public BaseExpandableAdapter(Context context) {
        this.context = context;
        registerAdapterDataObserver(new DirtyDataObserver());
    }

    private int countItems() {
        return countItemsInRange(0, sections.size());
    }

    /**
     * Asks the subclass about every section in order, replaces the whole snapshot, then clears the
     * dirty flag.
     */
    private void rebuildSections() {
        sections.clear();
        for (int i = 0, s = getSectionCount(); i < s; i++) {
            sections.add(new SectionInfo(
                    isSectionVisible(i),
                    isSectionExpanded(i),
                    getChildCount(i)));
        }
        dirty = false;
    }

    // Picks the layout resource for the item kind at the given adapter position.
    private int resolveItemViewType(int itemType, int sectionType) {
        // The kind is worked out from the stored adapter position, while the layout getters
        // receive the view type returned by getItemViewType rather than a section index. An
        // unknown kind yields layout 0.
        switch (getItemKind(itemType)) {
            case 0:
                return getHeaderLayout(sectionType);

            case 1:
                return getFooterLayout(sectionType);

            case 2:
                return getChildLayout(sectionType);

            default:
                return 0;
        }
    }

    /**
     * Converts an adapter position to a child index by counting back from the end of the section:
     * the child count minus the rows from this position to the section's end. Example with
     * sections of 4 rows (header plus 3 children) and 3 rows (header plus 2 children): position 5
     * in section 1 gives 2 - (7 - 5) = 0, the first child. Position 4, the header, gives -1, as
     * does a section index past the snapshot.
     */
    public int getPositionInSection(int section, int positionInAdapter) {
        if (section < sections.size()) {
            SectionInfo si = sections.get(section);
            int itemsInRange = countItemsInRange(0, section + 1);
            int ret = si.getChildCount()
                    - (itemsInRange - positionInAdapter)
                    + (si.hasFooter() ? 1 : 0);
            if (ret >= 0)
                return ret;
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        lastPosition = position;
        int section = getSectionForItem(position);
        switch (getItemKind(position)) {
            case 0:
                return getHeaderViewType(section);

            case 1:
                return getFooterViewType(section);

            case 2: {
                int sectionItemPosition = getPositionInSection(section, position);
                return getChildViewType(section, sectionItemPosition);
            }

            default:
                return super.getItemViewType(position);
        }
    }

    /**
     * Adds up row counts section by section and returns the first section whose running total
     * exceeds the position. With sections of 4 and 3 rows, position 4 gives section 1, and
     * position 7 or more gives -1.
     */
    public int getSectionForItem(int position) {
        int items = 0;
        for (int section = 0, ss = sections.size(); section < ss; section++) {
            items += countSectionItems(section);
            if (position < items) {
                return section;
            }
        }
        return -1;
    }

    // Returns 0 for a header, 1 for a footer and 2 for a child item.
    public int getItemKind(int position) {
        // Walks the sections with a running row total, testing header, then children, then footer.
        // With sections of 4 rows (header plus 3 children) and 3 rows, position 3 stops at a total
        // of 4 as a child, and position 4 reaches section 1's header at a total of 5. A position
        // past the last row also returns 0, the header kind.
        int items = 0;
        for (int section = 0, ss = sections.size(); section < ss; section++) {
            SectionInfo si = sections.get(section);
            boolean h = si.hasHeader();
            if (h && position < (++items))
                return 0;

            items += si.getChildCount();
            if (position < items) {
                return 2;
            }

            boolean b = si.hasFooter();
            if (b && position < (++items))
                return 1;
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        // The dirty flag starts false, so without this rebuild the empty snapshot would make
        // getItemCount report zero rows until the first change notification.
        rebuildSections();
    }

    public int getItemCount() {
        // A stale snapshot is rebuilt here, so positions resolved after getItemCount reflect the
        // subclass's current sections.
        if (dirty)
            rebuildSections();
        return countItems();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int kind = getItemKind(position);
        final int section = getSectionForItem(position);
        switch (kind) {
            case 0:
                // A click handler is installed only when the matching listener is set, so a
                // recycled holder can keep one from an earlier bind. The null check inside the
                // closure makes that old handler do nothing once the listener is cleared.
                if (headerClickListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (headerClickListener != null)
                                headerClickListener.onClick(
                                        BaseExpandableAdapter.this,
                                        holder,
                                        section);
                        }
                    });
                }
                onBindHeader(holder, section);
                break;

            case 1:
                if (footerClickListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (footerClickListener != null)
                                footerClickListener.onClick(
                                        BaseExpandableAdapter.this,
                                        holder,
                                        section);
                        }
                    });
                }
                onBindFooter(holder, section);
                break;

            case 2: {
                // Computed once at bind time and captured by the click closure, so a click reports
                // the child index the row had when it was bound.
                final int childPosition = getPositionInSection(section, position);
                if (this.childClickListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (childClickListener != null)
                                childClickListener.onChildClick(
                                        BaseExpandableAdapter.this,
                                        holder,
                                        section,
                                        childPosition,
                                        view);
                        }
                    });
                }
                onBindChild(holder, section, childPosition);
                break;
            }
        }
    }

    public abstract void onBindHeader(ViewHolder holder, int section);

    public abstract void onBindChild(ViewHolder holder, int section, int position);

    public abstract void onBindFooter(ViewHolder holder, int section);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // lastPosition supplies the row whose kind picks the header, footer or child layout. The
        // view is inflated without being attached to parent, because RecyclerView attaches it
        // itself.
        int layoutResourceId = resolveItemViewType(lastPosition, viewType);
        LayoutInflater inf = LayoutInflater.from(context);
        View main = inf.inflate(layoutResourceId, parent, false);
        ViewHolder holder = new ViewHolder(main);
        return holder;
    }

    /**
     * The default view types equal the kind codes, so without overrides each of the three row
     * kinds gets one view type.
     */
    public int getHeaderViewType(int section) {
        return 0;
    }

    public int getChildViewType(int section, int position) {
        return 2;
    }

    public int getFooterViewType(int section) {
        return 1;
    }

    /**
     * Builds snapshot entries for subclass sections from positionStart up to, but not including,
     * positionEnd, then reports the new rows. Example: with existing sections of 4 and 3 rows,
     * inserting one section of 3 rows at index 1 reports rows 4 to 6 as inserted and the 3 rows
     * after them as changed.
     */
    public void insertSections(int positionStart, int positionEnd) {
        ArrayList<SectionInfo> nsi = new ArrayList<SectionInfo>();
        for (int i = positionStart; i < positionEnd; i++)
            nsi.add(new SectionInfo(
                    isSectionVisible(i),
                    isSectionExpanded(i),
                    getChildCount(i)));
        if (positionStart < sections.size()) {
            sections.addAll(positionStart, nsi);
        } else {
            sections.addAll(nsi);
            // After an append the new entries start at this index, which the row counts below
            // need.
            positionStart = sections.size() - nsi.size();
        }
        int si = countItemsInRange(0, positionStart);
        // The second argument is a number of sections, so this sums only the rows of the new
        // sections.
        int count = countItemsInRange(positionStart, nsi.size());
        if (count > 0) {
            notifyItemRangeInserted(si, count);
            // getItemCount here sees the dirty flag just set by the insert notification, so it
            // rebuilds the snapshot from the subclass before the remaining rows are counted.
            notifyItemRangeChanged(si + count, getItemCount() - si - count);
        }
    }

    /**
     * Rows in one section: 1 for a visible header, its children when expanded, and 1 for a footer.
     * An index past the snapshot gives 0.
     */
    public int countSectionItems(int section) {
        int ss = sections.size();
        int sectionItems = 0;
        if (section < ss) {
            SectionInfo sectionInfo = sections.get(section);
            if (sectionInfo.hasHeader())
                sectionItems++;
            sectionItems += sectionInfo.getChildCount();
            if (sectionInfo.hasFooter())
                sectionItems++;
        }
        return sectionItems;
    }

    public void setOnChildClickListener(ParticipantListListener listener) {
        this.childClickListener = listener;
    }

    /**
     * Sums the rows of count sections starting at positionStart and stops at the end of the
     * snapshot, so an oversized count is clipped.
     */
    public int countItemsInRange(int positionStart, int count) {
        int ss = sections.size();
        int total = 0;
        for (int i = positionStart; i < ss && i < (positionStart + count); i++) {
            total += countSectionItems(i);
        }
        return total;
    }

    public void markDirty() {
        // notifyDataSetChanged also reaches DirtyDataObserver, and the rebuild itself waits for
        // the next getItemCount.
        dirty = true;
        notifyDataSetChanged();
    }

    /**
     * Every kind of change only marks the snapshot stale; the payload variant forwards to the
     * plain range change.
     */
    class DirtyDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            dirty = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            dirty = true;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            dirty = true;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            dirty = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }
    }

    /**
     * A snapshot of one section: whether its header shows, whether its children show, and how
     * many children it has. Sections have no footer row.
     */
    static class SectionInfo {
        private final boolean visible;
        private final boolean expanded;
        private final int childCount;

        SectionInfo(boolean visible, boolean expanded, int childCount) {
            this.visible = visible;
            this.expanded = expanded;
            this.childCount = childCount;
        }

        boolean hasHeader() {
            return visible;
        }

        boolean hasFooter() {
            return false;
        }

        int getChildCount() {
            // The raw count is kept while the section is collapsed. Visibility only controls the
            // header, so a hidden but expanded section still shows its children.
            return expanded ? childCount : 0;
        }
    }
}

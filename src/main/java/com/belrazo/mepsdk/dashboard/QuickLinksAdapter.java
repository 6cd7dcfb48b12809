/*
 * Feeds a RecyclerView with quick-link rows in one of two layouts chosen by viewStyle: 1 inflates
 * a fixed-size tile and any other value a full-width list row. Each bind resets the icon to a
 * placeholder, takes a file name from the link's icon URL and requests that resource
 * asynchronously, either from the link's binder or from the organization. The holder shows the
 * returned icon only if it still displays the same link. setQuickLinks and addQuickLinks keep the
 * list in the order of QuickLinkUtils' comparator. updateLinks merges changes and drops links not
 * visible on Android, and clicks report the tapped link to the listener.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.QuickLinkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QuickLinksAdapter extends RecyclerView.Adapter<QuickLinksAdapter.QuickLinkViewHolder> {

    private Context context;
    private OnQuickLinkClickListener listener;
    /**
     * 1 selects the tile layout, tile margins, title tint and the tile icon URL; any other value
     * selects the list layout, list margins and the plain icon URL.
     */
    private int viewStyle;
    /**
     * After setQuickLinks this is the caller's list itself, not a copy.
     */
    private List<QuickLinkData> quickLinks = new ArrayList<>();
    /**
     * List style only: when true, the first row gets the larger top margin and the last row the
     * larger bottom margin.
     */
    private boolean extraEdgeSpacing = false;


    public QuickLinksAdapter(Context context, int viewStyle, OnQuickLinkClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.viewStyle = viewStyle;
    }


    /**
     * Receives the QuickLinkData of the tapped row; when the adapter's listener is null, taps do
     * nothing.
     */
    public interface OnQuickLinkClickListener {
        public void onQuickLinkClick(QuickLinkData quickLinkData);
    }


    @Override
    public int getItemCount() {
        return quickLinks != null ? quickLinks.size() : 0;
    }

    @Override
    public void onBindViewHolder(QuickLinkViewHolder holder, int position) {
        holder.bind(position);
    }

    class QuickLinkViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;
        private TextView infoView;
        /**
         * The link last bound to this holder. Icon callbacks compare against it so a result that
         * arrives after the holder was rebound to another link is dropped.
         */
        private QuickLinkData boundLink;

        public QuickLinkViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_link);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);

            // Set once per holder; it finds its item through the position that bind stores in the
            // view tag, so it follows recycling without being replaced.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = (Integer) v.getTag();
                    QuickLinkData q = quickLinks.get(i);
                    if (listener != null) {
                        listener.onQuickLinkClick(q);
                    }
                }
            });

        }


        /**
         * Uses the last path segment of the tile icon URL, cut before any query string: in
         * "a/b/icon.png?x=1" the last slash is at 3 and '?' at 12, giving "icon.png". An empty URL
         * or one without a slash loads nothing, leaving the placeholder.
         */
        private void loadIconFromKey(QuickLinkData quickLinkData) {
            String key = quickLinkData.getTileIconUrl();


            if (!TextUtils.isEmpty(key)) {

                int startIndex = key.lastIndexOf("/");
                // The search for '?' starts after the last slash, so only a '?' inside the final
                // segment ends the name.
                int startIndexQuery = key.indexOf("?", startIndex + 1);

                if (startIndex >= 0 && startIndex < key.length()) {
                    if (startIndexQuery != -1) {
                        String keyFinal = key.substring(startIndex + 1, startIndexQuery);
                        loadIconByName(quickLinkData, keyFinal);
                    } else {
                        String keyFinal = key.substring(startIndex + 1);
                        loadIconByName(quickLinkData, keyFinal);
                    }
                }
            }

        }


        /**
         * Full-width row with the larger side margins. The small top and bottom margins
         * (setMargins order is left, top, right, bottom) grow to the larger size above the first
         * row and below the last when extraEdgeSpacing is set.
         */
        private void applyListMargins(int position) {
            RecyclerView.LayoutParams params;
            params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            int left = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            int right = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            int leftSmall = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            int rightSmall = context.getResources().getDimensionPixelSize(R.dimen.space_small);

            if (extraEdgeSpacing) {
                if (position == 0) {
                    leftSmall = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
                } else if (position == QuickLinksAdapter.this.getItemCount() - 1) {
                    rightSmall = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
                }
            }
            params.setMargins(left, leftSmall, right, rightSmall);
            itemView.setLayoutParams(params);
        }

        /**
         * Gives each tile fixed dimensions and spaces tiles side by side. The first tile gets the
         * larger left margin, the last a small left and larger right margin, the others a small
         * left margin, and every tile a 4-pixel bottom margin. A single tile takes the first
         * branch, so it gets no right margin.
         */
        private void applyTileMargins(int position) {

            RecyclerView.LayoutParams params;
            int maxXSize = context.getResources().getDimensionPixelSize(R.dimen.quick_links_tile_view_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.quick_links_tile_view_height);
            params = new RecyclerView.LayoutParams(maxXSize, height);

            int right = 0;
            int left = 0;

            if (position == 0) {
                left = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            } else if (position == QuickLinksAdapter.this.getItemCount() - 1) {
                left = context.getResources().getDimensionPixelSize(R.dimen.space_small);
                right = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            } else {
                left = context.getResources().getDimensionPixelSize(R.dimen.space_small);

            }

            params.setMargins(left, 0, right, 4);
            itemView.setLayoutParams(params);

        }


        public void bind(int position) {
            // The tag and boundLink are set before any async load starts, so the click listener
            // and icon callbacks see this bind's link.
            itemView.setTag(position);
            QuickLinkData quickLink = quickLinks.get(position);
            boundLink = quickLink;
            // Resetting to the placeholder first keeps a recycled row from showing the previous
            // link's icon while the new one downloads, or when its download fails.
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.quick_link_placeholder));
            if (viewStyle == 1) {
                loadIconFromKey(quickLink);
            } else {
                loadIconFromLink(quickLink);
            }
            titleView.setText(quickLink.getName());
            infoView.setText(quickLink.getDescription());
            if (viewStyle == 1) {
                // Tints the left-hand compound drawable of the title, index 0 of the left, top,
                // right, bottom array, with the branding color.
                Drawable[] conpoundDrawables = titleView.getCompoundDrawables();
                if (conpoundDrawables != null && conpoundDrawables.length > 0) {
                    Drawable cmplDrawable = conpoundDrawables[0];
                    AppUiUtils.tintDrawable(cmplDrawable, BrandingManager.getInstance().getBrandingColor());
                }
                applyTileMargins(position);
            } else {
                applyListMargins(position);
            }
        }


        /**
         * Same name extraction as loadIconFromKey, but from the general icon URL; used by the list
         * style.
         */
        private void loadIconFromLink(QuickLinkData quickLinkData) {
            String link = quickLinkData.getIconUrl();

            if (!TextUtils.isEmpty(link)) {

                int startIndex = link.lastIndexOf("/");
                int startIndexQuery = link.indexOf("?", startIndex + 1);


                if (startIndex >= 0 && startIndex < link.length()) {


                    if (startIndexQuery != -1) {
                        String keyFinal = link.substring(startIndex + 1, startIndexQuery);
                        loadIconByName(quickLinkData, keyFinal);
                    } else {
                        String keyFinal = link.substring(startIndex + 1);
                        loadIconByName(quickLinkData, keyFinal);
                    }


                }
            }


        }

        /**
         * A link with an object id downloads the named resource from that binder; a link without
         * one requests it as an organization resource. Errors are ignored, so the placeholder
         * stays. Both callbacks check boundLink by identity, because the holder may be rebound
         * before the URL arrives.
         */
        private void loadIconByName(final QuickLinkData quickLinkData, String keyFinal) {

            if (!TextUtils.isEmpty(quickLinkData.getObjectId())) {
                ConversationUtils.downloadBinderResource(quickLinkData.getObjectId(), keyFinal, new Callback<String>() {
                    @Override
                    public void onCompleted(String s) {
                        if (boundLink == quickLinkData) {
                            showIcon(s);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });

            } else {
                MyProfileInteractorImpl.getInstance().getOrgResource(keyFinal, new Callback<String>() {
                    @Override
                    public void onCompleted(String s) {
                        if (boundLink == quickLinkData) {
                            showIcon(s);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
            }
        }

        /**
         * Called only while this holder is still bound to the link whose icon was downloaded.
         */
        private void showIcon(String link) {
            if (!TextUtils.isEmpty(link)) {
                // Loading through the application context ties the request to the application's
                // lifetime rather than to an activity's; the placeholder also replaces the icon if
                // loading fails.
                Glide.with(BinderSdkController.getAppContext())
                        .load(link)
                        .error(R.drawable.quick_link_placeholder)
                        .placeholder(R.drawable.quick_link_placeholder)
                        .into(iconView);
            }
        }
    }



    /**
     * For each feed, removes the first link whose object id and feed id both match it, then
     * redraws once. A null list changes nothing and does not notify.
     */
    public void removeLinks(List<Feed> feeds) {


        if (feeds != null) {
            for (Feed feed : feeds) {


                Iterator<QuickLinkData> iterator = quickLinks.iterator();
                while (iterator.hasNext()) {
                    QuickLinkData ql = iterator.next();
                    if (TextUtils.equals(feed.getObjectId(), ql.getObjectId())
                            && TextUtils.equals(feed.getId(), ql.getFeedId())) {
                        iterator.remove();
                        break;

                    }
                }

            }
            notifyDataSetChanged();

        }
    }


    /**
     * Merges updates by isSameLink. A matching link that is still visible on Android is updated in
     * place, and one no longer visible is removed; only the first match for each update is
     * touched. An unmatched visible link is queued for adding, while an unmatched hidden one is
     * dropped.
     */
    public void updateLinks(List<QuickLinkData> updatedLinks) {


        List<QuickLinkData> addLinks = null;

        for (QuickLinkData updated : updatedLinks) {
            boolean contains = false;

            Iterator<QuickLinkData> iterator = quickLinks.iterator();
            while (iterator.hasNext()) {
                QuickLinkData userBinder = iterator.next();
                if (updated.isSameLink(userBinder)) {

                    contains = true;

                    if (QuickLinkUtils.isQuickLinkVisibleOnAndroid(updated)) {
                        userBinder.update(updated);
                        break;
                    } else {
                        iterator.remove();
                        break;
                    }
                }
            }


            if (!contains && QuickLinkUtils.isQuickLinkVisibleOnAndroid(updated)) {
                if (addLinks == null) {
                    addLinks = new ArrayList<>();
                }
                addLinks.add(updated);
            }

        }
        // Additions go through addQuickLinks so the whole list is re-sorted; updates made in place
        // alone leave the order as it was.
        if (addLinks != null && !addLinks.isEmpty()) {
            addQuickLinks(addLinks);
        }

        notifyDataSetChanged();
    }


    /**
     * Stores the given list itself and sorts it in place, so the caller's list is reordered and
     * later add and remove calls change it as well. The view is not notified here.
     */
    public void setQuickLinks(List<QuickLinkData> quickLinks) {
        this.quickLinks = quickLinks;

        Collections.sort(quickLinks, QuickLinkUtils.getQuickLinkComparator());

    }

    @Override
    public QuickLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        if (viewStyle == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.mep_ex_item_quick_links_tile, parent, false);

        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.mep_ex_item_quick_links, parent, false);

        }


        return new QuickLinkViewHolder(v);
    }


    public void setExtraEdgeSpacing(boolean extraEdgeSpacing) {
        this.extraEdgeSpacing = extraEdgeSpacing;
    }


    /**
     * Appends and re-sorts the whole list; null or empty input leaves it untouched. The view is
     * not notified here.
     */
    public void addQuickLinks(List<QuickLinkData> quickLinkDatas) {
        if (quickLinkDatas != null && !quickLinkDatas.isEmpty()) {
            quickLinks.addAll(quickLinkDatas);
            Collections.sort(quickLinks, QuickLinkUtils.getQuickLinkComparator());
        }
    }


    /**
     * Removes every link whose object id equals the binder's board id, without notifying the view.
     */
    public void removeLinksFor(UserBinder userBinder) {
        Iterator<QuickLinkData> iterator = quickLinks.iterator();
        while (iterator.hasNext()) {
            QuickLinkData quickLinkData = iterator.next();

            if (TextUtils.equals(quickLinkData.getObjectId(), userBinder.getBoardId())) {
                iterator.remove();
            }

        }
    }
}

/*
 * Shows each signature request as a row with a circular avatar ringed in a color chosen by
 * position, a name, and a check badge once the signer has any elements, and tracks one selected
 * row. Selection changes, from a row tap or from selectSignerByEvent, take effect by rebinding,
 * and binding the selected row is what notifies OnSignerSelectedListener. refreshSelection rebinds
 * without that notification, and scrollOnSelect tells the listener whether to scroll. setSigners
 * swaps the list without notifying, so callers must refresh the view themselves.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.annotation.shape.SvgElement;

import com.belrazo.binder.drawable.AvatarDrawable;
import com.belrazo.binder.drawable.CircleBorderTransformation;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.BitmapUtils2;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class SignerListAdapter2 extends RecyclerView.Adapter<SignerListAdapter2.SignerViewHolder> {
    /**
     * setSigners replaces this reference without copying. getItem bounds-checks the index, while
     * onBindViewHolder indexes the list directly.
     */
    private List<SignatureRequest> signers = new ArrayList<SignatureRequest>();
    private OnSignerSelectedListener signerViewHolderCallback;
    /**
     * Index in signers of the highlighted row. It starts at 0, so the first row is selected when
     * the list is first bound.
     */
    private int selectedPosition = 0;
    /**
     * Handed to the listener on the next selection callback and then reset to true. Only
     * selectSignerByEvent clears it.
     */
    private boolean scrollOnSelect = true;
    /**
     * Set by refreshSelection so that the next bind of the selected row repaints it without
     * calling the listener. That bind or a row tap clears it.
     */
    private boolean refreshPending = false;
    private String[] signerColors;

    public SignerListAdapter2() {
        // Loads the signer color strings once. Row i uses color i modulo the number of colors.
        signerColors = BinderSdkController.getAppContext().getResources().getStringArray(R.array.signer_color);
    }

    public SignatureRequest getItem(int position) {
        SignatureRequest request = null;
        // Returns null for any position outside 0 to size-1 instead of throwing.
        if (position >= 0 && position < signers.size()) {
            request = signers.get(position);
        }
        return request;
    }

    @Override
    public int getItemCount() {
        return this.signers.size();
    }

    public void setSigners(List<SignatureRequest> signers) {
        // selectedPosition is left unchanged when the list is replaced.
        this.signers = signers;
    }

    @Override
    public SignerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewIndex) {
        View v = LayoutInflater.from(BinderSdkController.getAppContext())
                .inflate(R.layout.signee_list_item, viewGroup, false);
        return new SignerViewHolder(v);
    }

    public void setOnSignerSelectedListener(OnSignerSelectedListener signerViewHolderCallback) {
        this.signerViewHolderCallback = signerViewHolderCallback;
    }

    public void refreshSelection() {
        refreshPending = true;
        // Rebinds every row. The bind of the selected row clears refreshPending instead of
        // notifying the listener.
        notifyItemRangeChanged(0, this.signers.size());
    }

    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(SignerViewHolder holder, final int position) {
        final SignatureRequest sr = this.signers.get(position);
        // A null request or actor returns early, so that row keeps the previous content and click
        // listener of its recycled holder.
        if (sr == null) return;

        User2 user = sr.getActor();
        if (user == null) return;

        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder reqOption = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        reqOption.setCrossFadeEnabled(true);
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory constants = reqOption.build();

        // With five colors, for example, positions 0 and 5 get the same color.
        String signerColor = signerColors[position % signerColors.length];
        int color = Color.parseColor(signerColor);

        // Anonymous requests show a fixed email-user icon and the actor's email. Clearing the tag
        // makes a later non-anonymous bind of this holder reload the avatar.
        if (sr.isAnonymous()) {

            com.bumptech.glide.RequestBuilder mAdapter = ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide
                    .with(BinderSdkController.getAppContext())
                    .asDrawable()
                    .load(Integer.valueOf(R.drawable.email_user_icon))
                    .skipMemoryCache(true))
                    .apply(
                            com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                    .centerInside()
                                    .placeholder(new AvatarDrawable(BitmapUtils2.drawableToBitmap(BinderSdkController.getDrawable2(R.drawable.user_default_avatar)),
                                            2, color, 2, BinderSdkController.getColor2(R.color.mxBg1)))
                                    .error(new AvatarDrawable(BitmapUtils2.drawableToBitmap(BinderSdkController.getDrawable2(R.drawable.user_default_avatar)),
                                            2, color, 2, BinderSdkController.getColor2(R.color.mxBg1)))
                                    .transform(new CircleBorderTransformation(2, color, 2, BinderSdkController.getColor2(R.color.mxBg1)))
                    );

            mAdapter.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(constants));
            mAdapter.into(holder.icon);

            holder.icon.setTag(R.id.signee_icon, null);
            holder.nameView.setText(sr.getActor().getEmail());
        } else {
            // The tag caches the avatar URL and color so a rebind with the same avatar skips reloading. The
            // name is set on every bind.
            String avatarKey = AvatarUtils.getSmallAvatar(user) + "#" + signerColor;
            // The key combines URL and color. The same avatar URL at a position with a different
            // color gives a new key and forces a reload.
            if (!InputValidator.isEqual((String) holder.icon.getTag(R.id.signee_icon), avatarKey)) {
                holder.icon.setTag(R.id.signee_icon, avatarKey);

                com.bumptech.glide.RequestBuilder mAdapter = com.bumptech.glide.Glide
                        .with(BinderSdkController.getAppContext())
                        .asDrawable();
                mAdapter.load(AvatarUtils.getSmallAvatar(user));

                mAdapter = ((com.bumptech.glide.RequestBuilder) mAdapter
                        .skipMemoryCache(true))
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerInside()
                                .placeholder(new AvatarDrawable(BitmapUtils2.drawableToBitmap(BinderSdkController.getDrawable2(R.drawable.user_default_avatar)),
                                        2, color, 2, BinderSdkController.getColor2(R.color.mxBg1)))
                                .error(new AvatarDrawable(BitmapUtils2.drawableToBitmap(BinderSdkController.getDrawable2(R.drawable.user_default_avatar)),
                                        2, color, 2, BinderSdkController.getColor2(R.color.mxBg1)))
                                .transform(new CircleBorderTransformation(2, color, 2, BinderSdkController.getColor2(R.color.mxBg1))));

                mAdapter.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(constants));
                mAdapter.into(holder.icon);
            }
            holder.nameView.setText(NameUtils.getShortName(sr.getActor()));
        }

        // The badge appears once the request has at least one element, and its checkmark is drawn
        // in the row's color.
        int count = sr.getElementsCount();
        holder.completedBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.completedBadge.setImageDrawable(new SignerAvatarDrawable(color, R.drawable.checkmark_icon));

        // Selection callbacks come from binding, so the listener fires whenever the selected row
        // is rebound with no refresh pending. That includes the first display and a rebind after
        // scrolling back into view.
        if (position == selectedPosition) {
            holder.layout.setBackgroundResource(R.drawable.signee_selected_bg);
            if (this.signerViewHolderCallback != null && !refreshPending) {
                this.signerViewHolderCallback.onSignerSelected(sr, position, scrollOnSelect);
                // Suppressing the scroll lasts for one notification only.
                scrollOnSelect = true;
            }
            refreshPending = false;
        } else {
            holder.layout.setBackgroundResource(R.drawable.signee_normal_bg);
        }
        // The captured position is the index at bind time. A tap selects it, clears any pending
        // refresh and rebinds every row, so the newly selected row notifies the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                refreshPending = false;
                notifyDataSetChanged();
            }
        });
    }

    public void selectSignerByEvent(SvgElement annotationVO) {
        // Looks up the user that AnnotationStyle maps to the element's unique id, then selects the
        // first signer with that actor that is not already selected. The resulting callback is
        // told not to scroll. Nothing changes if no user is mapped or no other row matches.
        User2 user = AnnotationStyle.getInstance().getEntity(annotationVO.getUniqueId());
        if (user != null) {
            for (int i = 0; i < signers.size(); i++) {
                if (user.equals(signers.get(i).getActor()) && i != selectedPosition) {
                    selectedPosition = i;
                    scrollOnSelect = false;
                    notifyItemRangeChanged(0, this.signers.size());
                    return;
                }
            }
        }
    }

    class SignerViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private ImageView completedBadge;
        private TextView nameView;
        private ConstraintLayout layout;

        public SignerViewHolder(View view) {
            super(view);
            layout = (ConstraintLayout) view.findViewById(R.id.signee_layout);
            icon = (ImageView) view.findViewById(R.id.signee_icon);
            completedBadge = (ImageView) view.findViewById(R.id.signee_completed_badge);
            nameView = (TextView) view.findViewById(R.id.signee_name);
        }
    }

    /**
     * Receives the selected request, its index, and whether the list should scroll to it.
     */
    public interface OnSignerSelectedListener {
        void onSignerSelected(SignatureRequest sr, int position, boolean scrollOnSelect);
    }
}

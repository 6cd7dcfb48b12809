/*
 * Holds the ordered signer list behind the signer RecyclerView and binds each row with a name
 * line, a secondary line, an order number and a circular avatar loaded with Glide. Row order is
 * signing order, and numbers and avatar ring colors are both derived from the position, so any
 * reorder needs a rebind to show correctly. addSigner and removeSigner notify the view themselves.
 * moveSigner and setShowOrderNumber do not, so the caller must notify after them. getSigners
 * exposes the live list rather than a copy.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.drawable.CircleBorderTransformation;
import com.belrazo.binder.drawable.AvatarDrawable;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.BitmapUtils2;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.NameFormatter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.util.UserNameUtils;

import java.util.ArrayList;
import java.util.List;

public class SignerListAdapter extends RecyclerView.Adapter<SignerListAdapter.SignerViewHolder> {

    /**
     * Index order is the signing order shown to the user as position + 1.
     */
    private List<User2> signers = new ArrayList<>();
    /**
     * Controls both the reorder handle and the order number of every row.
     */
    private boolean showOrderNumber = true;

    /**
     * Color strings from the signer_color array; each must be parseable by Color.parseColor, and
     * the array must not be empty, since rows pick one by position modulo its length.
     */
    private String[] avatarColors;

    public SignerListAdapter() {
        avatarColors = BinderSdkController.getAppContext().getResources()
                .getStringArray(R.array.signer_color);
    }

    @Override
    public SignerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(BinderSdkController.getAppContext());
        View signerItemView = inflater.inflate(R.layout.row_select_signer_item, parent, false);
        return new SignerViewHolder(signerItemView);
    }

    @Override
    public void onBindViewHolder(final SignerViewHolder holder, int position) {
        final User2 user = signers.get(position);
        // A null entry returns early and leaves whatever the recycled row last showed.
        if (user == null) {
            return;
        }

        holder.reorderHandle.setVisibility(showOrderNumber ? View.VISIBLE : View.GONE);

        // Without a name, customName is treated as an email: the first line shows its prefix and
        // the second the full value. With a name, a user lacking a user id falls back from email
        // prefix to formatted phone to an empty line, while a user with an id gets its display
        // name.
        if (TextUtils.isEmpty(user.getName())) {
            holder.userNameView.setText(InputValidator.getEmailPrefix(user.getCustomName()));
            holder.userEmailView.setText(user.getCustomName());
        } else {
            String email = UserNameUtils.getPreferredEmail(user);
            String phone = UserNameUtils.getPreferredLabel(user);

            if (TextUtils.isEmpty(user.getUserId())) {
                if (!TextUtils.isEmpty(email)) {
                    holder.userNameView.setText(InputValidator.getEmailPrefix(email));

                } else if (!TextUtils.isEmpty(phone)) {
                    holder.userNameView.setText(NameFormatter.format(phone));

                } else {
                    holder.userNameView.setText("");
                }

            } else {
                holder.userNameView.setText(NameUtils.getDisplayName(user));
            }

            holder.userEmailView.setText(UserNameUtils.getFallbackName(user));
        }

        holder.orderNumberView.setVisibility(showOrderNumber ? View.VISIBLE : View.GONE);
        // Position 0 shows "1", position 1 shows "2", and so on.
        holder.orderNumberView.setText(String.valueOf(position + 1));


        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder factoryBuilder =
                new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        factoryBuilder.setCrossFadeEnabled(true);
        final com.bumptech.glide.request.transition.DrawableCrossFadeFactory factory = factoryBuilder.build();

        // With 5 colors, position 7 uses index 2; because the color follows the position, a user's
        // ring color changes after a move.
        int colorIndex = position % avatarColors.length;
        final int color = Color.parseColor(avatarColors[colorIndex]);

        // Only users with a user id and no customName get a loaded photo; all others get the email
        // user icon in the same bordered circle.
        if (TextUtils.isEmpty(user.getCustomName()) && !TextUtils.isEmpty(user.getUserId())) {
            AvatarUtils.loadMediumAvatar(user, new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String jid, String id) {
                    // The view's R.id.user_avatar tag holds the small-avatar key last loaded into
                    // it. A matching key skips the reload, so rebinding the same user does not
                    // restart the cross-fade.
                    String oldId = (String) holder.avatarView.getTag(R.id.user_avatar);
                    if (InputValidator.isEqual(oldId, AvatarUtils.getSmallAvatar(user))) {
                        return;
                    }

                    holder.avatarView.setTag(R.id.user_avatar, AvatarUtils.getSmallAvatar(user));

                    com.bumptech.glide.RequestBuilder<Drawable> requestBuilder =
                            com.bumptech.glide.Glide.with(BinderSdkController.getAppContext()).asDrawable();

                    requestBuilder.load(AvatarUtils.getMediumAvatar(user));

                    // The medium avatar is cached on disk but not in memory, and is cropped to a
                    // circle with a 3-wide border in the row color. Until it loads, or if it
                    // fails, the placeholder and error show the default avatar in the same border.
                    requestBuilder = requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true).apply(
                            com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerInside().placeholder(
                                            new AvatarDrawable(
                                                    BitmapUtils2.drawableToBitmap(
                                                            BinderSdkController.getDrawable2(R.drawable.user_default_avatar)),
                                                    3, color,
                                                    3,
                                                    BinderSdkController.getColor2(R.color.white)))
                                    .error(new AvatarDrawable(
                                            BitmapUtils2.drawableToBitmap(
                                                    BinderSdkController.getDrawable2(R.drawable.user_default_avatar)),
                                            3, color,
                                            3,
                                            BinderSdkController.getColor2(R.color.white)))
                                    .transform(new CircleBorderTransformation(3,
                                            color, 3,
                                            BinderSdkController.getColor2(R.color.white))));

                    requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(factory));
                    requestBuilder.into(holder.avatarView);
                }

                @Override
                public void onError(String jid, int error, String message) {
                    // The error path loads the same medium avatar request without the tag check
                    // and without updating the tag.
                    com.bumptech.glide.RequestBuilder<Drawable> requestBuilder =
                            com.bumptech.glide.Glide.with(BinderSdkController.getAppContext()).asDrawable();

                    requestBuilder.load(AvatarUtils.getMediumAvatar(user));

                    requestBuilder = requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true).apply(
                            com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerInside().placeholder(
                                            new AvatarDrawable(
                                                    BitmapUtils2.drawableToBitmap(
                                                            BinderSdkController.getDrawable2(R.drawable.user_default_avatar)),
                                                    3, color,
                                                    3,
                                                    BinderSdkController.getColor2(R.color.white)))
                                    .error(new AvatarDrawable(
                                            BitmapUtils2.drawableToBitmap(
                                                    BinderSdkController.getDrawable2(R.drawable.user_default_avatar)),
                                            3, color,
                                            3,
                                            BinderSdkController.getColor2(R.color.white)))
                                    .transform(new CircleBorderTransformation(3,
                                            color, 3,
                                            BinderSdkController.getColor2(R.color.white))));

                    requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(factory));
                    requestBuilder.into(holder.avatarView);
                }

                @Override
                public void onProgress(String jid, long currentValue, long targetValue) {

                }
            });
        } else {
            com.bumptech.glide.RequestBuilder<Drawable> requestBuilder =
                    com.bumptech.glide.Glide.with(BinderSdkController.getAppContext()).asDrawable();

            // Clearing the tag makes sure a later bind of a user with an id into this recycled
            // holder is not mistaken for an avatar already loaded.
            holder.avatarView.setTag(R.id.user_avatar, null);
            requestBuilder.load(Integer.valueOf(R.drawable.email_user_icon));
            requestBuilder = requestBuilder.skipMemoryCache(true).apply(
                    com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerInside().placeholder(
                                    new AvatarDrawable(
                                            BitmapUtils2.drawableToBitmap(
                                                    BinderSdkController.getDrawable2(R.drawable.user_default_avatar)),
                                            3, color,
                                            3,
                                            BinderSdkController.getColor2(R.color.white)))
                            .error(new AvatarDrawable(
                                    BitmapUtils2.drawableToBitmap(
                                            BinderSdkController.getDrawable2(R.drawable.user_default_avatar)),
                                    3, color,
                                    3,
                                    BinderSdkController.getColor2(R.color.white)))
                            .transform(new CircleBorderTransformation(3,
                                    color, 3,
                                    BinderSdkController.getColor2(R.color.white))));
            requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(factory));
            requestBuilder.into(holder.avatarView);
        }
    }

    /**
     * This is the backing list itself; changes made through it reach the adapter without any
     * notify call.
     */
    public List<User2> getSigners() {
        return signers;
    }

    @Override
    public int getItemCount() {
        return signers.size();
    }

    /**
     * Positions outside 0..size-1 are ignored.
     */
    public void removeSigner(int position) {
        if (position >= 0 && position < signers.size()) {
            signers.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes and reinserts without notifying, so the caller must refresh the rows. toPos indexes
     * the list after removal: moving 1 to 3 in A,B,C,D first gives A,C,D, then A,C,D,B. Index
     * errors are caught and printed rather than thrown.
     */
    public void moveSigner(int fromPos, int toPos) {
        try {
            User2 u = signers.get(fromPos);
            signers.remove(fromPos);
            signers.add(toPos, u);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes effect only after the caller rebinds the rows.
     */
    public void setShowOrderNumber(boolean showOrderNumber) {
        this.showOrderNumber = showOrderNumber;
    }

    /**
     * Duplicates are detected in two ways. Users without customName are compared with User2.equals
     * through contains; users with customName are compared by that text alone, so two entries with
     * the same customName never coexist.
     */
    public void addSigner(User2 user2) {
        if (TextUtils.isEmpty(user2.getCustomName())) {
            if (!signers.contains(user2)) {
                signers.add(user2);
                notifyDataSetChanged();
            }
        } else {
            for (User2 existingUser : signers) {
                if (TextUtils.equals(user2.getCustomName(), existingUser.getCustomName())) {
                    return;
                }
            }
            signers.add(user2);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's views once per inflated row so binding does no lookups.
     */
    class SignerViewHolder extends RecyclerView.ViewHolder {

        private ImageView reorderHandle;
        private ImageView avatarView;
        private TextView userNameView;
        private TextView userEmailView;
        private TextView orderNumberView;

        public SignerViewHolder(View itemView) {
            super(itemView);

            reorderHandle = itemView.findViewById(R.id.reorder_handler);
            avatarView = itemView.findViewById(R.id.user_avatar);
            userNameView = itemView.findViewById(R.id.user_name);
            userEmailView = itemView.findViewById(R.id.user_email);
            orderNumberView = itemView.findViewById(R.id.order_number);
        }
    }
}

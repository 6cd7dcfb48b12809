/*
 * RecyclerView adapter that lists signers from allSigners matching a typed keyword and hides the
 * ones already chosen. getFilter builds the matching list under a lock on the filter's worker
 * thread. publishResults sorts that list, puts the current user first and shows it. A row with an
 * empty name is shown as an "add this typed address" entry driven by filterText. Clicks report a
 * signer to the listener and record it in selectedSigners, which removeSelectedSigner undoes.
 * setAllSigners must be called before filtering for anything to match.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.drawable.AvatarDrawable;
import com.belrazo.binder.drawable.CircleBorderTransformation;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.BitmapUtils2;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.util.UserNameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 过滤签名者的Adapter
 */
public class SignerFilterAdapter extends RecyclerView.Adapter<SignerFilterAdapter.SignerViewHolder> implements Filterable {
    /**
     * Stored as given by setAllSigners. It is read both by performFiltering and by findSignerByKey
     * on click.
     */
    private List<User2> allSigners = new ArrayList<User2>();
    /**
     * The list currently on screen, replaced as a whole in publishResults. getItemCount and
     * onBindViewHolder both index into it, so it must not change between those calls.
     */
    private List<User2> filteredSigners = new ArrayList<User2>();
    /**
     * Signers chosen by clicks. Filtering hides anyone found here, and removeSelectedSigner takes
     * entries out again.
     */
    private List<User2> selectedSigners = new ArrayList<User2>();
    /**
     * Held while the filtered list is built, because Filter runs performFiltering on a worker
     * thread.
     */
    private Object lock = new Object();
    /**
     * The last keyword, written on the worker thread in performFiltering. onBindViewHolder and the
     * click handler read it for rows with an empty name.
     */
    private String filterText;
    private OnSignerClickListener listener;

    class SignerViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView emailView;

        public SignerViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.filter_signer_icon);
            nameView = itemView.findViewById(R.id.filter_signer_name);
            emailView = itemView.findViewById(R.id.filter_signer_email);
        }
    }

    @Override
    public int getItemCount() {
        return filteredSigners.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence keyword) {
                FilterResults results = new FilterResults();
                List<User2> filtered = new ArrayList<User2>();
                synchronized (lock) {
                    filterText = keyword.toString();
                    for (User2 user : allSigners) {
                        //过滤匹配符合条件的结果
                        String name = user.getName();
                        String email = UserNameUtils.getPreferredEmail(user);
                        String phone = UserNameUtils.getPreferredLabel(user);
                        if (!TextUtils.isEmpty(name)) {
                            //先判断全名
                            if (name.toLowerCase().contains(keyword.toString().toLowerCase())) {
                                if (isSelectable(user)) {
                                    filtered.add(user);
                                }
                            } else if (!TextUtils.isEmpty(email)) {
                                //判断邮箱
                                if (email.toLowerCase().contains(keyword.toString().toLowerCase())) {
                                    //未选择的才显示
                                    if (isSelectable(user)) {
                                        filtered.add(user);
                                    }
                                }
                            } else if (!TextUtils.isEmpty(phone)) {
                                if (phone.toLowerCase().contains(keyword.toString().toLowerCase())) {
                                    //未选择的才显示
                                    if (isSelectable(user)) {
                                        filtered.add(user);
                                    }
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(email)) {
                                //判断邮箱
                                if (email.toLowerCase().contains(keyword.toString().toLowerCase())) {
                                    //未选择的才显示
                                    if (isSelectable(user)) {
                                        filtered.add(user);
                                    }
                                }
                            } else if (!TextUtils.isEmpty(phone)) {
                                if (phone.toLowerCase().contains(keyword.toString().toLowerCase())) {
                                    //未选择的才显示
                                    if (isSelectable(user)) {
                                        filtered.add(user);
                                    }
                                }
                            }
                        }
                    }
                    // When the flag is on, a new User2 is appended after the matches whatever the
                    // keyword. Any entry with an empty name is rendered by onBindViewHolder as the
                    // typed-address row.
                    if (FlagManager.getInstance().isEnabled(R.bool.enable_anonymous_to_sign)) {
                        User2 anonymous = new User2();
                        filtered.add(anonymous);
                    }
                }
                // results.values holds the newly built list, which publishResults sorts and then
                // shows as filteredSigners.
                results.count = filtered.size();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence keyword, FilterResults results) {
                // Runs on the thread that started the filter. The current user sorts first, and
                // the rest follow by String.compareTo on their names, which is case-sensitive.
                // Example: [Zoe, Adam (me), Bob] becomes [Adam, Bob, Zoe].
                filteredSigners = (List<User2>) results.values;
                Collections.sort(filteredSigners, new Comparator<User2>() {
                    @Override
                    public int compare(User2 user2, User2 t1) {
                        if (user2.isMyself()) {
                            return -1;
                        } else if (t1.isMyself()) {
                            return 1;
                        }
                        return user2.getName().compareTo(t1.getName());
                    }
                });
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public SignerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(BinderSdkController.getAppContext()).inflate(R.layout.select_signer_fiter_item, parent, false);
        SignerViewHolder holder = new SignerViewHolder(view);
        return holder;
    }

    //判断当前的签名者是否已经选择了
    private boolean isSelectable(User2 user2) {
        for (User2 selected : selectedSigners) {
            if (TextUtils.isEmpty(selected.getCustomName())) {
                //有user_id的选择user_id
                if (selected.getUserId().equals(user2.getUserId())) {
                    return false;
                }
            } else {
                if (TextUtils.equals(selected.getCustomName(), user2.getCustomName())) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setAllSigners(List<User2> signers) {
        // Takes effect on the next filter run; nothing is redrawn here.
        allSigners = signers;
    }

    public void setOnSignerClickListener(OnSignerClickListener l) {
        listener = l;
    }

    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(SignerViewHolder holder, final int position) {
        // An entry with an empty name is the typed-address row. It is shown in the branding colour
        // with the enabled icon when filterText is a valid email, or in grey with the Email_x text
        // and the disabled icon otherwise. Named entries show the name, marked with x_Me for the
        // current user, plus the fallback label.
        final User2 signer = filteredSigners.get(position);
        if (signer != null) {
            if (TextUtils.isEmpty(signer.getName())) {
                //姓名为空，表明是邮箱
                holder.emailView.setVisibility(View.GONE);
                if (InputValidator.isEmail(filterText)) {
                    //邮箱合法，则显示添加item
                    holder.nameView.setTextColor(BrandingManager.getInstance().getBrandingColor());
                    holder.iconView.setImageResource(R.drawable.placeholder_image_enabled);
                    holder.nameView.setText(filterText);
                } else {
                    //邮箱不合法，则显示邮箱 '输入邮箱%x'(灰色)
                    holder.nameView.setTextColor(BinderSdkController.getColor2(R.color.transaction_step_disabled));
                    holder.nameView.setText(BinderSdkController.getFormattedString(R.string.Email_x, filterText));
                    holder.iconView.setImageResource(R.drawable.placeholder_image_disabled);
                }
            } else {
                //显示在线签名者的名字
                holder.nameView.setTextColor(BinderSdkController.getColor2(R.color.flow_todo_title_enable));
                String name = NameUtils.getName(signer);
                if (signer.isMyself()) {
                    name = BinderSdkController.getFormattedString(R.string.x_Me, name);
                }
                holder.nameView.setText(name);
                String fallbackText = UserNameUtils.getFallbackName(signer);
                holder.emailView.setVisibility(View.VISIBLE);
                holder.emailView.setText(fallbackText);
                // loadAvatar runs whether the small-avatar fetch completes or fails, so the ring
                // and placeholder are drawn in both cases.
                AvatarUtils.loadSmallAvatar(signer, new EntityBase.EntityCallback() {
                    @Override
                    public void onCompleted(String s, String s1) {
                        loadAvatar(signer, holder.iconView, BinderSdkController.getColor2(R.color.mx_signature_waiting_to_sign));
                    }

                    @Override
                    public void onError(String s, int i, String s1) {
                        loadAvatar(signer, holder.iconView, BinderSdkController.getColor2(R.color.mx_signature_waiting_to_sign));
                    }

                    @Override
                    public void onProgress(String s, long l, long l1) {

                    }
                });
            }
            // The position is captured at bind time and passed unchanged to the listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (TextUtils.isEmpty(signer.getName())) {
                            //邮箱
                            if (InputValidator.isEmail(filterText)) {
                                //如果邮箱匹配到在线用户，则添加该用户为签名者；否则添加邮箱为签名者
                                User2 user = findSignerByKey(filterText);
                                if (user == null) {
                                    signer.setCustomName(filterText);
                                    listener.onSignerClick(signer, position);
                                    // The selection is recorded after the listener runs. The list
                                    // is not re-filtered here, so the chosen row stays visible
                                    // until the next filter call.
                                    selectedSigners.add(signer);
                                } else {
                                    if (user.isMyself()) {
                                        // Choosing the current user triggers
                                        // onSelectionModeChanged(true), which is an empty hook in
                                        // this class.
                                        onSelectionModeChanged(true);
                                    }
                                    listener.onSignerClick(user, position);
                                    selectedSigners.add(user);
                                }
                            }
                        } else {
                            //在线签名者
                            if (signer.isMyself()) {
                                onSelectionModeChanged(true);
                            }
                            listener.onSignerClick(signer, position);
                            selectedSigners.add(signer);
                        }
                    }
                }
            });
        }
    }

    //从选择列表里面删除选择的签名人
    public void removeSelectedSigner(User2 user) {
        // Uses the same split as isSelectable: entries without a custom name match by equals, the
        // others by custom name. Only the first match is removed.
        Iterator iterator = selectedSigners.iterator();
        while (iterator.hasNext()) {
            User2 selected = (User2) iterator.next();
            if (TextUtils.isEmpty(selected.getCustomName())) {
                if (selected.equals(user)) {
                    iterator.remove();
                    break;
                }
            } else {
                if (TextUtils.equals(selected.getCustomName(), user.getCustomName())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public interface OnSignerClickListener {
        void onSignerClick(User2 signer, int position);
    }

    private User2 findSignerByKey(String key) {
        // Exact, case-sensitive comparison with each signer's preferred email; the first hit wins
        // and null means none.
        for (User2 user : allSigners) {
            if (TextUtils.equals(UserNameUtils.getPreferredEmail(user), key)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Loads the user's small avatar through Glide with full disk caching, centre-inside scaling, a
     * circular border in the given colour and a cross-fade. The placeholder and error images wrap
     * the default avatar in an AvatarDrawable with the same ring arguments as the
     * CircleBorderTransformation, so all three states look alike.
     */
    private void loadAvatar(User2 user2, final ImageView avatar, int color) {
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder fadeBuilder = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        fadeBuilder.setCrossFadeEnabled(true);
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory options = fadeBuilder.build();
        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(BinderSdkController.getAppContext()).asDrawable();
        requestBuilder.load(AvatarUtils.getSmallAvatar(user2));
        //内嵌
        com.bumptech.glide.request.RequestOptions innerOptions = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .centerInside()
                .placeholder(new AvatarDrawable(BitmapUtils2.drawableToBitmap(BinderSdkController.getAppContext().getResources().getDrawable(R.drawable.user_default_avatar)),
                        2,
                        color,
                        2,
                        BinderSdkController.getColor2(R.color.mxBg1)))
                .error(new AvatarDrawable(BitmapUtils2.drawableToBitmap(BinderSdkController.getAppContext().getResources().getDrawable(R.drawable.user_default_avatar)),
                        2,
                        color,
                        2,
                        BinderSdkController.getColor2(R.color.mxBg1)));
        //外嵌
        com.bumptech.glide.RequestBuilder avatarRequest = requestBuilder.apply(innerOptions
                .transform(new CircleBorderTransformation(
                        2,
                        color,
                        2,
                        BinderSdkController.getColor2(R.color.mxBg1))));
        avatarRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(options));
        avatarRequest.into(avatar);
    }

    /**
     * Empty hook called with true when the current user is chosen as a signer.
     */
    public void onSelectionModeChanged(boolean isSelectionMode) {
    }
}

/*
 * Builds a fixed list of seven avatar choices: a take-photo entry at position 0, a custom-photo
 * slot at position 1, and five bundled raw-resource avatars at positions 2 to 6. One
 * SelectionManager, in single-selection mode, is shared with every view holder and tracks the
 * chosen row by position. Position 1 starts selected and is selected again whenever a custom photo
 * path arrives through setCustomPhotoPath. Clicks on position 0 never change the selection and are
 * passed to the registered listener instead. getSelectedAvatarPath turns the chosen entry into a
 * file path for the caller.
 */
package com.belrazo.mepwl.onboarding.profile;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.files.ActivatableViewHolder;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepwl.R;

import java.util.ArrayList;
import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder> {

    /**
     * The order is fixed by the constructor, and bind, onClick and setCustomPhotoPath all rely on
     * index 0 being take-photo and index 1 being the custom slot.
     */
    private List<AvatarItem> items;

    /**
     * Selection is keyed by adapter position with a constant id of 0L, and each holder gets this
     * same instance in onCreateViewHolder.
     */
    private SelectionManager selectionManager = new SelectionManager();

    private OnAvatarClickListener listener;

    /**
     * Kept so setCustomPhotoPath can update the index-1 entry in place without looking it up in
     * the list.
     */
    private final AvatarItem customItem;

    /**
     * Returns a file path for the first selected position, preferring the item's path over its
     * resource. For example, selecting predefined_avatar3 (position 4, no path) copies that raw
     * resource to "predefined_avatar3.png" under "user_avatars". The custom slot with no path and
     * resId 0 yields null.
     */
    public String getSelectedAvatarPath() {
        String filePath = null;

        List<Integer> positions = selectionManager.getSelectedPositions();
        // With single selection, only the first position is read.
        if (positions != null && positions.size() > 0) {
            Integer position = positions.get(0);
            AvatarItem avatarItem = items.get(position);
            if (avatarItem != null  && !TextUtils.isEmpty(avatarItem.getPath())) {
                filePath = avatarItem.getPath();
            }  else if (avatarItem != null && avatarItem.getResId() != 0) {
                filePath = AppUiUtils.copyRawResToFile(BinderSdkController.getAppContext(),
                        avatarItem.getResId(), String.format("%s.png", avatarItem.getName()), "user_avatars");
            }
        }
        return filePath;
    }

    /**
     * Holds either a resource id, or a file path that takes precedence over it; name is used only
     * to build the copied file's name.
     */
    public static class AvatarItem {
        private int resId;
        private String name;
        private String path;
        private AvatarItem(int resId, String name) {
            this.resId = resId;
            this.name = name;
        }
        public static AvatarItem create(int resId, String name) {
            return new AvatarItem(resId, name);
        }

        String getName() {
            return name;
        }
        public String getPath() {
            return path;
        }

        public int getResId() {
            return resId;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    public AvatarAdapter() {
        // The capacity of 7 matches the seven entries added below.
        this.items = new ArrayList<>(7);
        selectionManager.setSelectionMode(true);
        selectionManager.setSingleSelection(true);
        items.add(AvatarItem.create(R.drawable.ic_take_photo, null));
        // resId 0 and no path make bind show user_default_avatar until a photo path is set.
        customItem = AvatarItem.create(0, null);
        items.add(customItem);
        items.add(AvatarItem.create(R.raw.predefined_avatar1, "predefined_avatar1"));
        items.add(AvatarItem.create(R.raw.predefined_avatar2, "predefined_avatar2"));
        items.add(AvatarItem.create(R.raw.predefined_avatar3, "predefined_avatar3"));
        items.add(AvatarItem.create(R.raw.predefined_avatar4, "predefined_avatar4"));
        items.add(AvatarItem.create(R.raw.predefined_avatar5, "predefined_avatar5"));

        // Preselects the custom slot at position 1.
        selectionManager.setSelected(1,0L, true);
    }

    class AvatarViewHolder extends ActivatableViewHolder implements View.OnClickListener {
        private MXAvatarImageView avatarImage;
        private final View icon;
        private final View checkIcon;

        public AvatarViewHolder(View itemView, SelectionManager selectionManager) {
            super(itemView, selectionManager);
            avatarImage = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
            avatarImage.setOnClickListener(this);
            icon = itemView.findViewById(R.id.icon);
            // Hidden by default; bind shows it only for position 0.
            icon.setVisibility(View.GONE);
            icon.setOnClickListener(this);
            checkIcon = itemView.findViewById(R.id.iv_check);
        }

        public void bind(AvatarItem item) {
            // Decided by adapter position, not by the item, so whichever item sits at index 0 gets
            // the icon in place of the avatar image.
            if (getAdapterPosition() == 0) {
                avatarImage.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
            } else {
                avatarImage.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
            }
            // Image precedence is file path, then resource id, then the default avatar drawable.
            if (!TextUtils.isEmpty(item.getPath())) {
                avatarImage.setAvatarPicture(item.getPath());
            } else if (item.getResId() != 0){
                avatarImage.setAvatarPictureResource(item.getResId());
            } else {
                avatarImage.setAvatarPictureResource(R.drawable.user_default_avatar);
            }
            if (selectionManager.isSelected(getAdapterPosition(),0L)) {
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Position 0 only notifies the listener and leaves the selection untouched.
            int position = getAdapterPosition();
            if (position == 0) {
                if (listener != null) {
                    listener.onItemClick(position, v);
                }
            } else {
                // Tapping the already selected avatar does nothing. Otherwise every row is rebound
                // so the previous row's check mark is redrawn.
                if (!selectionManager.isSelected(position,0L)) {
                    selectionManager.handleClick(this);
                    AvatarAdapter.this.notifyDataSetChanged();
                }
            }

        }
    }

    public void setListener(OnAvatarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.avatar_list_item, parent, false);
        return new AvatarViewHolder(itemView, selectionManager);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the new path on the custom slot, selects position 1 and rebinds all rows so the image
     * and check mark update.
     */
    public void setCustomPhotoPath(String photoPath) {
        customItem.setPath(photoPath);
        selectionManager.setSelected(1,0L, true);
        notifyDataSetChanged();
    }

    /**
     * Invoked by this adapter only for clicks on position 0.
     */
    public interface OnAvatarClickListener {
        void onItemClick(int position, View itemView);
    }
}

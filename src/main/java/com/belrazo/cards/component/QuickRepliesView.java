/*
 * A horizontal, scrolling row of quick-reply buttons. The constructor stores the entity and then
 * installs a horizontal LinearLayoutManager. It also installs an adapter over the entity's
 * quick_replies list, which inflates one button item per entry and tags each button with its
 * entry.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class QuickRepliesView extends RecyclerView {
    private ComponentEntity entity;

    public QuickRepliesView(Context context, ComponentEntity entity, String viewType, boolean isEditable) {
        super(context);
        // The entity must be stored before setupLayoutManager, because that method reads its quick
        // replies. A null entity fails there.
        this.entity = entity;
        setupLayoutManager(context);
    }

    private void setupLayoutManager(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        // The adapter keeps the list reference it is given. Entries added to that list later show
        // only after the adapter is notified.
        QuickReplyAdapter adapter = new QuickReplyAdapter(entity.getQuick_replies());
        setAdapter(adapter);
    }

    /**
     * Caches the button with id button_1 from the item layout, so binding does not look it up
     * again for each row.
     */
    public class QuickReplyViewHolder extends RecyclerView.ViewHolder {
        protected Button button;

        public QuickReplyViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.button_1);
        }
    }

    public class QuickReplyAdapter extends RecyclerView.Adapter<QuickReplyViewHolder> {
        private List<ButtonEntity> items;

        public QuickReplyAdapter(List<ButtonEntity> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(QuickReplyViewHolder holder, int position) {
            // position ranges over 0 up to getItemCount() minus 1, so a null list never reaches
            // this line.
            ButtonEntity buttonEntity = items.get(position);
            holder.button.setText(buttonEntity.getTitle());
            // The tag carries the whole entry, so code that reads the button gets its ButtonEntity
            // back.
            holder.button.setTag(buttonEntity);
        }

        @Override
        public int getItemCount() {
            // A null quick_replies list gives an empty row instead of an exception.
            return items != null ? items.size() : 0;
        }

        @Override
        public QuickReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed for layout parameters, and attachToRoot is false because
            // RecyclerView adds the item view itself.
            View itemLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_aq_item_1, parent, false);
            QuickReplyViewHolder quickReplyViewHolder = new QuickReplyViewHolder(itemLayout);
            return quickReplyViewHolder;
        }
    }
}

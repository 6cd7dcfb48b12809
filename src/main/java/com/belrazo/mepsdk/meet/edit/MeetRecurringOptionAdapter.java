/*
 * Shows the recurring-delete options as single-choice radio rows and tracks which index is chosen.
 * Clicking a row stores its position, rebinds every row so only that one is checked, and then
 * tells the listener. setOptions must be called before the adapter is attached, and
 * getSelectedOption returns "" until a row is clicked.
 */
package com.belrazo.mepsdk.meet.edit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.widget.BrandingMaterialRadioButton;
import com.belrazo.mepsdk.R;

import java.util.List;

public class MeetRecurringOptionAdapter extends RecyclerView.Adapter<MeetRecurringOptionAdapter.OptionViewHolder> {

    private OnOptionSelectedListener listener;

    interface OnOptionSelectedListener {
        void onOptionSelected();
    }

    /**
     * Returns "" when no options are set or nothing has been chosen yet.
     */
    public String getSelectedOption() {
        if (options != null && selectedIndex != -1)
            return options.get(selectedIndex);
        return "";
    }

    private List<String> options;
    /**
     * -1 means no row has been chosen yet.
     */
    private int selectedIndex = -1;

    @Override
    public int getItemCount() {
        return options != null ? options.size() : 0;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meet_dialog_with_recycler_view, null);
        return new OptionViewHolder(view);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        String option = options.get(position);
        holder.radioButton.setChecked(position == selectedIndex);
        holder.content.setText(option);
        // The position is kept in the row's tag so the click handler can read it back.
        holder.itemView.setTag(position);
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        BrandingMaterialRadioButton radioButton;

        public OptionViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            radioButton = (BrandingMaterialRadioButton) itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds all rows, which unchecks the previously chosen
                    // one.
                    selectedIndex = (int) v.getTag();
                    notifyDataSetChanged();
                    if (listener != null)
                        listener.onOptionSelected();
                }
            });
        }
    }

    /**
     * Keeps the list as given and does not notify, so it must be set before the RecyclerView gets
     * this adapter.
     */
    public void setOptions(List<String> options) {
        this.options = options;
    }
}

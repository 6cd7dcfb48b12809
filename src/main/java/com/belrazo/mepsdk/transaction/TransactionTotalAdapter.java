/*
 * Shows one row per total amount, keyed by a currency text. setTotals copies the map into two
 * parallel lists in the map's iteration order, which is insertion order for a LinkedHashMap, and
 * refreshes. Each bind then labels the row and prints its amount with two decimals.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.mepsdk.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransactionTotalAdapter extends RecyclerView.Adapter<TransactionTotalAdapter.TotalViewHolder> {
    /**
     * Parallel to amounts: the key and the amount at the same index describe one row.
     */
    private List<String> items = new ArrayList<>();
    private List<Double> amounts = new ArrayList<>();

    public TransactionTotalAdapter(Context context) {
    }

    @Override
    public void onBindViewHolder(TotalViewHolder holder, int position) {
        String item = items.get(position);
        Double amount = amounts.get(position);
        // A null or empty key gives the plain label with the currency text hidden. A key such as
        // "EUR" gives the label followed by " (EUR)" and also shows "EUR" in its own view.
        if (TextUtils.isEmpty(item)) {
            holder.label.setText(R.string.Total_Amount);
            holder.usdText.setVisibility(View.GONE);
        } else {
            String str = BinderSdkController.getLocalizedString(R.string.Total_Amount)+" ("+item+")";
            holder.label.setText(str);
            holder.usdText.setVisibility(View.VISIBLE);
            holder.usdText.setText(item);
        }
        // Grouping is off and two decimals are forced, so 1234.5 prints as "1234.50" and 0.5
        // prints as "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        df.setGroupingUsed(false);
        holder.amountText.setText(df.format(amount));
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public TotalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_transaction_edit_total, parent, false);
        return new TotalViewHolder(view);
    }

    /**
     * Replaces the previous rows completely; totals must not be null.
     */
    public void setTotals(LinkedHashMap<String, Double> totals) {
        items.clear();
        amounts.clear();
        for(Map.Entry<String, Double> entry : totals.entrySet()) {
            items.add(entry.getKey());
            amounts.add(entry.getValue());
        }
        notifyDataSetChanged();
    }

    class TotalViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private TextView amountText;
        private TextView usdText;

        public TotalViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.tv_total);
            amountText = itemView.findViewById(R.id.tv_total_amount);
            usdText = itemView.findViewById(R.id.tv_usd);
        }
    }
}

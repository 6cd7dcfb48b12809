/*
 * Holds one transaction filter criterion, tagged by an int type code. Codes 100, 101 and 105 carry
 * a label, 102 and 103 a start and end time in milliseconds, and 104 an amount range kept as text
 * with an optional currency. The fragment creates items in buildFilterItems and reads them back in
 * restoreFilters. getDisplayText renders any item as one line of text, and the amount getters turn
 * the text bounds into numbers. Being Serializable lets a list of items travel in a Bundle.
 */
package com.belrazo.mepsdk.transaction.filter;

import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.DateTimeFormatUtils;

import java.io.Serializable;

public class FilterItem implements Serializable {
    private int type;
    private String label;
    /**
     * Raw amount bounds as the user typed them, so they may contain commas; empty or null means
     * that side has no bound.
     */
    private String minValue;
    private String maxValue;
    private long startTime;
    private long endTime;
    private String currency;

    public FilterItem(int type, String label) {
        this.label = label;
        this.type = type;
    }

    public FilterItem(int type, String minValue, String maxValue) {
        this.type = type;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public FilterItem(int type, long start, long end) {
        this.type = type;
        this.startTime = start;
        this.endTime = end;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Picks the rendering by type code. For 104 with minValue "", maxValue "500" and currency
     * "USD" the result is "< 500 USD". With both bounds it is "10 USD - 500 USD", and with neither
     * it is "".
     */
    public String getDisplayText() {
        String text;
        switch (type) {
            case 100: // transaction type
                text = label;
                break;
            case 101: // beneficiary
                text = label;
                break;
            case 102: // date created
                String staryStr = DateTimeFormatUtils.formatMillis(startTime);
                String endStr = DateTimeFormatUtils.formatMillis(endTime);
                text = BinderSdkController.getFormattedString(R.string.Created, staryStr + " - " + endStr);
                break;
            case 103: // due date
                staryStr = DateTimeFormatUtils.formatMillis(startTime);
                endStr = DateTimeFormatUtils.formatMillis(endTime);
                text = BinderSdkController.getFormattedString(R.string.Due, staryStr + " - " + endStr);
                break;
            case 104: // amount
                if (TextUtils.isEmpty(minValue) && TextUtils.isEmpty(maxValue)) {
                    text = "";
                } else if (TextUtils.isEmpty(minValue)) {
                    text = "< " + maxValue + " " + currency;
                } else if (TextUtils.isEmpty(maxValue)) {
                    text = "> " + minValue + " " + currency;
                } else {
                    text = minValue + " " + currency + " - " + maxValue + " " + currency;
                }
                break;
            case 105: // currency
                text = label;
                break;
            default:
                text = label;
        }
        // the display text is kept in label
        label = text;
        return text;
    }

    public int getType() {
        return type;
    }

    /**
     * Commas are removed before parsing, so "1,500" gives 1500.0. With no upper bound it returns
     * Double.MAX_VALUE, so any amount passes a <= comparison. Text that still does not parse makes
     * Double.valueOf throw NumberFormatException.
     */
    public double getMaxAmount() {
        if (!TextUtils.isEmpty(maxValue)) {
            return Double.valueOf(maxValue.replaceAll(",", ""));
        }
        return Double.MAX_VALUE;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The lower bound defaults to 0 when empty. Otherwise it is parsed the same way as
     * getMaxAmount.
     */
    public double getMinAmount() {
        if (!TextUtils.isEmpty(minValue)) {
            return Double.valueOf(minValue.replaceAll(",", ""));
        }
        return 0;
    }

    public String getMinValue() {
        return minValue;
    }

    public long getStartTime() {
        return startTime;
    }
}

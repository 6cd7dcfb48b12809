/*
 * Decides whether a transaction meets a set of filter criteria. The constructor sorts each
 * FilterItem by its type code into per-field constraints, and matches requires every constraint to
 * pass, while unset constraints pass by default. Most fields come from the transaction's string
 * property map; creation time comes from the transaction itself.
 */
package com.belrazo.mepsdk.transaction.filter;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterMatcher {
    private List<String> subCategories = new ArrayList<>();
    private List<String> beneficiaries = new ArrayList<>();
    /**
     * Both ends at -1 means no date range; a range of 10 to 20 accepts only 11 through 19, because
     * both bounds are exclusive.
     */
    private long createdFrom = -1, createdTo = -1;
    private long dueFrom = -1, dueTo = -1;
    private Double amountMin = null, amountMax = null;
    private String currency = null;
    private List<FilterItem> criteria = new ArrayList<>();

    /**
     * Sub-category and beneficiary items accumulate into lists, while a later date, amount or
     * currency item overwrites an earlier one of the same kind; unknown type codes stay in
     * criteria but add no constraint.
     */
    public FilterMatcher(List<FilterItem> criteria) {
        this.criteria.clear();
        this.criteria.addAll(criteria);
        for (FilterItem item : this.criteria) {
            switch(item.getType()) {
                case 100:
                    subCategories.add(item.getDisplayText());
                    break;
                case 101:
                    beneficiaries.add(item.getDisplayText());
                    break;
                case 102:
                    createdFrom = item.getStartTime();
                    createdTo = item.getEndTime();
                    break;
                case 103:
                    dueFrom = item.getStartTime();
                    dueTo = item.getEndTime();
                    break;
                case 104:
                    amountMin = item.getMinAmount();
                    amountMax = item.getMaxAmount();
                    break;
                case 105:
                    currency = item.getDisplayText();
                    break;
            }
        }
    }

    private boolean matchesAmount(Map<String, String> properties) {
        // && binds tighter than ||, so the test passes when either bound is null and otherwise
        // needs an amount strictly between them: with bounds 50 and 100, 75 passes while 50 and
        // 100 fail. A non-numeric amount throws NumberFormatException.
        return (this.amountMin == null || this.amountMax == null || properties.containsKey("amount") && (this.amountMin < Double.valueOf(properties.get("amount")) && this.amountMax > Double.valueOf(properties.get("amount"))));
    }

    private boolean matchesBeneficiary(Map<String, String> properties) {
        return (beneficiaries .size() == 0 || properties.containsKey("beneficiary") && beneficiaries.contains(properties.get("beneficiary")));
    }

    private boolean matchesCurrency(Map<String, String> properties) {
        // TextUtils.equals tolerates a null property value instead of throwing.
        return (currency == null || properties.containsKey("currency") && (TextUtils.equals(properties.get("currency"), currency)));
    }

    private boolean matchesDueDate(Map<String, String> properties) {
        // Only both bounds at -1 disables the check; a due date that is not a valid long throws
        // NumberFormatException.
        return ((dueFrom == -1 && dueTo == -1) || (properties.containsKey("due_date") && (dueFrom < Long.parseLong(properties.get("due_date")) && dueTo > Long.parseLong(properties.get("due_date")))));
    }

    private boolean matchesSubCategory(Map<String, String> properties) {
        return (subCategories.size() == 0 || (properties.containsKey("sub_category") && subCategories.contains(properties.get("sub_category"))));
    }

    private boolean matchesCreatedTime(BoardTransaction tx) {
        long createdTime = tx.getCreatedTime();
        return ((createdFrom == -1 && createdTo == -1) || ((createdFrom < createdTime && createdTo > createdTime)));
    }

    public boolean matches(BoardTransaction tx) {
        Map<String, String> props = tx.getFilter();

        // An empty criteria list fails every transaction rather than accepting all of them.
        return (criteria != null && criteria.size() > 0) &&
                matchesSubCategory(props) &&
                matchesBeneficiary(props) &&
                matchesCreatedTime(tx) &&
                matchesDueDate(props) &&
                matchesCurrency(props) &&
                matchesAmount(props);
    }

}

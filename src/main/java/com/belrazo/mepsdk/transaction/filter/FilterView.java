/*
 * Lets the presenter hand the filter screen its type, beneficiary and currency choices.
 */
package com.belrazo.mepsdk.transaction.filter;

import com.belrazo.binder.base.BaseView;

import java.util.List;

public interface FilterView extends BaseView {
    void setBeneficiaryOptions(List<String> options);

    void setCurrencyOptions(List<String> stringList);

    void setTypeOptions(List<String> options);
}

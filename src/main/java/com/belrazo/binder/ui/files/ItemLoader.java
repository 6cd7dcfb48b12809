/*
 * Declares one call that returns the PageElement list for a given Page2.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;

import java.util.List;

public interface ItemLoader {
    List<PageElement> loadItems(Page2 item);
}

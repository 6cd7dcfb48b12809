package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.vo.PageState;

/**
 * Maps PageState objects to string ids and back.
 */
public interface VoConverter {

    /**
     * Returns the VOId
     *
     * @return String Id
     */
    String getVoId(PageState vo);

    /**
     * Returns the VO with ID.
     *
     * @param voId The VO Id
     * @return PageView State
     */
    PageState findVo(String voId);
}

/*
 * Source of page menu items. Items are addressed by int, map to icon and title resources, and are
 * opened with a Context and an argument Bundle.
 */
package com.belrazo.binder.pagemenu;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.vo.TypedItem;

import java.util.List;

public interface PageMenuProvider {

    /**
     * 获取Page Menu的项目列表
     */
    List<TypedItem> getItems();

    /**
     * 图标资源ID
     */
    int getIconRes(int item);

    /**
     * 标题资源ID
     */
    int getTitleRes(int item);

    /**
     * 打开Page Menu项目
     */
    void openItem(Context context, int item, Bundle args);
}

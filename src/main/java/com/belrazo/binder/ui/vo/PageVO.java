package com.belrazo.binder.ui.vo;

/**
 * Stores a Feed with object id as id and feed id as title.
 */
public class PageVO extends BinderFeedVO {
}

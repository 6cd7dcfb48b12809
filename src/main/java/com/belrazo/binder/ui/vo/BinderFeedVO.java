package com.belrazo.binder.ui.vo;

/**
 * Entity VO of a feed; PageVO is the one that is parcelled (through PageVO$$Parcelable).
 */
public class BinderFeedVO extends EntityVO {
}

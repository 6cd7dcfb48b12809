package com.belrazo.binder.ui.vo;

/**
 * Entity VO of a user binder; BinderVO is the one that is parcelled (through BinderVO$$Parcelable).
 */
public class UserBinderVO extends EntityVO {
}

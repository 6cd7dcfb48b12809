package com.belrazo.binder.ui.vo;

/**
 * Entity VO of a board file; SignatureVO is the one that is parcelled (through SignatureVO$$Parcelable).
 */
public class BinderFileVO extends EntityVO {
}

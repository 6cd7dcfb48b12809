package com.belrazo.binder.ui.vo;

/**
 * Entity VO of a folder; FileVO is the one that is parcelled (through FileVO$$Parcelable).
 */
public class BinderFolderVO extends EntityVO {
}

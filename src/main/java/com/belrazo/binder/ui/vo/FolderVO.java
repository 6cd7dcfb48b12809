package com.belrazo.binder.ui.vo;

/**
 * Plain id and title pair with no extra conversion.
 */
public class FolderVO extends IdTitlePair {

}

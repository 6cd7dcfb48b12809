/*
 * Contact id/title pair that adds no members of its own to IdTitlePair.
 */
package com.belrazo.binder.ui.vo;

public class ContactVO extends IdTitlePair {
}

/*
 * Team id/title pair that adds no members of its own to IdTitlePair.
 */
package com.belrazo.binder.ui.vo;

public class TeamVO extends IdTitlePair {
}

/*
 * Layer type that adds nothing to TouchableLayer's touch contract.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment;

public interface ShapeLayer extends TouchableLayer {

}

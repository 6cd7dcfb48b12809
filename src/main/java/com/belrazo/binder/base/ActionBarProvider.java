/*
 * Returns an ActionBarConfig for a screen, chosen by a boolean flag.
 */
package com.belrazo.binder.base;

public interface ActionBarProvider {

    public ActionBarConfig getActionBarConfig(boolean isBindView);

}

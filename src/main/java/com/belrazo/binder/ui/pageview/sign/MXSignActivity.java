/*
 * An activity with no members of its own; all of its behaviour comes from MXStackActivity.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.ui.common.MXStackActivity;

public class MXSignActivity extends MXStackActivity {}

/*
 * Support-library image view that adds only a public int field named index.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

public class BbcodeImageView extends AppCompatImageView {

	public int index;

	public BbcodeImageView(Context context) {
		super(context);
	}
}

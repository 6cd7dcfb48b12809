package com.belrazo.binder.ui.flow.page;

import com.belrazo.binder.ui.flow.attachment.FileDetailsFragment;

/**
 * Detail screen of a page flow (base object type 20): the page on top, its comments below.
 */
public class PageDetailsFragment extends FileDetailsFragment {
    public static final String TAG = PageDetailsFragment.class.getSimpleName();
}

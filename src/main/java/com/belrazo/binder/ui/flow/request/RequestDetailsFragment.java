package com.belrazo.binder.ui.flow.request;

import com.belrazo.binder.ui.flow.attachments.TodoDetailsFragment;

/**
 * Detail screen of a request flow (base object type 40): the requested to-do with its
 * attachments, due date and reminder, and its comments below.
 */
public class RequestDetailsFragment extends TodoDetailsFragment {
    public static final String TAG = RequestDetailsFragment.class.getSimpleName();
}

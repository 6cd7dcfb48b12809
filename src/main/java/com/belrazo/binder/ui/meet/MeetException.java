/*
 * Adds no members to LiveShareViewFragment; it is that fragment under another type name.
 */
package com.belrazo.binder.ui.meet;

public class MeetException
        extends LiveShareViewFragment {
}

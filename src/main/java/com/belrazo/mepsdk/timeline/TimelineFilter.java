/*
 * Predicate over timeline items, with a name for each filter.
 */
package com.belrazo.mepsdk.timeline;

interface TimelineFilter {
    boolean matches(MemberItem item);

    String getName();
}

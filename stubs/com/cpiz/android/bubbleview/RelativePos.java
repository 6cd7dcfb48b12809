// Stand-in for the bubble-view library's RelativePos (not served): where a bubble sits against its
// anchor, horizontally and vertically (0 centre, 1 before, 2 after, ... as the callers pass them).
package com.cpiz.android.bubbleview;

public class RelativePos {
    private final int horizontal;
    private final int vertical;

    public RelativePos(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}

// Stand-in for the DragRecyclerView library's item drag listener (not served): a(from, to) after a
// move, b(position) after a swipe.
package com.wonshinhyo.dragrecyclerview;

public interface g_2 {
    void a(int from, int to);

    void b(int position);
}

// Stand-in for the Radaee PDF library's Page: the library is not licensed here, so no page is ever
// opened and rendering draws nothing.
package com.radaee.pdf;

import android.graphics.Bitmap;

public class Page {
    public static class Annotation {
    }

    Page() {
    }

    public boolean RenderToBmp(Bitmap bitmap, Matrix matrix) {
        return false;
    }

    public void Close() {
    }
}

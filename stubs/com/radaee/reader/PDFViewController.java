// Stand-in for the Radaee PDF library's reader controls around a PDFLayoutView.
package com.radaee.reader;

import android.widget.RelativeLayout;

public class PDFViewController {
    private RelativeLayout parent;
    private PDFLayoutView view;

    public PDFViewController(RelativeLayout parent, PDFLayoutView view) {
        this.parent = parent;
        this.view = view;
    }

    public void onDestroy() {
        parent = null;
        view = null;
    }
}

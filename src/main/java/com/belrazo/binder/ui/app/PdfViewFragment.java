/*
 * Shows a PDF read-only with the Radaee library, inside a fragment that finishes its activity on
 * an open error or when the action bar's Close text is tapped. The path, password and display name
 * come from the fragment's arguments. onCreate initialises the library; onViewCreated opens the
 * document and, on success, attaches it to the layout view and builds a view controller; onDestroy
 * releases the controller, the view and the document. The plugin callback is told when the reader
 * is about to show, when its first page has rendered, and before and after closing.
 */
package com.belrazo.binder.ui.app;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.reader.PDFViewController;
import com.radaee.util.RadaeePluginCallback;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;
import com.radaee.viewlib.R;

public class PdfViewFragment extends BaseFragment implements View.OnClickListener, ActionBarProvider, PDFLayoutView.PDFLayoutListener {

    /**
     * Argument keys read by getPdfPath, getPdfPassword and getPdfName; a caller has to store its
     * values under these exact keys.
     */
    private static final String extraPdfPath = "PDFPath";
    private static final String extraPdfPass = "PDFPwd";
    private static final String extraPdfName = "PDFName";
    private static final String TAG = PdfViewFragment.class.getSimpleName();
    /**
     * Created in onViewCreated just before opening, and set back to null when the open fails or in
     * onDestroy, so a non-null value after onViewCreated means the document is open.
     */
    private Document document;
    private PDFViewController viewController;
    private PDFLayoutView pdfView;
    /**
     * Guards didShowReader so it is sent only for the first rendered page, not for each later one.
     */
    private boolean pageRendered;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Library setup runs here, before onViewCreated creates and opens the Document.
        Global.debug_mode = false;
        Global.Init(this.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mRootView = inflater.inflate(com.belrazo.common.framework.R.layout.fragment_pdf_view, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // willCloseReader is sent before anything is released and didCloseReader after, so
        // listeners see the whole teardown between the two calls.
        RadaeePluginCallback.getInstance().willCloseReader();
        if (viewController != null)
            viewController.onDestroy();
        // The view is closed before the document it shows; both steps are skipped when no document
        // was opened or the open failed, because document is null then.
        if (document != null) {
            pdfView.PDFClose();
            document.Close();
            document = null;
        }
        Global.RemoveTmp();
        super.onDestroy();
        RadaeePluginCallback.getInstance().didCloseReader();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pdfView = (PDFLayoutView) view.findViewById(R.id.pdf_view);
        RadaeePluginCallback.getInstance().willShowReader();
        final String pdfPath = getPdfPath();
        // With no arguments or an empty path, no document is opened and the fragment shows only
        // its inflated layout.
        if (!TextUtils.isEmpty(pdfPath)) {
            document = new Document();
            // The password is null when the arguments hold none, and it is passed on as is.
            final int ret = document.Open(pdfPath, getPdfPassword());
            Log.i(TAG, "onViewCreated: ret={}", ret);
            handleOpenResult(ret);
        }
    }

    private void handleOpenResult(int ret) {
        // Zero shows the document; every other code closes the activity with a toast. Codes -10,
        // -3 and -2 each get their own message, while -1 and all remaining codes share the
        // unknown-failure message.
        switch (ret) {
            case 0:
                showDocument();
                break;
            case -10:
                showErrorAndClose(getString(R.string.failed_invalid_path));
                break;
            case -3:
                showErrorAndClose(getString(R.string.failed_invalid_format));
                break;
            case -2:
                showErrorAndClose(getString(R.string.failed_encryption));
                break;
            // -1 means a missing or wrong password; the screen closes with an error.
            case -1:
                showErrorAndClose(getString(R.string.failed_unknown));
                break;
            default:
                showErrorAndClose(getString(R.string.failed_unknown));
                break;
        }
    }

    /**
     * Returns null when the fragment has no arguments; the two getters below repeat the same
     * check.
     */
    private String getPdfPath() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString(extraPdfPath);
    }

    private String getPdfName() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString(extraPdfName);
    }

    private String getPdfPassword() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString(extraPdfPass);
    }

    private void showDocument() {
        // PDFOpen registers this fragment as the layout listener, so the OnPDF and onPDF callbacks
        // below come from this view. The root view is cast to RelativeLayout, so the inflated
        // layout's root has to be one.
        pdfView.PDFOpen(document, this);
        pdfView.setReadOnly(true);
        viewController = new PDFViewController((RelativeLayout) mRootView, pdfView);
    }

    /**
     * Apart from onPDFPageRendered, the listener callbacks here do nothing, and OnPDFDoubleTapped
     * returns false.
     */
    @Override
    public void OnPDFPageModified(int pageno) {
    }

    @Override
    public void OnPDFPageChanged(int oldPageNo) {
    }

    @Override
    public void OnPDFBlankTapped() {
    }

    @Override
    public void OnPDFLongPressed(PDFLayout pdfLayout, float x, float y) {
    }

    @Override
    public boolean OnPDFDoubleTapped(PDFLayout pdfLayout, float x, float y) {
        return false;
    }

    @Override
    public void OnPDFAnnotTapped(VPage vPage, Page.Annotation annotation) {
    }

    @Override
    public void onPDFPageRendered(final int pageno) {
        if (!pageRendered) {
            RadaeePluginCallback.getInstance().didShowReader();
            pageRendered = true;
        }
    }

    @Override
    public void onPDFPageDisplayed(Canvas canvas, VPage vPage) {
    }

    @Override
    public void onPDFCacheRendered(final int pageno) {
    }

    @Override
    public void OnPDFSelectEnd(String txt) {
    }

    @Override
    public void OnPDFZoomStart() {
    }

    @Override
    public void OnPDFZoomEnd() {
    }

    @Override
    public void OnPDFOpenURI(String uri) {
    }

    @Override
    public void OnPDFOpenSound(int[] param, String path) {
    }

    @Override
    public void OnPDFOpenMovie(String path) {
    }

    @Override
    public void OnPDFOpen3D(String path) {
    }

    @Override
    public void OnPDFOpenJS(String js) {
    }

    @Override
    public void OnPDFOpenAttachment(String path) {
    }

    @Override
    public void onPDFSearchFinished(boolean found) {
    }

    /**
     * This closes the document first, so it relies on document being non-null; the toast uses the
     * fragment's context before the activity is finished.
     */
    private void showErrorAndClose(final String msg) {
        document.Close();
        document = null;
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Only the right-hand text button, labelled Close by the action bar config, reacts here;
        // taps on other views are ignored.
        if (v.getId() == com.belrazo.common.framework.R.id.btn_right_text) {
            // For close
            getActivity().finish();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean withNavIcon) {
        // The title is set only when a name argument exists; getPdfName reads the arguments again
        // each time the bar is configured.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                if (!TextUtils.isEmpty(getPdfName())) {
                    actionBarView.setTitle(getPdfName());
                }
                actionBarView.setRightText(com.belrazo.common.framework.R.string.Close);
            }
        };
    }
}

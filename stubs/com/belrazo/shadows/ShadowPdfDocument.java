// A stand-in for the platform's PDF writer (android.graphics.pdf.PdfDocument), whose native side
// Robolectric doesn't have: a Robolectric shadow that draws each page on a white bitmap of the
// page's size, and writeTo writes a plain PDF with each page as one full-page image (RGB,
// Flate-compressed).
package com.belrazo.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument realDocument;

    private final List<Bitmap> pageBitmaps = new ArrayList<>();
    private Bitmap currentBitmap;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentBitmap != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        try {
            Constructor<PdfDocument.Page> constructor =
                    PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            constructor.setAccessible(true);
            PdfDocument.Page page = constructor.newInstance(new Canvas(currentBitmap), pageInfo);
            setField(realDocument, "mCurrentPage", page);
            return page;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        if (page != getField(realDocument, "mCurrentPage")) {
            throw new IllegalStateException("invalid page");
        }
        pages().add(page.getInfo());
        pageBitmaps.add(currentBitmap);
        currentBitmap = null;
        setField(realDocument, "mCurrentPage", null);
        setField(page, "mCanvas", null);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (currentBitmap != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        if (out == null) {
            throw new IllegalArgumentException("out cannot be null!");
        }
        PdfWriter writer = new PdfWriter(out);
        int count = pageBitmaps.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            kids.append(3 + i * 3).append(" 0 R ");
        }
        writer.object("<< /Type /Catalog /Pages 2 0 R >>");
        writer.object("<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>");
        List<PdfDocument.PageInfo> pages = pages();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = pageBitmaps.get(i);
            int width = pages.get(i).getPageWidth();
            int height = pages.get(i).getPageHeight();
            int page = 3 + i * 3;
            writer.object("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]"
                    + " /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >> /Contents " + (page + 1) + " 0 R >>");
            writer.stream("", ("q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII));
            writer.stream("/Type /XObject /Subtype /Image /Width " + bitmap.getWidth() + " /Height " + bitmap.getHeight()
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", rgb(bitmap));
        }
        writer.finish();
    }

    @Implementation
    protected void close() {
        closed = true;
        pageBitmaps.clear();
        currentBitmap = null;
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }

    @SuppressWarnings("unchecked")
    private List<PdfDocument.PageInfo> pages() {
        return (List<PdfDocument.PageInfo>) getField(realDocument, "mPages");
    }

    private static Object getField(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] rgb(Bitmap bitmap) throws IOException {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(bytes)) {
            for (int pixel : pixels) {
                deflater.write(Color.red(pixel));
                deflater.write(Color.green(pixel));
                deflater.write(Color.blue(pixel));
            }
        }
        return bytes.toByteArray();
    }

    /** Numbers the objects in the order written and ends with their cross-reference table. */
    private static class PdfWriter {
        private final OutputStream out;
        private final List<Integer> offsets = new ArrayList<>();
        private int position;

        PdfWriter(OutputStream out) throws IOException {
            this.out = out;
            write("%PDF-1.4\n");
        }

        void object(String dictionary) throws IOException {
            offsets.add(position);
            write(offsets.size() + " 0 obj\n" + dictionary + "\nendobj\n");
        }

        void stream(String entries, byte[] data) throws IOException {
            offsets.add(position);
            write(offsets.size() + " 0 obj\n<< " + entries + " /Length " + data.length + " >>\nstream\n");
            out.write(data);
            position += data.length;
            write("\nendstream\nendobj\n");
        }

        void finish() throws IOException {
            int xref = position;
            StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                table.append(String.format("%010d 00000 n \n", offset));
            }
            table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            write(table.toString());
            out.flush();
        }

        private void write(String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
            out.write(bytes);
            position += bytes.length;
        }
    }
}

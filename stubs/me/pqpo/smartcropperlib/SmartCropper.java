// Stand-in for the SmartCropper library (not served; its native edge detector is absent): scan
// finds no document edge and proposes the whole image, and crop maps the four corner points
// (top-left, top-right, bottom-right, bottom-left) onto an upright rectangle.
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class SmartCropper {
    public static Point[] scan(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        return new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
    }

    public static Bitmap crop(Bitmap source, Point[] points) {
        if (points == null || points.length != 4) {
            throw new IllegalArgumentException("Four crop points are needed");
        }
        int width = (int) Math.max(distance(points[0], points[1]), distance(points[3], points[2]));
        int height = (int) Math.max(distance(points[0], points[3]), distance(points[1], points[2]));
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        float[] src = {points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y, points[3].x, points[3].y};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}

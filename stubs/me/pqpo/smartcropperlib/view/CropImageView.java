// Stand-in for the SmartCropper library's crop view (not served): shows the image to crop with the
// crop points that SmartCropper.scan proposes.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import me.pqpo.smartcropperlib.SmartCropper;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private Point[] cropPoints;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        cropPoints = bitmap != null ? SmartCropper.scan(bitmap) : null;
        setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Point[] getCropPoints() {
        return cropPoints;
    }
}

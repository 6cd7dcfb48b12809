package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * A user's avatar: the picture at a path or URL, clipped to a circle (shape 0) or a rounded
 * square, or, without a picture, the initials of the name on the branding color. An optional
 * border and a presence indicator dot are drawn over it.
 */
public class MXAvatarImageView extends AppCompatImageView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private String initials;
    private int shapeType = 0;
    private int borderWidth = 0;
    private boolean indicatorVisible;

    public MXAvatarImageView(Context context) {
        this(context, null);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * A picture when there is a url; otherwise the initials of name.
     */
    public void showAvatar(String url, String name) {
        initials = initialsOf(name);
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
        } else {
            initials = null;
            GlideImageHelper.loadAvatarImage(this, url);
        }
        invalidate();
    }

    /**
     * A picture decoded from data (a contact card's photo); initials of name when it can't be
     * decoded.
     */
    public void setAvatarData(byte[] data, String name) {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            showAvatar(null, name);
            return;
        }
        initials = null;
        setImageBitmap(bitmap);
        invalidate();
    }

    public void showAvatar(String url, ContactInfo contact) {
        showAvatar(url, contact == null ? null : contact.getDisplayName());
    }

    public void loadAvatar(String url, String name) {
        showAvatar(url, name);
    }

    public void setAvatarPicture(String url) {
        showAvatar(url, (String) null);
    }

    public void setAvatarPicture(String url, String key) {
        setAvatarPicture(url);
    }

    /**
     * 0 clears the picture.
     */
    public void setAvatarPictureResource(int resId) {
        initials = null;
        if (resId == 0) {
            setImageDrawable(null);
        } else {
            setImageResource(resId);
        }
        invalidate();
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorVisible = visible;
        invalidate();
    }

    public void setAvatarBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int widthDp) {
        borderWidth = (int) (widthDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    static String initialsOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String[] parts = name.trim().split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty() && sb.length() < 2) {
                sb.appendCodePoint(Character.toUpperCase(part.codePointAt(0)));
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        bounds.set(0, 0, w, h);
        float radius = shapeType == 0 ? Math.min(w, h) / 2f : Math.min(w, h) / 8f;
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        if (initials != null) {
            fillPaint.setColor(BrandingManager.getInstance().getBrandingColor());
            canvas.drawRect(bounds, fillPaint);
            textPaint.setTextSize(Math.min(w, h) * 0.4f);
            float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(initials, w / 2f, y, textPaint);
        } else {
            super.onDraw(canvas);
        }
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            float inset = borderWidth / 2f;
            bounds.inset(inset, inset);
            canvas.drawRoundRect(bounds, radius, radius, borderPaint);
        }
        if (indicatorVisible) {
            float r = Math.min(w, h) / 8f;
            fillPaint.setColor(Color.rgb(0x2E, 0xB8, 0x5C));
            canvas.drawCircle(w - r, h - r, r, fillPaint);
        }
    }
}

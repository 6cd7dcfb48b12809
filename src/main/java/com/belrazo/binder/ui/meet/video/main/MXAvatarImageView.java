/*
 * An image view that paints a participant label over its image as centered, end-ellipsized white
 * medium sans-serif text. setRoster() builds the label from the roster name and host/presenter
 * string resources, then invalidates the view. onDraw() recomputes the text size from the current
 * width on every pass.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.common.framework.R;
import com.belrazo.binder.ui.meet.participant2.ParticipantState;

public class MXAvatarImageView extends AppCompatImageView {

    private Paint textPaint;
    private String name;

    /**
     * Static, so it is created once and shared by every instance.
     */
    static private Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public MXAvatarImageView(Context context) {
        super(context);
        initPaint();
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MXAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(mediumTypeface);
        float scale = getResources().getDisplayMetrics().density;
        // The starting size is 9 dp converted to pixels. onDraw() replaces it.
        textPaint.setTextSize(9 * scale);
        // Starts empty, so a draw before setRoster() paints nothing rather than failing on null.
        name = "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x = getWidth() / 2;
        // The text size scales with width at 9 px per 160 px, so a 320-px-wide view gets 18-px
        // text.
        float scale = getWidth() / 160F;
        textPaint.setTextSize(9 * scale);
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline to
        // center the glyphs. For example, ascent -14 and descent 4 put the baseline 5 px below the
        // middle.
        int y = (int) (getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f);

        // Ellipsizes to the width minus 10 px, leaving 5 px on each side of the centered text.
        String text = TextUtils.ellipsize(name, new TextPaint(textPaint), getWidth() - 10, TextUtils.TruncateAt.END).toString();
        canvas.drawText(text, x, y, textPaint);
    }

    public void setRoster(ParticipantState roster) {
        this.name = roster.getName();
        // There are four cases. Audio on with presenter appends host_presenter. Audio on without
        // presenter formats x_host with the name behind a leading space. Audio off with presenter
        // formats x_presenter the same way. Audio off without presenter keeps the plain name.
        if (roster.isAudioEnabled()) {
            if (roster.isPresenter()) {
                name += " " + getContext().getString(R.string.host_presenter);
            } else {
                name = " " + getContext().getString(R.string.x_host, name);
            }
        } else {
            if (roster.isPresenter()) {
                name = " " + getContext().getString(R.string.x_presenter, name);
            }
        }

        invalidate();
    }
}

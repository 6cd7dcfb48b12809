/*
 * Builds a vertical pen settings panel in code: a row with a size label and seek bar sits above a
 * row of equal-width swatches, one per entry of PRESET_COLORS. Seek bar moves made by the user and
 * swatch clicks are reported to the PanelListener set through setOnPanelListener. setStrokeWidth
 * lets the owner push a value into the seek bar and label. Sizes and margins are raw pixel counts,
 * so they do not scale with screen density.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.common.framework.R;

public class ColorPenPanel extends LinearLayout
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    LinearLayout sizeRow;
    private TextView sizeLabel;
    private SeekBar sizeSeekBar;

    /**
     * Opaque ARGB colours in swatch order. There must be at least eight, because initLayout copies
     * swatches 0 to 7 into the fields below.
     */
    public final static int[] PRESET_COLORS = new int[]
    {
        0xFF202020,
        0xFF333366,
        0xFFFF0000,
        0xFF0066DE,
        0xFFFF9900,
        0xFF00CC00,
        0xFFFFFF00,
        0xFF8B00FF
    };

    /**
     * onStrokeWidthChanged receives 1 to 20, which is the seek bar progress plus one.
     */
    public interface PanelListener
    {
        public void onColorChanged(int newColor);
        public void onStrokeWidthChanged(int newWidth);
    }

    private FilledColorView colorSwatch1;
    private FilledColorView colorSwatch2;
    private FilledColorView colorSwatch3;
    private FilledColorView colorSwatch4;
    private FilledColorView colorSwatch5;

    private FilledColorView colorSwatch6;

    private FilledColorView colorSwatch7;

    private FilledColorView colorSwatch8;

    private PanelListener panelListener;

    public ColorPenPanel(Context context) {
        super(context);
        initLayout();
    }

    public ColorPenPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ColorPenPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }


    /**
     * Every constructor calls this, so each way of creating the panel gets the same children. The
     * size row is added first so that it sits above the colours.
     */
    private void initLayout() {
        setOrientation(VERTICAL);

        // Add the size row.
        initSizeRow();
        addView(sizeRow);
        LinearLayout.LayoutParams sizeParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                );
        sizeParams.setMargins(0, 20, 0, 20);
        sizeRow.setLayoutParams(sizeParams);

        // Add the colour row: one swatch per preset colour, each reporting its click here.
        LinearLayout colorRow = new LinearLayout(this.getContext());
        FilledColorView[] swatches = new FilledColorView[PRESET_COLORS.length];
        for (int i = 0; i < swatches.length; i++) {
            swatches[i] = new FilledColorView(this.getContext());
            swatches[i].setFilledColor(PRESET_COLORS[i]);
            swatches[i].setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally: each of the eight swatches gets one
            // eighth of what remains after all the 10 px side margins, at a fixed height of 60 px.
            LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(0, 60, 1);
            swatchParams.setMargins(10, 0, 10, 20);
            colorRow.addView(swatches[i], swatchParams);
        }
        colorSwatch1 = swatches[0];
        colorSwatch2 = swatches[1];
        colorSwatch3 = swatches[2];
        colorSwatch4 = swatches[3];
        colorSwatch5 = swatches[4];
        colorSwatch6 = swatches[5];
        colorSwatch7 = swatches[6];
        colorSwatch8 = swatches[7];
        addView(colorRow);
    }

    private void initSizeRow() {
        sizeRow = new LinearLayout(this.getContext());
        sizeRow.setOrientation(HORIZONTAL);

        sizeLabel = new TextView(this.getContext());
        sizeLabel.setText(R.string.Pen_Size);
        sizeRow.addView(sizeLabel);
        LinearLayout.LayoutParams sizeLabelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        sizeLabelParams.gravity = Gravity.CENTER_VERTICAL;
        sizeLabelParams.setMargins(20, 0, 20, 0);
        sizeLabel.setLayoutParams(sizeLabelParams);

        sizeSeekBar = new SeekBar(this.getContext());
        LinearLayout.LayoutParams sizeSeekBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        sizeSeekBar.setLayoutParams(sizeSeekBarParams);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        sizeRow.addView(sizeSeekBar);

        // Progress is shifted by one wherever it is shown or reported, so progress 4 means width
        // 5.
        sizeSeekBar.setMax(19);   // 1-20
    }


    @Override
    public void onClick(View v) {
        // Every swatch is cleared before the clicked one is marked, so at most one stays selected.
        // The cast holds because only swatches are registered with this click listener.
        colorSwatch1.setSelected(false);
        colorSwatch2.setSelected(false);
        colorSwatch3.setSelected(false);
        colorSwatch4.setSelected(false);
        colorSwatch5.setSelected(false);
        colorSwatch6.setSelected(false);
        colorSwatch7.setSelected(false);
        colorSwatch8.setSelected(false);
        if (panelListener != null)
        {
            FilledColorView clicked = (FilledColorView)v;
            panelListener.onColorChanged(clicked.getFilledColor());
            clicked.setSelected(true);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is false when the change comes from setProgress, so setStrokeWidth does not
        // echo the value back to the listener. The label still updates in both cases.
        if (panelListener != null && fromUser) {
            panelListener.onStrokeWidthChanged(progress + 1);
        }
        if (sizeLabel != null) {
            sizeLabel.setText(getContext().getString(R.string.Pen_Size_x, progress + 1));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setOnPanelListener(PanelListener listener) {
        this.panelListener = listener;
    }

    public void setSelectedColor(int color) {
    }

    public void setStrokeWidth(int strokeWidth) {
        if (sizeSeekBar != null)
            sizeSeekBar.setProgress(strokeWidth);
        if (sizeLabel != null) {
            sizeLabel.setText(getContext().getString(R.string.Pen_Size_x, strokeWidth));
        }
    }
}

/*
 * Base row view for a sectioned table. Each cell keeps its IndexPath and an optional accessory
 * click listener. During construction it inflates the subclass's layout into itself, then lets the
 * subclass bind child views. The first cell ever built loads border and line colors into static
 * fields that every later cell shares. updateBackground picks a section drawable from the row's
 * place in its section, and applyDefaultBackground calls it with the shared colors.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.tableview.listener.ItemClickedListener;
import com.belrazo.binder.ui.widget.table.model.IndexPath;
import com.belrazo.common.framework.R;

public abstract class TableCellView extends LinearLayout {

    protected IndexPath indexPath;

    protected ItemClickedListener internalAccessoryListener;

    /**
     * Integer.MIN_VALUE marks the shared colors as not yet loaded, so lineColors and
     * pressedLineColors stay null until some cell has been constructed.
     */
    protected static int cellBorderColor = Integer.MIN_VALUE;
    public static int[] lineColors;
    public static int[] pressedLineColors;

    /**
     * Both hooks run inside this constructor, before subclass field initializers, so a field set
     * in initViews must have no initializer or it is overwritten afterwards.
     */
    protected abstract void initViews();
    protected abstract int getLayoutId();
    /**
     * construct with the indexPath
     */
    public TableCellView(Context context, IndexPath indexPath) {
        super(context);
        this.indexPath = indexPath;

        if (cellBorderColor == Integer.MIN_VALUE) {
            cellBorderColor = resolveColor(R.color.cell_border);
            lineColors = new int[] {getResources().getColor(R.color.base_start_color_line_default),
                    getResources().getColor(R.color.base_end_color_line_default)};
            pressedLineColors = new int[] {
                    getResources().getColor(R.color.base_start_color_line_pressed),
                    getResources().getColor(R.color.base_end_color_line_pressed)};
        }

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The layout is inflated with this cell as root, so its children attach directly to
            // this LinearLayout and are visible to findViewById in initViews.
            inflater.inflate(getLayoutId(), this);
        }

        initViews();
    }

    /**
     * pick the cell drawable from the row's position in its section
     */
    public void updateBackground(int[] lineColor, int[] pressedColor) {
        Drawable back = null;
        // A one-row section gets the fully rounded cell drawable and a first row gets cell_top;
        // every other row, the last included, gets cell_bottom. For example, in a three-row
        // section that gives top, bottom, bottom.
        if (indexPath.getRowCount() == 1) {
            back = super.getResources().getDrawable(R.drawable.cell);
        } else if (indexPath.isFirstRow()) {
            if (pressedColor == null || pressedColor.length == 0) {
                back = super.getResources().getDrawable(R.drawable.cell_top);
            } else {
                back = super.getResources().getDrawable(R.drawable.cell_top);
            }
        } else {
            back = super.getResources().getDrawable(R.drawable.cell_bottom);

        }
        indexPath.isLastRow();
        setBackgroundDrawable(new InsetDrawable(back, 0, 0, 0, 0));
    }

    /**
     * update the background for this cell item using the default line colors
     */
    public void applyDefaultBackground() {
        updateBackground(lineColors, pressedLineColors);
    }

    /**
     * get the associated indexPath
     */
    public IndexPath getIndexPath() {
        return indexPath;
    }

    /**
     * get the internal accessory listener associated with this cell
     */
    public ItemClickedListener getInternalAccessoryListener() {
        return internalAccessoryListener;
    }

    /**
     * set the indexPathe
     */
    public void setIndexPath(IndexPath indexPath) {
        this.indexPath = indexPath;
    }

    /**
     * set the accessory listener
     */
    public void setInternalAccessoryListener(ItemClickedListener l) {
        internalAccessoryListener = l;
    }

    /**
     * Gets a color value from the specified resource id.
     */
    protected int resolveColor(final int resId) {
        return getResources().getColor(resId);
    }
}

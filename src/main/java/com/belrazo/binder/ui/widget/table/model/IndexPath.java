package com.belrazo.binder.ui.widget.table.model;

/**
 * Where a row stands in a sectioned table: its section, its row in that section and how many rows
 * the section has. A section header has row -1.
 */
public class IndexPath {
    private final int section;
    private final int row;
    private final int rowCount;

    public IndexPath(int section, int row, int rowCount) {
        this.section = section;
        this.row = row;
        this.rowCount = rowCount;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }

    public int getRowCount() {
        return rowCount;
    }

    public boolean isFirstRow() {
        return row == 0;
    }

    public boolean isLastRow() {
        return row == rowCount - 1;
    }
}

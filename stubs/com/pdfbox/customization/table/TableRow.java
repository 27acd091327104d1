/*
 * Stand-in for com.pdfbox.customization.table.TableRow (a PDFBox table helper that no package
 * registry serves): a row of cells of a fixed height; a header row is drawn in bold.
 */
package com.pdfbox.customization.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableRow {

    private final float height;
    private final List<TableCell> cells = new ArrayList<TableCell>();
    private boolean headerRow;

    public TableRow(float height) {
        this.height = height;
    }

    float getHeight() {
        return height;
    }

    public void addTableCell(TableCell cell) {
        cells.add(cell);
    }

    List<TableCell> getCells() {
        return Collections.unmodifiableList(cells);
    }

    boolean isHeaderRow() {
        return headerRow;
    }

    public void setHeaderRow(boolean headerRow) {
        this.headerRow = headerRow;
    }
}

/*
 * Stand-in for com.aspose.pdf.Row of the Aspose PDF library (not served by any package
 * registry): a table row.
 */
package com.aspose.pdf;

public class Row {

    private final Cells cells = new Cells();

    Row() {
    }

    public Cells getCells() {
        return cells;
    }
}

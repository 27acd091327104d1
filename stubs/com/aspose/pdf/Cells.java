/*
 * Stand-in for com.aspose.pdf.Cells of the Aspose PDF library (not served by any package
 * registry): the cells of a table row, left to right.
 */
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cells {

    private final List<Cell> items = new ArrayList<Cell>();

    /** Appends a cell with the given text and returns it. */
    public Cell add(String text) {
        Cell cell = new Cell(text);
        items.add(cell);
        return cell;
    }

    List<Cell> items() {
        return Collections.unmodifiableList(items);
    }
}

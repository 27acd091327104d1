/*
 * Stand-in for com.aspose.pdf.Rows of the Aspose PDF library (not served by any package
 * registry): the rows of a table, top to bottom.
 */
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Rows {

    private final List<Row> items = new ArrayList<Row>();

    /** Appends an empty row and returns it. */
    public Row add() {
        Row row = new Row();
        items.add(row);
        return row;
    }

    List<Row> items() {
        return Collections.unmodifiableList(items);
    }
}

/*
 * Stand-in for com.aspose.pdf.Cell of the Aspose PDF library (not served by any package
 * registry): a table cell holding text, with its background colour and the number of columns it
 * spans.
 */
package com.aspose.pdf;

public class Cell {

    /** Vertical alignment of the text in the cell: the text starts at the top. */
    private static final int VERTICAL_ALIGNMENT_TOP = 1;

    private final String text;
    private Color backgroundColor;
    private int colSpan = 1;
    private boolean wordWrapped = true;

    Cell(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }

    Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = Math.max(1, colSpan);
    }

    boolean isWordWrapped() {
        return wordWrapped;
    }

    /**
     * With word wrapping off, the text is kept on one line per line break and cut at the cell
     * edge.
     */
    public void setWordWrapped(boolean wordWrapped) {
        this.wordWrapped = wordWrapped;
    }

    public int getVerticalAlignment() {
        return VERTICAL_ALIGNMENT_TOP;
    }
}

/*
 * Stand-in for com.pdfbox.customization.table.TableCell (a PDFBox table helper that no package
 * registry serves): one cell of a TableRow, with its text, width, font, font size and background
 * colour.
 */
package com.pdfbox.customization.table;

import java.awt.Color;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class TableCell {

    private final String text;
    private final float width;
    private PDFont cellFont = PDType1Font.HELVETICA;
    private int fontSize = 8;
    private Color cellColor;

    public TableCell(String text, float width) {
        this.text = text;
        this.width = width;
    }

    String getText() {
        return text;
    }

    float getWidth() {
        return width;
    }

    PDFont getCellFont() {
        return cellFont;
    }

    public void setCellFont(PDFont cellFont) {
        this.cellFont = cellFont;
    }

    int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    Color getCellColor() {
        return cellColor;
    }

    /** Background colour of the cell; none (null) leaves it unfilled. */
    public void setCellColor(Color cellColor) {
        this.cellColor = cellColor;
    }
}

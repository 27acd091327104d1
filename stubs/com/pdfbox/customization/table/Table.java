/*
 * Stand-in for com.pdfbox.customization.table.Table (a PDFBox table helper that no package
 * registry serves): draws rows of cells on one page with Apache PDFBox, from a top position down.
 * Each cell gets a border, its background colour and its text, broken into lines at line breaks
 * and between words to fit the cell. The caller starts a new page (and table) when isEndOfPage()
 * says the page is full.
 */
package com.pdfbox.customization.table;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class Table {

    private static final float DEFAULT_MARGIN = 15f;
    private static final float BOTTOM_MARGIN = 50f;
    private static final float CELL_PADDING = 2f;
    private static final float BORDER_WIDTH = 0.5f;

    private final float startY;
    private final PDPage page;
    private final PDPageContentStream stream;
    private float y;
    private float marginLeft = DEFAULT_MARGIN;
    private float marginRight = DEFAULT_MARGIN;
    private float vertMargin;
    private float lastRowHeight;

    /**
     * @param startY where the first row starts, in points from the bottom of the page
     * @param page the page drawn on
     * @param stream the content stream of that page
     */
    public Table(float startY, PDPage page, PDPageContentStream stream) {
        this.startY = startY;
        this.y = startY;
        this.page = page;
        this.stream = stream;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    /**
     * Moves the bottom limit of the table: a negative value lets rows go that much lower than
     * the bottom margin, a positive one stops them that much higher.
     */
    public void setVertMargin(float vertMargin) {
        this.vertMargin = vertMargin;
    }

    /**
     * Draws the row below the rows drawn before, at least as high as its height and higher when
     * a cell's text needs more lines. Cells wider than the room left are narrowed to the right
     * margin.
     */
    public void printRow(TableRow row) throws IOException {
        float height = row.getHeight();
        List<List<String>> cellLines = new ArrayList<List<String>>();
        for (TableCell cell : row.getCells()) {
            PDFont font = font(row, cell);
            List<String> lines = wrap(font, cell.getFontSize(), cell.getText(), cell.getWidth() - 2 * CELL_PADDING);
            cellLines.add(lines);
            height = Math.max(height, lines.size() * lineHeight(cell) + 2 * CELL_PADDING);
        }
        float x = marginLeft;
        float right = page.getMediaBox().getWidth() - marginRight;
        float bottom = y - height;
        for (int i = 0; i < row.getCells().size(); i++) {
            TableCell cell = row.getCells().get(i);
            float width = Math.min(cell.getWidth(), right - x);
            if (width <= 0) {
                break;
            }
            if (cell.getCellColor() != null) {
                stream.setNonStrokingColor(cell.getCellColor());
                stream.addRect(x, bottom, width, height);
                stream.fill();
            }
            stream.setStrokingColor(Color.BLACK);
            stream.setLineWidth(BORDER_WIDTH);
            stream.addRect(x, bottom, width, height);
            stream.stroke();
            stream.setNonStrokingColor(Color.BLACK);
            PDFont font = font(row, cell);
            float baseline = y - CELL_PADDING - cell.getFontSize();
            for (String line : cellLines.get(i)) {
                if (line.length() > 0) {
                    stream.beginText();
                    stream.setFont(font, cell.getFontSize());
                    stream.newLineAtOffset(x + CELL_PADDING, baseline);
                    stream.showText(line);
                    stream.endText();
                }
                baseline -= lineHeight(cell);
            }
            x += width;
        }
        y = bottom;
        lastRowHeight = height;
    }

    /**
     * Whether another row as high as the last one would go below the bottom limit of the page.
     */
    public boolean isEndOfPage() {
        return y - lastRowHeight < BOTTOM_MARGIN + vertMargin;
    }

    /**
     * Closes the table with a line under its last row (nothing when no row was drawn).
     */
    public void endTable(float tableWidth) throws IOException {
        if (y < startY) {
            stream.setStrokingColor(Color.BLACK);
            stream.setLineWidth(BORDER_WIDTH);
            stream.moveTo(marginLeft, y);
            stream.lineTo(Math.min(marginLeft + tableWidth, page.getMediaBox().getWidth() - marginRight), y);
            stream.stroke();
        }
    }

    private static PDFont font(TableRow row, TableCell cell) {
        if (row.isHeaderRow() && cell.getCellFont() == PDType1Font.HELVETICA) {
            return PDType1Font.HELVETICA_BOLD;
        }
        return cell.getCellFont();
    }

    private static float lineHeight(TableCell cell) {
        return cell.getFontSize() * 1.25f;
    }

    /** Replaces the characters the font cannot show by '?'. */
    private static String printable(PDFont font, String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            try {
                font.encode(String.valueOf(c == '\t' ? ' ' : c));
                sb.append(c == '\t' ? ' ' : c);
            } catch (IllegalArgumentException | IOException e) {
                sb.append(c == '\n' || c == '\r' ? c : '?');
            }
        }
        return sb.toString();
    }

    private static List<String> wrap(PDFont font, int size, String text, float maxWidth) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String paragraph : printable(font, text).split("\r?\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (font.getStringWidth(candidate) / 1000f * size <= maxWidth || line.length() == 0) {
                    line.setLength(0);
                    line.append(candidate);
                } else {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }
}

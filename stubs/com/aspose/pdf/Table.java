/*
 * Stand-in for com.aspose.pdf.Table of the Aspose PDF library (not served by any package
 * registry): a grid of text cells drawn with PDFBox. Columns take the widths given by
 * setColumnWidths (points, separated by spaces); columns without one share the width left over.
 * A table too wide for the page is scaled down to fit. Rows that do not fit on the page go on to a
 * new page, where the first getRepeatingRowsCount() rows are drawn again.
 *
 * Alignment ALIGN_FULL_WIDTH (4, the one the callers use) stretches the columns without a given
 * width so the table fills the width; with any other value the table starts at the left margin.
 */
package com.aspose.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Lays the table out itself on PDFBox, in Helvetica at 9 points on 11-point lines with black text.
 * computeWidths sizes the columns, layoutRow wraps or cuts each cell's text, and layout draws the
 * rows down the page. When a row no longer fits below rows already drawn on this page, layout
 * closes the outer border, moves to a new page and repeats the header rows there. A row is never
 * split, so a row taller than the whole page area runs past the bottom margin.
 */
public class Table extends BaseParagraph {

    private static final int ALIGN_FULL_WIDTH = 4;

    private static final float FONT_SIZE = 9f;
    private static final float LINE_HEIGHT = 11f;
    private static final float DEFAULT_COLUMN_WIDTH = 45f;

    private final Rows rows = new Rows();
    private BorderInfo border;
    private BorderInfo defaultCellBorder;
    private String columnWidths = "";
    private MarginInfo defaultCellPadding = new MarginInfo(2, 2, 2, 2);
    private int repeatingRowsCount;
    private boolean inNewPage;
    private int alignment;

    public Rows getRows() {
        return rows;
    }

    public void setBorder(BorderInfo border) {
        this.border = border;
    }

    public void setDefaultCellBorder(BorderInfo defaultCellBorder) {
        this.defaultCellBorder = defaultCellBorder;
    }

    public void setColumnWidths(String columnWidths) {
        this.columnWidths = columnWidths == null ? "" : columnWidths;
    }

    public void setDefaultCellPadding(MarginInfo defaultCellPadding) {
        this.defaultCellPadding = defaultCellPadding;
    }

    public void setRepeatingRowsCount(int repeatingRowsCount) {
        this.repeatingRowsCount = Math.max(0, repeatingRowsCount);
    }

    /** Whether the table starts on a page of its own. */
    public void setInNewPage(boolean inNewPage) {
        this.inNewPage = inNewPage;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    private int columnCount() {
        int count = 0;
        for (Row row : rows.items()) {
            int n = 0;
            for (Cell cell : row.getCells().items()) {
                n += cell.getColSpan();
            }
            count = Math.max(count, n);
        }
        return count;
    }

    private float[] computeWidths(int columns, float available) {
        float[] widths = new float[columns];
        String[] given = columnWidths.trim().length() == 0 ? new String[0] : columnWidths.trim().split("\\s+");
        float fixed = 0;
        int open = 0;
        for (int i = 0; i < columns; i++) {
            if (i < given.length) {
                widths[i] = Float.parseFloat(given[i]);
                fixed += widths[i];
            } else {
                open++;
            }
        }
        if (open > 0) {
            float share = (available - fixed) / open;
            if (alignment != ALIGN_FULL_WIDTH || share <= 0) {
                share = share > 0 ? Math.min(share, given.length > 0 ? widths[given.length - 1] : DEFAULT_COLUMN_WIDTH)
                        : DEFAULT_COLUMN_WIDTH;
            }
            for (int i = given.length; i < columns; i++) {
                widths[i] = share;
            }
        }
        float total = 0;
        for (float w : widths) {
            total += w;
        }
        if (total > available) {
            for (int i = 0; i < columns; i++) {
                widths[i] = widths[i] * available / total;
            }
        }
        return widths;
    }

    private static final class LaidCell {
        Cell cell;
        float x;
        float width;
        List<String> lines;
    }

    private List<LaidCell> layoutRow(Row row, float x0, float[] widths, PDFont font) throws IOException {
        List<LaidCell> cells = new ArrayList<LaidCell>();
        float x = x0;
        int column = 0;
        for (Cell cell : row.getCells().items()) {
            if (column >= widths.length) {
                break;
            }
            LaidCell lc = new LaidCell();
            lc.cell = cell;
            lc.x = x;
            for (int i = 0; i < cell.getColSpan() && column < widths.length; i++) {
                lc.width += widths[column++];
            }
            float textWidth = lc.width - (float) (defaultCellPadding.getLeft() + defaultCellPadding.getRight());
            if (cell.isWordWrapped()) {
                lc.lines = PdfText.wrap(font, FONT_SIZE, cell.getText(), Math.max(textWidth, 1f));
            } else {
                lc.lines = new ArrayList<String>();
                for (String line : PdfText.printable(font, cell.getText()).split("\r?\n", -1)) {
                    while (line.length() > 0 && PdfText.width(font, FONT_SIZE, line) > textWidth) {
                        line = line.substring(0, line.length() - 1);
                    }
                    lc.lines.add(line);
                }
            }
            x += lc.width;
            cells.add(lc);
        }
        return cells;
    }

    private float rowHeight(List<LaidCell> cells) {
        int lines = 1;
        for (LaidCell lc : cells) {
            lines = Math.max(lines, lc.lines.size());
        }
        return lines * LINE_HEIGHT + (float) (defaultCellPadding.getTop() + defaultCellPadding.getBottom());
    }

    private void drawRow(PdfPageWriter writer, List<LaidCell> cells, float height, PDFont font) throws IOException {
        PDPageContentStream stream = writer.getStream();
        float top = writer.getY();
        float bottom = top - height;
        for (LaidCell lc : cells) {
            if (lc.cell.getBackgroundColor() != null) {
                stream.setNonStrokingColor(lc.cell.getBackgroundColor().toAwt());
                stream.addRect(lc.x, bottom, lc.width, height);
                stream.fill();
            }
            stream.setNonStrokingColor(java.awt.Color.BLACK);
            float baseline = top - (float) defaultCellPadding.getTop() - FONT_SIZE;
            for (String line : lc.lines) {
                if (line.length() > 0) {
                    PdfText.draw(stream, font, FONT_SIZE, lc.x + (float) defaultCellPadding.getLeft(), baseline, line);
                }
                baseline -= LINE_HEIGHT;
            }
            drawBorder(stream, defaultCellBorder, lc.x, bottom, lc.width, height);
        }
        writer.moveDown(height);
    }

    private static void drawBorder(PDPageContentStream stream, BorderInfo info, float x, float y, float w, float h)
            throws IOException {
        if (info == null) {
            return;
        }
        stream.setStrokingColor(java.awt.Color.BLACK);
        stream.setLineWidth(info.getWidth());
        if (info.has(BorderInfo.LEFT)) {
            stream.moveTo(x, y);
            stream.lineTo(x, y + h);
        }
        if (info.has(BorderInfo.TOP)) {
            stream.moveTo(x, y + h);
            stream.lineTo(x + w, y + h);
        }
        if (info.has(BorderInfo.RIGHT)) {
            stream.moveTo(x + w, y);
            stream.lineTo(x + w, y + h);
        }
        if (info.has(BorderInfo.BOTTOM)) {
            stream.moveTo(x, y);
            stream.lineTo(x + w, y);
        }
        stream.stroke();
    }

    @Override
    void layout(PdfPageWriter writer) throws IOException {
        if (inNewPage && !writer.isPageEmpty()) {
            writer.newPage();
        }
        MarginInfo m = getMargin();
        writer.moveDown((float) m.getTop());
        float left = writer.getLeft() + (float) m.getLeft();
        float available = writer.getRight() - (float) m.getRight() - left;
        int columns = columnCount();
        if (columns == 0) {
            return;
        }
        float[] widths = computeWidths(columns, available);
        float total = 0;
        for (float w : widths) {
            total += w;
        }
        float x0 = left;
        PDFont font = PDType1Font.HELVETICA;
        List<List<LaidCell>> header = new ArrayList<List<LaidCell>>();
        float segmentTop = writer.getY();
        List<Row> all = rows.items();
        for (int i = 0; i < all.size(); i++) {
            List<LaidCell> cells = layoutRow(all.get(i), x0, widths, font);
            float height = rowHeight(cells);
            if (i < repeatingRowsCount) {
                header.add(cells);
            }
            if (!writer.fits(height) && writer.getY() < segmentTop) {
                drawBorder(writer.getStream(), border, x0, writer.getY(), total, segmentTop - writer.getY());
                writer.newPage();
                segmentTop = writer.getY();
                if (i >= repeatingRowsCount) {
                    for (List<LaidCell> h : header) {
                        drawRow(writer, h, rowHeight(h), font);
                    }
                }
            }
            drawRow(writer, cells, height, font);
        }
        drawBorder(writer.getStream(), border, x0, writer.getY(), total, segmentTop - writer.getY());
        writer.moveDown((float) m.getBottom());
    }
}

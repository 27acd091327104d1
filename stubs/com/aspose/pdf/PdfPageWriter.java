/*
 * Part of the stand-in for the Aspose PDF library (com.aspose.pdf, not served by any package
 * registry): writes the paragraphs of one document page onto as many PDFBox pages as they need,
 * keeping the current vertical position.
 */
package com.aspose.pdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

final class PdfPageWriter {

    private final PDDocument document;
    private final PageInfo pageInfo;
    private PDPageContentStream stream;
    private float y;
    private boolean pageEmpty;

    PdfPageWriter(PDDocument document, PageInfo pageInfo) throws IOException {
        this.document = document;
        this.pageInfo = pageInfo;
        newPage();
    }

    void newPage() throws IOException {
        close();
        PDPage page = new PDPage(new PDRectangle(pageInfo.getWidth(), pageInfo.getHeight()));
        document.addPage(page);
        stream = new PDPageContentStream(document, page);
        y = pageInfo.getHeight() - (float) pageInfo.getMargin().getTop();
        pageEmpty = true;
    }

    PDPageContentStream getStream() {
        pageEmpty = false;
        return stream;
    }

    boolean isPageEmpty() {
        return pageEmpty;
    }

    float getY() {
        return y;
    }

    float getLeft() {
        return (float) pageInfo.getMargin().getLeft();
    }

    float getRight() {
        return pageInfo.getWidth() - (float) pageInfo.getMargin().getRight();
    }

    float getBottom() {
        return (float) pageInfo.getMargin().getBottom();
    }

    /** Whether a block of the given height still fits above the bottom margin. */
    boolean fits(float height) {
        return y - height >= getBottom();
    }

    void moveDown(float height) {
        y -= height;
    }

    void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }
}

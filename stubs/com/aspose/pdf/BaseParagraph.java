/*
 * Part of the stand-in for the Aspose PDF library (com.aspose.pdf, not served by any package
 * registry): something that a page's paragraphs lay out from top to bottom.
 */
package com.aspose.pdf;

import java.io.IOException;

public abstract class BaseParagraph {

    private MarginInfo margin = new MarginInfo();

    MarginInfo getMargin() {
        return margin;
    }

    public void setMargin(MarginInfo margin) {
        this.margin = margin;
    }

    /**
     * Lays the paragraph out from the current position of the writer on, opening new pages as
     * it needs.
     */
    abstract void layout(PdfPageWriter writer) throws IOException;
}

/*
 * Stand-in for com.aspose.pdf.Document of the Aspose PDF library (not served by any package
 * registry): a document built from pages of paragraphs (HTML fragments and tables), written as a
 * real PDF with Apache PDFBox.
 */
package com.aspose.pdf;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;

public class Document {

    private final PageCollection pages = new PageCollection(this);
    private final PageInfo pageInfo = new PageInfo();
    private boolean centerWindow;
    private boolean fitWindow;

    public PageCollection getPages() {
        return pages;
    }

    /** Settings of the pages that have none of their own. */
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setCenterWindow(boolean centerWindow) {
        this.centerWindow = centerWindow;
    }

    public void setFitWindow(boolean fitWindow) {
        this.fitWindow = fitWindow;
    }

    /**
     * Asks for the document in another PDF format (format and action are codes of the original
     * library). This stand-in writes plain PDF only: no conversion is made, and nothing is written
     * to the log stream, so that a caller writing the log and the document to one stream still
     * gets a valid PDF.
     */
    public void convert(OutputStream log, int format, int action) {
    }

    /**
     * Lays out every page and writes the PDF to the stream (which stays open).
     */
    public void save(OutputStream out) throws IOException {
        PDDocument pdf = new PDDocument();
        try {
            for (Page page : pages.items()) {
                PdfPageWriter writer = new PdfPageWriter(pdf, page.effectivePageInfo());
                for (BaseParagraph paragraph : page.getParagraphs().items()) {
                    paragraph.layout(writer);
                }
                writer.close();
            }
            if (centerWindow || fitWindow) {
                PDViewerPreferences prefs = new PDViewerPreferences(new COSDictionary());
                prefs.setCenterWindow(centerWindow);
                prefs.setFitWindow(fitWindow);
                pdf.getDocumentCatalog().setViewerPreferences(prefs);
            }
            pdf.save(out);
        } finally {
            pdf.close();
        }
    }
}

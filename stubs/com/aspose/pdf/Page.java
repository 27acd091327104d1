/*
 * Stand-in for com.aspose.pdf.Page of the Aspose PDF library (not served by any package
 * registry): a page of the document with its paragraphs. Until its own page settings are asked
 * for, a page follows those of the document; when its paragraphs need more room it goes on over
 * further pages with the same settings.
 */
package com.aspose.pdf;

public class Page {

    private final Document document;
    private final Paragraphs paragraphs = new Paragraphs();
    private PageInfo pageInfo;

    Page(Document document) {
        this.document = document;
    }

    public Paragraphs getParagraphs() {
        return paragraphs;
    }

    /**
     * The settings of this page; the first call copies those the document has then.
     */
    public PageInfo getPageInfo() {
        if (pageInfo == null) {
            pageInfo = document.getPageInfo().copy();
        }
        return pageInfo;
    }

    PageInfo effectivePageInfo() {
        return pageInfo != null ? pageInfo : document.getPageInfo();
    }
}

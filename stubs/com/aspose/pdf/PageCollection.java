/*
 * Stand-in for com.aspose.pdf.PageCollection of the Aspose PDF library (not served by any
 * package registry): the pages of a document, numbered from 1.
 */
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageCollection {

    private final Document document;
    private final List<Page> pages = new ArrayList<Page>();

    PageCollection(Document document) {
        this.document = document;
    }

    /** Appends an empty page and returns it. */
    public Page add() {
        Page page = new Page(document);
        pages.add(page);
        return page;
    }

    /**
     * @param index page number, from 1
     */
    public Page get_Item(int index) {
        if (index < 1 || index > pages.size()) {
            throw new IndexOutOfBoundsException("No page " + index + " in a document of " + pages.size() + " page(s)");
        }
        return pages.get(index - 1);
    }

    List<Page> items() {
        return Collections.unmodifiableList(pages);
    }
}

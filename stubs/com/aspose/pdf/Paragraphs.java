/*
 * Stand-in for com.aspose.pdf.Paragraphs of the Aspose PDF library (not served by any package
 * registry): the paragraphs of a page, in the order they are laid out.
 */
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Paragraphs {

    private final List<BaseParagraph> items = new ArrayList<BaseParagraph>();

    public void add(BaseParagraph paragraph) {
        items.add(paragraph);
    }

    List<BaseParagraph> items() {
        return Collections.unmodifiableList(items);
    }
}

/*
 * Stand-in for com.aspose.pdf.PageInfo of the Aspose PDF library (not served by any package
 * registry): size, orientation and margins of a page. Pages are A4; landscape swaps width and
 * height.
 */
package com.aspose.pdf;

public class PageInfo {

    static final float A4_WIDTH = 595f;
    static final float A4_HEIGHT = 842f;

    private boolean landscape;
    private MarginInfo margin = new MarginInfo(36, 36, 36, 36);

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public MarginInfo getMargin() {
        return margin;
    }

    public void setMargin(MarginInfo margin) {
        this.margin = margin;
    }

    float getWidth() {
        return landscape ? A4_HEIGHT : A4_WIDTH;
    }

    float getHeight() {
        return landscape ? A4_WIDTH : A4_HEIGHT;
    }

    PageInfo copy() {
        PageInfo copy = new PageInfo();
        copy.landscape = landscape;
        copy.margin = margin.copy();
        return copy;
    }
}

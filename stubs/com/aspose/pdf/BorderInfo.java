/*
 * Stand-in for com.aspose.pdf.BorderInfo of the Aspose PDF library (not served by any package
 * registry): which sides of a table or cell get a border line, and its width in points. The sides
 * are a bit mask: LEFT 1, TOP 2, RIGHT 4, BOTTOM 8 (15 = all four).
 */
package com.aspose.pdf;

public class BorderInfo {

    static final int LEFT = 1;
    static final int TOP = 2;
    static final int RIGHT = 4;
    static final int BOTTOM = 8;

    private final int sides;
    private final float width;

    public BorderInfo(int sides, float width) {
        this.sides = sides;
        this.width = width;
    }

    float getWidth() {
        return width;
    }

    boolean has(int side) {
        return (sides & side) != 0 && width > 0;
    }
}

/*
 * Stand-in for com.aspose.pdf.MarginInfo of the Aspose PDF library (not served by any package
 * registry): the four margins of a page, paragraph or cell, in points.
 */
package com.aspose.pdf;

public class MarginInfo {

    private double left;
    private double right;
    private double top;
    private double bottom;

    public MarginInfo() {
    }

    MarginInfo(double left, double bottom, double right, double top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    MarginInfo copy() {
        return new MarginInfo(left, bottom, right, top);
    }
}

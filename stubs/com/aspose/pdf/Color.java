/*
 * Stand-in for com.aspose.pdf.Color of the Aspose PDF library (not served by any package
 * registry): an RGB colour, with the named web colours the callers use.
 */
package com.aspose.pdf;

public class Color {

    private final java.awt.Color rgb;

    private Color(int r, int g, int b) {
        this.rgb = new java.awt.Color(r, g, b);
    }

    /** #DEB887 */
    public static Color getBurlyWood() {
        return new Color(0xDE, 0xB8, 0x87);
    }

    /** #F0FFFF */
    public static Color getAzure() {
        return new Color(0xF0, 0xFF, 0xFF);
    }

    /** #5F9EA0 */
    public static Color getCadetBlue() {
        return new Color(0x5F, 0x9E, 0xA0);
    }

    /** #ADD8E6 */
    public static Color getLightBlue() {
        return new Color(0xAD, 0xD8, 0xE6);
    }

    java.awt.Color toAwt() {
        return rgb;
    }
}

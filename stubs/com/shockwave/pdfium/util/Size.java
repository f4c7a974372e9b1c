// Stand-in for com.shockwave.pdfium.util.Size of the served pdfium-android AAR (left out of the build: its
// PdfiumCore calls native code that does not load here); see PdfiumCore. Only what the PDF viewer calls.
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

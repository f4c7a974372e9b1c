// Stand-in for com.shockwave.pdfium.util.SizeF of the served pdfium-android AAR (left out of the build: its
// PdfiumCore calls native code that does not load here); see PdfiumCore. Only what the PDF viewer calls.
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}

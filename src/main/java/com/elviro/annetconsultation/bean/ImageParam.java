package com.elviro.annetconsultation.bean;

/**
 * The display state of one DICOM image: image number, window, zoom and offset, and the source,
 * cache and destination rectangles of the last render. The native operate call fills a 21-value
 * array in this order: [0] image number, [1..4] source x, y, width, height, [5..6] cache width and
 * height, [7..8] window width and centre, [9..12] destination x, y, width, height, [13] zoom rate,
 * [14..15] offset x and y, [16..17] zoom centre x and y, [18] not read here, [19..20] full-size
 * cache width and height.
 */
public class ImageParam {
    public int nImageNo;
    public float fWinWidth;
    public float fWinCenter;
    public int nOperateMode;
    public float fZoomRate;
    public float fOffsetX;
    public float fOffsetY;
    public float fZoomViewCenterX;
    public float fZoomViewCenterY;
    public float fSrcStartX;
    public float fSrcStartY;
    public float fSrcWidth;
    public float fSrcHeight;
    public int nCacheWidth;
    public int nCacheHeight;
    public float fDestStartX;
    public float fDestStartY;
    public float fDestWidth;
    public float fDestHeight;

    public ImageParam() {
        InitParam();
    }

    /** Back to the state before any image: image 1, no window (-1), zoom 1, nothing rendered. */
    public void InitParam() {
        nImageNo = 1;
        fWinWidth = -1;
        fWinCenter = -1;
        nOperateMode = 0;
        fZoomRate = 1;
        fOffsetX = 0;
        fOffsetY = 0;
        fZoomViewCenterX = 0;
        fZoomViewCenterY = 0;
        fSrcStartX = 0;
        fSrcStartY = 0;
        fSrcWidth = 0;
        fSrcHeight = 0;
        nCacheWidth = 0;
        nCacheHeight = 0;
        fDestStartX = 0;
        fDestStartY = 0;
        fDestWidth = 0;
        fDestHeight = 0;
    }

    /** True while nothing has been rendered with this state. */
    public boolean isEmpty() {
        return nCacheWidth <= 0 || nCacheHeight <= 0;
    }

    public void setnImageNo(int nImageNo) {
        this.nImageNo = nImageNo;
    }

    public void CopyFrom(ImageParam other) {
        nImageNo = other.nImageNo;
        fWinWidth = other.fWinWidth;
        fWinCenter = other.fWinCenter;
        nOperateMode = other.nOperateMode;
        fZoomRate = other.fZoomRate;
        fOffsetX = other.fOffsetX;
        fOffsetY = other.fOffsetY;
        fZoomViewCenterX = other.fZoomViewCenterX;
        fZoomViewCenterY = other.fZoomViewCenterY;
        fSrcStartX = other.fSrcStartX;
        fSrcStartY = other.fSrcStartY;
        fSrcWidth = other.fSrcWidth;
        fSrcHeight = other.fSrcHeight;
        nCacheWidth = other.nCacheWidth;
        nCacheHeight = other.nCacheHeight;
        fDestStartX = other.fDestStartX;
        fDestStartY = other.fDestStartY;
        fDestWidth = other.fDestWidth;
        fDestHeight = other.fDestHeight;
    }

    /** Takes the state from a 21-value operate array (layout in the class comment). */
    public void SetParam(float[] funcParam) {
        nImageNo = (int) funcParam[0];
        fSrcStartX = funcParam[1];
        fSrcStartY = funcParam[2];
        fSrcWidth = funcParam[3];
        fSrcHeight = funcParam[4];
        nCacheWidth = (int) funcParam[5];
        nCacheHeight = (int) funcParam[6];
        fWinWidth = funcParam[7];
        fWinCenter = funcParam[8];
        fDestStartX = funcParam[9];
        fDestStartY = funcParam[10];
        fDestWidth = funcParam[11];
        fDestHeight = funcParam[12];
        fZoomRate = funcParam[13];
        fOffsetX = funcParam[14];
        fOffsetY = funcParam[15];
        fZoomViewCenterX = funcParam[16];
        fZoomViewCenterY = funcParam[17];
    }
}

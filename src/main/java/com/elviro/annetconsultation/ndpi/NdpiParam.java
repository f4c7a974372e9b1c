/*
 * Holds 15 values that map a source video region onto a receiving window, together with its zoom
 * rate, offsets and zoom centre. SetParam loads the values from a flat float array in field order,
 * and CopyFrom copies them from another instance. The 15-entry length matches DownLoadParam's
 * mFuncParam.
 */
package com.elviro.annetconsultation.ndpi;

import java.io.Serializable;

public class NdpiParam implements Serializable
{
    //协议参数
    public float fSrcStartX;    //源视频亮点坐标X
    public float fSrcStartY;    //源视频亮点坐标Y
    public float fSrcWidth;     //源视频宽度
    public float fSrcHeight;    //源视频高度
    public int   nCatheWidth;   //光纤传递区域的宽度
    public int   nCatheHeight;  //光纤传递区域的高度
    public float fDestStartX;   //接收终端窗口以左上点为（0，0）点
    public float fDestStartY;   //接收终端窗口以左上点为（0，0）点
    public float fDestWidth;    //接收终端窗口宽度
    public float fDestHeight;   //接收终端窗口高度

    public float fZoomRate;          //缩放率
    public float fOffsetX;           //接收终端中X轴方向的偏移量
    public float fOffsetY;           //接收终端中Y轴方向的偏移量
    public float fZoomViewCenterX;   //接收终端中缩放显示中心点X坐标
    public float fZoomViewCenterY;   //接收终端中缩放显示中心点Y坐标

    /**
     * Every field starts at zero, including fZoomRate, so a new instance describes an empty area
     * until SetParam or CopyFrom fills it.
     */
    public NdpiParam()
    {
        fSrcStartX        = 0.0f;
        fSrcStartY        = 0.0f;
        fSrcWidth         = 0.0f;
        fSrcHeight        = 0.0f;
        nCatheWidth       = 0;
        nCatheHeight      = 0;
        fDestStartX       = 0.0f;
        fDestStartY       = 0.0f;
        fDestWidth        = 0.0f;
        fDestHeight       = 0.0f;
        fZoomRate          = 0.0f;
        fOffsetX           = 0.0f;
        fOffsetY           = 0.0f;
        fZoomViewCenterX   = 0.0f;
        fZoomViewCenterY   = 0.0f;
    }

    public boolean SetParam(float []Param)
    {
        // Any length other than 15 returns false and leaves every field unchanged, and a null
        // array throws NullPointerException at this check.
        if(Param.length != 15)
        {
            return false;
        }
        // Array layout: 0 to 3 are source start and size, 4 and 5 the area width and height, 6 to
        // 9 destination start and size, 10 the zoom rate, 11 and 12 the offsets, and 13 and 14 the
        // zoom centre.
        fSrcStartX        = Param[0];
        fSrcStartY        = Param[1];
        fSrcWidth         = Param[2];
        fSrcHeight        = Param[3];
        // The int cast truncates toward zero, e.g. 719.9f becomes 719 and -1.5f becomes -1.
        nCatheWidth       = (int)Param[4];
        nCatheHeight      = (int)Param[5];
        fDestStartX       = Param[6];
        fDestStartY       = Param[7];
        fDestWidth        = Param[8];
        fDestHeight       = Param[9];
        fZoomRate         = Param[10];
        fOffsetX          = Param[11];
        fOffsetY          = Param[12];
        fZoomViewCenterX  = Param[13];
        fZoomViewCenterY  = Param[14];
        return true;
    }

    /**
     * Copies field by field, so the two objects stay independent afterwards. It always returns
     * true, and a null Param throws on the first read before any field is assigned.
     */
    public boolean CopyFrom(NdpiParam Param)
    {
        fSrcStartX        = Param.fSrcStartX ;
        fSrcStartY        = Param.fSrcStartY ;
        fSrcWidth         = Param.fSrcWidth ;
        fSrcHeight        = Param.fSrcHeight ;
        nCatheWidth       = Param.nCatheWidth ;
        nCatheHeight      = Param.nCatheHeight ;
        fDestStartX       = Param.fDestStartX ;
        fDestStartY       = Param.fDestStartY ;
        fDestWidth        = Param.fDestWidth ;
        fDestHeight       = Param.fDestHeight ;
        fZoomRate         = Param.fZoomRate ;
        fOffsetX          = Param.fOffsetX ;
        fOffsetY          = Param.fOffsetY ;
        fZoomViewCenterX  = Param.fZoomViewCenterX ;
        fZoomViewCenterY  = Param.fZoomViewCenterY ;

        return true;
    }

}

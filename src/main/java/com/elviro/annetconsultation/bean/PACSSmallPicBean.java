package com.elviro.annetconsultation.bean;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One series (thumbnail) of a PACS exam, with the AI marks found on it.
 */
@Data
public class PACSSmallPicBean {
    private String studyID;
    private String SGUIDName;
    private String serieName;
    private String serieFile;
    private String strSeriedEsc;
    private String imageNo;
    private int instanceNo;
    private int imageCount;
    private int displayMode;
    private String protocol;
    private boolean jpg;
    private boolean dcm;
    private boolean pdf;
    private boolean play;
    private String localPATH;
    private boolean newAI;
    private int aiResult;
    private ArrayList<MarkList> markList = new ArrayList<>();
    private ArrayList<ShapeDesc> shapeDescs = new ArrayList<>();

    public String getstrSeriedEsc() {
        return strSeriedEsc;
    }

    public void addMarkList(MarkList mark) {
        markList.add(mark);
    }

    public void addShapeDescs(ShapeDesc shapeDesc) {
        shapeDescs.add(shapeDesc);
    }

    /**
     * Reads the series list the image server returns for an exam: one &lt;Series&gt; element per
     * series, whose child elements carry the fields (StudyID, SGUIDName, SerieName, SerieFile,
     * SeriesDesc, ImageNo, InstanceNo, ImageCount, DisplayMode, Protocol, IsJpg, IsDcm, IsPdf,
     * IsPlay; flags are "1" or "true"). Unknown elements are skipped. Null when the text is not XML.
     */
    public static List<PACSSmallPicBean> parsePACSSmallPicBeanXMl(String xml) {
        List<PACSSmallPicBean> list = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            PACSSmallPicBean bean = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Series".equalsIgnoreCase(tag)) {
                        bean = new PACSSmallPicBean();
                    } else if (bean != null) {
                        bean.setField(tag, parser.nextText());
                    }
                } else if (event == XmlPullParser.END_TAG && "Series".equalsIgnoreCase(parser.getName()) && bean != null) {
                    list.add(bean);
                    bean = null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return list;
    }

    private void setField(String tag, String value) {
        switch (tag.toLowerCase()) {
            case "studyid": studyID = value; break;
            case "sguidname": SGUIDName = value; break;
            case "seriename": serieName = value; break;
            case "seriefile": serieFile = value; break;
            case "seriesdesc": strSeriedEsc = value; break;
            case "imageno": imageNo = value; break;
            case "instanceno": instanceNo = toInt(value); break;
            case "imagecount": imageCount = toInt(value); break;
            case "displaymode": displayMode = toInt(value); break;
            case "protocol": protocol = value; break;
            case "isjpg": jpg = toFlag(value); break;
            case "isdcm": dcm = toFlag(value); break;
            case "ispdf": pdf = toFlag(value); break;
            case "isplay": play = toFlag(value); break;
            default: break;
        }
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean toFlag(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** An AI finding on some images of a series: the images, the series number and the shape. */
    @Data
    public static class MarkList {
        private ArrayList<String> dcmNoList;
        private int seriesNo;
        private String desc;
        private ShapeDesc shapeDesc;
    }

    /** A circle mark on one image; radiuses holds the radius per image of the finding. */
    @Data
    public static class ShapeDesc {
        private int imageNo;
        private float xPos;
        private float yPos;
        private int radii;
        private List<String> radiuses;

        public float getxPos() {
            return xPos;
        }

        public void setxPos(float xPos) {
            this.xPos = xPos;
        }

        public float getyPos() {
            return yPos;
        }

        public void setyPos(float yPos) {
            this.yPos = yPos;
        }
    }
}

package com.elviro.annetconsultation.utils;

import android.util.Xml;
import com.elviro.annetconsultation.bean.ConsultationDetails;
import com.elviro.annetconsultation.bean.ConsultationSummary;
import com.elviro.annetconsultation.bean.ThreeSingleFormItem;
import com.elviro.annetconsultation.bean.ThreeSingleFormNew;
import com.elviro.annetconsultation.bean.signfiles.SignFilesContent;
import com.elviro.annetconsultation.bean.signfiles.SignFilesInfo;
import com.elviro.annetconsultation.bean.signfiles.UploadResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull-parser helpers that turn XML response strings into beans. Tag names are matched
 * case-sensitively and unknown tags are skipped. A repeated tag overwrites the earlier value
 * because its setter is called again.
 */
public class XmlUtil {

    /**
     * Builds one ThreeSingleFormNew per "response" element. Empty input gives an empty list. A
     * parse or read error gives null and drops the records already read, so callers must check for
     * null.
     */
    public static ArrayList<ThreeSingleFormNew> parseThreeSingleFormNew(String response) {
        ArrayList<ThreeSingleFormNew> details = new ArrayList<>();
        ThreeSingleFormNew detail = null;
        if (StringUtil.StringisEmpty(response)) {
            return details;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            // The string is encoded with the platform default charset and decoded as UTF-8. The
            // two agree on Android, where the default is UTF-8.
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            // START_DOCUMENT, TEXT and other events match no case and are skipped by the next()
            // below.
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        String tagName = pullParser.getName();
                        // Field tags count only between a "response" start and its end. Outside
                        // one, detail is null and the tag is skipped.
                        if ("response".equals(tagName)) {
                            detail = new ThreeSingleFormNew();
                        } else if ("RECORDDATE".equals(tagName)) {
                            // nextText() leaves the parser on this element's END_TAG, so the
                            // next() at the bottom of the loop moves past it. The END_TAG case
                            // below therefore sees only closing tags of container elements.
                            // nextText() throws if the element holds child elements.
                            if (detail != null) detail.setRecordDate(pullParser.nextText());
                        } else if ("DAYS".equals(tagName)) {
                            if (detail != null) detail.setDays(pullParser.nextText());
                        } else if ("AFTEROPSDAYS".equals(tagName)) {
                            if (detail != null) detail.setAfterOpsDays(pullParser.nextText());
                        } else if ("HEIGHT".equals(tagName)) {
                            if (detail != null) detail.setHeight(pullParser.nextText());
                        } else if ("WEIGHT".equals(tagName)) {
                            if (detail != null) detail.setWeight(pullParser.nextText());
                        } else if ("AMBLDPRESSURE".equals(tagName)) {
                            if (detail != null) detail.setAmBldPressure(pullParser.nextText());
                        } else if ("STOOLTIMES".equals(tagName)) {
                            if (detail != null) detail.setStoolTimes(pullParser.nextText());
                        } else if ("INPUT".equals(tagName)) {
                            if (detail != null) detail.setInput(pullParser.nextText());
                        } else if ("GASTROINTESTINAL".equals(tagName)) {
                            if (detail != null) detail.setGastrointestinal(pullParser.nextText());
                        } else if ("CONDMEASURE".equals(tagName)) {
                            if (detail != null) detail.setCondMeasure(pullParser.nextText());
                        } else if ("URINEVOLUME".equals(tagName)) {
                            if (detail != null) detail.setUrineVolume(pullParser.nextText());
                        } else if ("CONDPOS".equals(tagName)) {
                            if (detail != null) detail.setCondPos(pullParser.nextText());
                        } else if ("SUBPRESSUREDREC".equals(tagName)) {
                            if (detail != null) detail.setSubpressureDrec(pullParser.nextText());
                        } else if ("SKSC".equals(tagName)) {
                            if (detail != null) detail.setSksc(pullParser.nextText());
                        } else if ("CH".equals(tagName)) {
                            if (detail != null) detail.setCh(pullParser.nextText());
                        } else if ("SZCX".equals(tagName)) {
                            if (detail != null) detail.setSZCX(pullParser.nextText());
                        } else if ("XTTS".equals(tagName)) {
                            if (detail != null) detail.setXTTS(pullParser.nextText());
                        } else if ("SENSITIVE".equals(tagName)) {
                            if (detail != null) detail.setSensitive(pullParser.nextText());
                        } else if ("REST".equals(tagName)) {
                            if (detail != null) detail.setRest(pullParser.nextText());
                        } else if ("OTHERSA".equals(tagName)) {
                            if (detail != null) detail.setOthersA(pullParser.nextText());
                        } else if ("BILE".equals(tagName)) {
                            if (detail != null) detail.setBile(pullParser.nextText());
                        } else if ("CHEST".equals(tagName)) {
                            if (detail != null) detail.setChest(pullParser.nextText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = pullParser.getName();
                        if ("response".equals(name)) {
                            // The record is appended only at its closing tag. Resetting to null
                            // keeps tags between records from writing into it. A second "response"
                            // start before this point replaces the unfinished record.
                            details.add(detail);
                            detail = null;
                        }
                        break;
                    }
                }
                type = pullParser.next();
            }
            return details;
        } catch (XmlPullParserException e1) {
            LogUtil.info(e1);
        } catch (IOException e2) {
            LogUtil.info(e2);
        }
        // Reached only after a caught error.
        return null;
    }

    /**
     * Same shape as parseThreeSingleFormNew, with three fields per "response" element. It returns
     * null on error and an empty list on empty input.
     */
    public static ArrayList<ThreeSingleFormItem> parseThreeSingleFormItem(String response) {
        ArrayList<ThreeSingleFormItem> details = new ArrayList<>();
        ThreeSingleFormItem detail = null;
        if (StringUtil.StringisEmpty(response)) {
            return details;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        String tagName = pullParser.getName();
                        if ("response".equals(tagName)) {
                            detail = new ThreeSingleFormItem();
                        } else if ("RECORDDATE".equals(tagName)) {
                            if (detail != null) detail.setRecordDate(pullParser.nextText());
                        } else if ("ITEMNAME".equals(tagName)) {
                            if (detail != null) detail.setItemName(pullParser.nextText());
                        } else if ("ITEMVALUE".equals(tagName)) {
                            if (detail != null) detail.setItemValue(pullParser.nextText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = pullParser.getName();
                        if ("response".equals(name)) {
                            details.add(detail);
                            detail = null;
                        }
                        break;
                    }
                }
                type = pullParser.next();
            }
            return details;
        } catch (XmlPullParserException e1) {
            LogUtil.info(e1);
        } catch (IOException e2) {
            LogUtil.info(e2);
        }
        return null;
    }

    /**
     * Same shape again for ConsultationSummary. The declared type is List, backed by an ArrayList.
     * It returns null on error.
     */
    public static List<ConsultationSummary> parseConsultationSummary(String response) {
        List<ConsultationSummary> summarys = new ArrayList<>();
        ConsultationSummary summary = null;
        if (StringUtil.StringisEmpty(response)) {
            return summarys;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        String tagName = pullParser.getName();
                        if ("response".equals(tagName)) {
                            summary = new ConsultationSummary();
                        } else if ("APPLYDATE".equals(tagName)) {
                            if (summary != null) summary.setApplyDate(pullParser.nextText());
                        } else if ("CONSULTATIONID".equals(tagName)) {
                            if (summary != null) summary.setConsultationId(pullParser.nextText());
                        } else if ("INVITEDEPT".equals(tagName)) {
                            if (summary != null) summary.setInviteDept(pullParser.nextText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = pullParser.getName();
                        if ("response".equals(name)) {
                            summarys.add(summary);
                            summary = null;
                        }
                        break;
                    }
                }
                type = pullParser.next();
            }
            return summarys;
        } catch (XmlPullParserException e1) {
            LogUtil.info(e1);
        } catch (IOException e2) {
            LogUtil.info(e2);
        }
        return null;
    }

    /**
     * Reads a single record. Unlike the list parsers, this never returns null. Empty input and
     * parse errors both yield a ConsultationDetails; on error it holds whatever fields were set
     * before the failure. Fields are read without a "response" guard, so matching tags anywhere
     * before the first closing "response" are taken.
     */
    public static ConsultationDetails parseConsultationDetails(String response) {
        ConsultationDetails details = new ConsultationDetails();
        if (StringUtil.StringisEmpty(response)) {
            return details;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        String tagName = pullParser.getName();
                        if ("AGE".equals(tagName)) {
                            details.setAge(pullParser.nextText());
                        } else if ("APPLYDATE".equals(tagName)) {
                            details.setApplyDate(pullParser.nextText());
                        } else if ("APPLYDEPT".equals(tagName)) {
                            details.setApplyDept(pullParser.nextText());
                        } else if ("APPLYDOCTOR".equals(tagName)) {
                            details.setApplyDoctor(pullParser.nextText());
                        } else if ("APPLYREASON".equals(tagName)) {
                            details.setApplyReason(pullParser.nextText());
                        } else if ("CONSULTATIONDATE".equals(tagName)) {
                            details.setConsultationDate(pullParser.nextText());
                        } else if ("CONSULTATIONDEPT".equals(tagName)) {
                            details.setConsultationDept(pullParser.nextText());
                        } else if ("CONSULTATIONDOC".equals(tagName)) {
                            details.setConsultationDoc(pullParser.nextText());
                        } else if ("CONSULTATIONOPINION".equals(tagName)) {
                            details.setConsultationOpinion(pullParser.nextText());
                        } else if ("GENDER".equals(tagName)) {
                            details.setGender(pullParser.nextText());
                        } else if ("NAME".equals(tagName)) {
                            details.setName(pullParser.nextText());
                        } else if ("TYPE".equals(tagName)) {
                            details.setType(pullParser.nextText());
                        } else if ("ZYNO".equals(tagName)) {
                            details.setZyNo(pullParser.nextText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = pullParser.getName();
                        if ("response".equals(name)) {
                            // Stops at the first closing "response", and later elements are
                            // ignored. Without one, the loop runs to END_DOCUMENT and the same
                            // object is returned.
                            return details;
                        }
                        break;
                    }
                }
                type = pullParser.next();
            }
        } catch (XmlPullParserException e1) {
            LogUtil.info(e1);
        } catch (IOException e2) {
            LogUtil.info(e2);
        }
        return details;
    }

    /**
     * Builds one SignFilesInfo per "File" element. Every exception, including runtime ones, is
     * caught and the list gathered so far is returned. A failure partway therefore yields a
     * shorter list, never null.
     */
    public static List<SignFilesInfo> parseSignFilesInfoList(String response) {
        List<SignFilesInfo> signFilesInfo = new ArrayList<>();
        SignFilesInfo info = null;
        if (StringUtil.StringisEmpty(response)) {
            return signFilesInfo;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        // getName() is non-null on START_TAG, so the string switch cannot throw
                        // here.
                        switch (tagName) {
                            case "File":
                                info = new SignFilesInfo();
                                break;
                            case "patient_id":
                                if (info != null) info.setPatientId(pullParser.nextText());
                                break;
                            case "visit_id":
                                if (info != null) info.setVisitId(pullParser.nextText());
                                break;
                            case "inp_no":
                                if (info != null) info.setInpNo(pullParser.nextText());
                                break;
                            case "file_topic":
                                if (info != null) info.setFileTopic(pullParser.nextText());
                                break;
                            case "file_unique_id":
                                if (info != null) info.setFileUniqueId(pullParser.nextText());
                                break;
                            case "pdf_data":
                                if (info != null) info.setTotalCount(pullParser.nextText());
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name = pullParser.getName();
                        if ("File".equals(name)) {
                            // info is not cleared after adding. A field tag after this closing tag
                            // and before the next "File" writes into the record already in the
                            // list.
                            signFilesInfo.add(info);
                        }
                        break;
                }
                type = pullParser.next();
            }
        } catch (Exception e) {
            LogUtil.info(e);
        }
        return signFilesInfo;
    }

    /**
     * Same as parseSignFilesInfoList, but it fills SignFilesContent and stores pdf_data through
     * setPdfData. The same partial-list and no-null rules apply.
     */
    public static List<SignFilesContent> parseSignFilesContentList(String response) {
        List<SignFilesContent> signFilesInfo = new ArrayList<>();
        SignFilesContent info = null;
        if (StringUtil.StringisEmpty(response)) {
            return signFilesInfo;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        switch (tagName) {
                            case "File":
                                info = new SignFilesContent();
                                break;
                            case "patient_id":
                                if (info != null) info.setPatientId(pullParser.nextText());
                                break;
                            case "visit_id":
                                if (info != null) info.setVisitId(pullParser.nextText());
                                break;
                            case "inp_no":
                                if (info != null) info.setInpNo(pullParser.nextText());
                                break;
                            case "file_topic":
                                if (info != null) info.setFileTopic(pullParser.nextText());
                                break;
                            case "file_unique_id":
                                if (info != null) info.setFileUniqueId(pullParser.nextText());
                                break;
                            case "pdf_data":
                                if (info != null) info.setPdfData(pullParser.nextText());
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name = pullParser.getName();
                        if ("File".equals(name)) {
                            signFilesInfo.add(info);
                        }
                        break;
                }
                type = pullParser.next();
            }
        } catch (Exception e) {
            LogUtil.info(e);
        }
        return signFilesInfo;
    }

    /**
     * Reads RESULT_CODE, DOCUMENT_ID and RESULT_MESSAGE from anywhere in the document, with no
     * enclosing element required. The last occurrence of each wins. Empty input or an error
     * returns the object as far as it was filled, never null.
     */
    public static UploadResponse parseUploadResponse(String response) {
        UploadResponse details = new UploadResponse();
        if (StringUtil.StringisEmpty(response)) {
            return details;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        String tagName = pullParser.getName();
                        if ("RESULT_CODE".equals(tagName)) {
                            details.setResultCode(pullParser.nextText());
                        } else if ("DOCUMENT_ID".equals(tagName)) {
                            details.setDocumentId(pullParser.nextText());
                        } else if ("RESULT_MESSAGE".equals(tagName)) {
                            details.setResultMessage(pullParser.nextText());
                        }
                        break;
                    }
                    // No closing tag ends parsing here, so the loop always runs to END_DOCUMENT
                    // unless an error stops it.
                    case XmlPullParser.END_TAG: {
                        break;
                    }
                }
                type = pullParser.next();
            }
        } catch (XmlPullParserException|IOException e1) {
            LogUtil.info(e1);
        }
        return details;
    }
}

package com.elviro.annetconsultation.utils;

import android.util.Xml;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.Prescription;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns XML replies into beans. Each parser walks the pull-parser events and
 * copies the text of known tags into the matching bean.
 */
public class XmlUtil {

    /**
     * 用Pull解析器解析用药医嘱
     * */
    public static List<Prescription> parseXML2PrescriptionAllBean(String result) {
        // Returns one Prescription per response element, in document order: an empty list when
        // there is none, and null when the XML cannot be parsed. result must not be null, because
        // the NullPointerException from getBytes is not among the caught exceptions.
        List<Prescription> list = new ArrayList<Prescription>();
        // Starts non-null so that field tags appearing before the first response element do not
        // throw. Whatever they set is dropped when the first response start replaces this bean.
        Prescription bean = new Prescription();
        XmlPullParser parser = Xml.newPullParser();
        try {
            // getBytes encodes with the platform default charset and the parser decodes as UTF-8.
            // The two agree on Android, whose default charset is UTF-8.
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // Each response start gives a fresh bean, so values from the previous
                        // record never carry into the next one.
                        if ("response".equals(tagName)) {
                            bean = new Prescription();
                        } else if ("ADDRESS".equals(tagName)) {
                            // nextText reads the element's text and leaves the parser on its
                            // END_TAG, so the next() at the bottom of the loop moves past the
                            // element. A known tag that contains child elements makes nextText
                            // throw, and the whole call returns null.
                            bean.setAddress(parser.nextText());
                        } else if ("AGE".equals(tagName)) {
                            bean.setAge(parser.nextText());
                        } else if ("AGENT_IDNO".equals(tagName)) {
                            bean.setAgent_idno(parser.nextText());
                        } else if ("AGENT_NAME".equals(tagName)) {
                            bean.setAgent_name(parser.nextText());
                        } else if ("ANAPHYLAXIS".equals(tagName)) {
                            bean.setAnaphylaxis(parser.nextText());
                        } else if ("BEGIN_DATE".equals(tagName)) {
                            bean.setBegin_date(parser.nextText());
                        } else if ("CLINIC_CODE".equals(tagName)) {
                            bean.setClinic_code(parser.nextText());
                        } else if ("DAYS".equals(tagName)) {
                            bean.setDays(parser.nextText());
                        } else if ("DEPT_CODE".equals(tagName)) {
                            bean.setDept_code(parser.nextText());
                        } else if ("DEPT_NAME".equals(tagName)) {
                            bean.setDept_name(parser.nextText());
                        } else if ("DIAGNOSIS".equals(tagName)) {
                            bean.setDiagnosis(parser.nextText());
                        } else if ("DOCTOR_CODE".equals(tagName)) {
                            bean.setDoctor_code(parser.nextText());
                        } else if ("DOCTOR_NAME".equals(tagName)) {
                            bean.setDoctor_name(parser.nextText());
                        } else if ("DOSE_ONCE".equals(tagName)) {
                            bean.setDose_once(parser.nextText());
                        } else if ("DOSE_UNIT".equals(tagName)) {
                            bean.setDose_unit(parser.nextText());
                        } else if ("DRUG_QUALITY".equals(tagName)) {
                            bean.setDrug_quality(parser.nextText());
                        } else if ("DRUG_SUM".equals(tagName)) {
                            bean.setDrug_sum(parser.nextText());
                        } else if ("FEXAM_PART".equals(tagName)) {
                            bean.setFexam_part(parser.nextText());
                        } else if ("FEXEC_DEPT".equals(tagName)) {
                            bean.setFexec_dept(parser.nextText());
                        } else if ("FSUB_DEPT".equals(tagName)) {
                            bean.setFsub_dept(parser.nextText());
                        } else if ("GENDER".equals(tagName)) {
                            bean.setGender(parser.nextText());
                        } else if ("GROUPID".equals(tagName)) {
                            bean.setGroupid(parser.nextText());
                        } else if ("IDNO".equals(tagName)) {
                            bean.setIdno(parser.nextText());
                        } else if ("ITEM_CODE".equals(tagName)) {
                            bean.setItem_code(parser.nextText());
                        } else if ("ITEM_NAME".equals(tagName)) {
                            bean.setItem_name(parser.nextText());
                        } else if ("LIMIT_FLAG".equals(tagName)) {
                            bean.setLimit_flag(parser.nextText());
                        } else if ("NAME".equals(tagName)) {
                            bean.setName(parser.nextText());
                        } else if ("OPERATE_DATE".equals(tagName)) {
                            bean.setOperate_date(parser.nextText());
                        } else if ("ORG_CODE".equals(tagName)) {
                            bean.setOrg_code(parser.nextText());
                        } else if ("PACK_QTY".equals(tagName)) {
                            bean.setPack_qty(parser.nextText());
                        } else if ("PAYKIND".equals(tagName)) {
                            bean.setPaykind(parser.nextText());
                        } else if ("PRICE_UNIT".equals(tagName)) {
                            bean.setPrice_unit(parser.nextText());
                        } else if ("QTY".equals(tagName)) {
                            bean.setQty(parser.nextText());
                        } else if ("QTY_UNIT".equals(tagName)) {
                            bean.setQty_unit(parser.nextText());
                        } else if ("RECIPE_AVGE".equals(tagName)) {
                            bean.setRecipe_avge(parser.nextText());
                        } else if ("RECIPE_AVGE_CODE".equals(tagName)) {
                            bean.setRecipe_avge_code(parser.nextText());
                        } else if ("RECIPE_DEPT".equals(tagName)) {
                            bean.setRecipe_dept(parser.nextText());
                        } else if ("RECIPE_NO".equals(tagName)) {
                            bean.setRecipe_no(parser.nextText());
                        } else if ("RECIPE_TYPE".equals(tagName)) {
                            bean.setRecipe_type(parser.nextText());
                        } else if ("REMARK".equals(tagName)) {
                            bean.setRemark(parser.nextText());
                        } else if ("SKIN_TEST".equals(tagName)) {
                            bean.setSkin_test(parser.nextText());
                        } else if ("TIMES".equals(tagName)) {
                            bean.setTimes(parser.nextText());
                        } else if ("TREAT_TYPE".equals(tagName)) {
                            bean.setTreat_type(parser.nextText());
                        } else if ("UNIT_PRICE".equals(tagName)) {
                            bean.setUnit_price(parser.nextText());
                        } else if ("URGENT_FLAG".equals(tagName)) {
                            bean.setUrgent_flag(parser.nextText());
                        } else if ("USE_NAME".equals(tagName)) {
                            bean.setUse_name(parser.nextText());
                        }

                        //小写标签的解析
                        //--> recipe_avge_code
                        //recipe_avge
                        //fsub_dept
                        else if("USE_NAME".equals(tagName)){
                            bean.setUse_name(parser.nextText());
                        } else if("recipe_avge_code".equals(tagName)){
                            bean.setRecipe_avge_code(parser.nextText());
                        }else if("recipe_avge".equals(tagName)){
                            bean.setRecipe_avge(parser.nextText());
                        }else if("fsub_dept".equals(tagName)){
                            bean.setFexec_dept(parser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        if ("response".equals(tagName)) {
                            // Added with no field check, so an empty response element still yields
                            // a bean with every field unset.
                            list.add(bean);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // A parse error discards every record read so far; callers get null, not a partial
            // list.
            return null;
        } catch (IOException e) {
            return null;
        }
        return list;
    }

    /**
     * 用Pull解析器解析检验报告对象
     * */
    public static List<LisDataBean> parseXML2LisDataBean(String result) {
       // Parses lab results. On any exception from the first pass, the text is run through
       // FilterXMLUtil.filterIllegalityCharInLis and parsed once more. Null comes back only when
       // that second pass fails with XmlPullParserException or IOException; any other exception in
       // the second pass reaches the caller.
       List<LisDataBean> list = new ArrayList<LisDataBean>();
       // getLisDataBean receives this reference by value, so the beans it builds are reachable
       // only through list; this local stays null.
       LisDataBean bean = null;
       XmlPullParser parser = Xml.newPullParser();
       try {
           //开始解析XML
           getLisDataBean(result,list,bean,parser);
       } catch (Exception e) {
           //解析失败，先过滤特殊字符后重新解析
           long start = System.currentTimeMillis() ;
           String tempStr = FilterXMLUtil.filterIllegalityCharInLis(result);
           long end = System.currentTimeMillis();
           long spendtime = end - start;
            try {
                //重新解析XML
                getLisDataBean(tempStr,list,bean,parser);
            }  catch (XmlPullParserException exception) {
                return null;
            }catch (IOException exception) {
                return null;
            }
       }
       return list;
    }

    /**
     * Fills list with one LisDataBean per response element that carries FLABID. Field tags must
     * sit inside a response element; before the first one, bean is null and the setter call throws
     * NullPointerException.
     */
    private static void getLisDataBean(String result,List<LisDataBean> list,LisDataBean bean,XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
        int eventType = parser.getEventType();
        long start = System.currentTimeMillis();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = null;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if ("response".equals(tagName)) {
                        bean = new LisDataBean();
                    } else if ("FMPIID".equals(tagName)) {
                        bean.setMpiId(parser.nextText());
                    } else if ("FLABID".equals(tagName)) {
                        bean.setExamineId(parser.nextText());
                    } else if ("FEHRID".equals(tagName)) {
                        bean.setEhrId(parser.nextText());
                    } else if ("FDATA_TYPE".equals(tagName)) {
                        bean.setDataType(parser.nextText());
                    } else if ("FLAB_NAME".equals(tagName)) {
                        bean.setExamineName(parser.nextText());
                    } else if ("FREPORTTIME".equals(tagName)) {
                        bean.setReportTime(parser.nextText());
                    } else if ("FPATIENT_NAME".equals(tagName)) {
                        bean.setPatientName(parser.nextText());
                    } else if ("FLAB_ITEM_CH_NAME".equals(tagName)) {
                        bean.setItemChName(parser.nextText());
                    } else if ("FLAB_ITEM_CODE".equals(tagName)) {
                        bean.setItemCode(parser.nextText());
                    } else if ("FLAB_ITEM_EN_NAME".equals(tagName)) {
                        bean.setItemEnName(parser.nextText());
                    } else if ("FLAB_RESULT_CODE".equals(tagName)) {
                        bean.setResultCode(parser.nextText());
                    } else if ("FRESULT_REFERENCE".equals(tagName)) {
                        bean.setResultReference(parser.nextText());
                    } else if ("FRESULT_UNIT".equals(tagName)) {
                        bean.setResultUnit(parser.nextText());
                    } else if ("FRESULT_VALUE".equals(tagName)) {
                        // The parser has already decoded entities once, so these replacements
                        // decode a second level. For example, raw "&amp;lt;5" comes out of
                        // nextText as "&lt;5" and is stored as "<5". Because &amp; is replaced
                        // last, parsed text "&amp;lt;" becomes "&lt;" and is not turned into "<".
                        bean.setResultValue(parser.nextText()
                                .replaceAll("&lt;","<")
                                .replaceAll("&gt;",">")
                                .replaceAll("&amp;","&")
                                .replaceAll("&apos;","'"));
                        // trueValue starts out equal to the decoded result value.
                        bean.setTrueValue(bean.getResultValue());
                    } else if ("FACT_SNO".equals(tagName)) {
                        bean.setHospitalSerialId(parser.nextText());
                    } else if ("ISEXCEPTION".equals(tagName)) {
                        bean.setIsException(parser.nextText());
                    } else if ("FSNO_HOSPITAL".equals(tagName)) {
                        bean.setHospitalId(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if ("response".equals(tagName)) {
                        // A response without FLABID is not added; its bean is left in place and
                        // replaced at the next response start.
                        if (bean.getExamineId() != null) {
                            list.add(bean);
                            bean = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        long end = System.currentTimeMillis();
        long spendtime = end - start;
        String spend = spendtime + "";
        // Logs the elapsed milliseconds of this pass; a failed pass throws before reaching here
        // and logs nothing.
        LogUtil.info("解析XML----getLisDataBean耗时：" + spend);
    }

    /**
     * Same walk as getLisDataBean, for imaging reports. It yields one PACSDetailedBean per
     * response element that carries FEXAMID, with the same rule that field tags must follow a
     * response start.
     */
    private static void getPacsReportBean(String result,List<PACSDetailedBean> list,PACSDetailedBean bean,XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");

        int eventType = parser.getEventType();
        long start = System.currentTimeMillis() ;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = null;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if ("response".equals(tagName)) {
                        bean = new PACSDetailedBean();
                    }else if ("FIN_DATE".equals(tagName)) {
                        bean.setFIN_DATE(parser.nextText());
                    } else if ("FEXAMID".equals(tagName)) {
                        bean.setFEXAMID(parser.nextText());
                    } else if ("FSUB_DOCTOR_NAME".equals(tagName)) {
                        bean.setFSUB_DOCTOR_NAME(parser.nextText());
                    } else if ("FSUB_DOCTOR_ID".equals(tagName)) {
                        bean.setFSUB_DOCTOR_ID(parser.nextText());
                    }else if ("FSUB_DEPT_NAME".equals(tagName)) {
                        bean.setFSUB_DEPT_NAME(parser.nextText());
                    } else if ("FSUB_DEPT_ID".equals(tagName)) {
                        bean.setFSUB_DEPT_ID(parser.nextText());
                    } else if ("FEXEC_DOCTOR_NAME".equals(tagName)) {
                        bean.setFEXEC_DOCTOR_NAME(parser.nextText());
                    } else if ("FEXEC_DOCTOR_ID".equals(tagName)) {
                        bean.setFEXEC_DOCTOR_ID(parser.nextText());
                    }  else if ("FEXAM_DEPT_CODE".equals(tagName)) {
                        bean.setFEXAM_DEPT_CODE(parser.nextText());
                    } else if ("FEXAM_DEPT".equals(tagName)) {
                        bean.setFEXAM_DEPT(parser.nextText());
                    } else if ("FVERIFY_TIME".equals(tagName)) {
                        bean.setFVERIFY_TIME(parser.nextText());
                    }  else if ("FVERIFY_DOCTOR_NAME".equals(tagName)) {
                        bean.setFVERIFY_DOCTOR_NAME(parser.nextText());
                    } else if ("FVERIFY_DOCTOR_ID".equals(tagName)) {
                        bean.setFVERIFY_DOCTOR_ID(parser.nextText());
                    }  else if ("FEXAMDESC".equals(tagName)) {
                        bean.setFEXAMDESC(parser.nextText());
                    }else if ("FEXAM_TIME".equals(tagName)) {
                        bean.setFEXAM_TIME(parser.nextText());
                    } else if ("FEXAM_RESULT_CODE".equals(tagName)) {
                        bean.setFEXAM_RESULT_CODE(parser.nextText());
                    } else if ("FIMAGE_DESC".equals(tagName)) {
                        bean.setFIMAGE_DESC(parser.nextText());
                    } else if ("FEXAM_REPORT_DATE".equals(tagName)) {
                        bean.setFEXAM_REPORT_DATE(parser.nextText());
                    } else if ("FEXAM_REPORTOR".equals(tagName)) {
                        bean.setFEXAM_REPORTOR(parser.nextText());
                    } else if ("FEXAM_REPORT_TIME".equals(tagName)) {
                        bean.setFEXAM_REPORT_TIME(parser.nextText());
                    } else if ("FEXAM_PART".equals(tagName)) {
                        bean.setFEXAM_PART(parser.nextText());
                    } else if ("FEXAM_MODALITY".equals(tagName)) {
                        bean.setFEXAM_MODALITY(parser.nextText());
                    } else if ("FEXAM_METHOD".equals(tagName)) {
                        bean.setFEXAM_METHOD(parser.nextText());
                    } else if ("FEXAM_KIND".equals(tagName)) {
                        bean.setFEXAM_KIND(parser.nextText());
                    }  else if ("FEXAM_EMERGENT".equals(tagName)) {
                        bean.setFEXAM_EMERGENT(parser.nextText());
                    } else if ("FSTATUS".equals(tagName)) {
                        bean.setFSTATUS(parser.nextText());
                    } else if("NAME".equals(tagName)){
                        bean.setNAME(parser.nextText());
                    } else if("IDNO".equals(tagName)){
                        bean.setIDNO(parser.nextText());
                    } else if("PHONENO".equals(tagName)){
                        bean.setPHONENO(parser.nextText());
                    } else if("GENDER".equals(tagName)){
                        bean.setGENDER(parser.nextText());
                    } else if("AGE".equals(tagName)){
                        bean.setAGE(parser.nextText());
                    } else if("PATIENT_UID".equals(tagName)){
                        bean.setPATIENT_UID(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if ("response".equals(tagName)) {
                        if(bean.getFEXAMID() != null){
                            list.add(bean);
                            bean = null;
                        }

                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        long end = System.currentTimeMillis();
        long spendtime = end - start;
        String spend = spendtime + "";
        LogUtil.info("解析XML----getPacsReportBean耗时：" + spend);
    }

    /**
     * 用Pull解析器解析电子病历
     * */
    public static List<EmrBean> parseXML2EMRBean(String result) {
        // Same parse, filter and retry scheme as parseXML2LisDataBean, with getEMRBean doing the
        // walk. An empty list means no records; null means the retry failed with
        // XmlPullParserException or IOException.
        List<EmrBean> list = new ArrayList<EmrBean>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            getEMRBean(result,list,parser);
        } catch (Exception e) {
            //解析失败，先过滤特殊字符后重新解析
            String tempStr = FilterXMLUtil.filterIllegalityCharInLis(result);
            try {
                //重新解析XML
                getEMRBean(tempStr,list,parser);
            }  catch (XmlPullParserException exception) {
                return null;
            }catch (IOException exception) {
                return null;
            }
        }

        return list;
    }

    /**
     * Returns what getNewEmr produces from result or, after a failure, from the filtered text.
     * Since this catches Exception, any exception in the retry gives null.
     */
    public static String parseXML2NewEMRBean(String result) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            result= getNewEmr(result,parser);

        } catch (Exception e) {
            //解析失败，先过滤特殊字符后重新解析
            String tempStr = FilterXMLUtil.filterIllegalityCharInLis(result);
            try {
                //重新解析XML
                result= getNewEmr(tempStr, parser);
            }  catch (Exception exception) {
                return null;
            }
        }

        return result;
    }


    /**
     * 用Pull解析器解析电子病历列表
     * */
    public static List<EmrListBean> parseXML2EMRListBean(String result) {
        // Same parse, filter and retry scheme as the lab parser; null only when the filtered retry
        // fails with XmlPullParserException or IOException.
        List<EmrListBean> list = new ArrayList<EmrListBean>();
        EmrListBean bean = null ;
        XmlPullParser parser = Xml.newPullParser();
        try {
           getEMRListBean(result,list,bean,parser);
        } catch (Exception e) {
            //解析失败，先过滤特殊字符后重新解析
            String tempStr = FilterXMLUtil.filterIllegalityCharInLis(result);
            try {
                //重新解析XML
                getEMRListBean(tempStr,list,bean,parser);
            }  catch (XmlPullParserException exception) {
                return null;
            }catch (IOException exception) {
                return null;
            }
        }

        return list;
    }

    /**
     * Records here are delimited by record elements, not response. A record is kept only when it
     * has EMRID, and field tags must follow a record start, since bean is null before the first
     * one.
     */
    private static void getEMRListBean(String result, List<EmrListBean> list, EmrListBean bean, XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");

        int eventType = parser.getEventType();
        long start = System.currentTimeMillis() ;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = null;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if ("record".equals(tagName)) {
                        bean = new EmrListBean();
                    } else if ("EMRID".equals(tagName)) {
                        bean.setEMRID(parser.nextText());
                    } else if ("CREATETIME".equals(tagName)) {
                        bean.setCREATETIME(parser.nextText());
                    } else if ("CREATOR".equals(tagName)) {
                        bean.setCREATOR(parser.nextText());
                    } else if ("EMRNAME".equals(tagName)) {
                        bean.setEMRNAME(parser.nextText());
                    } else if ("MODIFYTIME".equals(tagName)) {
                        bean.setMODIFYTIME(parser.nextText());
                    } else if ("GROUPNAME".equals(tagName)) {
                        bean.setGROUPNAME(parser.nextText());
                    } else if ("GROUPID".equals(tagName)) {
                        bean.setGROUPID(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if ("record".equals(tagName)) {
                        if(bean.getEMRID() != null){
                            list.add(bean);
                            bean = null;
                        }

                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        long end = System.currentTimeMillis();
        long spendtime = end - start;
        String spend = spendtime + "";
        LogUtil.info("解析XML----getEMRBean耗时：" + spend);
    }

}

package com.elviro.annetconsultation.utils;

import android.util.Xml;
import com.elviro.annetconsultation.bean.dictionary.AttachmentInfo;
import com.elviro.annetconsultation.bean.dictionary.DepartmentAuthority;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.OperatorBaseInfo;
import com.elviro.annetconsultation.bean.dictionary.ScheduledShift;
import com.elviro.annetconsultation.bean.dictionary.SurgeryBaseInfo;
import com.elviro.annetconsultation.bean.dictionary.SurgicalDiagnosis;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;

// Static parsers that turn XML record strings into lists of dictionary beans,
// one parser method per bean type.
public class XmlUtil {

    /**
     * Reads every <record> element in the string into a ScheduledShift and returns them in
     * document order. Each call makes its own parser, so calls share no parsing state. Field
     * values are stored as the raw text strings. The limit and count fields are not converted to
     * numbers here, so bad numbers cannot fail at this point.
     */
    public static List<ScheduledShift> parseScheduledShift(String xml) {
        List<ScheduledShift> list = new ArrayList<>();
        // Placeholder so the setters below always have a target. Field tags seen before the first
        // <record> are written into it, and it is never added to the list. Field tags seen after a
        // </record> and before the next <record> overwrite fields of the bean already added.
        ScheduledShift scheduledShift = new ScheduledShift();
        XmlPullParser parser = Xml.newPullParser();
        try {
            // If xml is null, getBytes() throws inside the try, so the method returns an empty
            // list. getBytes() encodes with the platform default charset, which on Android is
            // UTF-8, matching the encoding passed to the parser.
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Starts a new bean only on an element named exactly "record". A record
                        // nested inside another record replaces the outer bean, so the outer one
                        // is never added.
                        if ("record".equals(parser.getName())) {
                            scheduledShift = new ScheduledShift();
                        } else if ("ID".equals(parser.getName())) {
                            // nextText() returns the element's text ("" for <ID/>) and leaves the
                            // parser on that field's END_TAG. If the field holds child elements,
                            // it throws, which ends the whole parse through the catch below. Names
                            // are compared exactly and at any depth. Unknown tags are skipped. A
                            // repeated tag within one record keeps the last value.
                            scheduledShift.setId(parser.nextText());
                        } else if ("SEE_DATE".equals(parser.getName())) {
                            scheduledShift.setDate(parser.nextText());
                        } else if ("WEEK".equals(parser.getName())) {
                            scheduledShift.setWeek(parser.nextText());
                        } else if ("ITEM_CODE".equals(parser.getName())) {
                            scheduledShift.setItemCode(parser.nextText());
                        } else if ("ITEM_NAME".equals(parser.getName())) {
                            scheduledShift.setItemName(parser.nextText());
                        } else if ("TYPE_CODE".equals(parser.getName())) {
                            scheduledShift.setTypeCode(parser.nextText());
                        } else if ("TYPE_NAME".equals(parser.getName())) {
                            scheduledShift.setTypeName(parser.nextText());
                        } else if ("DOCT_CODE".equals(parser.getName())) {
                            scheduledShift.setDoctorCode(parser.nextText());
                        } else if ("DOCT_NAME".equals(parser.getName())) {
                            scheduledShift.setDoctorName(parser.nextText());
                        } else if ("BEGIN_TIME".equals(parser.getName())) {
                            scheduledShift.setBeginTime(parser.nextText());
                        } else if ("END_TIME".equals(parser.getName())) {
                            scheduledShift.setEndTime(parser.nextText());
                        } else if ("BOOK_LMT".equals(parser.getName())) {
                            // Element names differ from setter names: BOOK_LMT, HOST_LMT and
                            // PUBLIC_LMT fill the three limit setters, and BOOK_NUM, HOST_NUM and
                            // PUBLIC_NUM fill the matching already-reserved setters.
                            scheduledShift.setReservationLimit(parser.nextText());
                        } else if ("HOST_LMT".equals(parser.getName())) {
                            scheduledShift.setHospitalLimit(parser.nextText());
                        } else if ("PUBLIC_LMT".equals(parser.getName())) {
                            scheduledShift.setPublicLimit(parser.nextText());
                        } else if ("BOOK_NUM".equals(parser.getName())) {
                            scheduledShift.setAlreadyReserved(parser.nextText());
                        } else if ("HOST_NUM".equals(parser.getName())) {
                            scheduledShift.setHospitalAlreadyReserved(parser.nextText());
                        } else if ("PUBLIC_NUM".equals(parser.getName())) {
                            scheduledShift.setPublicAlreadyReserved(parser.nextText());
                        } else if ("ISSTOP".equals(parser.getName())) {
                            scheduledShift.setIsStop(parser.nextText());
                        } else if ("STOP_REASON".equals(parser.getName())) {
                            scheduledShift.setStopReason(parser.nextText());
                        } else if ("STOP_DATE".equals(parser.getName())) {
                            scheduledShift.setStopDate(parser.nextText());
                        } else if ("STOP_OPER".equals(parser.getName())) {
                            scheduledShift.setStopperCode(parser.nextText());
                        } else if ("IS_VALID".equals(parser.getName())) {
                            scheduledShift.setIsValid(parser.nextText());
                        } else if ("TIME_NO".equals(parser.getName())) {
                            scheduledShift.setTimeNo(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A bean is added only when its </record> is reached. A record cut off by
                        // the end of the input or by an error is dropped. An empty <record/> still
                        // adds a bean with no fields set.
                        if ("record".equals(parser.getName())) {
                            list.add(scheduledShift);
                        }
                        break;
                    default:
                        break;
                }
                // Because nextText() already stopped on the field's END_TAG, next() moves to the
                // following node without skipping a sibling field.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any failure (null input, malformed XML, a field with child elements) is only
            // printed. The caller gets whatever records were completed before the failure and
            // cannot tell a partial list from a full one.
            e.printStackTrace();
        }
        // Never null. The list is empty when no complete record was read.
        return list;
    }

    /**
     * Same pass as parseScheduledShift, for SurgicalDiagnosis beans: the same placeholder bean,
     * record boundaries, nextText() rules and partial list on failure.
     */
    public static List<SurgicalDiagnosis> parseSurgicalDiagnosis(String xml) {
        List<SurgicalDiagnosis> list = new ArrayList<>();
        SurgicalDiagnosis surgicalDiagnosis = new SurgicalDiagnosis();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            surgicalDiagnosis = new SurgicalDiagnosis();
                        } else if ("SEQUENCE_NO".equals(parser.getName())) {
                            surgicalDiagnosis.setSequenceNo(parser.nextText());
                        } else if ("ICD_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setIcdCode(parser.nextText());
                        } else if ("SICD".equals(parser.getName())) {
                            // Matching uses equals, not a prefix test, so SICD and SICD_CODE, and
                            // ICD_NAME and ICD_NAMEA/ICD_NAMEB, never capture each other's
                            // elements, whatever order the branches are in.
                            surgicalDiagnosis.setsICD(parser.nextText());
                        } else if ("STAT_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setStatisticalCode(parser.nextText());
                        } else if ("SPELL_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setPinYiCode(parser.nextText());
                        } else if ("WB_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setWuBiCode(parser.nextText());
                        } else if ("ICD_NAME".equals(parser.getName())) {
                            surgicalDiagnosis.setIcdName(parser.nextText());
                        } else if ("ICD_NAMEA".equals(parser.getName())) {
                            // ICD_NAMEA fills setIcdName2 and ICD_NAMEB fills setIcdName3. The
                            // letter suffixes map to the numbers 2 and 3.
                            surgicalDiagnosis.setIcdName2(parser.nextText());
                        } else if ("ICD_NAMEB".equals(parser.getName())) {
                            surgicalDiagnosis.setIcdName3(parser.nextText());
                        } else if ("DIE_REASON".equals(parser.getName())) {
                            surgicalDiagnosis.setDeathReason(parser.nextText());
                        } else if ("DISEASE_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setDiseaseCode(parser.nextText());
                        } else if ("STANDARD_DATE".equals(parser.getName())) {
                            surgicalDiagnosis.setStandardDate(parser.nextText());
                        } else if ("DISEASE_FLAG".equals(parser.getName())) {
                            surgicalDiagnosis.setDiseaseFlag(parser.nextText());
                        } else if ("INFECT_FLAG".equals(parser.getName())) {
                            surgicalDiagnosis.setInfectFlag(parser.nextText());
                        } else if ("CANCER_FLAG".equals(parser.getName())) {
                            surgicalDiagnosis.setCancerFlag(parser.nextText());
                        } else if ("INP_GRADE".equals(parser.getName())) {
                            surgicalDiagnosis.setHospitalLevel(parser.nextText());
                        } else if ("VALID_STATE".equals(parser.getName())) {
                            surgicalDiagnosis.setValidState(parser.nextText());
                        } else if ("SORT_ID".equals(parser.getName())) {
                            surgicalDiagnosis.setSerialNumber(parser.nextText());
                        } else if ("OPRT_CODE".equals(parser.getName())) {
                            // This record type spells the tag OPRT_CODE, while OPER_NAME and
                            // OPER_DATE keep OPER. Both spellings must stay exactly as they are.
                            surgicalDiagnosis.setOperatorCode(parser.nextText());
                        } else if ("OPER_NAME".equals(parser.getName())) {
                            surgicalDiagnosis.setOperatorName(parser.nextText());
                        } else if ("OPER_DATE".equals(parser.getName())) {
                            surgicalDiagnosis.setOperatingTime(parser.nextText());
                        } else if ("SICD_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setsICDCode(parser.nextText());
                        } else if ("SEXTYPE".equals(parser.getName())) {
                            surgicalDiagnosis.setApplicableGender(parser.nextText());
                        } else if ("TRADITIONALFLAG".equals(parser.getName())) {
                            surgicalDiagnosis.setTraditionalFlag(parser.nextText());
                        } else if ("CATEGORY".equals(parser.getName())) {
                            surgicalDiagnosis.setCategory(parser.nextText());
                        } else if ("OPERTYPE".equals(parser.getName())) {
                            surgicalDiagnosis.setOperatingType(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(surgicalDiagnosis);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Same pass as parseScheduledShift, for AttachmentInfo beans. Quantity and dose bounds stay
     * strings, so ONCEDOSEFROM and ONCEDOSETO are not compared or validated here.
     */
    public static List<AttachmentInfo> parseAttachmentInfo(String xml) {
        List<AttachmentInfo> list = new ArrayList<>();
        AttachmentInfo attachmentInfo = new AttachmentInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            attachmentInfo = new AttachmentInfo();
                        } else if ("AREA".equals(parser.getName())) {
                            attachmentInfo.setScopeOfUse(parser.nextText());
                        } else if ("TYPE_CODE".equals(parser.getName())) {
                            attachmentInfo.setUsageTupe(parser.nextText());
                        } else if ("DEPT_CODE".equals(parser.getName())) {
                            attachmentInfo.setDepartmentCode(parser.nextText());
                        } else if ("ITEM_CODE".equals(parser.getName())) {
                            attachmentInfo.setItemCode(parser.nextText());
                        } else if ("QTY".equals(parser.getName())) {
                            attachmentInfo.setCount(parser.nextText());
                        } else if ("COMBAREA".equals(parser.getName())) {
                            attachmentInfo.setGroupRange(parser.nextText());
                        } else if ("FEERULE".equals(parser.getName())) {
                            attachmentInfo.setChargeRule(parser.nextText());
                        } else if ("LIMITTYPE".equals(parser.getName())) {
                            attachmentInfo.setLimitType(parser.nextText());
                        } else if ("FIRSTFEEFLAG".equals(parser.getName())) {
                            attachmentInfo.setChargeTypeFlag(parser.nextText());
                        } else if ("OPER_CODE".equals(parser.getName())) {
                            attachmentInfo.setOperatorCode(parser.nextText());
                        } else if ("OPER_DATE".equals(parser.getName())) {
                            attachmentInfo.setOperatingTime(parser.nextText());
                        } else if ("ORDER_TYPE".equals(parser.getName())) {
                            attachmentInfo.setRestrictedCategory(parser.nextText());
                        } else if ("ISALLOWREFEE".equals(parser.getName())) {
                            attachmentInfo.setIsRepeatCharge(parser.nextText());
                        } else if ("ISALLOWPOPCHOSE".equals(parser.getName())) {
                            attachmentInfo.setIsPopupChoose(parser.nextText());
                        } else if ("ISCALCULATEBYONCEDOSE".equals(parser.getName())) {
                            // ISCALCULATEBYONCEDOSE fills setIsCalculateLimit, and ORDER_TYPE
                            // above fills setRestrictedCategory. The setter names do not follow
                            // the tag names.
                            attachmentInfo.setIsCalculateLimit(parser.nextText());
                        } else if ("DOSEUNIT".equals(parser.getName())) {
                            attachmentInfo.setDoseUnit(parser.nextText());
                        } else if ("ONCEDOSEFROM".equals(parser.getName())) {
                            attachmentInfo.setOnceDoseBegin(parser.nextText());
                        } else if ("ONCEDOSETO".equals(parser.getName())) {
                            attachmentInfo.setOnceDoseEnd(parser.nextText());
                        } else if ("ENTENDA".equals(parser.getName())) {
                            // ENTENDA, ENTENDB and ENTENDC fill setExpansion1, setExpansion2 and
                            // setExpansion3 in that order.
                            attachmentInfo.setExpansion1(parser.nextText());
                        } else if ("ENTENDB".equals(parser.getName())) {
                            attachmentInfo.setExpansion2(parser.nextText());
                        } else if ("ENTENDC".equals(parser.getName())) {
                            attachmentInfo.setExpansion3(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(attachmentInfo);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same pass as parseScheduledShift, for OperatorBaseInfo beans. EMPL_CODE and EMPL_NAME fill
     * the operator code and name.
     */
    public static List<OperatorBaseInfo> parseOperatorBaseInfo(String xml) {
        List<OperatorBaseInfo> list = new ArrayList<>();
        OperatorBaseInfo operatorBaseInfo = new OperatorBaseInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            operatorBaseInfo = new OperatorBaseInfo();
                        } else if ("EMPL_CODE".equals(parser.getName())) {
                            operatorBaseInfo.setOperatorCode(parser.nextText());
                        } else if ("EMPL_NAME".equals(parser.getName())) {
                            operatorBaseInfo.setOperatorName(parser.nextText());
                        } else if ("DEPT_CODE".equals(parser.getName())) {
                            operatorBaseInfo.setDepartmentCode(parser.nextText());
                        } else if ("NURSE_CELL_CODE".equals(parser.getName())) {
                            operatorBaseInfo.setNursingStationCode(parser.nextText());
                        } else if ("VALID_STATE".equals(parser.getName())) {
                            operatorBaseInfo.setValidState(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(operatorBaseInfo);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same pass as parseScheduledShift, for SurgeryBaseInfo beans.
     */
    public static List<SurgeryBaseInfo> parseSurgeryBaseInfo(String xml) {
        List<SurgeryBaseInfo> surgeryBaseInfoList = new ArrayList<>();
        SurgeryBaseInfo surgeryBaseInfo = new SurgeryBaseInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            surgeryBaseInfo = new SurgeryBaseInfo();
                        } else if ("CODE".equals(parser.getName())) {
                            surgeryBaseInfo.setCode(parser.nextText());
                        } else if ("NAME".equals(parser.getName())) {
                            surgeryBaseInfo.setName(parser.nextText());
                        } else if ("INPUT_CODE".equals(parser.getName())) {
                            surgeryBaseInfo.setInputCode(parser.nextText());
                        } else if ("MARK".equals(parser.getName())) {
                            // The MARK element fills setSurgeryLevel, and VALID_STATE fills
                            // setValidFlag rather than a valid-state setter.
                            surgeryBaseInfo.setSurgeryLevel(parser.nextText());
                        } else if ("VALID_STATE".equals(parser.getName())) {
                            surgeryBaseInfo.setValidFlag(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            surgeryBaseInfoList.add(surgeryBaseInfo);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return surgeryBaseInfoList;
    }

    /**
     * Same pass as parseScheduledShift, for DepartmentAuthority beans. It has the same CODE, NAME,
     * INPUT_CODE and VALID_STATE tags as parseSurgeryBaseInfo, but no MARK.
     */
    public static List<DepartmentAuthority> parseDepartmentAuthority(String xml) {
        List<DepartmentAuthority> list = new ArrayList<>();
        DepartmentAuthority departmentAuthority = new DepartmentAuthority();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            departmentAuthority = new DepartmentAuthority();
                        } else if ("CODE".equals(parser.getName())) {
                            departmentAuthority.setCode(parser.nextText());
                        } else if ("NAME".equals(parser.getName())) {
                            departmentAuthority.setName(parser.nextText());
                        } else if ("INPUT_CODE".equals(parser.getName())) {
                            departmentAuthority.setInputCode(parser.nextText());
                        } else if ("VALID_STATE".equals(parser.getName())) {
                            departmentAuthority.setValidFlag(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(departmentAuthority);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same pass as parseScheduledShift, for DrugState beans. Prices and quantities are kept as the
     * raw strings.
     */
    public static List<DrugState> parseDrugState(String xml) {
        List<DrugState> list = new ArrayList<>();
        DrugState drugStat = new DrugState();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            drugStat = new DrugState();
                        } else if ("DRUG_CODE".equals(parser.getName())) {
                            drugStat.setDrugCode(parser.nextText());
                        } else if ("TRADE_NAME".equals(parser.getName())) {
                            // The drug name comes from TRADE_NAME, not from a NAME tag.
                            drugStat.setDrugName(parser.nextText());
                        } else if ("PACK_QTY".equals(parser.getName())) {
                            drugStat.setPackQTY(parser.nextText());
                        } else if ("SPECS".equals(parser.getName())) {
                            drugStat.setDrugSpecs(parser.nextText());
                        } else if ("FEE_CODE".equals(parser.getName())) {
                            drugStat.setFeeCode(parser.nextText());
                        } else if ("CLASS_CODE".equals(parser.getName())) {
                            drugStat.setClassCode(parser.nextText());
                        } else if ("PACK_UNIT".equals(parser.getName())) {
                            drugStat.setPackUnit(parser.nextText());
                        } else if ("MIN_UNIT".equals(parser.getName())) {
                            drugStat.setMinUnit(parser.nextText());
                        } else if ("DRUG_TYPE".equals(parser.getName())) {
                            drugStat.setDrugType(parser.nextText());
                        } else if ("DRUG_QUALITY".equals(parser.getName())) {
                            drugStat.setDrugQuality(parser.nextText());
                        } else if ("RETAIL_PRICE".equals(parser.getName())) {
                            drugStat.setRetailPrice(parser.nextText());
                        } else if ("REALQTY".equals(parser.getName())) {
                            drugStat.setRealQty(parser.nextText());
                        } else if ("DRUG_DEPT_CODE".equals(parser.getName())) {
                            drugStat.setDrugDepartmentCode(parser.nextText());
                        } else if ("DEPTNAME".equals(parser.getName())) {
                            // This tag is DEPTNAME with no underscore, unlike DRUG_DEPT_CODE
                            // above.
                            drugStat.setDrugDepartmentName(parser.nextText());
                        } else if ("DOSE_UNIT".equals(parser.getName())) {
                            drugStat.setDoseUnit(parser.nextText());
                        } else if ("BASE_DOSE".equals(parser.getName())) {
                            drugStat.setBaseDose(parser.nextText());
                        } else if ("DOSE_MODEL_CODE".equals(parser.getName())) {
                            drugStat.setDoseModelCode(parser.nextText());
                        } else if ("USAGE_CODE".equals(parser.getName())) {
                            drugStat.setUsageCode(parser.nextText());
                        } else if ("FREQUENCY_CODE".equals(parser.getName())) {
                            drugStat.setFrequencyCode(parser.nextText());
                        } else if ("ITEM_GRADE".equals(parser.getName())) {
                            drugStat.setItemLevel(parser.nextText());
                        } else if ("SPECIAL_FLAG".equals(parser.getName())) {
                            // equals keeps SPECIAL_FLAG apart from SPECIAL_FLAGA/B/C, and
                            // RETAIL_PRICE apart from RETAIL_PRICEB, so the order of these
                            // branches does not matter.
                            drugStat.setSpecialFlag(parser.nextText());
                        } else if ("SPECIAL_FLAGA".equals(parser.getName())) {
                            drugStat.setSpecialFlagA(parser.nextText());
                        } else if ("SPECIAL_FLAGB".equals(parser.getName())) {
                            drugStat.setSpecialFlagB(parser.nextText());
                        } else if ("SPECIAL_FLAGC".equals(parser.getName())) {
                            drugStat.setSpecialFlagC(parser.nextText());
                        } else if ("SPLIT_TYPE".equals(parser.getName())) {
                            drugStat.setSplitType(parser.nextText());
                        } else if ("RETAIL_PRICEB".equals(parser.getName())) {
                            drugStat.setRetailPriceB(parser.nextText());
                        } else if ("SELF_FLAG".equals(parser.getName())) {
                            drugStat.setSelf_flag(parser.nextText());
                        } else if ("TEST_FLAG".equals(parser.getName())) {
                            drugStat.setTestFlag(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(drugStat);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}

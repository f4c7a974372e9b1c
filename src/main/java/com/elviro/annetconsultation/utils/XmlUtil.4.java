package com.elviro.annetconsultation.utils;

import com.elviro.annetconsultation.bean.EmrBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A helper for turning an XML reply into EmrBean objects. The parser is passed in by the caller,
 * and the method only calls setInput on it and reads it. The result list also comes from the
 * caller and is only appended to. Existing entries are kept, and nothing is removed or sorted.
 */
public class XmlUtil {

    /**
     * Reads EMR records from an XML string with an XmlPullParser and fills an
     * EmrBean for each response element, adding it to the supplied list when
     * its CDATYPE is set.
     */
    private static void getEMRBean(String xml, List<EmrBean> list, XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        // The string is turned into bytes and read back through a stream, so a null xml throws
        // NullPointerException here, before anything is parsed or added to the list.
        xmlPullParser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
        // Right after setInput the parser sits on START_DOCUMENT. The switch has no case for it,
        // so the first loop pass just advances.
        int eventType = xmlPullParser.getEventType();
        // Timing starts after the input is attached, so the logged figure covers the event loop
        // and not setInput.
        long startTime = System.currentTimeMillis();

        // This is null outside a record. That null state is what the field branches test to skip
        // tags that are not inside a "response".
        EmrBean bean = null;
        // The loop ends only when END_DOCUMENT arrives. A document with no "response" elements
        // goes through to the end and leaves the list unchanged.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = xmlPullParser.getName();
                    // Tag names are compared exactly and with case, so each string must match the
                    // incoming element name character for character. A tag that matches no branch
                    // is ignored. Its text is not consumed, and the loop simply moves on to the
                    // next event.
                    if ("response".equals(tagName)) {
                        // There is one bean under construction at a time. A "response" nested
                        // inside another, or one that opens before the previous one closed,
                        // replaces the current bean. Fields already read into the old bean are
                        // lost unless it was added at its end tag.
                        bean = new EmrBean();
                    } else if ("CDATYPE".equals(tagName)) {
                        // Every field branch follows the same rule. The value is written only
                        // while a bean exists, so field tags before the first "response" are
                        // skipped. nextText() reads the element's text and leaves the parser on
                        // that element's END_TAG. It throws XmlPullParserException if the element
                        // holds child tags, and that aborts the whole parse. If a tag repeats
                        // inside one response, the setter is called again with each later value.
                        if (bean != null)
                            bean.setCdatype(xmlPullParser.nextText());
                    } else if ("FEMR_CONTENT".equals(tagName)) {
                        if (bean != null)
                            bean.setFemr_content(xmlPullParser.nextText());
                    } else if ("FIN_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFin_date(xmlPullParser.nextText());
                    } else if ("FRECORD_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFrecord_date(xmlPullParser.nextText());
                    } else if ("F_EPRESENTOR".equals(tagName)) {
                        if (bean != null)
                            bean.setF_epresentor(xmlPullParser.nextText());
                    } else if ("FCHIEF_COMPLAINT".equals(tagName)) {
                        if (bean != null)
                            bean.setFchief_complaint(xmlPullParser.nextText());
                    } else if ("FCURRENT_MEDICAL_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFcurrent_medical_history(xmlPullParser.nextText());
                    } else if ("FPAST_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFpast_history(xmlPullParser.nextText());
                    } else if ("FPERSONAL_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFpersonal_history(xmlPullParser.nextText());
                    } else if ("FOBSTETRICAL_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFobstetrical_history(xmlPullParser.nextText());
                    } else if ("FMENSTRUAL_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFmenstrual_history(xmlPullParser.nextText());
                    } else if ("FFAMILY_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFfamily_history(xmlPullParser.nextText());
                    } else if ("FINITIAL_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFinitial_diagnosis(xmlPullParser.nextText());
                    } else if ("FTIMES_HOSPITALIZATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFtimes_hospitalization(xmlPullParser.nextText());
                    } else if ("FBODY_TEMPERATURE".equals(tagName)) {
                        if (bean != null)
                            bean.setFbody_temperature(xmlPullParser.nextText());
                    } else if ("FPULSE".equals(tagName)) {
                        if (bean != null)
                            bean.setFpulse(xmlPullParser.nextText());
                    } else if ("FBREATHING".equals(tagName)) {
                        if (bean != null)
                            bean.setFbreathing(xmlPullParser.nextText());
                    } else if ("FBLOOD_PRESSURE".equals(tagName)) {
                        if (bean != null)
                            bean.setFblood_pressure(xmlPullParser.nextText());
                    } else if ("FGENERAL_INFO".equals(tagName)) {
                        if (bean != null)
                            bean.setFgeneral_info(xmlPullParser.nextText());
                    } else if ("FSKIN".equals(tagName)) {
                        if (bean != null)
                            bean.setFskin(xmlPullParser.nextText());
                    } else if ("FMUCOSAL".equals(tagName)) {
                        if (bean != null)
                            bean.setFmucosal(xmlPullParser.nextText());
                    } else if ("FLYMPH_NODES".equals(tagName)) {
                        if (bean != null)
                            bean.setFlymph_nodes(xmlPullParser.nextText());
                    } else if ("FHEAD".equals(tagName)) {
                        if (bean != null)
                            bean.setFhead(xmlPullParser.nextText());
                    } else if ("FNECK".equals(tagName)) {
                        if (bean != null)
                            bean.setFneck(xmlPullParser.nextText());
                    } else if ("FCHEST".equals(tagName)) {
                        if (bean != null)
                            bean.setFchest(xmlPullParser.nextText());
                    } else if ("FABDOMEN".equals(tagName)) {
                        if (bean != null)
                            bean.setFabdomen(xmlPullParser.nextText());
                    } else if ("FRECTUM_ANUS".equals(tagName)) {
                        if (bean != null)
                            bean.setFrectum_anus(xmlPullParser.nextText());
                    } else if ("FEXTERNAL_GENITALIA".equals(tagName)) {
                        if (bean != null)
                            bean.setFexternal_genitalia(xmlPullParser.nextText());
                    } else if ("FSPINE".equals(tagName)) {
                        if (bean != null)
                            bean.setFspine(xmlPullParser.nextText());
                    } else if ("FARMS_LEGS".equals(tagName)) {
                        if (bean != null)
                            bean.setFarms_legs(xmlPullParser.nextText());
                    } else if ("FNERVOUS_SYSTEM".equals(tagName)) {
                        if (bean != null)
                            bean.setFnervous_system(xmlPullParser.nextText());
                    } else if ("FEMR_CONTENT_BODY".equals(tagName)) {
                        // "FEMR_CONTENT_BODY" does not reach the "FEMR_CONTENT" branch, because
                        // tags are matched whole and not by prefix.
                        if (bean != null)
                            bean.setFemr_content_body(xmlPullParser.nextText());
                    } else if ("FADMIT_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFadmit_date(xmlPullParser.nextText());
                    } else if ("FDISCHARGE_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFdischarge_date(xmlPullParser.nextText());
                    } else if ("FCHIEF_COMPLIANT".equals(tagName)) {
                        // "FCHIEF_COMPLIANT" and "FCHIEF_COMPLAINT" are separate tags feeding
                        // separate setters. Merging or renaming either one changes which field a
                        // document fills.
                        if (bean != null)
                            bean.setFchief_compliant(xmlPullParser.nextText());
                    } else if ("FADMIT_DES".equals(tagName)) {
                        if (bean != null)
                            bean.setFadmit_des(xmlPullParser.nextText());
                    } else if ("FADMIT_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFadmit_diagnosis(xmlPullParser.nextText());
                    } else if ("FMEDICAL_PROCESS".equals(tagName)) {
                        if (bean != null)
                            bean.setFmedical_process(xmlPullParser.nextText());
                    } else if ("FDISCHARGE_DES".equals(tagName)) {
                        if (bean != null)
                            bean.setFdischarge_des(xmlPullParser.nextText());
                    } else if ("FDISCHARGE_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFdischarge_diagnosis(xmlPullParser.nextText());
                    } else if ("FDISCHARGE_ORDER".equals(tagName)) {
                        if (bean != null)
                            bean.setFdischarge_order(xmlPullParser.nextText());
                    } else if ("FDOCTOR_NAME".equals(tagName)) {
                        if (bean != null)
                            bean.setFdoctor_name(xmlPullParser.nextText());
                    } else if ("FDEATH_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFdeath_date(xmlPullParser.nextText());
                    } else if ("FDEATH_REASON".equals(tagName)) {
                        if (bean != null)
                            bean.setFdeath_reason(xmlPullParser.nextText());
                    } else if ("FDEATH_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFdeath_diagnosis(xmlPullParser.nextText());
                    } else if ("FMAIN_CAUSE".equals(tagName)) {
                        if (bean != null)
                            bean.setFmain_cause(xmlPullParser.nextText());
                    } else if ("FMEDICAL_FEATURE".equals(tagName)) {
                        if (bean != null)
                            bean.setFmedical_feature(xmlPullParser.nextText());
                    } else if ("FDIAGNOSTIC_BASIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFdiagnostic_basis(xmlPullParser.nextText());
                    } else if ("FDIFFERENTIAL_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFdifferential_diagnosis(xmlPullParser.nextText());
                    } else if ("FMEDICAL_DISCUSS".equals(tagName)) {
                        if (bean != null)
                            bean.setFmedical_discuss(xmlPullParser.nextText());
                    } else if ("FRECORD_CONTENT".equals(tagName)) {
                        if (bean != null)
                            bean.setFrecord_content(xmlPullParser.nextText());
                    } else if ("ROUND_TYPE".equals(tagName)) {
                        if (bean != null)
                            bean.setRound_type(xmlPullParser.nextText());
                    } else if ("ROUND_TYPE_NAME".equals(tagName)) {
                        if (bean != null)
                            bean.setRound_type_name(xmlPullParser.nextText());
                    } else if ("FDISCUSS_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFdiscuss_date(xmlPullParser.nextText());
                    } else if ("FCOMPERE".equals(tagName)) {
                        if (bean != null)
                            bean.setFcompere(xmlPullParser.nextText());
                    } else if ("FPARTICIPANT".equals(tagName)) {
                        if (bean != null)
                            bean.setFparticipant(xmlPullParser.nextText());
                    } else if ("FPROFESSIONAL_TECHNICIANS".equals(tagName)) {
                        if (bean != null)
                            bean.setFprofessional_technicians(xmlPullParser.nextText());
                    } else if ("FSUGGESTION".equals(tagName)) {
                        if (bean != null)
                            bean.setFsuggestion(xmlPullParser.nextText());
                    } else if ("FSHIFT_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFshift_date(xmlPullParser.nextText());
                    } else if ("FNAME".equals(tagName)) {
                        if (bean != null)
                            bean.setFname(xmlPullParser.nextText());
                    } else if ("FSEX".equals(tagName)) {
                        if (bean != null)
                            bean.setFsex(xmlPullParser.nextText());
                    } else if ("FAGE".equals(tagName)) {
                        if (bean != null)
                            bean.setFage(xmlPullParser.nextText());
                    } else if ("FCURRENT_DES".equals(tagName)) {
                        if (bean != null)
                            bean.setFcurrent_des(xmlPullParser.nextText());
                    } else if ("FCURRENT_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFcurrent_diagnosis(xmlPullParser.nextText());
                    } else if ("FNOTICE".equals(tagName)) {
                        if (bean != null)
                            bean.setFnotice(xmlPullParser.nextText());
                    } else if ("FMEDICAL_PLAN".equals(tagName)) {
                        if (bean != null)
                            bean.setFmedical_plan(xmlPullParser.nextText());
                    } else if ("FTYPE".equals(tagName)) {
                        if (bean != null)
                            bean.setFtype(xmlPullParser.nextText());
                    } else if ("FTRANSFER_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFtransfer_date(xmlPullParser.nextText());
                    } else if ("FSITUATION_CHANGES".equals(tagName)) {
                        if (bean != null)
                            bean.setFsituation_changes(xmlPullParser.nextText());
                    } else if ("FRESCUING_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFrescuing_date(xmlPullParser.nextText());
                    } else if ("FRESCUING_METHOD".equals(tagName)) {
                        if (bean != null)
                            bean.setFrescuing_method(xmlPullParser.nextText());
                    } else if ("FCONSULT_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFconsult_date(xmlPullParser.nextText());
                    } else if ("FAPPLY_CONSULT_REASON".equals(tagName)) {
                        if (bean != null)
                            bean.setFapply_consult_reason(xmlPullParser.nextText());
                    } else if ("FAPPLY_CONSULT_AIM".equals(tagName)) {
                        if (bean != null)
                            bean.setFapply_consult_aim(xmlPullParser.nextText());
                    } else if ("FAPPLICANT".equals(tagName)) {
                        if (bean != null)
                            bean.setFapplicant(xmlPullParser.nextText());
                    } else if ("FCONSULT_SUGGESTION".equals(tagName)) {
                        if (bean != null)
                            bean.setFconsult_suggestion(xmlPullParser.nextText());
                    } else if ("FCONSULTANT".equals(tagName)) {
                        if (bean != null)
                            bean.setFconsultant(xmlPullParser.nextText());
                    } else if ("FCONSULTANT_DEPT".equals(tagName)) {
                        if (bean != null)
                            bean.setFconsultant_dept(xmlPullParser.nextText());
                    } else if ("FILLNESS_STATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFillness_state(xmlPullParser.nextText());
                    } else if ("FDIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFdiagnosis(xmlPullParser.nextText());
                    } else if ("FOPERATION_INDICATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_indication(xmlPullParser.nextText());
                    } else if ("FOPERATION_NAME".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_name(xmlPullParser.nextText());
                    } else if ("FOPERATION_METHOD".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_method(xmlPullParser.nextText());
                    } else if ("FANESTHESIA_WAY".equals(tagName)) {
                        if (bean != null)
                            bean.setFanesthesia_way(xmlPullParser.nextText());
                    } else if ("FATTENTIONS".equals(tagName)) {
                        if (bean != null)
                            bean.setFattentions(xmlPullParser.nextText());
                    } else if ("FRECORDOR".equals(tagName)) {
                        if (bean != null)
                            bean.setFrecordor(xmlPullParser.nextText());
                    } else if ("FPATIENT_STATUS".equals(tagName)) {
                        if (bean != null)
                            bean.setFpatient_status(xmlPullParser.nextText());
                    } else if ("FDRUG_BEFORE_ANESTHESIA".equals(tagName)) {
                        if (bean != null)
                            bean.setFdrug_before_anesthesia(xmlPullParser.nextText());
                    } else if ("FDIAGNOSIS_BEFORE_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFdiagnosis_before_operation(xmlPullParser.nextText());
                    } else if ("FDIAGNOSIS_OPERATING".equals(tagName)) {
                        if (bean != null)
                            bean.setFdiagnosis_operating(xmlPullParser.nextText());
                    } else if ("FWAY_ANESTHESIA".equals(tagName)) {
                        if (bean != null)
                            bean.setFway_anesthesia(xmlPullParser.nextText());
                    } else if ("FDRUG_IN_ANESTHESIA".equals(tagName)) {
                        if (bean != null)
                            bean.setFdrug_in_anesthesia(xmlPullParser.nextText());
                    } else if ("FOPERATION_TIME".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_time(xmlPullParser.nextText());
                    } else if ("FOPERATION_BEGIN_TIME".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_begin_time(xmlPullParser.nextText());
                    } else if ("FOPERATION_END_TIME".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_end_time(xmlPullParser.nextText());
                    } else if ("FANESTHESIA_DOCTOR".equals(tagName)) {
                        if (bean != null)
                            bean.setFanesthesia_doctor(xmlPullParser.nextText());
                    } else if ("FDEPT".equals(tagName)) {
                        if (bean != null)
                            bean.setFdept(xmlPullParser.nextText());
                    } else if ("FROOM".equals(tagName)) {
                        if (bean != null)
                            bean.setFroom(xmlPullParser.nextText());
                    } else if ("FBED_NUMBER".equals(tagName)) {
                        if (bean != null)
                            bean.setFbed_number(xmlPullParser.nextText());
                    } else if ("FIN_SNO".equals(tagName)) {
                        if (bean != null)
                            bean.setFin_sno(xmlPullParser.nextText());
                    } else if ("FOPERATION_DOCTOR".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_doctor(xmlPullParser.nextText());
                    } else if ("FASSISTANT".equals(tagName)) {
                        if (bean != null)
                            bean.setFassistant(xmlPullParser.nextText());
                    } else if ("FDRUG_IN_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFdrug_in_operation(xmlPullParser.nextText());
                    } else if ("FOPERATION_PROCESS".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_process(xmlPullParser.nextText());
                    } else if ("FNURSE_IN_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFnurse_in_operation(xmlPullParser.nextText());
                    } else if ("FRECORD_TEXT".equals(tagName)) {
                        if (bean != null)
                            bean.setFrecord_text(xmlPullParser.nextText());
                    } else if ("FTOUR_NURSE".equals(tagName)) {
                        if (bean != null)
                            bean.setFtour_nurse(xmlPullParser.nextText());
                    } else if ("FAPPLIANCE_NURSE".equals(tagName)) {
                        if (bean != null)
                            bean.setFappliance_nurse(xmlPullParser.nextText());
                    } else if ("FWAY_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFway_operation(xmlPullParser.nextText());
                    } else if ("FMEASURE_AFTER_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFmeasure_after_operation(xmlPullParser.nextText());
                    } else if ("FITEMS_AFTER_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFitems_after_operation(xmlPullParser.nextText());
                    } else if ("FRISK_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFrisk_operation(xmlPullParser.nextText());
                    } else if ("FPATIENT_NAME".equals(tagName)) {
                        if (bean != null)
                            bean.setFpatient_name(xmlPullParser.nextText());
                    } else if ("FDOCTOR".equals(tagName)) {
                        if (bean != null)
                            bean.setFdoctor(xmlPullParser.nextText());
                    } else if ("FITEM_NAME".equals(tagName)) {
                        if (bean != null)
                            bean.setFitem_name(xmlPullParser.nextText());
                    } else if ("FPURPOSE".equals(tagName)) {
                        if (bean != null)
                            bean.setFpurpose(xmlPullParser.nextText());
                    } else if ("FRISK_DESC".equals(tagName)) {
                        if (bean != null)
                            bean.setFrisk_desc(xmlPullParser.nextText());
                    } else if ("FADMIT_DESC".equals(tagName)) {
                        // "FADMIT_DESC" and "FADMIT_DES" are separate tags and fill separate
                        // fields. Because the comparison uses equals, one is never taken for the
                        // other.
                        if (bean != null)
                            bean.setFadmit_desc(xmlPullParser.nextText());
                    } else if ("FDISCHARGE_DESC".equals(tagName)) {
                        // "FDISCHARGE_DESC" and "FDISCHARGE_DES" go to different setters in the
                        // same way.
                        if (bean != null)
                            bean.setFdischarge_desc(xmlPullParser.nextText());
                    } else if ("FDORCTOR".equals(tagName)) {
                        // "FDORCTOR" and "FDOCTOR" are distinct tags with distinct setters. Both
                        // are kept as spelled, since matching is exact.
                        if (bean != null)
                            bean.setFdorctor(xmlPullParser.nextText());
                    } else if ("FORDER_CONTENT".equals(tagName)) {
                        if (bean != null)
                            bean.setForder_content(xmlPullParser.nextText());
                    } else if ("FEXEC_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFexec_date(xmlPullParser.nextText());
                    } else if ("FEXEC_NURSER".equals(tagName)) {
                        if (bean != null)
                            bean.setFexec_nurser(xmlPullParser.nextText());
                    } else if ("FPAGE".equals(tagName)) {
                        if (bean != null)
                            bean.setFpage(xmlPullParser.nextText());
                    } else if ("FORDER_BEGIN_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setForder_begin_date(xmlPullParser.nextText());
                    } else if ("FORDER_END_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setForder_end_date(xmlPullParser.nextText());
                    } else if ("FEXAM_ITEM".equals(tagName)) {
                        if (bean != null)
                            bean.setFexam_item(xmlPullParser.nextText());
                    } else if ("FEXAM_RESULT".equals(tagName)) {
                        if (bean != null)
                            bean.setFexam_result(xmlPullParser.nextText());
                    } else if ("FEXAM_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFexam_date(xmlPullParser.nextText());
                    } else if ("FREPORTOR".equals(tagName)) {
                        if (bean != null)
                            bean.setFreportor(xmlPullParser.nextText());
                    } else if ("FTIMES_DEFECATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFtimes_defecate(xmlPullParser.nextText());
                    } else if ("FINOUTPUT_BODY_FLUID".equals(tagName)) {
                        if (bean != null)
                            bean.setFinoutput_body_fluid(xmlPullParser.nextText());
                    } else if ("FWEIGHT".equals(tagName)) {
                        if (bean != null)
                            bean.setFweight(xmlPullParser.nextText());
                    } else if ("FIN_WEEKS".equals(tagName)) {
                        if (bean != null)
                            bean.setFin_weeks(xmlPullParser.nextText());
                    } else if ("FILLNESS_STATUS".equals(tagName)) {
                        // "FILLNESS_STATUS" and "FILLNESS_STATE" are separate tags with separate
                        // setters.
                        if (bean != null)
                            bean.setFillness_status(xmlPullParser.nextText());
                    } else if ("FNURSE_METHOD".equals(tagName)) {
                        if (bean != null)
                            bean.setFnurse_method(xmlPullParser.nextText());
                    } else if ("FNURSE_EFFECT".equals(tagName)) {
                        if (bean != null)
                            bean.setFnurse_effect(xmlPullParser.nextText());
                    } else if ("FNURSER".equals(tagName)) {
                        if (bean != null)
                            bean.setFnurser(xmlPullParser.nextText());
                    }
                    // After a field branch the current event is that field's END_TAG. The next()
                    // below steps past it, so the END_TAG case only ever sees the end of
                    // "response" or of tags that matched no branch.
                    break;
                case XmlPullParser.END_TAG:
                    // Only the closing "response" tag completes a record. End tags of field or
                    // unknown elements fall through with no effect.
                    if ("response".equals(xmlPullParser.getName())) {
                        // A response whose CDATYPE never appeared is not added. The bean stays
                        // set, so field tags that come after it but before the next "response"
                        // still go into it, and the next "response" start tag discards it. An
                        // empty CDATYPE element yields "" from nextText, not null, so that bean is
                        // still added.
                        if (bean != null && bean.getCdatype() != null) {
                            // The list is appended to in document order, so records keep the order
                            // in which their "response" elements close. A null list throws here,
                            // but only once the first complete record arrives.
                            list.add(bean);
                            // The added bean now belongs to the list. Clearing the reference stops
                            // stray field tags between records from changing an object that is
                            // already in the caller's list.
                            bean = null;
                        }
                    }
                    break;
            }
            // Beans are added to the list one by one as their records close. If next() or
            // nextText() throws partway through, the exception reaches the caller, and the list
            // keeps every record completed before the failure.
            eventType = xmlPullParser.next();// 进入下一个元素
        }

        long endTime = System.currentTimeMillis();
        // Elapsed wall-clock time in milliseconds, as a string. For example, a start of 1000 and
        // an end of 1250 gives "250". System.currentTimeMillis can step if the clock is changed,
        // so the figure is only approximate.
        String useTime = "" + (endTime - startTime);
        // The elapsed time is only logged. It is not returned, and it does not affect the list.
        LogUtil.info("解析XML----getEMRBean耗时：" + useTime);
    }
}

/*
 * Tests the patient-record calls of CdsRequestManager and PdfDownloader against the TestServer
 * rule, after BoundHospital has bound a patient. Each CdsRequestManager call returns a
 * CDSRequestResult and stores its parsed data in ReadData. The same integer passed to the request
 * is then used to read that data back. PdfDownloader reports through an Answer; the test reads
 * some of these at once and awaits the background ones with TestServer.await. The parsed data is
 * checked through ReadData, JsonParser and XmlUtil. The last test needs no server and feeds
 * XmlUtil a lab XML directly.
 */
package com.elviro.annetconsultation.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.RecordPDFBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.data.CurrentPatientConsultationData;
import com.elviro.annetconsultation.data.ReadData;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.XmlUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.Answer;
import server.TestServer;

/** A patient's record from the hospital data service (the record screen's tabs, ConsultationMedicalMainActivity). */
@RunWith(RobolectricTestRunner.class)
public class CdsRequestManagerTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Builds the consultation that resetData installs: hospital H001, the given patient number,
     * the data token and CDS version 2.1.
     */
    private static Consultation consultation(String sno, String token) {
        Consultation c = new Consultation();
        c.setOrgCode("H001");
        c.setPatientSno(sno);
        c.setToken(token);
        c.setCdsVersion("2.1");
        return c;
    }

    /** A token for the patient's data opens the consultation's record; it opens no other patient's. */
    @Test
    public void consultationTokenOpensThatPatientsRecord() {
        BoundHospital.withPatient("P0001", "王建国", "");
        CdsRequestManager manager = CdsRequestManager.getInstance();
        // The token comes from a type-2 request with empty strings. Its data is the token carried
        // by both consultations below.
        CDSRequestResult token = manager.requestToken(2, "", "", "", "");
        assertTrue(token.isRequestSuccess());

        CurrentPatientConsultationData.resetData(consultation("P0001", token.getData()));
        assertTrue(manager.requestEmrList("", 1).isRequestSuccess());
        assertTrue(manager.requestLisList(1).isRequestSuccess());
        assertTrue(manager.requestPacs(2, "", 1).isRequestSuccess());
        // For P0001 the server returns three EMR entries and exams in three modalities, read back
        // under index 1.
        assertEquals(3, ReadData.getInstance().getEmrListData(1, "-1").size());
        assertEquals(Set.of("CT", "DR", "US"), ReadData.getInstance().getPacsReportData(1).keySet());

        // Same token, different patient number: the EMR request must fail, and the result must
        // carry code 58.
        CurrentPatientConsultationData.resetData(consultation("P0002", token.getData()));
        CDSRequestResult other = manager.requestEmrList("", 1);
        assertFalse(other.isRequestSuccess());
        assertEquals(58, other.getCode());
    }

    /** The EMR list by group, and one EMR's text with its key words. */
    @Test
    public void emrListByGroupAndOneEmr() {
        BoundHospital.withPatient("P0001", "王建国", "");
        assertTrue(CdsRequestManager.getInstance().requestDataV2("", 0).isRequestSuccess());
        // A LinkedHashSet keeps each group name once. Set.of equality ignores order, so only the
        // two names matter, not how many EMRs each group has.
        Set<String> groups = new LinkedHashSet<>();
        for (EmrListBean e : ReadData.getInstance().getEmrListData(0, "-1")) groups.add(e.getGROUPNAME());
        assertEquals(Set.of("入院记录", "病程记录"), groups);

        String emr = CdsRequestManager.getInstance().getEmrData("E1001", 0).getData();
        // The EMR text must begin with the chief complaint and end with a KEYWORDS= part whose
        // words are separated by semicolons.
        assertTrue(emr.startsWith("主诉：反复胸痛3年"));
        assertTrue(emr.endsWith("KEYWORDS=胸痛;不稳定型心绞痛;高血压"));
    }

    /** The EMR PDFs are listed by group and one is downloaded as a PDF file. */
    @Test
    @SuppressWarnings("unchecked")
    public void emrPdfListedAndDownloaded() throws Exception {
        BoundHospital.withPatient("P0001", "王建国", "");
        PdfDownloader downloader = new PdfDownloader();
        Answer list = new Answer();
        downloader.loadPdfList(0, "PROC_GET_PDF_EMR", list);
        // loadPdfList has filled list.value by the time it returns, so it is read without waiting.
        // downloadPdf finishes in the background and is awaited.
        List<RecordPDFBean> pdfs = (List<RecordPDFBean>) list.value;
        assertEquals(3, pdfs.size());

        Answer download = new Answer();
        downloader.downloadPdf(pdfs.get(0), 0, "PROC_GET_PDF_EMR", download);
        TestServer.await("the PDF", () -> download.done);
        // The file is named by record id plus .pdf under FileAccessor.DOWNLOAD_PDF. Its first
        // bytes, read as ASCII, must be the %PDF- header.
        File pdf = new File(FileAccessor.DOWNLOAD_PDF + "/" + pdfs.get(0).getRecordId() + ".pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF-"));
    }

    /** An exam's image series; an exam without images says so. */
    @Test
    @SuppressWarnings("unchecked")
    public void examImageSeries() {
        // LogUtil.llog reads its caller at stack frame 4, which ART has (VMStack first) and the JVM has not in a
        // bare thread's run(); quiet the log here.
        LogUtil.init(false);
        BoundHospital.withPatient("P0001", "王建国", "");
        Answer series = new Answer();
        // X1001 has two series, the second with 320 images. X1003 has none, so its Answer carries
        // a message in error instead of a list.
        new PdfDownloader().loadPacsImages("X1001", series);
        TestServer.await("the series", () -> series.done);
        List<PACSSmallPicBean> list = (List<PACSSmallPicBean>) series.value;
        assertEquals(2, list.size());
        assertEquals(320, list.get(1).getImageCount());

        Answer none = new Answer();
        new PdfDownloader().loadPacsImages("X1003", none);
        TestServer.await("the answer", () -> none.done);
        assertEquals("暂无影像序列", none.error);
    }

    /** Lab reports one by one with their high and low values, and an item's trend. */
    @Test
    public void labReportsAndTrend() {
        BoundHospital.withPatient("P0001", "王建国", "");
        CdsRequestManager manager = CdsRequestManager.getInstance();
        assertTrue(manager.requestLisList(0).isRequestSuccess());
        // Reports are grouped by report name; each list holds one entry per report time, two for
        // this report.
        LinkedHashMap<String, List<LisTimeBean>> labs = ReadData.getInstance().getNewExamineDatas(0);
        List<LisTimeBean> bloodCounts = labs.get("血常规");
        assertEquals(2, bloodCounts.size());

        // mergeAbnormalData writes the items and their high and low counts into the matching
        // entries of bloodCounts in place, so that list is checked afterwards.
        JsonParser.mergeAbnormalData(manager.requestLisData("血常规", "", 0, 2).getData(), bloodCounts);
        // The earlier report is chosen by comparing reportTime, so the check does not depend on
        // the map's order. That report must have four items, one above range and one below.
        LisTimeBean older = bloodCounts.get(0).getReportTime().compareTo(bloodCounts.get(1).getReportTime()) < 0
                ? bloodCounts.get(0) : bloodCounts.get(1);
        assertEquals(4, older.getBeans().size());
        assertEquals(1, older.getExceptionUp());
        assertEquals(1, older.getExceptionDown());

        // The item code WBC is passed again to pick its values out of the graph XML. The result is
        // two points, the first with a maximum of 9.5.
        List<LisDataBean> trend = XmlUtil.parseExamineGraphData(manager.getExamineDetailGraph("WBC", 0, 2).getData(), "WBC");
        assertEquals(2, trend.size());
        assertEquals("9.5", trend.get(0).getMaxValue());
    }

    /** A hospital's lab XML with a raw "<" in a reference range is read once after filtering, each item once. */
    @Test
    public void labReportWithRawLessThanReadOnce() {
        // The second response's reference range holds a bare <10, which is not well-formed XML.
        // Both items must still come back, in order, with the text <10 kept as written.
        String xml = "<root><response><FLABID>L1</FLABID><FLAB_ITEM_CODE>WBC</FLAB_ITEM_CODE></response>"
                + "<response><FLABID>L1</FLABID><FLAB_ITEM_CODE>CRP</FLAB_ITEM_CODE><FRESULT_REFERENCE><10</FRESULT_REFERENCE></response></root>";
        List<LisDataBean> items = XmlUtil.parseXML2LisDataBean(xml);
        assertEquals(2, items.size());
        assertEquals("<10", items.get(1).getResultReference());
    }
}

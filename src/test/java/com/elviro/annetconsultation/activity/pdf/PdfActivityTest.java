/*
 * Checks the PDF screen opened with a file path and a title. A missing file still shows the title,
 * and its contents menu toasts that there is no outline. For a two-page PDF built here with PDFBox
 * and an outline entry per page, the menu shows, its popup lists both titles in order, and tapping
 * the second moves the viewer to page index 1.
 */
package com.elviro.annetconsultation.activity.pdf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;
import com.github.barteksc.pdfviewer.PDFView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import server.TestServer;

/** The PDF screen, opened as the record's EMR tab, the anaesthesia documents and the other documents open it. */
@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    /**
     * The generated PDF is written here and removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static PdfActivity open(String title, String path) {
        Intent intent = new Intent().putExtra("filePath", path).putExtra("show_title", title);
        // visible() also attaches the activity's window, beyond what setup does.
        return Robolectric.buildActivity(PdfActivity.class, intent).setup().visible().get();
    }

    @Test
    public void aDocumentWithoutOutlineSaysSo() {
        PdfActivity activity = open("入院记录", "/no/such/file.pdf");
        assertEquals("入院记录", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.tv_menu).performClick();
        // Runs the posted work so the toast has been shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("当前PDF没有目录", TestServer.lastToast());
    }

    /** Both pages shown, the contents list holds the outline's two entries, and a tap on one goes to its page. */
    @Test
    public void readsTheDocumentAndItsContents() throws Exception {
        File file = folder.newFile("record.pdf");
        try (PDDocument document = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            for (String title : new String[]{"入院记录", "病程记录"}) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                // Each outline entry gets a fit destination pointing at its own page, so an
                // entry's index matches its zero-based page.
                PDPageFitDestination destination = new PDPageFitDestination();
                destination.setPage(page);
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle(title);
                item.setDestination(destination);
                outline.addLast(item);
            }
            document.getDocumentCatalog().setDocumentOutline(outline);
            document.save(file);
        }
        PdfActivity activity = open("电子病历", file.getPath());
        PDFView pdf = activity.findViewById(R.id.pdfView);
        TestServer.await("the document", () -> pdf.getPageCount() == 2);
        // After the pages load, 300 ms more of main-looper time lets posted work run before the
        // menu's visibility is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_menu).getVisibility());

        activity.findViewById(R.id.tv_menu).performClick();
        // The popup is read by reflection from the field named tocPopup, so renaming that field
        // breaks this test.
        ListPopupWindow contents = ReflectionHelpers.getField(activity, "tocPopup");
        ListAdapter entries = contents.getListView().getAdapter();
        assertEquals(2, entries.getCount());
        assertEquals("入院记录", entries.getItem(0));
        assertEquals("病程记录", entries.getItem(1));
        contents.performItemClick(1);
        ShadowLooper.idleMainLooper();
        // The second entry points at the second page, whose zero-based index is 1.
        assertEquals(1, pdf.getCurrentPage());
    }
}

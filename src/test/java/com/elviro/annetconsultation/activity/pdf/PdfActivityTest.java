package com.elviro.annetconsultation.activity.pdf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

/** J190: the PDF screen's title, and its contents menu when the document has no outline. */
@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    @Test
    public void aDocumentWithoutOutlineSaysSo() {
        Intent intent = new Intent().putExtra("show_title", "入院记录").putExtra("filePath", "/no/such/file.pdf");
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        assertEquals("入院记录", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.tv_menu).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("当前PDF没有目录", TestServer.lastToast());
    }
}

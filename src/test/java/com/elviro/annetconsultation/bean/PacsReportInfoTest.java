/*
 * Checks that PacsReportInfo.initWebReport leaves the report WebView with file access turned off.
 * The page layout is inflated without a parent and filled from an empty PACSDetailedBean, with 0
 * as the last argument.
 */
package com.elviro.annetconsultation.bean;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PacsReportInfoTest {

    /** The hospital's web report page is shown in a view that can't read the device's files. */
    @Test
    public void webReportCannotReadLocalFiles() {
        Context context = RuntimeEnvironment.getApplication();
        View page = LayoutInflater.from(context).inflate(R.layout.fragment_consultation_pacs_new, null);
        new PacsReportInfo().initWebReport(new PACSDetailedBean(), page, context, 0);
        // Reads the file-access setting that the WebView holds once initWebReport has run.
        assertFalse(((WebView) page.findViewById(R.id.report_webview)).getSettings().getAllowFileAccess());
    }
}

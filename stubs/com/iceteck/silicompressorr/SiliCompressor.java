// Stand-in for SiliCompressor (com.iceteck.silicompressorr; jcenter-only, served by no registry). Re-encoding
// needs the device's video codecs, which this host lacks: the video is written unchanged to the destination
// folder under the library's naming (VIDEO_<time>.mp4) and that path returned, as a compressed one would be.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SiliCompressor {
    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /** Returns the new file's path, or null when the source can't be read or the copy fails. */
    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight, int bitrate)
            throws URISyntaxException {
        File src = new File(videoFilePath);
        if (!src.isFile()) {
            return null;
        }
        File dir = new File(destinationDir);
        dir.mkdirs();
        File out = new File(dir, "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return out.getAbsolutePath();
    }
}

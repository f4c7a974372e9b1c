/*
 * Compresses a video on a background thread and passes the path of the output file to a listener
 * on the main thread. Call execute with the source path first and the destination directory
 * second. If compression throws URISyntaxException, the listener receives null.
 */
package com.elviro.annetconsultation.tools;

import android.os.AsyncTask;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.utils.LogUtil;
import com.iceteck.silicompressorr.SiliCompressor;

import java.net.URISyntaxException;

public class CompressVideoHelper extends AsyncTask<String, Integer, String> {

    private final OnPostListener onPostListener;

    public CompressVideoHelper(OnPostListener onPostListener) {
        this.onPostListener = onPostListener;

    }

    @Override
    protected String doInBackground(String... strings) {
        // At least two arguments are needed; with fewer, an ArrayIndexOutOfBoundsException is
        // thrown on the worker thread.
        String videoPath = strings[0];
        String destinationDir = strings[1];

        LogUtil.info("开始压缩视频");
        String compressVideo = null;
        try {
            compressVideo = SiliCompressor.with(CCPApplication.getInstance()).compressVideo(videoPath, destinationDir, 0, 0, 2097152);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return compressVideo;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        LogUtil.info("压缩中结束：" + s);
        // The listener is optional; with none, the result is only logged.
        if (onPostListener != null) {
            onPostListener.onPost(s);
        }
    }

    public interface OnPostListener {
        void onPost(String compressedPath);
    }

}

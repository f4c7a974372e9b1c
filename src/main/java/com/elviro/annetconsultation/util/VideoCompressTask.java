/*
 * Compresses a video off the main thread and hands the output path to a callback on the UI thread.
 * Execute it with the source path first and the destination second; fewer than two arguments fails
 * in doInBackground. The compressor gets width and height 0 and 2 * 1024 * 1024 = 2097152 as its
 * last argument. A URISyntaxException gives a null result, which onPostExecute still delivers to
 * the callback when one was supplied.
 */
package com.elviro.annetconsultation.util;

import android.content.Context;
import android.os.AsyncTask;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util2.LogUtils;

import java.net.URISyntaxException;

public class VideoCompressTask extends AsyncTask<String, Integer, String> {

    private final Callback callback;

    public VideoCompressTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        String sourcePath = strings[0];
        String destinationPath = strings[1];
        LogUtils.logMessage("开始压缩视频");
        String outputVideoPath = null;
        try {
            outputVideoPath = abCompressVideo(
                    CCPApplication.getInstance(), sourcePath, destinationPath);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return outputVideoPath;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        LogUtils.logMessage("压缩中结束：" + result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private String abCompressVideo(Context mContext, String sourceVideoPath,
                                   String outputFilePath) throws URISyntaxException {
        return com.iceteck.silicompressorr.SiliCompressor.with(mContext).compressVideo(sourceVideoPath, outputFilePath,
                0, 0, 2 * 1024 * 1024);
    }

    public interface Callback {
        void onResult(String outputVideoPath);
    }
}

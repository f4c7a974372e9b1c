/*
 * Downloads a chat video into the app download directory, using a file named by the MD5 hex of its
 * URL. It reports the download's state over EventBus by posting one DownloadChatVideoResult
 * instance several times, changing it between posts. If the file already exists, it posts success
 * with progress 1 and makes no request. Otherwise it posts progress 0, records the URL as in
 * flight and starts an OkHttp GET. The GET's callbacks clear that record before posting an error
 * or a success.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import lombok.Data;
import okhttp3.Call;
import org.greenrobot.eventbus.EventBus;

public class DownloadChatVideoManager {

    /**
     * One registry shared by every call, so a second call for a URL that is still downloading
     * returns before posting anything.
     */
    private static final DownloadUrlRegistry urlRegistry = new DownloadUrlRegistry();

    /**
     * Subscribers receive the same result object for the start, error and success posts, so they
     * should read its flags at the time each event arrives.
     */
    public static void download(String url) {
        if (urlRegistry.isDownloading(url)) {
            return;
        }

        // Hashing the URL gives the same URL the same local file on every call, which lets the
        // existence check below recognise a finished earlier download.
        String md5 = CommonUtil.md5Hex(url);
        String dir = AppPaths.downloadDir;
        File file = new File(dir, md5);
        DownloadChatVideoResult result = new DownloadChatVideoResult(url, md5, file);
        if (file.exists()) {
            result.setSuccess(true);
            result.setProgress(1);
            EventBus.getDefault().post(result);
            return;
        }

        result.setProgress(0);
        EventBus.getDefault().post(result);
        // The URL is marked before the request starts, and each of the two finishing callbacks
        // unmarks it, so a URL can be downloaded again after an error.
        urlRegistry.markDownloading(url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(
                    new FileCallBack(dir, md5) {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            urlRegistry.unmarkDownloading(url);
                            // The partial file must be removed here because the existence check
                            // above treats any file at this path as a completed download.
                            file.delete();
                            result.setError(true);
                            EventBus.getDefault().post(result);
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {

                        }

                        @Override
                        public void onResponse(File response, int id) {
                            urlRegistry.unmarkDownloading(url);
                            result.setSuccess(true);
                            EventBus.getDefault().post(result);
                        }
                    });
    }

    @Data
    public static class DownloadChatVideoResult {

        private String url;
        private String md5;
        private File localFile;

        private boolean isSuccess;
        private boolean isError;
        private float progress;

        public DownloadChatVideoResult(String url, String md5, File localFile) {
            this.url = url;
            this.md5 = md5;
            this.localFile = localFile;
        }
    }

    /**
     * The set is static and every method locks on the instance, which works because the static
     * field above creates the only instance.
     */
    private static class DownloadUrlRegistry {
        private static final Set<String> urls = new HashSet<>();

        public synchronized void markDownloading(String url) {
            urls.add(url);
        }

        public synchronized boolean isDownloading(String url) {
            return urls.contains(url);
        }

        public synchronized void unmarkDownloading(String url) {
            urls.remove(url);
        }
    }
}

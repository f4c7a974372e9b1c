/*
 * Turns worker messages into results for the calling SignetCossApiActivity. A what of 1 carries
 * image data as a string. For request code 1064 that string is returned directly in
 * SessionStore.sessionData. Otherwise it is converted to bytes, saved as a file and uploaded by
 * BestFaceUploadTask on a new thread. Negative what values record an error code with the message
 * text, and every finished outcome is reported by sending result 2110 to the activity's handler.
 */
package cn.org.bjca.signet.coss.component.core.activity;

import android.os.Handler;
import android.os.Message;

import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import app.auth.task.BestFaceUploadTask;
import app.pin.ui.AuthResults;
import app.pin.ui.FileUtils;
import app.pin.ui.HexUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class ResultHandler2
        extends Handler
{
    private SignetCossApiActivity activity;

    ResultHandler2(SignetCossApiActivity signetActivity)
    {
        activity = signetActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        int what = message.what;
        if (what == 1)
        {
            String imageData = String.valueOf(message.obj);
            if (activity.reqCode == 1064)
            {
                SessionStore.sessionData.put("ERR_CODE", "0x00000000");
                SessionStore.sessionData.put("ERR_MSG", "成功");
                SessionStore.sessionData.put("LIVECHECK_BEST_FACE_IMAGE", imageData);
                AuthResults.sendResult(2110, null, activity.handler);
                return;
            }
            // Files go under the app's files directory in a cloudwalk folder named by the time to
            // the minute, so two images saved in the same minute land in the same folder and the
            // second overwrites bestface.jpg.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm");
            String storageRoot = activity.getFilesDir().getAbsolutePath();
            String separator = File.separator;
            String dirPath = storageRoot + separator + "cloudwalk" + separator + dateFormat.format(new Date());
            FileUtils.createDirectories(dirPath);
            String imagePath = dirPath + "/bestface.jpg";
            try
            {
                FileUtils.writeFile(HexUtil.toBytes(imageData), imagePath);
            }
            catch (Exception exception)
            {
                // A failed write reports the exception message through sendError and skips the
                // upload.
                AuthResults.sendError(new SignetException(exception.getMessage()), activity.handler);
                return;
            }
            SessionStore.tempStore.put("TEMP_BESTFACE_PATH", imagePath);
            // The thread is kept in the activity's static workerThread field, replacing any
            // earlier reference stored there.
            SignetCossApiActivity.workerThread = new Thread(new BestFaceUploadTask(activity, activity.handler));
            SignetCossApiActivity.workerThread.start();
            return;
        }
        // Codes -1, -2 and -3 map to 0x11000001, 0x12200000 and 0x14100001 in turn, each carrying
        // the message text; any other what value is ignored.
        if (what == -1)
        {
            SessionStore.sessionData.put("ERR_CODE", "0x11000001");
            SessionStore.sessionData.put("ERR_MSG", String.valueOf(message.obj));
            AuthResults.sendResult(2110, null, activity.handler);
            return;
        }
        if (what == -2)
        {
            SessionStore.sessionData.put("ERR_CODE", "0x12200000");
            SessionStore.sessionData.put("ERR_MSG", String.valueOf(message.obj));
            AuthResults.sendResult(2110, null, activity.handler);
            return;
        }
        if (what == -3)
        {
            SessionStore.sessionData.put("ERR_CODE", "0x14100001");
            SessionStore.sessionData.put("ERR_MSG", String.valueOf(message.obj));
            AuthResults.sendResult(2110, null, activity.handler);
        }
    }
}

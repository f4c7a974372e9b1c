/*
 * Runs the speech-note network calls for a view. Each request method reads host, port and the
 * cached user id on the calling thread, builds an HTTPS query URL, and fetches it on a new
 * background thread. The worker packs the parsed outcome into a Message whose what code names the
 * request and its result, then posts it to mHandler. mHandler calls the matching view method on
 * its own looper thread, or drops the result when mView is null. Helper methods copy a note to the
 * clipboard, turn a list position into a delete request, and choose the timestamp used for paging.
 */
package com.elviro.annetconsultation.fragment.smartnote.speechInput;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elviro.annetconsultation.bean.NoteBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.HttpsFetcher;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音输入 功能实现类
 */

public class SpeechInputPresenter extends BasePresenterImpl<SpeechInputContract.View> implements SpeechInputContract.Presenter {

    //获取所有消息
    private static final int RESULT_GET_HISTORY_SUCCESS = 120;
    /**
     * Codes 120 to 127 travel in Message.what from the worker threads to mHandler, so each must
     * stay unique within that switch.
     */
    private static final int RESULT_GET_HISTORY_FAILED = 121;
    //app内发送消息
    private static final int RESULT_SEND_MSG_SUCCESS = 122;
    private static final int RESULT_SEND_MSG_FAILED = 123;
    //加载更多
    private static final int RESULT_LOAD_MORE_SUCCESS = 124;
    private static final int RESULT_LOAD_MORE_FAILED = 125;
    //删除消息
    private static final int RESULT_DELETE_NOTE_SUCCESS = 126;
    private static final int RESULT_DELETE_NOTE_FAILED = 127;

    /**
     * 获取历史消息数据
     *
     * @param pageNum
     * @param size
     */
    @Override
    public void getHistoryNote(final int pageNum,final int size) {


        // Index 0 is the host and index 1 the port; they and the user id are read before the
        // thread starts, so the request uses the values current at call time.
        String smartNoteInfo[] = StringUtil.getSmartNoteInfo();
        final String ip = smartNoteInfo[0];
        final String port = smartNoteInfo[1];
        String SmartServer = smartNoteInfo[2];
        final String userId = CacheUser.getUserId();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The query carries userId, page and size as plain concatenated text, e.g. pageNum
                // 2 and size 20 give page=2&size=20.
                String https = "https://"+ip+":"+port+"/note/getHistory?userId="+userId+"&page="+pageNum+"&size="+size;


                HttpsFetcher httpsclientCall = HttpsFetcher.getInstance();
                String result = httpsclientCall.fetchResponse(https);


                //解析json
                List<NoteBean> noteBeans = JsonUtil.parseHistoryNote(result);


                // An empty list counts as failure, so a page with no notes reaches the view as
                // getHistoryFailed rather than as an empty getHistoryNote.
                boolean bSuccess = noteBeans != null && noteBeans.size() > 0;

                Message message = new Message();
                LogUtil.info("bSuccess："+bSuccess);
                if (bSuccess) {
                    message.what = RESULT_GET_HISTORY_SUCCESS;
                    message.obj = noteBeans;
                } else {
                    message.what = RESULT_GET_HISTORY_FAILED;
                }
                LogUtil.info("message："+message);

                // Posting rather than calling mView here keeps every view callback off this worker
                // thread.
                mHandler.sendMessage(message);

            }
        }).start();


    }


    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the presenter, and all worker results are delivered there.
     */
    private final Handler mHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage ( msg );
            // Results that arrive while mView is null are discarded, not queued for a later view.
            if (mView == null) {
                LogUtil.info ( SpeechInputPresenter.class, "mView == null" );
                return;
            }

            switch (msg.what) {
                case RESULT_GET_HISTORY_SUCCESS:
                    // The cast relies on RESULT_GET_HISTORY_SUCCESS only ever being posted with a
                    // List<NoteBean> in obj; failure codes carry no obj.
                    mView.getHistoryNote ((List<NoteBean>) msg.obj);
                    break;
                case RESULT_GET_HISTORY_FAILED:
                    mView.getHistoryFailed ( "RESULT_GET_HISTORY_FAILED" );
                    break;

                case RESULT_SEND_MSG_SUCCESS:
                    mView.sendSuccess ((NoteBean)msg.obj);
                    break;
                case RESULT_SEND_MSG_FAILED:
                    mView.sendFailed ( "RESULT_SEND_MSG_FAILED" );
                    break;


                case RESULT_LOAD_MORE_SUCCESS:
                    mView.loadMoreSuccess ( (List<NoteBean>)msg.obj );
                    LogUtil.info (SpeechInputPresenter.class, "RESULT_LOAD_MORE_SUCCESS");
                    break;
                case RESULT_LOAD_MORE_FAILED:
                    mView.loadMoreFailed ( "RESULT_SEND_MSG_FAILED" );
                    break;


                case RESULT_DELETE_NOTE_SUCCESS:
                    // position was boxed to an Integer when deleteNote stored it in obj and is
                    // unboxed here.
                    int deletePosition = (int) msg.obj;
                    mView.deleteMsgSuccess(deletePosition);
                    break;
                case RESULT_DELETE_NOTE_FAILED:
                    mView.deleteMsgFailed( "RESULT_DELETE_NOTE_FAILED" );
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 加载更多消息
     * @param timestamp
     *
     */
    @Override
    public void loadMoreNotes (final String timestamp) {

        String smartNoteInfo[] = StringUtil.getSmartNoteInfo();
        final String ip = smartNoteInfo[0];
        final String port = smartNoteInfo[1];
        String SmartServer = smartNoteInfo[2];
        final String userId = CacheUser.getUserId();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Paging is keyed by a timestamp string passed through as given;
                // getWebLastTimeStamp in this class produces a value of that form.
                String https = "https://"+ip+":"+port+"/note/refreshMsg?userId="+userId+"&timeStamp="+timestamp;

                HttpsFetcher httpsclientCall = HttpsFetcher.getInstance();
                String result = httpsclientCall.fetchResponse(https);

                //解析json
                List<NoteBean> noteBeans = JsonUtil.parseHistoryNote(result);

                // As with history, an empty parsed list is reported through loadMoreFailed.
                boolean bSuccess = noteBeans != null && noteBeans.size() > 0;

                Message message = new Message();
                if (bSuccess) {
                    message.what = RESULT_LOAD_MORE_SUCCESS;
                    message.obj = noteBeans;
                } else {
                    message.what = RESULT_LOAD_MORE_FAILED;
                }
                mHandler.sendMessage(message);
            }
        }).start();


    }

    /**
     * 发送一条语音输入的消息
     * @param message
     */
    @Override
    public void sendNote(final String message){


        String smartNoteInfo[] = StringUtil.getSmartNoteInfo();
        final String ip = smartNoteInfo[0];
        final String port = smartNoteInfo[1];
        String SmartServer = smartNoteInfo[2];
        final String userId = CacheUser.getUserId();


        try {
            // Encoding happens before the thread starts: spaces become + and non-ASCII text
            // becomes UTF-8 percent escapes, e.g. "a b" is sent as a+b.
            final String msg = URLEncoder.encode(message,"utf-8");
            LogUtil.info(SpeechInputPresenter.class,""+message);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    String https = "https://"+ip+":"+port+"/note/send?userId="+userId+"&message="+msg;

                    HttpsFetcher httpsclientCall = HttpsFetcher.getInstance();
                    final String result = httpsclientCall.fetchResponse(https);
                    //解析json
                    final NoteBean noteBean = JsonUtil.parseMessage(result);

                    // A single parsed note only has to be non-null to count as sent.
                    boolean bSuccess = noteBean != null;
                    Message message = new Message();
                    if (bSuccess) {
                        message.what = RESULT_SEND_MSG_SUCCESS;
                        message.obj = noteBean;
                    } else {
                        message.what = RESULT_SEND_MSG_FAILED;
                    }
                    mHandler.sendMessage(message);
                }
            }).start();
        } catch (Exception e) {
            // If encoding throws, including on a null message, no thread starts and the view gets
            // neither sendSuccess nor sendFailed.
            e.printStackTrace();
        }
    }


    /**
     * 删除一条语音输入
     * @param ip
     * @param port
     * @param msgId
     * @param position
     */
    @Override
    public void deleteNote(final String ip, final String port, final String msgId, final int position){
        // Unlike the other requests, host and port come from the caller; deleteSelectNote supplies
        // them from getSmartNoteInfo.
        final String userId = CacheUser.getUserId();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String https = "https://"+ip+":"+port+"/note/appDelete?userId="+userId+"&msgId="+msgId;

                HttpsFetcher httpsclientCall = HttpsFetcher.getInstance();
                String result = httpsclientCall.fetchResponse(https);

                Message message = new Message();
                // Success is judged by the raw response text containing "success" anywhere,
                // without JSON parsing; a response StringUtil.StringisEmpty calls empty is a
                // failure.
                if (StringUtil.StringisEmpty (result) || !result.contains ( "success" )) {
                    //删除失败
                    message.what = RESULT_DELETE_NOTE_FAILED;
                } else {

                    //删除成功
                    message.what = RESULT_DELETE_NOTE_SUCCESS;
                    // The index given by the caller is echoed back unchanged so the view can
                    // remove that same row.
                    message.obj = position;
                }
                mHandler.sendMessage(message);
            }
        }).start();
    }


    /**
     * 复制选中消息内容
     * @param mContext
     */
    void copyContext(Context mContext,NoteBean noteBean) {
        // Both checks log and return, so a missing context or note leaves the clipboard as it was.
        if (mContext == null) {
            LogUtil.info(SpeechInputPresenter.class, "mContext == null");
            return;
        }
        if (noteBean == null){
            LogUtil.info(SpeechInputPresenter.class, "noteBean == null");
            return;

        }
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        String msgContent = noteBean.getMsgContent();
        // copyStr is only the clip's label; msgContent is the text that gets pasted.
        ClipData clip = ClipData.newPlainText("copyStr", msgContent);
        cmb.setPrimaryClip(clip);
    }



    /**
     * 删除选中消息
     * @param speechNotes
     */
    void deleteSelectNote(List<NoteBean> speechNotes,int position){
        if (speechNotes == null || speechNotes.size() < 1){
            LogUtil.info(SpeechInputPresenter.class, "speechNotes == null || speechNotes.size() < 1");
            return;
        }

        // position must be a valid index into speechNotes, because the same index is later
        // returned to the view through deleteMsgSuccess.
        NoteBean noteBean = speechNotes.get(position);
        String msgId = noteBean.getMsgId();

        String smartNoteInfo[] = StringUtil.getSmartNoteInfo();
        String ip = smartNoteInfo[0];
        String port = smartNoteInfo[1];
        String SmartServer = smartNoteInfo[2];

        deleteNote(ip,port,msgId,position);

    }

    /**
     * 获取最新的web消息时间戳
     * @param speechNotes
     * @return
     */
    String getWebLastTimeStamp(List<NoteBean> speechNotes){

        List<String> webTimes = new ArrayList<>();
        List<String> appTimes = new ArrayList<>();
        // Notes with source "2" feed webTimes and those with "1" feed appTimes, each in list
        // order; any other source is ignored.
        for (NoteBean speechNote : speechNotes) {
            String msgSource = speechNote.getMsgSource();
            if ("2".equals(msgSource)){
                webTimes.add (speechNote.getMsgTime () );
            }

            if ("1".equals(msgSource)){
                appTimes.add(speechNote.getMsgTime());
            }
        }


        // The last entry in list order wins, e.g. sources [1 at t1, 2 at t2, 1 at t3] give t2,
        // with no web notes t3, and an empty list the current epoch milliseconds as text.
        if (webTimes.size() < 1){
            LogUtil.info(SpeechInputPresenter.class, "getWebLastTimeStamp ---- times.size() < 1");
            if (appTimes.size() <1 ){
                return System.currentTimeMillis()+"";
            }else{
                return appTimes.get(appTimes.size()-1);
            }
        }else{
            return webTimes.get(webTimes.size()-1);
        }

    }



}

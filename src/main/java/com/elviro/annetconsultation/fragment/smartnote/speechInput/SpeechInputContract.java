/*
 * Defines the speech-note screen's presenter and view pair. The presenter starts history, paging,
 * send and delete requests, and the view receives each outcome through a matching success or
 * failure callback.
 */
package com.elviro.annetconsultation.fragment.smartnote.speechInput;

import com.elviro.annetconsultation.bean.NoteBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

/**
* 普通语音输入功能约定
*/

class SpeechInputContract {


    interface Presenter extends BasePresenter<View> {
        void getHistoryNote(int page,int size);

        void loadMoreNotes(String timestamp);

        void sendNote(String message);

        /**
         * The caller supplies host and port here, and position is handed back unchanged to
         * deleteMsgSuccess.
         */
        void deleteNote(String ip,String port,String msgId , int position);
    }

    interface View extends BaseView {
        void getHistoryNote (List<NoteBean> list);

        void getHistoryFailed(String message);

        void sendSuccess(NoteBean noteBean);

        void sendFailed(String message);

        void loadMoreSuccess(List<NoteBean> noteBeanlist);

        void loadMoreFailed(String message);

        void deleteMsgSuccess(int position);

        void deleteMsgFailed(String message);
    }
}

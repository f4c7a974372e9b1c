/*
 * Shows the full-screen opinion writing screen and hands all of its work to
 * `WriteOpinionSpeechPresenter`. The presenter registers this activity with EventBus, so
 * recognition events arrive here first and are forwarded to it. On destroy the activity
 * unregisters and then saves the current text as a draft.
 */
package com.elviro.annetconsultation.activity.writeopinion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.elviro.annetconsultation.engine.event.SpeechRecognitionHolder;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.hospital.szykyy.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WriteOpinionActivity extends MVPBaseActivity<Object, WriteOpinionSpeechPresenter> implements BaseView {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_write_opinion);
        presenter.bindViews(this);
        presenter.registerEventBus();
        // Must come before `loadDraft`, because the draft is looked up by the consultation id read
        // here. `bindViews` must run before both, since the draft is written into the editor it
        // finds.
        presenter.loadConsultationId();
        presenter.loadDraft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unregisterEventBus();
        presenter.saveDraft();
    }

    /**
     * This is the registered subscriber, and it passes every event on to the presenter unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpeechRecognitionHolder event) {
        presenter.onMessageEvent(event);
    }
}

/*
 * A notes screen driven by SpeechInputPresenter. The fragment turns send, dictate, refresh and
 * long-press menu actions into presenter calls. The presenter answers through the
 * SpeechInputContract.View callbacks, which update the notes list shared with the adapter.
 * Dictated text arrives as EventBus events and is appended to the input box. The presenter and the
 * EventBus registration are attached in onCreateView and released in onDestroyView. The first
 * PAGE_SIZE notes are requested from offset 0 when the view is created.
 */
package com.elviro.annetconsultation.fragment.smartnote.speechInput;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elviro.annetconsultation.adapter.SpeechNoteAdapter;
import com.elviro.annetconsultation.bean.NoteBean;
import com.elviro.annetconsultation.engine.SpeechRecognizerHelper;
import com.elviro.annetconsultation.engine.event.SpeechRecognitionHolder;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音笔记：列出智能笔记服务上的笔记（电脑端与本机记的），口述或键入一条发送，刷新取电脑端的新笔记，
 * 长按一条复制或删除
 */
public class SpeechInputFragment extends Fragment implements SpeechInputContract.View {

    /**
     * Size of the first history page, requested when the view is created.
     */
    private static final int PAGE_SIZE = 20;
    private final SpeechInputPresenter presenter = new SpeechInputPresenter();
    /**
     * The list the adapter was built with. The history, send and delete callbacks change it and
     * then refresh the adapter.
     */
    private final List<NoteBean> notes = new ArrayList<>();
    private SpeechNoteAdapter adapter;
    private RecyclerView noteList;
    private EditText inputEdit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_speech_input, container, false);
        noteList = root.findViewById(R.id.rv_speech_note);
        noteList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SpeechNoteAdapter(notes, getContext());
        adapter.setOnItemClickListener(new SpeechNoteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        noteList.setAdapter(adapter);
        inputEdit = root.findViewById(R.id.et_speech_note);
        root.findViewById(R.id.btn_speech_note_send).setOnClickListener(v -> send());
        root.findViewById(R.id.btn_speech_note_voice).setOnClickListener(v -> dictate());
        root.findViewById(R.id.tv_speech_note_refresh).setOnClickListener(v ->
                presenter.loadMoreNotes(presenter.getWebLastTimeStamp(notes)));
        // The view is attached before the first request, so the presenter's reply has a view to
        // reach.
        presenter.attachView(this);
        // Paired with the unregister in onDestroyView, because EventBus rejects a second
        // registration of the same subscriber when the view is rebuilt.
        EventBus.getDefault().register(this);
        presenter.getHistoryNote(0, PAGE_SIZE);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away, since onMessageEvent writes into inputEdit.
        EventBus.getDefault().unregister(this);
        presenter.detachView();
        super.onDestroyView();
    }

    private void send() {
        // Trimmed, so input of only spaces counts as empty and shows the hint instead of being
        // sent.
        String message = inputEdit.getText().toString().trim();
        if (CommonUtil.isBlank(message)) {
            ToastUtils.show(getString(R.string.smart_input_empty));
            return;
        }
        // The box is cleared only in sendSuccess, so a failed send keeps the text for another try.
        presenter.sendNote(message);
    }

    private void dictate() {
        // A new recognizer is made for each tap; dictated text reaches the box through
        // onMessageEvent rather than here.
        SpeechRecognizerHelper recognizerHelper = new SpeechRecognizerHelper(getContext());
        recognizerHelper.initRecognizer(true);
        recognizerHelper.showDialog();
    }

    /** 听写的最终结果接在输入框的文字后面 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpeechRecognitionHolder event) {
        // The instanceof check also rejects a null value, so only String results are appended.
        if (event != null && event.getValue() instanceof String) {
            inputEdit.append((String) event.getValue());
        }
    }

    /** 长按菜单：1 复制，2 删除 */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The adapter records which row was long-pressed. A position outside the list falls
        // through to the default handling.
        int position = adapter.getPosition();
        if (position < 0 || position >= notes.size()) {
            return super.onContextItemSelected(item);
        }
        if (item.getItemId() == 1) {
            presenter.copyContext(getContext(), notes.get(position));
            return true;
        } else if (item.getItemId() == 2) {
            // The row is removed only when deleteMsgSuccess reports back, not here.
            presenter.deleteSelectNote(notes, position);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private void scrollToEnd() {
        if (!notes.isEmpty()) {
            // Skipped on an empty list, where the last index would be −1.
            noteList.scrollToPosition(notes.size() - 1);
        }
    }

    @Override
    public void getHistoryNote(List<NoteBean> list) {
        // Replaces the whole list with the page received, then scrolls to its last entry.
        notes.clear();
        notes.addAll(list);
        adapter.notifyDataSetChanged();
        scrollToEnd();
    }

    @Override
    public void getHistoryFailed(String message) {
        ToastUtils.show(getString(R.string.speech_note_empty));
    }

    @Override
    public void sendSuccess(NoteBean noteBean) {
        notes.add(noteBean);
        adapter.notifyDataSetChanged();
        inputEdit.setText("");
        scrollToEnd();
    }

    @Override
    public void sendFailed(String message) {
        ToastUtils.show(getString(R.string.speech_note_send_fail));
    }

    @Override
    public void loadMoreSuccess(List<NoteBean> noteBeanlist) {
        adapter.addMoreItem(noteBeanlist);
        scrollToEnd();
    }

    @Override
    public void loadMoreFailed(String message) {
        ToastUtils.show(getString(R.string.speech_note_no_new));
    }

    @Override
    public void deleteMsgSuccess(int position) {
        // The position is checked again because the list may have changed between the request and
        // this reply.
        if (position >= 0 && position < notes.size()) {
            notes.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deleteMsgFailed(String message) {
        ToastUtils.show(getString(R.string.speech_note_delete_fail));
    }
}

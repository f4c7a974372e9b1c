/*
 * Searches the doctor's consulting rooms as the user types and opens the chat for a chosen room.
 * Each non-blank text change calls searchConsultingRooms. It queries by the session doctorId and
 * the keyword, and keeps the answer only if the box still holds that keyword. A tap on a result
 * chains two requests. Room details come first, then the group members, and after that
 * ConsultingChatActivity starts with the details. The results list is shared by the adapter, the
 * item click and the search callback.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.adapter.ConsultingRoomAdapter;
import com.elviro.annetconsultation.adapter.OnItemClickListener;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索会诊室视图
 */
public class SearchConsultingFragment extends BaseFullScreenDialogFragment {

    private View rootView;
    private ImageView searchBackView;
    private EditText searchEditText;
    private TextView cancelView;
    private RecyclerView resultListView;
    private ConsultingRoomAdapter adapter;


    /**
     * Replaced by each accepted search response. The adapter receives the new reference through
     * setConsultingRooms.
     */
    private List<ConsultingRoomBean> results = new ArrayList<>();

    private void loadConsultingRoom(String consultingRoomNo) {
        // On failure, it closes any dialogs through DialogUtil and shows the error as a toast. A
        // success whose payload is not a ConsultingRoomBean does nothing.
        ConsultApi.getConsultingRoomDetails(consultingRoomNo, new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {
                DialogUtil.dismissAll();
                ToastUtils.show(errorMsg);
            }

            @Override
            public void successCallBack(Object response) {
                if (response instanceof ConsultingRoomBean) {
                    loadMembersAndOpen((ConsultingRoomBean) response, consultingRoomNo);
                }

            }
        });
    }

    private void loadMembersAndOpen(ConsultingRoomBean response, String consultingRoomNo) {
        ConsultApi.getConsultingRoomMembers(response.getConsultingRoom().getGroupId(), new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {
                ToastUtils.show("获取群组成员信息失败");
            }

            @Override
            public void successCallBack(Object response2) {
                // The chat opens even when the member payload is null, just without IM infos. If
                // fetching members fails, only a toast appears and the chat does not open.
                if (null != response2) {
                    response.setImInfos((List) response2);
                }
                ConsultingChatActivity.start(getContext(), response);
            }
        });
    }

    private void bindViews(View v) {
        searchBackView = v.findViewById(R.id.iv_back);
        searchBackView.setOnClickListener(this::onBackClick);
        // The back icon is hidden, which leaves cancelView as the visible way to close.
        searchBackView.setVisibility(View.GONE);

        searchEditText = v.findViewById(R.id.et_search_content);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text starts no search, so clearing the box leaves the previous
                // results on screen.
                if (null == s || CommonUtil.isBlank(s.toString())) {
                    return;
                }
                searchConsultingRooms();
            }
        });

        cancelView = v.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this::onCancelClick);

        resultListView = v.findViewById(R.id.rv_conversation_list);
        resultListView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new ConsultingRoomAdapter(results);
        resultListView.setAdapter(adapter);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position comes from the adapter, so results must be the same list the
                // adapter shows. onSuccess keeps the two in step through setConsultingRooms.
                ConsultingRoomBean consultingRoomBean = results.get(position);
                String consultingRoomNo = consultingRoomBean.getConsultingRoom().getConsultingRoomNo();
                loadConsultingRoom(consultingRoomNo);
            }

        });
    }

    private void onBackClick(View v) {
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void searchConsultingRooms() {
        String keyword = searchEditText.getText().toString().trim();
        if (CommonUtil.isBlank(keyword)) {
            return;
        }
        // Needs session user info. A blank doctorId is only logged, and no request is sent.
        String doctorId = UserSession.getUserInfo().getInfo().getDoctorId();
        if (CommonUtil.isBlank(doctorId)) {
            LogUtils.logMessage(" 医生ID不能为空");
            return;
        }
        ConsultApi.getConsultingRooms(doctorId, keyword, new ValueCallBack<List<ConsultingRoomBean>>() {
            @Override
            public void onSuccess(List<ConsultingRoomBean> consultingRoomBeans) {
                // Drops stale replies. If the user types "ab" and then "abc", a late reply for
                // "ab" is ignored because the trimmed box now reads "abc".
                if (!keyword.equals(searchEditText.getText().toString().trim())) {
                    return;
                }
                // Empties the old list before the field points to the new one, and then the
                // adapter is given the new list.
                results.clear();
                results = consultingRoomBeans;
                adapter.setConsultingRooms(results);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.logMessage("加载失败");
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and binds only once; later calls return the same view with its typed text and
        // results.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_search_conversation, container, false);
            bindViews(rootView);
        }
        return rootView;
    }

}

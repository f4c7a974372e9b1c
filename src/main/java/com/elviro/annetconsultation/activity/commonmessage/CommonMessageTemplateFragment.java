/*
 * Full-screen dialog that lists reply templates for the session's hospital. Picking one dismisses
 * the dialog and passes its text to the host activity, provided that activity implements
 * OnTemplateSelectListener. Templates load on resume while the list is empty and again on
 * pull-to-refresh. The load is a JSON POST whose URL ends with the hospital's org code. Both
 * response callbacks stop the refresh spinner. A response counts as success only when its code
 * field equals 0, and success replaces the list from its data array.
 */
package com.elviro.annetconsultation.activity.commonmessage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.BaseListAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder2;
import com.elviro.annetconsultation.bean.chat.CommonMessageTemplate;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonMessageTemplateFragment extends BaseFullScreenDialogFragment {
    private View rootView;
    // views
    private ListView listView;
    private List<CommonMessageTemplate> templates = new ArrayList<>();
    private BaseListAdapter<CommonMessageTemplate> adapter;
    private SwipeRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a second onCreateView returns the same tree and skips
        // setting up the listeners again.
        if (this.rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common_messagetemplate, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        this.listView = rootView.findViewById(R.id.lv_com_msg);
        // Uses the same row layout as the phrase list and binds only each template's text into the
        // title view.
        this.adapter = new BaseListAdapter<CommonMessageTemplate>(getContext(), templates, R.layout.item_com_msg_control_view) {
            @Override
            public void bindView(CommonViewHolder2 holder, CommonMessageTemplate bean) {
                holder.setText(R.id.tv_text_title, bean.getText());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClick);
        this.refreshLayout = rootView.findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void onBackClick(View view) {
        this.dismiss();
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.dismiss();
        // position indexes the templates list currently held by the adapter, which loads replace
        // wholesale.
        CommonMessageTemplate selectedItem = templates.get(position);
        if (selectedItem != null) {
            // If the host activity doesn't implement the listener, the pick is dropped after the
            // dialog closes.
            if (getActivity() instanceof OnTemplateSelectListener) {
                OnTemplateSelectListener listener = (OnTemplateSelectListener) getActivity();
                listener.onTemplateSelected(selectedItem.getText());
            }
        }
    }

    private void onRefresh() {
        loadTemplates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading only when empty means a reopened dialog keeps earlier results until the user
        // pulls to refresh. An empty successful result triggers another fetch on each resume.
        if (this.templates.size() == 0) {
            loadTemplates();
        }
    }

    private void onTemplatesLoaded(JSONObject resp) {
        refreshLayout.setRefreshing(false);
        // A missing code reads as -1 and so counts as failure. For example, {"error":"x"} without
        // a code shows the failure toast ending in x.
        if (resp.optInt("code", -1) != 0) {// fail
            ToastUtils.show("获取模板列表失败: " + resp.optString("error", ""));
            LogUtils.logMessage(resp.toString());
        } else { // success
            try {
                // Throws JSONException when data is absent or is not an array. That exception is
                // caught below, and the shown list stays unchanged.
                JSONArray data = resp.getJSONArray("data");
                List<CommonMessageTemplate> list = JsonUtils.parseList(
                        data.toString(), CommonMessageTemplate[].class);
                // A null parse result keeps the previous templates.
                if (list != null) {
                    templates = list;
                    adapter.setData(templates);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Network-level failure: stops the spinner and reports, and leaves the current list unchanged.
     */
    private void onTemplatesError(VolleyError error) {
        refreshLayout.setRefreshing(false);
        ToastUtils.show("获取模板列表失败");
        LogUtils.logMessage("获取医生回复模板列表 失败");
    }

    private void loadTemplates() {
        Hospital hospital = UserSession.getInstance().getHospital();
        // Without a hospital, no request is made and the spinner is stopped.
        if (hospital == null) {
            // The spinner must be turned off here because neither response callback will run.
            refreshLayout.setRefreshing(false);
            ToastUtils.show("医院信息为空");
            LogUtils.logMessage("医院信息为空");
            return;
        }
        // Turned on before the request is sent, and turned off in either callback.
        refreshLayout.setRefreshing(true);
        String url = "https://api.example/"
                + "doctorReply/getReplyTemplates/"
                + hospital.getOrgCode();
        VolleyRequestManager
                .getInstance()
                .postJson(url, this::onTemplatesLoaded, this::onTemplatesError);
    }

    /**
     * Implemented by the host activity to receive the chosen template's text.
     */
    public interface OnTemplateSelectListener {
        void onTemplateSelected(String content);
    }
}

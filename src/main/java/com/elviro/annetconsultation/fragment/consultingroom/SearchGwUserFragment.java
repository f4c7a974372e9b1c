/*
 * Full-screen dialog that searches patients by one chosen criterion and patient type, lists the
 * matches, and lets the doctor open a consulting room with a chosen patient. Tapping the search
 * view reads both selectors, builds a query URL and posts it. handleSearchResult parses the reply
 * into PatientGw objects, mapping them by hand for the inpatient type and with the generic parser
 * otherwise, then swaps them into the adapter. The patientSource field is set on each search and
 * read again when parsing that reply and when a row is later confirmed, so a room request carries
 * the type of the most recent search.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import android.net.Uri;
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
import com.elviro.annetconsultation.adapter.OnItemClickListener;
import com.elviro.annetconsultation.adapter.PatientGwAdapter;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientGw;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.SelectionConditionView;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGwUserFragment extends BaseFullScreenDialogFragment {

    private View rootView;
    private SelectionConditionView conditionView;
    /**
     * The order matters because searchPatients maps the selected index back through this list and
     * compares the label against literal strings to pick the query parameter.
     */
    private List<String> conditionNames;
    private ImageView backButton;
    private EditText searchEdit;
    private TextView cancelButton;
    /**
     * Backing list for the adapter: a successful search replaces it, an empty one clears it, and a
     * confirmed row is looked up in it by position.
     */
    private List<PatientGw> patients = new ArrayList<>();
    private PatientGwAdapter resultAdapter;
    private RecyclerView resultRecycler;
    private SelectionConditionView typeView;
    /**
     * Holds the types in selector order; the selected entry becomes patientSource and picks the
     * endpoint.
     */
    private List<String> typeNames;
    /**
     * Empty until the first search, then holds the selected type label, which picks the parsing
     * path in handleSearchResult and is sent as patientSource when creating a room.
     */
    private String patientSource="";

    /**
     * Must run after initViews has looked up conditionView and typeView, since it writes straight
     * into them.
     */
    private void initConditions() {
        conditionNames = new ArrayList<>();
        conditionNames.add(getString(R.string.name));
        // Literal label that searchPatients matches exactly to send the patientId parameter.
        conditionNames.add("住院号/门诊号");
        conditionNames.add(getString(R.string.id_number));
        conditionView.setConditions(conditionNames);
        conditionView.setTitle(getString(R.string.search_criteria));

        typeNames = new ArrayList<>();
        typeNames.add("门诊");
        typeNames.add("住院");
        typeView.setConditions(typeNames);
        typeView.setTitle("患者类型：");
    }

    private void initViews(View rootView) {
        backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this::onBackClick);
        backButton.setVisibility(View.VISIBLE);

        searchEdit = rootView.findViewById(R.id.et_search_content);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && CommonUtil.isBlank(s.toString())) {
                }
            }
        });

        cancelButton = rootView.findViewById(R.id.tv_cancel);
        // The view stored as cancelButton starts a search rather than closing the dialog.
        cancelButton.setOnClickListener(this::onSearchClick);

        resultRecycler = rootView.findViewById(R.id.rv_conversation_list);
        resultRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts with the initial list instance; later searches hand it new lists
        // through setPatients.
        resultAdapter = new PatientGwAdapter(patients);
        resultRecycler.setAdapter(resultAdapter);
        conditionView = rootView.findViewById(R.id.selection_condition);
        typeView = rootView.findViewById(R.id.selection_type);
        // Called only after both selector views are found, since initConditions fills them.
        initConditions();

        resultAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                builder.setLayout(R.layout.view_base_dialog);
                builder.setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // The patient is looked up when the dialog is confirmed, not when the row was
                    // tapped, so it reads whatever patients holds at that moment.
                    PatientGw patientGw = patients.get(position);
                    Map<String,Object> params=new HashMap<>();
                    params.put("doctorId", UserSession.getInstance().getInfo().getDoctorId());
                    params.put("cardName",patientGw.getPatientName());
                    // cardType is always sent as 0; the other fields come from the tapped patient
                    // and from the type of the last search.
                    params.put("cardType",0);
                    params.put("cardNo",patientGw.getPatientIdCard());
                    params.put("cardPhone",patientGw.getPatientTel());
                    params.put("patientSource",patientSource);
                    params.put("patientNo",patientGw.getPatientSno());
                    String url = "https://consult.example/v2/consultingRoom/createDoctorToPatientRoom";
                    // The reply goes to handleRoomResult; errors are only logged, and no waiting
                    // dialog was opened for this request.
                    VolleyRequestManager.getInstance().postJsonWithBody(url, this::handleRoomResult, LogUtils::handleVolleyError,params);
                });
                builder.setNegativeButton("取消",
                        (dialog, which) -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });

                builder.setTitle("创建诊室");
                builder.setMessage("确定主动创建诊室吗？");
                builder.create().show();
            }

            // JsonUtils.parseData wraps the reply; a null data payload is treated as failure and
            // shown as a toast, otherwise the chat screen opens with the returned room.
            private void handleRoomResult(JSONObject object) {
                LogUtils.info(object.toString());
                ConsultingRoomBean room=JsonUtils.parseData(object).getData();
                if (room != null) {
                    ConsultingChatActivity.start(getActivity(), room);
                } else {
                    ToastUtils.show("创建诊室失败");
                }
            }
        });
    }

    private void onBackClick(View view) {
        dismiss();
    }

    private void onSearchClick(View view) {
        searchPatients();
    }

    /**
     * Closes the waiting dialog first on every path, then acts only on code 0; a missing code
     * defaults to -1 and, like any other failure, shows no message.
     */
    private void handleSearchResult(JSONObject object) {
        LogUtils.info(object.toString());
        int code = object.optInt("code", -1);
        List<PatientGw> results=null;
        DialogUtil.dismissAll();
        if (code == 0) {
            try {
                JSONArray jsonArray=object.getJSONArray("data");
                // The whole array is serialised and searched for a marker text, so a reply
                // carrying that text anywhere in its data is reported as no result and the list is
                // left unchanged.
                if (jsonArray.toString().contains("后台检索无数据")){
                    ToastUtils.show("未查询到此信息");
                    return;
                }
                // patientSource still holds the type chosen for this request, because
                // searchPatients set it just before sending.
                if (patientSource.equals("住院")){
                    // Inpatient records use their own field names, so they are mapped by hand
                    List<PatientGw> parsed=new ArrayList<>();
                    JSONObject js;
                    PatientGw patientGw;
                    try {
                        // Each field is read with optString, so a missing key yields an empty
                        // string rather than an exception; only an element that is not an object
                        // throws, which abandons the whole batch and leaves results null.
                        for(int i=0; i<jsonArray.length(); i++){
                            js=jsonArray.getJSONObject(i);
                            String cardNo=js.optString("baseDose");
                            String patientBirthday=js.optString("patAge");
                            String patientGender=js.optString("patSex");
                            String patientIdCard=js.optString("idCard");
                            String patientName=js.optString("patName");
                            String patientSno=js.optString("InPatientNo");
                            String patientTel=js.optString("phone");
                            patientGw=new PatientGw();
                            patientGw.setCardNo(cardNo);
                            patientGw.setPatientBirthday(patientBirthday);
                            patientGw.setPatientGender(patientGender);
                            patientGw.setPatientIdCard(patientIdCard);
                            patientGw.setPatientName(patientName);
                            patientGw.setPatientSno(patientSno);
                            patientGw.setPatientTel(patientTel);
                            parsed.add(patientGw);
                        }
                        results=parsed;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Outpatient replies are bound onto PatientGw by the generic list parser
                    // instead of the manual mapping above.
                    results= JsonUtils.parseList(jsonArray.toString(), PatientGw[].class);
                    LogUtils.info(results.toString());
                }
                // A null or empty result clears the existing list and shows the no-data toast, so
                // a fruitless search leaves no old rows visible.
                if (results != null && results.size() > 0) {
                    // patients is repointed to the new list so item clicks index the same rows the
                    // adapter shows.
                    patients=results;
                    resultAdapter.setPatients(results);
                    resultAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show("未查询到此信息");
                    patients.clear();
                    resultAdapter.setPatients(patients);
                    resultAdapter.notifyDataSetChanged();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            DialogUtil.dismissAll();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so views and listeners are built once per fragment instance
        // even if onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gw_search_conversation, container, false);
            initViews(rootView);
        }
        return rootView;
    }


    private void searchPatients() {
        // Example: with the second criterion and the second type selected, the URL becomes the
        // inpatient endpoint followed by patientId= and the URL-encoded search text.
        int conditionIndex = conditionView.getSelectViewIndex();
        String condition=conditionNames.get(conditionIndex);
        // Stays empty if the chosen label matches none of the literals, in which case the text is
        // appended with no parameter name.
        String type="";
        String msg="";
        if(condition.equals("姓名")){
            type="name=";
        } else if(condition.equals("住院号/门诊号")){
            type="patientId=";
        } else if(condition.equals("身份证号")){
            type="idCard=";
        }
        int typeIndex=typeView.getSelectViewIndex();
        // Stored in the field before the request so that handleSearchResult and any later room
        // creation see the same type.
        patientSource=typeNames.get(typeIndex);
        if(patientSource.equals("住院")){
            msg="https://consult.example/proxy/partnerServer/partnersite/patient/getInpatientBaseInfo?";
        } else if(patientSource.equals("门诊")){
            msg="https://consult.example/proxy/partnerServer/partnersite/patient/getOutPatientBaseInfo?";
        }
        // Uri.encode percent-encodes the typed text, so spaces and non-ASCII characters travel
        // intact in the query string.
        msg=msg+type+Uri.encode(searchEdit.getText().toString());
        DialogUtil.showWaitingDialog(getActivity());
        // The query travels in the URL; on failure the waiting dialog is closed before the error
        // is logged, so it does not stay on screen.
        VolleyRequestManager.getInstance().postJson(msg,object -> handleSearchResult(object)
                ,error -> {
                    DialogUtil.dismissAll();
                    LogUtils.handleVolleyError(error);
                });
    }
}

/*
 * Shows one of four patient record lists (EMR entries, recipes, lab reports or exam reports) in a
 * swipe-to-refresh RecyclerView, loads it by POSTing the patient query to a server endpoint, and
 * opens a detail screen when a row is tapped. The caller sets listType and the
 * PatientRecordQueryData through setQuery or setQueryWithRoom before the view is created, because
 * onCreateView builds the single adapter and starts the first load from those fields. When
 * ServerUrls.isSzHospital() is true, each request body is encrypted and wrapped in a "data" field,
 * and each response handler decrypts the "data" string before parsing it; otherwise "data" is read
 * as plain JSON. List handlers refill one of four backing lists that the adapters hold by
 * reference, while detail handlers close the waiting dialog and pass parsed results to
 * NewCheckInterpretationActivity or RequisitionNewFragment.
 */
package com.elviro.annetconsultation.activity.netpreviousconsultations;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.checkinterpretation.NewCheckInterpretationActivity;
import com.elviro.annetconsultation.activity.consultationchat.RequisitionNewFragment;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.emr.EMRItemBase;
import com.elviro.annetconsultation.bean.emr.EPRdata;
import com.elviro.annetconsultation.bean.szlh.ExamReportQueryData;
import com.elviro.annetconsultation.bean.szlh.LisReportQueryData;
import com.elviro.annetconsultation.bean.szlh.LisResultQueryData;
import com.elviro.annetconsultation.bean.szlh.PatientRecordQueryData;
import com.elviro.annetconsultation.bean.szlh.SzlhExamResult;
import com.elviro.annetconsultation.bean.szlh.SzlhRecipeInfo;
import com.elviro.annetconsultation.bean.szlh.SzlhRecipePushInfo;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.CryptoUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.EmptyViewObserver;
import com.elviro.annetconsultation.view.recycle.OnItemClickListener;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.annetconsultation.view.click.ClickThrottle;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimplePrescriptionListFragment extends Fragment {

    /**
     * Built once in initViews for the current listType. The load handlers call
     * notifyDataSetChanged on it, so it has to exist before any response arrives; this holds
     * because onCreateView runs initViews before refreshCurrentList.
     */
    private BaseRecyclerAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Cached root view. onCreateView inflates only while this is null, so later calls return the
     * same hierarchy and do not start a second initial load.
     */
    private View view;
    /**
     * Selects the list: 0 EMR, 1 recipes, 2 lab reports, 3 exam reports, with 1 as the default.
     * Values outside 0 to 3 match no branch in initViews or in refreshCurrentList.
     */
    private int listType = 1;
    /**
     * Set only through setQueryWithRoom and forwarded to RequisitionNewFragment when recipe
     * details arrive; it stays null when setQuery was used instead.
     */
    private ConsultingRoomBean consultingRoom;
    /**
     * Its getQueryData() string is the request body of every list load, so it must be set before
     * onCreateView runs.
     */
    private PatientRecordQueryData patientQuery;

    /**
     * These backing lists are final and passed to the adapters by reference. Handlers clear and
     * refill them in place and then notify the adapter, so the lists are never replaced. Only the
     * one that matches listType is ever filled.
     */
    private final List<EMRItemBase> emrItems = new ArrayList<>();
    private final List<SzlhRecipePushInfo> recipePushInfos = new ArrayList<>();
    private final List<LisReportQueryData> lisReports = new ArrayList<>();
    private final List<ExamReportQueryData> examReports = new ArrayList<>();


    /**
     * Sets the list kind and the query without a consulting room. It only takes effect if called
     * before the first onCreateView, because the cached view keeps the adapter built for the type
     * that was current then.
     */
    public void setQuery(int listType,
                         PatientRecordQueryData query) {
        this.listType = listType;
        this.patientQuery = query;
    }

    /**
     * Same as setQuery, but also stores the consulting room that onRecipeDetailLoaded hands to the
     * recipe dialog.
     */
    public void setQueryWithRoom(int queryType,
                                 PatientRecordQueryData patientRecordQueryData,
                                 ConsultingRoomBean consultingRoomBean) {
        this.listType = queryType;
        this.patientQuery = patientRecordQueryData;
        this.consultingRoom = consultingRoomBean;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view wiring and the first load run only when no view is cached yet.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_simple_prescription_list, container, false);

            initViews(view);
            refreshCurrentList();
        }

        return view;
    }

    /**
     * Connects the refresh gesture to refreshCurrentList and builds a typed adapter whose row
     * layout, bound fields and click handler all depend on listType.
     */
    private void initViews(View view) {

        View emptyView = view.findViewById(R.id.ll_no_data);
        refreshLayout = view.findViewById(R.id.srl_refresh);
        // Pulling down reloads only the list chosen by listType.
        refreshLayout.setOnRefreshListener(() -> refreshCurrentList());
        RecyclerView rvView = view.findViewById(R.id.rv_nursing_order);
        rvView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (listType == 0) {
            (adapter = new BaseRecyclerAdapter<EMRItemBase>(R.layout.item_title_time, emrItems) {

                @Override
                public void bindItem(RecyclerView.ViewHolder holder, EMRItemBase data, int position) {
                    final ViewHolderHelper helper = ViewHolderHelper.from(holder);

                    // An EMR row shows A1 as its title and A2 as its time.
                    helper.setText(R.id.tv_title, data.getA1());
                    helper.setText(R.id.tv_content_time, data.getA2());

                }
            }).setOnItemClickListener(new OnItemClickListener() {
                // A single dialog is created lazily and reused for every tap; setItem swaps in the
                // tapped entry before each show.
                EmrDetailsFragment detailsFragment;
                final ClickThrottle throttle = new ClickThrottle(300);

                @Override
                public void onItemClick(int position) {

                    // A tap is dropped whenever the throttle reports it as throttled.
                    if (throttle.isThrottled()) {
                        return;
                    }

                    if (detailsFragment == null) {
                        detailsFragment = new EmrDetailsFragment();
                    }
                    detailsFragment.setItem(emrItems.get(position));
                    // requireNonNull throws if the fragment has no fragment manager at the moment
                    // of the tap.
                    detailsFragment.show(Objects.requireNonNull(getFragmentManager()), "EmrDetailsFragment");
                }
            });

        } else if (listType == 1) {

            (adapter = new BaseRecyclerAdapter<SzlhRecipePushInfo>(R.layout.item_share_application_form, recipePushInfos) {
                @Override
                public void bindItem(RecyclerView.ViewHolder holder, SzlhRecipePushInfo data, int position) {
                    final ViewHolderHelper helper = ViewHolderHelper.from(holder);
                    helper.setImage(R.id.iv_icon, R.drawable.ico_consult_medicine);
                    // The title is set to an empty string so that a recycled row keeps no earlier
                    // text; the fee date and item name fill the other fields.
                    helper.setText(R.id.tv_title, "");
                    helper.setText(R.id.tv_content_time, data.getFeeDate());
                    helper.setText(R.id.tv_subtitle, data.getItemName());

                }
            }).setOnItemClickListener(position -> openRecipeDetail(position));


        } else if (listType == 2) {

            (adapter = new BaseRecyclerAdapter<LisReportQueryData>(R.layout.item_share_application_form, lisReports) {
                @Override
                public void bindItem(RecyclerView.ViewHolder holder, LisReportQueryData data, int position) {
                    final ViewHolderHelper helper = ViewHolderHelper.from(holder);
                    helper.setImage(R.id.iv_icon, R.drawable.ico_consult_record);
                    helper.setText(R.id.tv_title, "");
                    // A lab report row shows the report date and the report card name.
                    helper.setText(R.id.tv_content_time, data.getReportDate());
                    helper.setText(R.id.tv_subtitle, data.getReportCardName());

                }
            }).setOnItemClickListener(position -> openLisReport(position));

        } else if (listType == 3) {

            (adapter = new BaseRecyclerAdapter<ExamReportQueryData>(R.layout.item_share_application_form, examReports) {
                @Override
                public void bindItem(RecyclerView.ViewHolder holder, ExamReportQueryData data, int position) {
                    final ViewHolderHelper helper = ViewHolderHelper.from(holder);
                    helper.setImage(R.id.iv_icon, R.drawable.ico_consult_record);
                    helper.setText(R.id.tv_title, "");
                    // An exam row shows the check time and the checked item.
                    helper.setText(R.id.tv_content_time, data.getCheckTime());
                    helper.setText(R.id.tv_subtitle, data.getCheckItem());

                }
            }).setOnItemClickListener(position -> openExamReport(position));
        }

        // The observer receives both the RecyclerView and the no-data view, and it is notified by
        // every notifyDataSetChanged call the load handlers make.
        adapter.registerAdapterDataObserver(new EmptyViewObserver(rvView, emptyView));
        rvView.setAdapter(adapter);
    }

    /**
     * Uses the item's prepared query string when there is one. Otherwise it builds a JSON body
     * from studyId and checkSerialNum with Gson: for example, study "S1" and serial "7" give an
     * object holding those two fields, in either order because HashMap order is unspecified. That
     * body is then sent to the exam detail request.
     */
    private void openExamReport(int position) {

        ExamReportQueryData data = examReports.get(position);

        if (data == null) {
            return;
        }

        String queryData = data.getQueryData();

        // Without a prepared query, build one from the study id and serial number
        if (queryData == null) {

            Map<String, Object> params = new HashMap<>();
            params.put("studyId", data.getStudyId());
            params.put("checkSerialNum", data.getCheckSerialNum());

            Gson gson = new Gson();
            queryData = gson.toJson(params);
        }

        loadExamDetail(queryData);
    }

    /**
     * No fallback here: the item's query string goes to loadLisDetail unchanged, whatever its
     * value.
     */
    private void openLisReport(int position) {

        LisReportQueryData data = lisReports.get(position);

        if (data == null) {
            return;
        }

        String queryData = data.getQueryData();

        loadLisDetail(queryData);
    }

    /**
     * As with lab reports, the recipe's own query string is sent unchanged to the detail request.
     */
    private void openRecipeDetail(int position) {

        SzlhRecipePushInfo recipe = recipePushInfos.get(position);

        if (recipe == null) {
            return;
        }

        String queryData = recipe.getQueryData();
        loadRecipeDetail(queryData);
    }

    /**
     * Chooses the one loader that matches listType; each loader ends its spinner in its own
     * success or error handler.
     */
    private void refreshCurrentList() {
        if (listType == 0) {
            loadEmrData();
        } else if (listType == 1) {
            loadRecipeList();
        } else if (listType == 2) {
            loadLisList();
        } else if (listType == 3) {
            loadExamList();
        }
    }

    /**
     * Shows a toast and stops if the endpoint URL is blank. Otherwise it turns on the spinner and
     * posts the wrapped query; onEmrLoaded or onEmrError later turns the spinner off.
     */
    private void loadEmrData() {

        String url = ServerUrls.buildUrl("/emr/getAllEPRdata");

        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }

        refreshLayout.setRefreshing(true);

        // The body is the caller's query string. In isSzHospital mode it is encrypted with
        // ServerUrls.orgPrefix and spliced in as the value of "data", so a ciphertext abc yields
        // {"data":"abc"}. Because the splice does no escaping, the ciphertext must contain no
        // quote or backslash characters.
        String queryData = patientQuery.getQueryData();

        // This hospital expects the request body encrypted and wrapped in a "data" field
        if (ServerUrls.isSzHospital()) {
            String encText = CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix);

            queryData = "{\"data\":" + "\"" + encText + "\"}";
        }

        // Both callbacks are method references, so the response handling lives in onEmrLoaded and
        // onEmrError.
        VolleyRequestManager.getInstance().postJsonWithFormBody(url, this::onEmrLoaded, this::onEmrError, queryData);
    }

    /**
     * The spinner starts before the URL check, so the blank-URL path has to switch it off again
     * before returning.
     */
    private void loadRecipeList() {

        refreshLayout.setRefreshing(true);
        String url = ServerUrls.buildUrl("/recipe/getRecipeInfoListByDate");

        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            refreshLayout.setRefreshing(false);
            return;
        }

        refreshLayout.setRefreshing(true);


        String queryData = patientQuery.getQueryData();

        if (ServerUrls.isSzHospital()) {
            String encText = CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix);

            queryData = "{\"data\":" + "\"" + encText + "\"}";
        }

        VolleyRequestManager.getInstance().postJsonWithFormBody(url, this::onRecipeListLoaded, this::onRecipeListError, queryData);
    }

    /**
     * Same order as the recipe loader: spinner on, URL check with the spinner reset on failure,
     * then the wrapped post.
     */
    private void loadLisList() {
        refreshLayout.setRefreshing(true);
        String url = ServerUrls.buildUrl("/lis/getLisListByDate");

        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            refreshLayout.setRefreshing(false);
            return;
        }

        refreshLayout.setRefreshing(true);

        String queryData = patientQuery.getQueryData();

        if (ServerUrls.isSzHospital()) {
            String encText = CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix);

            queryData = "{\"data\":" + "\"" + encText + "\"}";
        }

        VolleyRequestManager.getInstance().postJsonWithFormBody(url, this::onLisListLoaded, this::onLisListError, queryData);

    }

    /**
     * Here the URL is checked before the spinner starts, so the blank-URL return leaves the
     * spinner as it was.
     */
    private void loadExamList() {
        String url = ServerUrls.buildUrl("/pacs/getExamListByDate");

        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }

        refreshLayout.setRefreshing(true);

        String queryData = patientQuery.getQueryData();

        if (ServerUrls.isSzHospital()) {
            String encText = CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix);

            queryData = "{\"data\":" + "\"" + encText + "\"}";
        }

        VolleyRequestManager.getInstance().postJsonWithFormBody(url, this::onExamListLoaded, this::showExamError, queryData);
    }

    /**
     * Detail requests show a modal waiting dialog instead of the pull spinner. A blank URL returns
     * before the dialog is shown, and every later success or failure path calls
     * DialogUtil.dismissAll.
     */
    private void loadRecipeDetail(String queryData) {
        String url = ServerUrls.buildUrl("/recipe/getRecipeDetailList");

        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }

        DialogUtil.showWaitingDialog(getActivity());


        if (ServerUrls.isSzHospital()) {
            String encText = CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix);

            queryData = "{\"data\":" + "\"" + encText + "\"}";
        }

        // On failure this closes the dialog, shows a toast and logs the error; the lab and exam
        // detail requests only log.
        VolleyRequestManager.getInstance().postJsonWithFormBody(url, this::onRecipeDetailLoaded, error -> {
            DialogUtil.dismissAll();

            ToastUtils.showToast("获取数据失败");
            LogUtils.logMessage("获取处方二级列表失败" + error);

        }, queryData);
    }

    /**
     * Posts the lab report's query to the lab detail endpoint; onLisDetailLoaded opens the
     * interpretation screen.
     */
    private void loadLisDetail(String queryData) {
        String url = ServerUrls.buildUrl("/lis/getLisDetail");

        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }

        DialogUtil.showWaitingDialog(getActivity());


        if (ServerUrls.isSzHospital()) {
            String encText = CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix);

            queryData = "{\"data\":" + "\"" + encText + "\"}";
        }

        VolleyRequestManager.getInstance().postJsonWithFormBody(url, this::onLisDetailLoaded, error -> {
            DialogUtil.dismissAll();

            LogUtils.logMessage("获取检验二级列表失败" + error);

        }, queryData);
    }

    /**
     * Posts the exam query, whether prepared or built in openExamReport, to the exam detail
     * endpoint.
     */
    private void loadExamDetail(String queryData) {
        String url = ServerUrls.buildUrl("/pacs/getExamDetail");

        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }

        DialogUtil.showWaitingDialog(getActivity());


        if (ServerUrls.isSzHospital()) {
            String encText = CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix);

            queryData = "{\"data\":" + "\"" + encText + "\"}";
        }

        VolleyRequestManager.getInstance().postJsonWithFormBody(url, this::onExamDetailLoaded, error -> {
            DialogUtil.dismissAll();

            LogUtils.logMessage("获取检查二级列表失败" + error);

        }, queryData);
    }

    /**
     * List error handlers only stop the spinner and log, so rows from the last successful load
     * stay on screen.
     */
    private void showExamError(VolleyError error) {
        refreshLayout.setRefreshing(false);
        LogUtils.logMessage("获取检查失败" + error);
    }


    private void onEmrError(VolleyError error) {
        refreshLayout.setRefreshing(false);
        LogUtils.logMessage("获取检查失败" + error);
    }


    /**
     * Logging is left to LogUtils.handleVolleyError; the lab list keeps its current contents.
     */
    private void onLisListError(VolleyError error) {
        refreshLayout.setRefreshing(false);

        LogUtils.handleVolleyError(error);
    }

    private void onRecipeListError(VolleyError error) {

        refreshLayout.setRefreshing(false);
        LogUtils.handleVolleyError(error);
    }

    /**
     * Only code 0 is processed. In isSzHospital mode "data" is an encrypted string that decrypts
     * to JSON text; otherwise "data" must be a JSON array, and getJSONArray throws a
     * JSONException, caught below, for any other shape.
     */
    private void onEmrLoaded(JSONObject result) {

        refreshLayout.setRefreshing(false);

        try {

            int code = result.getInt("code");

            if (code == 0) {

                String data;
                if (ServerUrls.isSzHospital()) {
                    data = result.getString("data");
                } else {
                    JSONArray dataArray = result.getJSONArray("data");
                    data = dataArray.toString();
                }

                String realData;

                if (ServerUrls.isSzHospital()) {
                    String decryptData = CryptoUtil.decrypt(data, ServerUrls.orgPrefix);
                    realData = decryptData;
                } else {
                    realData = data;
                }

                // An array holds the records object as its first element.
                JSONObject root = realData.trim().startsWith("[") ? new JSONArray(realData).getJSONObject(0) : new JSONObject(realData);

                // "EPRdata" may come as an object or as an array; take the first non-empty entry
                JSONObject EPRdatas = root.optJSONObject("EPRdata");
                String EPRdataStr = "";

                if (EPRdatas == null) {
                    JSONArray array = root.optJSONArray("EPRdata");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                String s = obj.toString();
                                if (!TextUtils.isEmpty(s)) {
                                    EPRdataStr = s;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    EPRdataStr = EPRdatas.toString();
                }
                // emrItems is cleared only when a non-empty EPRdata entry was found, so a response
                // without one keeps the previous rows. A parsed EPRdata becomes rows through
                // toList.
                if (!TextUtils.isEmpty(EPRdataStr)) {
                    EPRdata ePRdata = JsonUtils.parseObject(EPRdataStr, EPRdata.class);
                    emrItems.clear();
                    if (ePRdata != null) {
                        emrItems.addAll(ePRdata.toList());
                    }
                }


            }
        } catch (JSONException e) {
            // A JSONException is printed and swallowed, and the adapter below is still notified.
            e.printStackTrace();
        }

        // Runs on every path that reaches the end of the method, so the empty-view observer sees
        // the final list state.
        adapter.notifyDataSetChanged();

    }

    /**
     * On code 0, examReports is cleared before parsing, so a successful response with an empty
     * list shows no rows.
     */
    private void onExamListLoaded(JSONObject result) {
        refreshLayout.setRefreshing(false);

        try {

            int code = result.getInt("code");

            if (code == 0) {

                examReports.clear();

                String data;
                if (ServerUrls.isSzHospital()) {
                    data = result.getString("data");
                } else {
                    JSONArray dataArray = result.getJSONArray("data");
                    data = dataArray.toString();
                }

                String realData;

                if (ServerUrls.isSzHospital()) {
                    String decryptData = CryptoUtil.decrypt(data, ServerUrls.orgPrefix);
                    realData = decryptData;
                } else {
                    realData = data;
                }

                // Parsing through the array class yields a List; a null or empty result adds
                // nothing to the already cleared list.
                List<ExamReportQueryData> reports = JsonUtils.parseList(realData, ExamReportQueryData[].class);

                if (reports != null && reports.size() > 0) {
                    examReports.addAll(reports);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Same decode-and-parse flow as the exam list, with the adapter notified after adding rows and
     * again at the end.
     */
    private void onLisListLoaded(JSONObject result) {
        refreshLayout.setRefreshing(false);

        try {

            int code = result.getInt("code");

            if (code == 0) {
                lisReports.clear();

                String data;
                if (ServerUrls.isSzHospital()) {
                    data = result.getString("data");
                } else {
                    JSONArray dataArray = result.getJSONArray("data");
                    data = dataArray.toString();
                }

                String realData;

                if (ServerUrls.isSzHospital()) {
                    String decryptData = CryptoUtil.decrypt(data, ServerUrls.orgPrefix);
                    realData = decryptData;
                } else {
                    realData = data;
                }

                List<LisReportQueryData> reports = JsonUtils.parseList(realData, LisReportQueryData[].class);

                if (reports != null && reports.size() > 0) {
                    lisReports.addAll(reports);
                    adapter.notifyDataSetChanged();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        adapter.notifyDataSetChanged();
    }

    /**
     * On code 0, recipePushInfos is cleared before parsing, so later taps index into the newly
     * loaded rows.
     */
    private void onRecipeListLoaded(JSONObject result) {
        refreshLayout.setRefreshing(false);

        try {

            int code = result.getInt("code");

            if (code == 0) {

                recipePushInfos.clear();

                String data;
                if (ServerUrls.isSzHospital()) {
                    data = result.getString("data");
                } else {
                    JSONArray dataArray = result.getJSONArray("data");
                    data = dataArray.toString();
                }

                String realData;

                if (ServerUrls.isSzHospital()) {
                    String decryptData = CryptoUtil.decrypt(data, ServerUrls.orgPrefix);
                    realData = decryptData;
                } else {
                    realData = data;
                }

                List<SzlhRecipePushInfo> recipeList = JsonUtils.parseList(realData, SzlhRecipePushInfo[].class);

                if (recipeList != null && recipeList.size() > 0) {
                    recipePushInfos.addAll(recipeList);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the waiting dialog first, so it is gone whether parsing succeeds or fails.
     */
    private void onLisDetailLoaded(JSONObject result) {
        DialogUtil.dismissAll();

        try {

            int code = result.getInt("code");

            if (code == 0) {
                String data;
                if (ServerUrls.isSzHospital()) {
                    data = result.getString("data");
                } else {
                    JSONArray dataArray = result.getJSONArray("data");
                    data = dataArray.toString();
                }

                String realData;

                if (ServerUrls.isSzHospital()) {
                    String decryptData = CryptoUtil.decrypt(data, ServerUrls.orgPrefix);
                    realData = decryptData;
                } else {
                    realData = data;
                }

                // Non-encrypted lab detail data arrives as an array, parsed here into one entry
                // per result row.
                List<LisResultQueryData> dataList = JsonUtils.parseList(realData, LisResultQueryData[].class);

                Intent intent = new Intent(getContext(), NewCheckInterpretationActivity.class);

                // Copying into an ArrayList selects Intent's Serializable overload of putExtra,
                // which a plain List type would not match.
                intent.putExtra("assayDetailNews", new ArrayList<>(dataList));

                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the waiting dialog, parses the recipe rows and shows them in a RequisitionNewFragment
     * dialog together with the consulting room.
     */
    private void onRecipeDetailLoaded(JSONObject result) {
        DialogUtil.dismissAll();

        try {

            int code = result.getInt("code");

            if (code == 0) {

                String data;

                if (ServerUrls.isSzHospital()) {
                    data = result.getString("data");
                } else {
                    JSONArray array = result.getJSONArray("data");
                    data = array.toString();
                }

                String realData;

                if (ServerUrls.isSzHospital()) {
                    String decryptData = CryptoUtil.decrypt(data, ServerUrls.orgPrefix);
                    realData = decryptData;
                } else {
                    realData = data;
                }


                List<SzlhRecipeInfo> recipes = JsonUtils.parseList(realData, SzlhRecipeInfo[].class);

                String tag = String.valueOf(23);
                // If the fragment is no longer attached, the parsed recipes are dropped and
                // nothing is shown.
                if (getActivity() == null) {
                    return;
                }
                // Looks up the dialog by the tag "23" in the activity's fragment manager, so an
                // instance that is already added gets the new recipes instead of a second dialog
                // opening.
                RequisitionNewFragment fragment = (RequisitionNewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new RequisitionNewFragment();
                }
                fragment.setRecipes(recipes);
                fragment.setConsultingRoom(consultingRoom);
                if (!fragment.isAdded()) {
                    fragment.show(getActivity().getSupportFragmentManager(), tag);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the waiting dialog, then decodes a single exam result and opens the interpretation
     * screen with it.
     */
    private void onExamDetailLoaded(JSONObject result) {
        DialogUtil.dismissAll();


        try {

            int code = result.getInt("code");

            if (code == 0) {

                String data;

                if (ServerUrls.isSzHospital()) {
                    data = result.getString("data");
                } else {
                    // Unlike the lists, non-encrypted exam detail data is a single JSON object, so
                    // getJSONObject is used here.
                    JSONObject array = result.getJSONObject("data");
                    data = array.toString();
                }

                String realData;

                if (ServerUrls.isSzHospital()) {
                    String decryptData = CryptoUtil.decrypt(data, ServerUrls.orgPrefix);
                    realData = decryptData;
                } else {
                    realData = data;
                }

                SzlhExamResult szlhExamResult = JsonUtils.parseObject(realData, SzlhExamResult.class);
                // A result that fails to parse returns quietly without opening any screen.
                if (szlhExamResult == null) {
                    return;
                }
                Intent studyIntent = new Intent(getActivity(), NewCheckInterpretationActivity.class);
                // The whole result and its study id are passed as separate extras to the same
                // activity that lab details open.
                studyIntent.putExtra("szlhExamResult", szlhExamResult);
                studyIntent.putExtra("studyId", szlhExamResult.getStudyId());
                startActivity(studyIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}

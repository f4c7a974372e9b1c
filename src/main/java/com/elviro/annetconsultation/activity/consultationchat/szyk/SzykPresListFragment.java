/*
 * Lists a patient's prescriptions from roughly the last three years inside a list screen supplied
 * by ListDataFragment. loadData posts the patient id, a date window and a visit number read from
 * the fragment arguments, and handleLoadListResponse unwraps the reply down to its item list.
 * updateList replaces the shared data list with those items, sorts them newest first by date
 * string and redraws the list. Tapping a row opens SzykPresDetailsActivity with that row's
 * patient, bill and visit ids.
 */
package com.elviro.annetconsultation.activity.consultationchat.szyk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.szyk.DataResult;
import com.elviro.annetconsultation.bean.szyk.SzykPresList;
import com.elviro.annetconsultation.fragment.ListDataFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;
import com.annimon.stream.Optional;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class SzykPresListFragment extends ListDataFragment<SzykPresList.Item> {

    /**
     * Ends the pull-to-refresh state before logging and toasting, so the spinner never hangs after
     * a failed request.
     */
    private void handleLoadListError(VolleyError error) {
        stopRefreshing();
        LogUtils.logMessage("请求错误" + error);
        ToastUtils.show("加载错误，请稍后再试");
    }

    /**
     * The list parameter is the same list the base class passed to loadData; a null at any step of
     * the chain leaves it unchanged, and only the refresh state is cleared.
     */
    private void handleLoadListResponse(List<SzykPresList.Item> list, JSONObject response) {
        stopRefreshing();
        Optional<JSONObject> observable = Optional.ofNullable(response);
        observable.map(json -> parseResponse(response, json)).
                map(hospitalResponse -> (DataResult) hospitalResponse.getData()).
                map(dataResult -> (SzykPresList) dataResult.getResult()).
                map(SzykPresList::getItem).
                ifPresent(item -> updateList(list, item));
    }

    private InternetHospitalResponse parseResponse(JSONObject original, JSONObject response) {
        Type type = new TypeToken<InternetHospitalResponse<DataResult<SzykPresList>>>() {
        }.getType();
        return JsonUtils.fromJson(original.toString(), type);
    }

    /**
     * Clears and refills the list in place, so the adapter keeps its reference to the same data,
     * then sorts it.
     */
    private void updateList(List<SzykPresList.Item> data, List<SzykPresList.Item> newData) {
        data.clear();
        data.addAll(newData);
        // Dates are compared as strings in descending order, so later dates come first only when
        // every value uses the same fixed-width year-month-day layout; an empty or missing date
        // sorts to the end, for example o1 empty against o2 filled returns 1.
        Collections.sort(data, (o1, o2) -> {
            if (Objects.equals(o1.getRecipelDate(), o2.getRecipelDate())) return 0;
            if (TextUtils.isEmpty(o1.getRecipelDate())) return 1;
            if (TextUtils.isEmpty(o2.getRecipelDate())) return -1;
            return o2.getRecipelDate().compareTo(o1.getRecipelDate());
        });
        adapter.notifyDataSetChanged();
    }


    /**
     * The second argument is stored under the tradNo key, which loadData sends as the visit
     * number.
     */
    public static SzykPresListFragment newInstance(String hospitalPatientId, String billId) {
        Bundle bundle = new Bundle();
        bundle.putString("extPatientId", hospitalPatientId);
        bundle.putString("tradNo", billId);
        SzykPresListFragment fragment = new SzykPresListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected BaseRecyclerAdapter<SzykPresList.Item> createAdapter(List<SzykPresList.Item> data) {
        return new BaseRecyclerAdapter<SzykPresList.Item>(R.layout.szyk_item_drug_list_detail, dataList) {

            {
                // The instance initializer wires row taps once, when the adapter is created.
                setOnItemClickListener(this::openDetail);
            }

            private void openDetail(int position) {
                SzykPresList.Item item = SzykPresListFragment.this.dataList.get(position);
                // The ids are passed in the order extPatientId, billId, tradNo, matching the
                // parameters of start.
                SzykPresDetailsActivity.start(SzykPresListFragment.this.getContext(), String.valueOf(item.getPatientId()), String.valueOf(item.getMzBillId()), String.valueOf(item.getJZXH()));
            }

            @Override
            public void bindItem(RecyclerView.ViewHolder viewHolder, SzykPresList.Item item, int position) {
                ViewHolderHelper helper = ViewHolderHelper.from(viewHolder);
                helper.setText(R.id.tv_recipe_type, item.getRecipeType());
                helper.setText(R.id.tv_recipe_time, item.getRecipelDate());
                helper.setText(R.id.tv_recipe_name, item.getRecipeName());
                helper.setText(R.id.tv_doctor_name, item.getDoctorName());
                helper.setText(R.id.tv_department, item.getDeptName());
                // The first match wins: a missing type or one containing the prescription word
                // gets the medicine icon before the exam or lab words are checked.
                helper.forView(R.id.iv_tip, (ImageView imageView) -> {
                    if (item.getRecipeType() == null || item.getRecipeType().contains("处方")) {
                        imageView.setImageResource(R.drawable.btn_homepage_medic);
                    } else if (item.getRecipeType().contains("检查")) {
                        imageView.setImageResource(R.drawable.ic_lis_tip);
                    } else if (item.getRecipeType().contains("化验") || item.getRecipeType().contains("检验")) {
                        imageView.setImageResource(R.drawable.btn_homepage_flask);
                    } else {
                        // The icon is cleared explicitly because RecyclerView reuses row views,
                        // and an old icon would otherwise stay on an unmatched row.
                        imageView.setImageDrawable(null);
                    }
                });
            }
        };
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void loadData(boolean refresh, List<SzykPresList.Item> list) {
        // The whole list arrives in one request, so a load-more call only stops the spinner;
        // without arguments there is no patient id to query with.
        if ((!refresh) || getArguments() == null) {
            stopRefreshing();
            return;
        }
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        HashMap<String, String> params = new HashMap<>();
        params.put("extPatientId", getArguments().getString("extPatientId"));
        params.put("endDate", DateUtils.format(today, "yyyy-MM-dd"));
        // 查询近三年的处方
        params.put("startDate", DateUtils.format(new Date(today.getTime() - 1000L * 60 * 60 * 24 * 365 * 3), "yyyy-MM-dd"));
        // Falls back to "0" when no visit number was stored.
        params.put("tradNo", getArguments().getString("tradNo", "0"));
        String url = "https://hospital.example/app_proxy/hospital_proxy/dataService/patient/getRecipeList";
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
            handleLoadListResponse(list, response);
        }, error -> {
            handleLoadListError(error);
        }, params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the base class has already run its own setup before the flag
        // is changed.
        this.showDivider = false;
    }
}

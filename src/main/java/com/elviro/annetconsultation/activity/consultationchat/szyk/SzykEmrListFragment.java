/*
 * Lists SzykEmr records for one patient and opens a selected record in a reused
 * SzykEmrDetailsFragment bottom sheet. newInstance stores the patient id, tradNo and in-hospital
 * flag as arguments. loadData reads them and posts a date-range query to the inpatient or
 * outpatient endpoint, and the response replaces the adapter's list. Only a load that clears
 * existing data sends a request, so the list has one page, and any other load just stops the
 * refresh indicator.
 */
package com.elviro.annetconsultation.activity.consultationchat.szyk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.szyk.SzykEmr;
import com.elviro.annetconsultation.fragment.ListDataFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.click.ClickThrottle;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.OnItemClickListener;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import com.annimon.stream.Optional;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SzykEmrListFragment extends ListDataFragment<SzykEmr> {
    @Override
    protected BaseRecyclerAdapter<SzykEmr> createAdapter(List<SzykEmr> dataList) {
        return new BaseRecyclerAdapter<SzykEmr>(R.layout.item_title_time, dataList) {
            {
                setOnItemClickListener(new OnItemClickListener() {
                    // One details fragment is created lazily and shared by every click, so its
                    // record is swapped with setEmr before each show.
                    private SzykEmrDetailsFragment detailsFragment;
                    private final ClickThrottle throttle = new ClickThrottle(300);

                    @Override
                    public void onItemClick(int position) {
                        // Clicks the ClickThrottle flags as fast are dropped, so rapid taps do not
                        // call show twice on the same fragment.
                        if (throttle.isFastClick()) {
                            return;
                        }

                        if (null == detailsFragment) {
                            detailsFragment = new SzykEmrDetailsFragment();
                        }
                        detailsFragment.setEmr(dataList.get(position));
                        FragmentManager fragmentManager = SzykEmrListFragment.this.getFragmentManager();
                        // show needs a FragmentManager; a detached list fragment fails here with
                        // NullPointerException instead of inside show.
                        Objects.requireNonNull(fragmentManager);
                        detailsFragment.show(
                            fragmentManager, "SzykEmrDetailsFragment");
                    }
                });
            }

            @Override
            public void bindItem(RecyclerView.ViewHolder holder, SzykEmr item,
                                 int position) {
                ViewHolderHelper viewHolderHelper =
                    ViewHolderHelper.from(holder);
                viewHolderHelper.setText(R.id.tv_title, item.getBLMC());
                // The record time is reformatted from a pattern with a numeric zone offset, such
                // as +0800, to a plain date-time string.
                viewHolderHelper.setText(R.id.tv_content_time,
                    DateUtils.reformat(item.getBLSJ(),
                        "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss"));
            }
        };
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    protected void loadData(boolean clearExists, List<SzykEmr> dataList) {
        Bundle args = getArguments();
        // Without arguments there is nothing to query, so this case, like a non-clearing load,
        // only stops refreshing.
        if (clearExists && args != null) {
            boolean inHospital = args.getBoolean("inHospital", false);
            String url = inHospital ? "https://hospital.example/szykyy_proxy"
                + "/hospital_proxy/dataService/MedicalRecord" + "/getInPatientMedicalRecords" :
                "https://hospital.example/szykyy_proxy"
                    + "/hospital_proxy/dataService/MedicalRecord" +
                    "/getOutpatientMedicalRecords";
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);

            Map<String, String> body = new HashMap<>();
            // The window ends today and starts 94608000000 ms earlier, which is 1095 days (3 × 365
            // × 86,400,000 ms). Leap days are not counted, so with a 29 February inside the window
            // it starts one day after the same calendar date three years back.
            body.put("endDate", DateUtils.format(now, "yyyy-MM-dd"));
            // records of the last three years
            body.put("startDate",
                DateUtils.format(new Date(now.getTime() - 94608000000L),
                    "yyyy-MM-dd"));
            body.put("extPatientId", args.getString("extPatientId"));
            // getString returns "0" both when the key is absent and when it holds null, so a null
            // tradNo given to newInstance is sent as "0".
            body.put("tradNo", args.getString("tradNo", "0"));
            VolleyRequestManager.getInstance().postJsonWithBody(url,
                response -> {
                    stopRefreshing();
                    // The JSON is parsed into InternetHospitalResponse with a List<SzykEmr>
                    // payload. If the response or its data is absent, ifPresent skips and the
                    // current list stays as it was.
                    Optional.ofNullable(response).map(r -> (InternetHospitalResponse<List<SzykEmr>>) JsonUtils.fromJson(response
                            .toString(),
                        new TypeToken<InternetHospitalResponse<List<SzykEmr>>>(){}.getType()))
                        .map(InternetHospitalResponse::getData)
                        .ifPresent(list -> {
                            // Clearing and adding in place keeps the adapter's list reference,
                            // which notifyDataSetChanged then redraws.
                            dataList.clear();
                            dataList.addAll(list);
                            adapter.notifyDataSetChanged();
                        });
                }, error -> {
                    stopRefreshing();
                    LogUtils.logMessage("请求错误" + error);
                    ToastUtils.show("加载错误，请稍后再试");
                }, body);
        } else {
            stopRefreshing();
        }
    }

    public static SzykEmrListFragment newInstance(String extPatientId,
                                                  String tradNo,
                                                  boolean inHospital) {
        Bundle bundle = new Bundle();
        bundle.putString("extPatientId", extPatientId);
        bundle.putString("tradNo", tradNo);
        bundle.putBoolean("inHospital", inHospital);
        SzykEmrListFragment fragment = new SzykEmrListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}

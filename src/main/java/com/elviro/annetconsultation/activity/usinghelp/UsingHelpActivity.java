/*
 * Shows a list of help topics and opens the page for the one tapped. On creation it adds one fixed
 * entry, and tapping that entry opens a help page bundled in the app's assets in the web view
 * screen. Any other title opens the item's own URL. A "Dicom" title first fetches a guide list
 * from the app server and opens the first item returned. Row clicks go through the adapter to
 * `onItemClick`, which looks up `helpItems` by position and picks the branch by the item's title.
 */
package com.elviro.annetconsultation.activity.usinghelp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.searchicd10.SearchICD10Activity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.HelpItemBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.ItemDividerDecoration;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * description: 使用说明
 */
public class UsingHelpActivity extends MVPBaseActivity<Object, Object>
        implements BaseView {

    private RecyclerView helpRecyclerView;
    private RecyclerView.Adapter<CommonViewHolder> helpAdapter;
    /**
     * Holds the rows behind the adapter. `getItemCount` and `onItemClick` both read this list, so
     * any change must be followed by a notify call on `helpAdapter`.
     */
    private final List<HelpItemBean> helpItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_help);
        initViews();
        // Must run after `initViews`, because it calls `notifyDataSetChanged` on `helpAdapter`,
        // which is only created there.
        addInternetHospitalItem();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void addInternetHospitalItem() {
        // The title must match the string that `onItemClick` compares against, so that this row
        // opens the bundled asset page and not a URL.
        helpItems.add(new HelpItemBean("互联网诊室", "互联网诊室"));
        helpAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        helpRecyclerView = findViewById(R.id.rv_using_help);
        helpRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        helpRecyclerView.addItemDecoration(new ItemDividerDecoration());

        helpAdapter = new RecyclerView.Adapter<CommonViewHolder>() {
            @NonNull
            @Override
            public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                CommonViewHolder holder = CommonViewHolder.create(parent,
                        R.layout.item_common_click_item);
                // The position is read when the row is clicked, not when it is bound. It therefore
                // reflects where the row is at that moment.
                holder.itemView.setOnClickListener(v -> handleItemClick(holder, v));
                return holder;
            }

            private void handleItemClick(CommonViewHolder holder, View v) {
                onItemClick(holder.getAdapterPosition());
            }

            @Override
            public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
                // Each row gets this same icon and title, whatever item is at `position`. Only the
                // click handling reads the item itself.
                holder.setImage(R.id.iv_image, R.drawable.icon_net_hospital_help);
                holder.setText(R.id.iv_title, "互联网诊室");
            }

            @Override
            public int getItemCount() {
                return helpItems == null ? 0 : helpItems.size();
            }
        };
        helpRecyclerView.setAdapter(helpAdapter);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onItemClick(int position) {
        // Guards against a position past the end of the list. For example, with one item a click
        // reporting position 1 shows the toast and does nothing else.
        if (helpItems == null || helpItems.size() <= position) {
            ToastUtils.showToast("数据异常，请稍后重试");
            return;
        }

        HelpItemBean item = helpItems.get(position);
        if (item == null) {
            return;
        }
        // The title chooses the action. "Dicom" makes a network request first, the fixed help
        // title opens the local asset with its own caption, and anything else opens the item's URL
        // captioned with its title.
        if ("Dicom".equals(item.getTitle())) {
            loadDicomGuide();
        } else if ("互联网诊室".equals(item.getTitle())) {
            X5WebViewActivity.startWithTitle(this, "file:///android_asset/net_hospital_help.html",
                    "互联网医院");
        } else {
            X5WebViewActivity.startWithTitle(this, item.getUrl(), item.getTitle());
        }
    }

    private void loadDicomGuide() {
        // Builds a GET URL from the server base returned by `ServerUrls` plus the guide path. A
        // success goes to `onHelpDataLoaded`, and a Volley error is only logged, under the
        // `SearchICD10Activity` class.
        String url = ServerUrls.getAppUrl() + "/guide/dicomGuide";
        VolleyRequestManager.getInstance().getJson(url, this::onHelpDataLoaded,
                error -> LogUtils.handleVolleyErrorFor(SearchICD10Activity.class, error));
    }

    private void onHelpDataLoaded(JSONObject result) {
        DialogUtil.dismissDialog();
        // The anonymous `TypeToken` subclass keeps the full generic type, so the JSON is parsed
        // into a list of `HelpItemBean` rather than raw maps.
        Type type = new TypeToken<ResponseMessage<List<HelpItemBean>>>() {
        }.getType();
        ResponseMessage<List<HelpItemBean>> rm = JsonUtils.parseJson(result, type);
        // The response counts as success only when the code is "OK" and the message is exactly
        // "success". Any other combination shows the error toast.
        if (rm.getCode().equals("OK") && "success".equals(rm.getMessage())) {
            // This local list shadows the field, and only its first element is used. An empty or
            // missing list returns silently, with no toast.
            List<HelpItemBean> helpItems = rm.getData();
            if (helpItems == null || helpItems.size() <= 0) {
                return;
            }
            HelpItemBean item = helpItems.get(0);
            if (item != null) {
                X5WebViewActivity.startWithTitle(this, item.getUrl(), item.getTitle());
            }
        } else {
            ToastUtils.showToast("数据异常，请稍后重试");
        }
    }
}

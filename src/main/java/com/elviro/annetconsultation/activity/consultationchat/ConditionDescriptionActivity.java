/*
 * Shows a patient's condition description for one inquiry: name, age, gender, diagnosis, free-text
 * details and a three-column grid of photos. start passes a push map bean to the activity.
 * onCreate reads that bean, builds the views and the photo adapter, then posts a request keyed by
 * the bean's inquiryNo entry. On a response with code 0, the data object is parsed into
 * conditionDescription, and bindData writes it into the views and refreshes the grid. The photo
 * adapter reads the same field, so its item count stays zero until then.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.bean.ConditionDescription;
import com.elviro.annetconsultation.bean.NetPushMapBean;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import org.json.JSONObject;

public class ConditionDescriptionActivity extends BaseActivity {

    private TextView nameView;
    private TextView ageView;
    private TextView genderView;
    private TextView diagnosisView;
    private TextView descriptionView;
    private RecyclerView photoRecyclerView;

    private ConditionDescription conditionDescription;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> photoAdapter;
    private NetPushMapBean pushMapBean;

    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            pushMapBean = (NetPushMapBean) intent.getSerializableExtra("NetPushMapBean");
        }
    }

    private void bindData() {
        // Returns before touching any view while nothing has been loaded.
        if (conditionDescription == null) {
            return;
        }
        UiUtils.setTextSafe(nameView, conditionDescription.getName());
        UiUtils.setTextSafe(ageView, conditionDescription.getAge());
        UiUtils.setTextSafe(genderView, conditionDescription.getSex());
        UiUtils.setTextSafe(diagnosisView, conditionDescription.getDiagnosisName());
        UiUtils.setTextSafe(descriptionView, conditionDescription.getDiseaseDetails());

        // Notifies only after conditionDescription is set, so getItemCount and onBindViewHolder
        // read the new image list.
        photoAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        nameView = (TextView) findViewById(R.id.tv_name);
        ageView = (TextView) findViewById(R.id.tv_age);
        genderView = (TextView) findViewById(R.id.tv_gender);
        diagnosisView = (TextView) findViewById(R.id.tv_diagnosis);
        descriptionView = (TextView) findViewById(R.id.tv_condition_description);
        photoRecyclerView = (RecyclerView) findViewById(R.id.rv_condition_photo);
        photoRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Nested scrolling is turned off so the grid scrolls together with the surrounding page
        // instead of on its own.
        photoRecyclerView.setNestedScrollingEnabled(false);
        photoAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public @NonNull
            RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_simple_image, parent, false);
                // A bare anonymous holder is enough, because binding casts itemView itself to the
                // ImageView.
                return new RecyclerView.ViewHolder(itemView) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Loads the image at this position. It is called only for positions below
                // getItemCount, which already checked that the list exists.
                UiUtils.loadImage(conditionDescription.getDiseaseImageList().get(position), (ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                if (conditionDescription == null || conditionDescription.getDiseaseImageList() == null) {
                    return 0;
                }
                return conditionDescription.getDiseaseImageList().size();
            }
        };
        photoRecyclerView.setAdapter(photoAdapter);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void handleDetailResponse(JSONObject response) {
        DialogUtil.dismissAll();
        // A missing code reads as -1 and counts as failure. A non-zero code only dismisses the
        // dialog and leaves the screen empty, and a success without a data object is logged.
        if (response.optInt("code", -1) == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                conditionDescription = JsonUtils.parseBean(data.toString(), ConditionDescription.class);
                bindData();
            } else {
                LogUtils.logMessage("解析错误" + response);
            }
        }
    }

    private void loadDetail() {
        // Without a push map bean, no request is sent and no waiting dialog is shown.
        if (pushMapBean == null) {
            return;
        }
        // The URL combines a fixed base path with the bean's inquiryNo entry.
        String url = "https://app.consult.example/v2/disease/get/" + pushMapBean.get("inquiryNo");
        DialogUtil.showWaitingDialog(this);
        // On a network error the dialog is dismissed and the error is logged; the views stay
        // empty.
        VolleyRequestManager.getInstance().postJson(url, response -> handleDetailResponse(response), error -> {
            DialogUtil.dismissAll();
            LogUtils.error(error);
        });
    }

    /**
     * Launch helper that puts the bean under the same extra key that readIntentData reads.
     */
    public static void start(Context context, NetPushMapBean pushMapBean) {
        Intent intent = new Intent(context, ConditionDescriptionActivity.class);
        intent.putExtra("NetPushMapBean", pushMapBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_description);
        // The order matters: loadDetail needs the bean read by readIntentData, and its response
        // writes into the views and adapter created by initViews.
        readIntentData();
        initViews();
        loadDetail();
    }
}

/*
 * Lets the user pick a hospital on a search screen and then shows the chosen hospital's name on
 * this screen. onCreate inflates the layout and calls initViews, which looks up the views and
 * registers this activity as the click listener. Tapping the search row starts
 * SearchHospitalActivity with request code 100. onActivityResult accepts only result code 200 and
 * reads the returned hospital bean. The associate button only shows a toast.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchhospital.SearchHospitalActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

public class ApplyPermissionActivity extends BaseActivity implements View.OnClickListener {

    private View searchHospitalLayout;
    private TextView associateButton;
    private ImageView searchIcon;
    private TextView hospitalNameView;

    private String hospitalName;
    private TextView userNameView;
    /**
     * Holds the bean returned by the search screen. It stays null until a result with request code
     * 100 and result code 200 arrives.
     */
    private NewHospitalBean selectedHospital;

    private void initViews() {

        searchHospitalLayout = findViewById(R.id.ll_search_hospital);
        searchHospitalLayout.setOnClickListener(this);

        hospitalNameView = (TextView) findViewById(R.id.et_hospital_name);

        searchIcon = (ImageView) findViewById(R.id.iv_search_icon);


        userNameView = (TextView) findViewById(R.id.tv_user_name);
        // The label is built by joining the localized "current user" prefix with the session's
        // user name.
        UiUtils.setTextSafe(userNameView, CommonUtil.getStringRes(R.string.current_user) + UserSession.getUserName());


        associateButton = (TextView) findViewById(R.id.tv_btn_associated);
        associateButton.setOnClickListener(this);
    }


    private void openHospitalSearch() {
        ToastUtils.showToast(CommonUtil.getStringRes(R.string.click_search_hopital));
        Intent intent = new Intent();
        intent.setClass(this, SearchHospitalActivity.class);
        // This request code must match the 100 checked in onActivityResult. If you change one,
        // change the other.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both codes must match for the result to be used. 100 is the request code sent by
        // openHospitalSearch, and 200 is the result code this screen accepts from the search
        // screen. Any other result, including a cancel, leaves the views as they were.
        if (100 == requestCode && 200 == resultCode) {
            ToastUtils.showToast("onActivityResult");
            // The extra key "hospital" must match the key the search screen puts the selected
            // NewHospitalBean under.
            selectedHospital = (NewHospitalBean) data.getSerializableExtra("hospital");
            hospitalName = selectedHospital.getOrgName();
            selectedHospital.getOrgCode();
            // A blank name leaves the search icon visible and the name view unchanged.
            if (!CommonUtil.isBlank(hospitalName)) {
                hospitalNameView.setText(hospitalName);

                //隐藏搜索按钮
                searchIcon.setVisibility(View.GONE);
                hospitalNameView.setVisibility(View.VISIBLE);
            }
        }

        // Every result is passed on to the base class, including results this screen ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.ll_search_hospital:
                openHospitalSearch();
                break;
            case R.id.tv_btn_associated:
                ToastUtils.showToast(CommonUtil.getStringRes(R.string.immediately_apply));
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_permission);


        // Must run after setContentView, because findViewById looks views up in the inflated
        // layout.
        initViews();

    }

}

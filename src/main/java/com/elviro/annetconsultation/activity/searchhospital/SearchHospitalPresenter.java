/*
 * Drives the hospital search screen. It looks up the activity's views, listens to the text field,
 * the clear button, the OK button and list taps, and posts search terms to the organization search
 * endpoint. Responses refill the shared hospitalList, which the adapter built in initData renders,
 * so initData must have created that adapter before any search response arrives, since both result
 * handlers notify it. Under one fixed app key, the list is seeded with a fixed term and filtered
 * to three fixed organization names. Picking a row hands that hospital back to the caller through
 * setResult and closes the activity.
 */
package com.elviro.annetconsultation.activity.searchhospital;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.SearchActivity;
import com.elviro.annetconsultation.adapter.SearchHospitalAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchHospitalPresenter extends BasePresenterImpl<SearchHospitalContract.View>
        implements SearchHospitalContract.Presenter, TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private SearchHospitalActivity mContext;
    private EditText et_search_hospital;
    private ImageView iv_clear_search;
    private TextView tv_search_ok;
    private ListView lv_search_hospital;

    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place. Assigning a
     * new list would leave the adapter rendering the old one.
     */
    private final List<NewHospitalBean> hospitalList = new ArrayList<>();
    private SearchHospitalAdapter mAdapter;

    private static final int SEARCH_HOSPITAL_REQUEST = 100;
    /**
     * Result code passed to setResult when a hospital is picked.
     */
    private static final int SEARCH_HOSPITAL_RESULT = 200;

    public void initView(SearchHospitalActivity context) {

        mContext = context;

        et_search_hospital = context.findViewById(R.id.et_search_hospital);
        iv_clear_search = mContext.findViewById(R.id.iv_clear_search);
        tv_search_ok = mContext.findViewById(R.id.tv_search_ok);
        lv_search_hospital = mContext.findViewById(R.id.lv_search_hospital);

        et_search_hospital.addTextChangedListener(this);
        iv_clear_search.setOnClickListener(this);
        tv_search_ok.setOnClickListener(this);
        lv_search_hospital.setOnItemClickListener(this);


        // Under this fixed app key, the screen opens with results for a fixed seed term instead of
        // an empty list.
        if (CCPApplication.getAppKey().equals("中山移动医生")) {
            searchHospital("复旦");
        }

    }

    /**
     * 搜索医院的接口
     */
    private void searchHospital(String orgCode) {

        // The term is URL-encoded as UTF-8 and appended as a path segment; for example, "a b"
        // becomes "a+b". Exceptions thrown while building or sending the request are only printed,
        // so the view stays unchanged.
        try {

            // 编码
            String msg = URLEncoder.encode(orgCode, "utf-8");

            String url = GlobalParams.getLastVersionUrl()
                    + "/org/searchOrg/"
                    + msg;

            // 设置请求方式
            VolleyHelper.getInstance().getRequestByPOST(url, response -> {
                        // 打印请求到的数据
                        LogUtil.info(SearchActivity.class, response.toString());

                        // 解析数据
                        Type jsonType = new TypeToken<ResponseMessage<List<NewHospitalBean>>>() {
                        }.getType();
                        // The raw ResponseMessage type is used, so getData has to be cast back to
                        // the list type that Gson was told to build.
                        ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                        // Success needs both the code OK and the message success. Anything else
                        // goes to the failure path with the server's message, which empties the
                        // list.
                        if (responseMessage.getCode().equals("OK") &&
                                "success".equals(responseMessage.getMessage())) {
                            List<NewHospitalBean> list = ((List<NewHospitalBean>) responseMessage.getData());
                            searchHospitalSuccess(list);
                        } else {
                            searchHospitalFail(responseMessage.getMessage());
                        }
                    }, error -> {
                        // 请求失败的回调
                        searchHospitalFail(error.getMessage());
                        LogUtil.info(error);
                    }

            );

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the list and clears its rows, so a failed search does not leave results from an
     * earlier term on screen.
     */
    private void searchHospitalFail(String message) {
        lv_search_hospital.setVisibility(View.GONE);
        hospitalList.clear();
        mAdapter.notifyDataSetChanged();
        LogUtil.info(SearchHospitalPresenter.class, "searchHospitalFail ---- message ---- " + message);
    }

    /**
     * Replaces the rows with the new results and shows the list, notifying the adapter once the
     * list is final.
     */
    private void searchHospitalSuccess(List<NewHospitalBean> list) {
        lv_search_hospital.setVisibility(View.VISIBLE);
        hospitalList.clear();

        if (CCPApplication.getAppKey().equals("中山移动医生")) {

            List<NewHospitalBean> newHospitalBeans = new ArrayList<>();
            // Keeps only entries whose organization name equals one of three fixed names. The list
            // can therefore end up empty even when the server returned results.
            for (NewHospitalBean l : list) {
                if (l.getOrgName()
                        .equals("复旦大学附属中山医院厦门医院") ||
                        l.getOrgName()
                                .equals("复旦大学附属中山医院") ||
                        l.getOrgName()
                                .equals("复旦大学附属金山医院")) {
                    newHospitalBeans.add(l);
                }
            }
            hospitalList.addAll(newHospitalBeans);

        } else {
            hospitalList.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shows the clear button for any non-empty text, but only queries from two characters up. For
     * example, one typed character shows the button without a request, and the second character
     * triggers a search. Each further edit sends another request and nothing cancels earlier ones,
     * so results apply in whatever order responses arrive. Emptying the field does not clear the
     * shown results.
     */
    @Override
    public void afterTextChanged(Editable s) {

        String searchStr = s.toString();

        if (searchStr.length() > 0) {
            iv_clear_search.setVisibility(View.VISIBLE);
            if (searchStr.length() >= 2) {
                searchHospital(searchStr);
            }

        } else {
            iv_clear_search.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_clear_search:
                // Setting empty text re-enters afterTextChanged, which hides the clear button.
                et_search_hospital.setText("");
                break;

            case R.id.tv_search_ok:
                // Closes without calling setResult, so the caller receives no hospital.
                mContext.finish();
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes hospitalList directly, which matches the rows because the adapter
        // renders this same list.
        NewHospitalBean hospitalBean = hospitalList.get(position);

        Intent intent = new Intent();
        // NewHospitalBean must be Parcelable or Serializable for this putExtra call to compile.
        intent.putExtra("hospital", hospitalBean);
        mContext.setResult(SEARCH_HOSPITAL_RESULT, intent);
        mContext.finish();

    }

    public void initData() {
        // Creates the adapter only once, so repeated calls keep the same adapter and list binding.
        if (mAdapter == null) {
            mAdapter = new SearchHospitalAdapter(
                    mContext,
                    hospitalList,
                    R.layout.item_search_hospital);
            lv_search_hospital.setAdapter(mAdapter);
        }
    }
}

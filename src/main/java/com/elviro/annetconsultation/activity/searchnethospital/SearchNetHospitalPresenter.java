/*
 * Sends typed text to the server as a hospital search and returns a tapped result to the calling
 * screen. initView binds the views and registers this presenter as their text, click and
 * item-click listener. initData then attaches an adapter over hospitalList. So initView must run
 * first, and initData must run before any search reply arrives, because both result handlers call
 * mAdapter. Each reply replaces hospitalList in place, and a tapped row is looked up by position
 * in that same list.
 */
package com.elviro.annetconsultation.activity.searchnethospital;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.SearchActivity;
import com.elviro.annetconsultation.adapter.SearchNetHospitalAdapter;
import com.elviro.annetconsultation.bean.NetHospltalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchNetHospitalPresenter extends BasePresenterImpl<SearchNetHospitalContract.View>
        implements SearchNetHospitalContract.Presenter, TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener {
    private final int SEARCH_HOSPITAL = 0;
    private SearchNetHospitalActivity mContext;
    private EditText et_search_hospital;
    private ImageView iv_clear_search;
    private TextView tv_search_ok;
    private ListView lv_search_hospital;
    private final List<NetHospltalBean> hospitalList = new ArrayList<>();
    private SearchNetHospitalAdapter mAdapter;

    private boolean isSearchNetHospital ;

    public void initView(SearchNetHospitalActivity context){
        mContext = context;

        et_search_hospital = context.findViewById(R.id.et_search_hospital);
        iv_clear_search = mContext.findViewById(R.id.iv_clear_search);
        tv_search_ok = mContext.findViewById(R.id.tv_search_ok);
        lv_search_hospital = mContext.findViewById(R.id.lv_search_hospital);

        et_search_hospital.addTextChangedListener(this);
        iv_clear_search.setOnClickListener(this);
        tv_search_ok.setOnClickListener(this);
        lv_search_hospital.setOnItemClickListener(this);
    }

    /**
     * URL-encodes the text as UTF-8 and appends it as the last path segment of the search URL; the
     * try block catches the checked exception that URLEncoder.encode declares.
     */
    private void searchHospital(String orgCode){
        try {
            String msg = URLEncoder.encode(orgCode,"utf-8");
            String restfulUrl = GlobalParams.getLastVersionUrl() + "/hospital/searchHospital/" + msg;
            VolleyHelper.getInstance().getRequestByPOST(restfulUrl, response -> {
                LogUtil.info(SearchActivity.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<List<NetHospltalBean>>>() {}.getType();
                ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
                // A reply counts as success only when the code is exactly "OK" and the message
                // exactly "success"; any other pair empties and hides the list. The progress
                // dialog is closed after either branch.
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {
                    List<NetHospltalBean> list = (List<NetHospltalBean>) responseMessage.getData();

                    searchHospitalSuccess(list);
                } else {
                    searchHospitalFail(responseMessage.getMessage());
                }
                CommandTools.closeProgressDialog();

            }, error -> {
                // On a network error the list is emptied and hidden the same way as for a rejected
                // reply.
                LogUtil.info(SearchNetHospitalPresenter.class,error);
                searchHospitalFail(error.getMessage());
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides and empties the result list so hits from an earlier query are not left on screen; the
     * message is only logged.
     */
    private void searchHospitalFail(String message){
        lv_search_hospital.setVisibility(View.GONE);
        hospitalList.clear();
        mAdapter.notifyDataSetChanged();
        LogUtil.info(SearchNetHospitalPresenter.class,
                "searchHospitalFail ---- message ---- " + message);
    }

    private void searchHospitalSuccess(List<NetHospltalBean> list){
        lv_search_hospital.setVisibility(View.VISIBLE);
        hospitalList.clear();
        hospitalList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String searchStr = editable.toString();
        // A search runs only when the text is at least two characters long and
        // StringUtil.isChinese accepts it. For example, one typed character just shows the clear
        // icon, while a second that passes the check sends a request; each qualifying edit sends
        // its own request.
        if (searchStr.length() > 0) {
            iv_clear_search.setVisibility(View.VISIBLE);
            if (searchStr.length() >= 2 && StringUtil.isChinese(searchStr)) {
                searchHospital(searchStr);
            }
        }else{
            iv_clear_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_search:
                // Setting empty text fires afterTextChanged, which hides this clear icon again;
                // the earlier results stay in the list.
                et_search_hospital.setText("");
                break;
            case R.id.tv_search_ok:
                // Closes without calling setResult, so the caller gets no hospital from this
                // button.
                mContext.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes hospitalList directly, which matches the rows because the adapter was
        // built on this same list.
        NetHospltalBean hospitalBean = hospitalList.get(i);
        Intent intent = new Intent();
        intent.putExtra("hospital",hospitalBean);
        // The calling screen receives result code 1 with the chosen bean under the "hospital" key.
        mContext.setResult(1,intent);
        mContext.finish();
    }

    public void initData() {
        // The null check keeps a repeated initData call from creating a second adapter over the
        // same list.
        if(mAdapter == null) {
            mAdapter = new SearchNetHospitalAdapter(mContext, hospitalList,
                    R.layout.item_search_hospital);
            lv_search_hospital.setAdapter(mAdapter);
        }

    }
}

/*
 * Drives the advice-entry screen. It offers a day-count picker and a bottom popup listing usages,
 * checks the entered fields, and returns an AdviceBean as the activity result. getUsageData fills
 * the shared usageList from the server, or from a built-in fallback. The adapter created in
 * selectUsage and the onItemClick handler both read that same list, so a popup row position maps
 * directly to a list entry. Choices go back to the view through its selectDays and selectUsage
 * callbacks.
 */
package com.elviro.annetconsultation.activity.createconsulationadvice;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.SelectUsageAdapter;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.bean.AdviceUsage;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.view.PopupWindow.CommonPopupWindow;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CreateConsulationAdvicePresenter extends BasePresenterImpl<CreateConsulationAdviceContract.View>
        implements CreateConsulationAdviceContract.Presenter, AdapterView.OnItemClickListener {

    private static final int ADVICE_REQUEST_CODE = 3000;
    /**
     * Result code that addAdvice sets on the activity together with the adviceBean extra.
     */
    private static final int ADVICE_RESULT_CODE = 4000;
    private SelectUsageAdapter mAdapter;
    /**
     * Shared by the network callback, the adapter and onItemClick. It is cleared and refilled in
     * place, so an adapter built on it only needs notifying, not replacing.
     */
    private final List<AdviceUsage> usageList = new ArrayList<>();
    /**
     * Holds the last usage popup. selectUsage checks it so a second popup doesn't stack, and
     * onItemClick dismisses it.
     */
    private CommonPopupWindow popupWindow;

    /**
     * Builds a new non-cyclic picker on every call, with nine day-range labels, and hands the view
     * the selected label text rather than its index.
     */
    public void selectDays() {
        final ArrayList<String> pickerList = new ArrayList<>();
        final OptionsPickerView<String> pickerView = new OptionsPickerView<>(mView.getContext());
        pickerList.add("1天");
        pickerList.add("2天");
        pickerList.add("3天");
        pickerList.add("4天");
        pickerList.add("5天");
        pickerList.add("6天");
        pickerList.add("一周");
        pickerList.add("两周");
        pickerList.add("一个月");

        pickerView.setPicker(pickerList);
        //不循环滚动
        pickerView.setCyclic(false);
        pickerView.setTitle(StringUtil.getResourcesStr(R.string.select_course_type));
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 indexes pickerList, so index 6 yields the seventh label, the one-week
                // entry.
                String type = pickerList.get(options1);
                // mView is null-checked because this runs later, when the user confirms a choice.
                if (null != mView) {
                    mView.selectDays(type);
                }
            }
        });
        pickerView.show();
    }

    public void selectUsage(LinearLayout rootView) {
        // Returns early while a popup is already showing, so repeated taps don't open another
        // window.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        //获取选择用法的视图
        View upView = LayoutInflater.from(mView.getContext()).inflate(R.layout.advice_select_usage, null);
        ListView lv_select_usage = upView.findViewById(R.id.lv_select_usage);
        // The adapter is created once over usageList and then reused; data that arrives later
        // reaches it through notifyDataSetChanged in getUsageData.
        if (mAdapter == null) {
            mAdapter = new SelectUsageAdapter(mView.getContext(), usageList, R.layout.item_advice_usage);
        }

        lv_select_usage.setAdapter(mAdapter);
        lv_select_usage.setOnItemClickListener(this);
        //测量View的宽高
        CommandTools.measureWidthAndHeight(upView);


        // A new window is built on every call, over a freshly inflated view, at full width and
        // height with background level 0.8 and the upward animation style.
        popupWindow = new CommonPopupWindow.Builder(mView.getContext())
                //设置PopupWindow布局
                .setView(upView)
                //设置宽高
                .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                //设置背景透明度
                .setBackGroundLevel(0.8f)
                //设置动画
                .setAnimationStyle(R.style.AnimUp)
                .create();

        // rootView only supplies the window to attach to; the popup sits at the bottom with no
        // offset.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes usageList directly because the adapter was built over that same list.
        AdviceUsage adviceUsage = usageList.get(position);
        // popupWindow is non-null here, since items can only be clicked inside it; it is dismissed
        // before the view is told.
        popupWindow.dismiss();
        if (null != mView) {
            mView.selectUsage(adviceUsage.getUsageDescription());
        }
    }

    /**
     * Trims six fields and stops at the first empty one with a toast, so each attempt shows at
     * most one error; frequency needs both its code and its description.
     */
    public void addAdvice(EditText et_name, EditText et_dosage, TextView frequency_code, TextView frequency_desc, TextView usage_desc, TextView tv_days) {

        String name = et_name.getText().toString().trim();
        String dosage = et_dosage.getText().toString().trim();
        String frequencyCode = frequency_code.getText().toString().trim();
        String frequencyDesc = frequency_desc.getText().toString().trim();
        String usageDesc = usage_desc.getText().toString().trim();
        String days = tv_days.getText().toString().trim();
        if (StringUtil.StringisEmpty(name)) {
            ToastUtil.showMessage("医嘱名称不能为空");
            return;
        }
        if (StringUtil.StringisEmpty(dosage)) {
            ToastUtil.showMessage("每次量不能为空");
            return;
        }
        if (StringUtil.StringisEmpty(frequencyCode) || StringUtil.StringisEmpty(frequencyDesc)) {
            ToastUtil.showMessage("频次不能为空");
            return;
        }
        if (StringUtil.StringisEmpty(usageDesc)) {
            ToastUtil.showMessage("用法不能为空");
            return;
        }
        if (StringUtil.StringisEmpty(days)) {
            ToastUtil.showMessage("天数不能为空");
            return;
        }

        // The constructor order differs from the parameter order: usage comes before dosage, and
        // frequency description before frequency code.
        AdviceBean adviceBean = new AdviceBean(name, usageDesc, dosage, frequencyDesc, frequencyCode, days);
        Intent intent = new Intent();
        intent.putExtra("adviceBean", adviceBean);
        // Requires the view's context to be the CreateConsulationAdviceActivity itself; any other
        // context throws ClassCastException here.
        CreateConsulationAdviceActivity context = ((CreateConsulationAdviceActivity) mView.getContext());
        // The caller receives the bean under the adviceBean key with ADVICE_RESULT_CODE, and then
        // the screen closes.
        context.setResult(ADVICE_RESULT_CODE, intent);
        context.finish();

    }


    /**
     * Loads usage choices asynchronously, so a popup opened before the reply arrives shows
     * whatever the list held at that moment.
     */
    public void getUsageData() {
        final String urlStr;
        urlStr = GlobalParams.getLastVersionUrl() + "/doctorAdvice/findAllUsage";

        VolleyHelper.getInstance().getRequestByPOST(urlStr, (response) -> {
            LogUtil.info(response.toString());
            Type JsonType = new TypeToken<ResponseMessage<List<AdviceUsage>>>() {
            }.getType();
            ResponseMessage<List<AdviceUsage>> responseMessage = JsonUtil.GsonFromJson(response, JsonType);
            // The list is cleared before the status is checked, so a successful reply with null or
            // empty data leaves it empty instead of using the fallback.
            usageList.clear();
            // Success needs code OK and message success together; for example, code OK with any
            // other message takes the fallback branch.
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {

                List<AdviceUsage> list = responseMessage.getData();
                if (null != list && list.size() > 0) {
                    usageList.addAll(list);
                }
            } else {
                // Eight built-in usage names keep the popup usable when the server reports
                // failure.
                usageList.add(new AdviceUsage("静脉注射"));
                usageList.add(new AdviceUsage("皮下注射"));
                usageList.add(new AdviceUsage("肌肉注射"));
                usageList.add(new AdviceUsage("口服"));
                usageList.add(new AdviceUsage("舌下含服"));
                usageList.add(new AdviceUsage("雾化吸入"));
                usageList.add(new AdviceUsage("外用"));
                usageList.add(new AdviceUsage("直肠给药"));
            }
            // The adapter is missing if the popup has never opened; when it is created later, it
            // reads the already-filled list.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport errors are only logged; usageList keeps its previous contents and gets
                // no fallback.
                LogUtil.info(volleyError);
            }
        }, false);
    }

}

/*
 * Fills the detail screen for a non-drug check item and turns the user's entries into an order.
 * The constructor starts a RecipeDetail from the item and the cached patient. initView, run by the
 * base holder, binds the views, and initData then picks the default execute department and body
 * part, taking the lists from DictionaryWeakCache or requesting and caching them. Department,
 * usage and part choices reach the fields through dialog callbacks or through onSelectString,
 * which indexes lists stored on the activity. commit copies the fields into the RecipeDetail and
 * validates it, then builds the FeeDetail from it and passes both to the activity.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.commit.FeeDetail;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.data.BackstageInterface;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.data.DictionaryWeakCache;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.utils.XmlUtil;

class CheckHolder extends BaseHolder<NonDrugInfo> {
    /**
     * The holder keeps a DrugDetailActivity reference to reach its show methods and shared
     * dictionary lists, which the base class's plain Activity does not offer.
     */
    private final DrugDetailActivity activity;

    /**
     * One order and one fee object per holder; each commit tap fills and submits these same
     * instances again.
     */
    private final RecipeDetail mRecipeDetail = new RecipeDetail();
    private final FeeDetail mFeeDetail = new FeeDetail();

    private TextView tv_item_name, tv_item_tip, tv_quantity_unit, tv_part, tv_usage, tv_department;
    private EditText ev_quantity, ev_add_remark;
    private LinearLayout ll_quantity, ll_quantity_unit, ll_part, ll_usage, ll_department;
    private CheckBox cb_urgent;

    //数据
    private CodeName part;
    /**
     * Like part, these hold the current choices; commit skips any that are still null, so the
     * matching order fields stay unset.
     */
    private CodeName usage;
    private DepartmentInfo department;

    CheckHolder(final DrugDetailActivity mActivity, final NonDrugInfo mNonDrugInfo, final CodeName mItemType) {
        // The item type's name becomes the screen title.
        super(mActivity, R.layout.activity_drug_detail_from_check, mNonDrugInfo, mItemType.getName());
        this.activity = mActivity;

        //医嘱
        PatientBean mPatientBean = CachePatientData.getPatientBean();
        // The order is seeded before any view exists; mData is already set by the super
        // constructor at this point.
        mRecipeDetail.initData(mData, mPatientBean);
    }

    @Override
    protected void initView() {
        tv_item_name = (TextView) activity.findViewById(R.id.tv_item_name);
        ViewTools.setTextViewText(tv_item_name, mData.getItemName());

        tv_item_tip = (TextView) activity.findViewById(R.id.tv_item_tip);
        ViewTools.setTextViewText(tv_item_tip, mData.getPrice() + "元/" + mData.getUnit());

        ev_quantity = (EditText) activity.findViewById(R.id.ev_quantity);
        // The quantity starts at 1, which passes the positive-total check in checkDrugCanCommit.
        ev_quantity.setText("1");

        ll_quantity = (LinearLayout) activity.findViewById(R.id.ll_quantity);

        tv_quantity_unit = (TextView) activity.findViewById(R.id.tv_quantity_unit);
        ViewTools.setTextViewText(tv_quantity_unit, mData.getUnit());

        ll_quantity_unit = (LinearLayout) activity.findViewById(R.id.ll_quantity_unit);

        tv_part = (TextView) activity.findViewById(R.id.tv_part);
        ll_part = (LinearLayout) activity.findViewById(R.id.ll_part);
        // No callback is passed here, so part changes only through onSelectString or the default
        // from initData.
        ll_part.setOnClickListener(v -> {
            activity.showPart();
        });

        tv_usage = (TextView) activity.findViewById(R.id.tv_usage);
        ll_usage = (LinearLayout) activity.findViewById(R.id.ll_usage);
        ll_usage.setOnClickListener(v -> {
            activity.showUsage(codeName -> {
                usage = codeName;
                ViewTools.setTextViewText(tv_usage, codeName.getName());
            });
        });

        tv_department = (TextView) activity.findViewById(R.id.tv_department);
        ll_department = (LinearLayout) activity.findViewById(R.id.ll_department);
        ll_department.setOnClickListener(v -> {
            activity.showDepartment(departmentInfo -> {
                department = departmentInfo;
                ViewTools.setTextViewText(tv_department, departmentInfo.getDeptName());
            });
        });

        cb_urgent = (CheckBox) activity.findViewById(R.id.cb_urgent);
        ev_add_remark = (EditText) activity.findViewById(R.id.ev_add_remark);

        // Defaults are applied only after every view is bound, because initData writes into
        // tv_department and tv_part.
        initData();
    }

    private void initData() {
        //1.执行科室
        String executeCode = mData.getExecuteCode();
        // With no execute code, the logged-in user's department becomes the default and its name
        // is shown.
        if (StringUtil.StringisEmpty(executeCode)) {
            department = new DepartmentInfo(CacheUser.getDepartmentName(), CacheUser.getDepartmmentCode());
            ViewTools.setTextViewText(tv_department, department.getDeptName());
        } else {
            // The code can hold several values separated by "|" and only the first is kept: "A|B"
            // gives department code "A", which is shown as the code until a name is found.
            String[] split = executeCode.split("\\|");
            executeCode = split[0];
            department = new DepartmentInfo("", executeCode);
            ViewTools.setTextViewText(tv_department, department.getDeptCode());
        }

        //1.1 在缓存中查询科室信息
        activity.mDepartmentData = DictionaryWeakCache.getDepartmentInfoCache();
        //1.2 查询到
        if (activity.mDepartmentData != null) {
            // A cached list is searched by code so the department gets its full record and name;
            // if no entry matches, the default set above stays.
            for (DepartmentInfo departmentInfo : activity.mDepartmentData) {
                if (departmentInfo.getDeptCode().equals(executeCode)) {
                    department = departmentInfo;
                    ViewTools.setTextViewText(tv_department, departmentInfo.getDeptName());
                    break;
                }
            }
        } else {
            //1.3 未查询到，网络获取，并修改
            BackstageInterface.request("PROC_GET_COM_DEPARTMENT", (isSuccess, response) -> {
                if (isSuccess) {
                    activity.mDepartmentData = XmlUtil.parseDepartmentInfo(response);
                    // The parsed list is stored in the same cache read above.
                    DictionaryWeakCache.cacheDepartmentInfoCache(activity.mDepartmentData);
                    for (DepartmentInfo departmentInfo : activity.mDepartmentData) {
                        // The reply compares against the department field's code because
                        // executeCode is reassigned above and so cannot be captured by this
                        // lambda.
                        if (departmentInfo.getDeptCode().equals(department.getDeptCode())) {
                            department = departmentInfo;
                            ViewTools.setTextViewText(tv_department, departmentInfo.getDeptName());
                            break;
                        }
                    }
                } else {
                    // On failure the placeholder stays, showing either a bare code or the user's
                    // department name.
                    ToastUtil.showMessage("获取执行科室错误");
                }
            });
        }

        //2.获取部位
        activity.mPartData = DictionaryWeakCache.getPartDataCache();

        //2.1 是否有默认值
        if (!StringUtil.StringisEmpty(mData.getDefaultSample())) {
            //2.2 先从缓存中获取数据
            if (activity.mPartData != null) {
                // The default part is looked up by the item's default sample code; if nothing
                // matches, part stays null.
                for (CodeName codeName : activity.mPartData) {
                    if (codeName.getCode().equals(mData.getDefaultSample())) {
                        part = codeName;
                        ViewTools.setTextViewText(tv_part, part.getName());
                        break;
                    }
                }
            } else {
                //2.3 缓存中不存在，获取后缓存
                CommandTools.showProgressDialog(activity);
                // Unlike the department request, this one shows a progress dialog, which the reply
                // closes first whether or not it succeeded.
                BackstageInterface.request("PROC_VANNET_BODYLOTION", (isSuccess, response) -> {
                    CommandTools.closeProgressDialog();

                    if (isSuccess) {
                        activity.mPartData = XmlUtil.parseCodeName(response);
                        DictionaryWeakCache.cachePartDataCache(activity.mPartData);
                        for (CodeName codeName : activity.mPartData) {
                            if (codeName.getCode().equals(mData.getDefaultSample())) {
                                part = codeName;
                                ViewTools.setTextViewText(tv_part, part.getName());
                                break;
                            }
                        }
                    } else {
                        // On failure part stays null, so commit leaves the check body unset.
                        ToastUtil.showMessage("获取部位数据失败");
                    }
                });
            }
        }
    }

    @Override
    public void onSelectString(int position, final String data, int requestCode) {
        super.onSelectString(position, data, requestCode);
        // Request codes 1003, 1004 and 1005 select part, department and usage. position indexes
        // the matching list stored on the activity, so that list must be the one the dialog
        // showed. Any other code is ignored.
        switch (requestCode) {
            // 选择部位
            case 1003:
                ViewTools.setTextViewText(tv_part, data);
                part = activity.mPartData.get(position);
                break;
            // 选择执行科室
            case 1004:
                ViewTools.setTextViewText(tv_department, data);
                department = activity.mDepartmentData.get(position);
                break;
            // 选择用法
            case 1005:
                ViewTools.setTextViewText(tv_usage, data);
                usage = activity.mUsageData.get(position);
                break;
        }
    }

    @Override
    protected void commit() {
        String quantity = ev_quantity.getText().toString();
        String quantityUnit = mData.getUnit();
        boolean urgent = cb_urgent.isChecked();
        String remark = ev_add_remark.getText().toString();

        // A quantity that does not parse is skipped here and the order keeps its earlier qty.
        // checkDrugCanCommit then rejects it, and "2.5" also parses here but fails the
        // whole-number check below.
        try {
            mRecipeDetail.setQty(Double.valueOf(quantity));
        } catch (Exception ignored) {
        }

        mRecipeDetail.setItem_unit(quantityUnit);

        if (part != null) {
            mRecipeDetail.setCheck_body(part.getCode());
        }

        if (usage != null) {
            mRecipeDetail.setUsage_code(usage.getCode());
            mRecipeDetail.setUsage_name(usage.getName());
        }

        if (department != null) {
            mRecipeDetail.setExec_dpcd(department.getDeptCode());
            mRecipeDetail.setExec_dpnm(department.getDeptName());
        }

        // The urgent flag is sent as "1" or "0".
        mRecipeDetail.setEmc_flag(urgent ? "1" : "0");
        mRecipeDetail.setRemark(remark);

        // The order fields are written before validation, so a rejected commit still leaves them
        // on mRecipeDetail for the next attempt.
        if (checkDrugCanCommit(mData, mRecipeDetail)) {
            // The fee detail is built from the finished order, so it reflects this commit's
            // values.
            mFeeDetail.initData(mRecipeDetail);
            activity.commitRequest(mRecipeDetail, mFeeDetail, null);
        }
    }

    /**
     * Refuses a total that is not a positive whole number, or an order with no execute department
     * code, and shows a toast for each case.
     */
    private boolean checkDrugCanCommit(NonDrugInfo mData, RecipeDetail order) {
        //1.判断总量
        try {
            String number_text = ev_quantity.getText().toString();
            // For example "0" gives the zero message, while "" or "abc" throws and gives the empty
            // message.
            Integer number = Integer.valueOf(number_text);
            if (number <= 0) {
                ToastUtil.showMessage("不能为0！");
                return false;
            }
        } catch (Exception ignored) {
            ToastUtil.showMessage("总量不能为空！");
            return false;
        }

        //2.执行科室
        if (StringUtil.StringisEmpty(order.getExec_dpcd())) {
            ToastUtil.showMessage("执行科室不能为空！");
            return false;
        }

        return true;
    }
}

/*
 * Binds expert rows with face image, name, title, hospital, department and specialty, and handles
 * taps on each row. With consultation mode off, a tap opens the user detail page for that expert.
 * With it on, a tap toggles the expert's user id in an insertion-ordered selection map, which
 * works as either single or multiple choice. After each change the listener is told the new
 * selection count. Every bind redraws the check mark from the map, so the map alone decides what
 * shows as selected.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class DoctorUnionAdapter extends CommonAdapter<ExpertBean> {

    private ImageView iv_doctor_face;
    private TextView tv_doctor_union_name;
    private TextView tv_doctor_union_positional;
    private TextView tv_doctor_union_hospital;
    private TextView tv_doctor_union_department;
    private TextView tv_doctor_union_good_at;
    /**
     * Keys are user ids and values are the selected ExpertBean objects. The map is created only
     * when consultation mode is on, so it stays null otherwise unless set from outside.
     */
    private LinkedHashMap<String, Object> selectMap;
    /**
     * Receives the selection count after every toggle made by a tap.
     */
    private OnSelectedUnion onSelectUnion;
    //是否启用会诊模式
    private boolean isConsultation;
    /**
     * Overwritten on each bind. The click handler uses its own captured local view, not this
     * field.
     */
    private ImageView iv_is_select;

    /**
     * Defaults to multiple choice unless the five-argument constructor turns single choice on.
     */
    private boolean isSingleSelect = false;


    /**
     * Leaves consultation mode off and the map null, so tapping a row opens the detail page.
     */
    public DoctorUnionAdapter(Context context, List<ExpertBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public DoctorUnionAdapter(Context context, List<ExpertBean> datas, int layoutId, boolean isConsultation) {
        super(context, datas, layoutId);
        this.isConsultation = isConsultation;
        if (isConsultation) {
            selectMap = new LinkedHashMap<>();
        }
    }

    public DoctorUnionAdapter(Context context, List<ExpertBean> datas, int layoutId, boolean isConsultation, boolean isSingleSelect) {
        super(context, datas, layoutId);
        this.isConsultation = isConsultation;
        this.isSingleSelect = isSingleSelect;
        if (isConsultation) {
            selectMap = new LinkedHashMap<>();
        }
    }

    @Override
    public void convert(CommonViewHolder holder, final ExpertBean bean) {
        // These fields are reassigned for each row, so they only hold the views of the row bound
        // most recently.
        iv_doctor_face = (ImageView) holder.getView(R.id.iv_doctor_face);
        iv_is_select = (ImageView) holder.getView(R.id.iv_is_select);
        tv_doctor_union_name = (TextView) holder.getView(R.id.tv_doctor_union_name);
        tv_doctor_union_positional = (TextView) holder.getView(R.id.tv_doctor_union_positional);
        tv_doctor_union_hospital = (TextView) holder.getView(R.id.tv_doctor_union_hospital);
        tv_doctor_union_department = (TextView) holder.getView(R.id.tv_doctor_union_department);
        tv_doctor_union_good_at = (TextView) holder.getView(R.id.tv_doctor_union_good_at);

        String headIconUrl = bean.getHeadImageUrl();//头像
        final String userId = bean.getUserId();//ID
        bean.getExpertId();
        String name = bean.getName();//名字
        String office = bean.getProfessional();//职位
        String orgName = bean.getHospitalName();//所属医院
        String deptName = bean.getDepartment();//科室
        String goodAt = bean.getGoodAt();//擅长

        ViewTools.showImage(headIconUrl, iv_doctor_face, R.drawable.annet_chat_male);
        ViewTools.setTextViewText(tv_doctor_union_name, name);
        ViewTools.setTextViewText(tv_doctor_union_positional, office);
        ViewTools.setTextViewText(tv_doctor_union_hospital, orgName);
        ViewTools.setTextViewText(tv_doctor_union_department, deptName);
        ViewTools.setTextViewText(tv_doctor_union_good_at, goodAt);

        final ImageView view = (ImageView) holder.getView(R.id.iv_is_select);
        // The check mark shows only in consultation mode, and only for experts with a non-empty
        // user id, which matches the rows that can be selected.
        int viewVisble = (isConsultation && !StringUtil.StringisEmpty(userId)) ? View.VISIBLE : View.GONE;
        view.setVisibility(viewVisble);

        // Recycled row views keep their old image, so the check mark is reset from the map on
        // every bind.
        haveSelect(holder, bean);
        final LinearLayout ll_doctor_union_item = (LinearLayout) holder.getView(R.id.ll_doctor_union_item);

        if (ll_doctor_union_item != null) {
            ll_doctor_union_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isConsultation) {
                        if (!StringUtil.StringisEmpty(userId)) {
                            //单选逻辑
                            if (isSingleSelect) {
                                // Single choice: tapping A gives {A}. Tapping B clears the map and
                                // gives {B}. Tapping B again clears it to {}, and the listener
                                // gets 1, 1, then 0.
                                if (selectMap.containsKey(userId)) {
                                    selectMap.clear();
                                } else {
                                    selectMap.clear();
                                    bean.setSelect(true);
                                    selectMap.put(userId, bean);
                                }
                                // A full rebind is needed here because the previously checked row
                                // also has to turn grey.
                                notifyDataSetChanged();
                                noticeSelectNum();
                            } else {
                                // Multiple choice toggles only this expert. Only this row's image
                                // changes, through the captured view, and the list is not rebound.
                                if (selectMap.containsKey(userId)) {
                                    selectMap.remove(userId);
                                    bean.setSelect(false);
                                    view.setImageResource(R.drawable.annet_check_circle_grey);
                                } else {
                                    selectMap.put(userId, bean);
                                    bean.setSelect(true);
                                    view.setImageResource(R.drawable.annet_general_check_blue);
                                }
                                noticeSelectNum();
                            }
                        } else {
                            // An expert without a user id cannot be selected. A message from the
                            // account_no_activate resource is shown instead.
                            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.account_no_activate));
                        }
                    } else {
                        // Passes the bean as the "user" extra and "ExpertBean" as the type tag for
                        // the detail page.
                        Intent intent = new Intent(mContext, UserDetailActivity.class);
                        intent.putExtra("user", bean);
                        intent.putExtra("userBeanType", "ExpertBean");
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Sends the current map size. Nothing happens if no listener is set.
     */
    private void noticeSelectNum() {
        if (onSelectUnion != null) {
            onSelectUnion.OnSelectChange(selectMap.size());
        }
    }


    /**
     * A null map or a missing user id gives the grey circle. A key present in the map gives the
     * blue check.
     */
    private void haveSelect(CommonViewHolder holder, ExpertBean bean) {
        ImageView view = (ImageView) holder.getView(R.id.iv_is_select);
        view.setImageResource(selectMap != null && selectMap.containsKey(bean.getUserId()) ?
                R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey);
    }

    @Override
    public void notifyDataChanged(List<ExpertBean> datas) {
        super.notifyDataChanged(datas);
    }

    /**
     * Returns the live map, not a copy, so callers see and can change the current selection.
     */
    public LinkedHashMap<String, Object> getSelectMap() {
        return selectMap;
    }

    /**
     * The new map takes effect on the next bind of each row. If it is null, every row shows grey.
     */
    public void setSelectMap(LinkedHashMap<String, Object> selectMap) {
        this.selectMap = selectMap;
    }

    public interface OnSelectedUnion {
        public void OnSelectChange(int selectNum);
    }

    public void setOnCheckedListener(OnSelectedUnion onSelectUnion) {
        this.onSelectUnion = onSelectUnion;
    }
}

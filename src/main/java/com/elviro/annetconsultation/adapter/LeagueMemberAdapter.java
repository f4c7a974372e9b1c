/*
 * Binds league members into CommonAdapter rows showing avatar, name, job title with role,
 * department and organization, plus two actions. The detail action opens UserDetailActivity with
 * the member bean. The consultation action first calls MedicalRecordEngine's createMedical while a
 * progress dialog shows. Only if that succeeds does it open MedicalRecordActivity with the new
 * record and the member.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LeagueMemberBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;

import java.util.List;

public class LeagueMemberAdapter extends CommonAdapter<LeagueMemberBean> {

    public LeagueMemberAdapter(Context context, List<LeagueMemberBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, final LeagueMemberBean bean) {
        CircleImageView civ_league_member = (CircleImageView) holder.getView(R.id.civ_league_member);
        ViewTools.showImage(bean.getLogoUrl(), civ_league_member, R.drawable.annet_chat_male);
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_league_member_name), bean.getName());
        // Job title and role are joined with one space; for example, "Chief physician" and
        // "Member" give "Chief physician Member".
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_league_member_profession), bean.getJobTitle() + " " + bean.getRole());
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_league_member_dept_name), bean.getDepartName());
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_league_member_org_name), bean.getOrgName());
        // Listeners are set again on every convert, so the buttons of a recycled row act on the
        // bean that row now shows.
        holder.getView(R.id.tv_league_member_detail).setOnClickListener(v -> gotoMemberDetail(bean));
        holder.getView(R.id.tv_league_member_consultation).setOnClickListener(v -> gotoConsultation(bean));
    }

    /**
     * 发起会诊
     */
    private void gotoConsultation(LeagueMemberBean bean) {
        // A member without a userId cannot be consulted, so the method logs and stops before any
        // dialog or request.
        if (StringUtil.StringisEmpty(bean.getUserId())) {
            LogUtil.info("无userId，无法发起会诊");
            return;
        }
        final MedicalRecordBean medicalRecordBean = new MedicalRecordBean();
        // The new record carries the logged-in user's id from CacheUser, not the member's; the
        // member is passed separately in the bundle.
        medicalRecordBean.setUserId(CacheUser.getUserId());
        medicalRecordBean.setState("0");
        // The cast requires the adapter's context to be a BaseActivity_; any other context throws
        // ClassCastException here.
        CommandTools.showProgressDialog((BaseActivity_) mContext);
        MedicalRecordEngine.getInstance().createMedical(medicalRecordBean, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                // Both callbacks close the dialog that was opened before the request.
                CommandTools.closeProgressDialog();
                MedicalRecordBean tempMedicalRecordBean = (MedicalRecordBean) object;
                // Only the id is taken from the response; the locally built bean, still in state
                // "0", is what gets passed on, now set to record mode 1.
                medicalRecordBean.setMedicalId(tempMedicalRecordBean.getMedicalId());
                medicalRecordBean.setRECORD_MODE(1);
                Intent createRecordIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("medicalRecordBean", medicalRecordBean);
                bundle.putSerializable("leagueMemberBean", bean); // 联盟成员信息
                createRecordIntent.putExtras(bundle);
                createRecordIntent.setClass(mContext, MedicalRecordActivity.class);
                mContext.startActivity(createRecordIntent);
            }

            @Override
            public void failCallBack(String errInfo) {
                CommandTools.closeProgressDialog();
                LogUtil.info(errInfo);
                ToastUtil.showMessage(errInfo);
            }
        });
    }

    private void gotoMemberDetail(LeagueMemberBean bean) {
        Intent intent = new Intent(mContext, UserDetailActivity.class);
        // The member bean goes under "user", and the "LeagueMemberBean" tag goes under
        // "userBeanType".
        intent.putExtra("user", bean);
        intent.putExtra("userBeanType", "LeagueMemberBean");
        mContext.startActivity(intent);
    }
}

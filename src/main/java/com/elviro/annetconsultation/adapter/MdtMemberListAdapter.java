/*
 * Lists consultation members in a RecyclerView. Each row shows the member's name, organization and
 * department, avatar, and a status label. The avatar is looked up in the friends table first, then
 * in the user table, and otherwise falls back to a default drawable. The status label shows the
 * applicant role first, then the acceptance state. Members arrive through setConsultationMembers,
 * which redraws every row. The ViewHolder also has a check-in mode whose tap runs the Runnable
 * from setRunnable.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.db.FriendsBaseInfoDB;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.db.UserBaseInfoDB;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class MdtMemberListAdapter extends RecyclerView.Adapter<MdtMemberListAdapter.ViewHolder> {

    /**
     * Held by reference and null until set. getItemCount reports 0 while it is null.
     */
    private List<ConsultationMember> mConsultationMember;

    /**
     * Run only by the check-in button while it is in state 0. It is read at click time, so it can
     * be set or replaced after rows exist.
     */
    private Runnable mRunnable;

    /**
     * Both database handles are fetched in onCreateViewHolder, not in a constructor. RecyclerView
     * always creates a holder before binding one, so they are set by the time onBindViewHolder
     * needs them.
     */
    private UserBaseInfoDB userBaseInfoDB;
    private FriendsBaseInfoDB friendsBaseInfoDB;

    @Override
    public MdtMemberListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        userBaseInfoDB = SQLManagerAccount.getInstance().getUserBaseInfoDB();
        friendsBaseInfoDB = SQLManagerAccount.getInstance().getFriendsBaseInfoDB();
        // attachToRoot is false so RecyclerView can add the inflated row itself. The parent is
        // still passed so the layout params come from it.
        return new MdtMemberListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mdt_member_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MdtMemberListAdapter.ViewHolder holder, final int position) {

        // RecyclerView only binds positions below getItemCount, so this index stays inside the
        // list.
        ConsultationMember bean = mConsultationMember.get(position);

        ViewTools.setTextViewText(holder.tv_check_in_name,bean.getName());
        ViewTools.setTextViewText(
                holder.tv_check_in_date,
                bean.getOrgName() + "  " + bean.getDepartmentName()
        );

        FriendsBaseInfoBean friendsBaseInfoBean = friendsBaseInfoDB.getUserBaseInfoByUserId(bean.getUserId());
        if (friendsBaseInfoBean != null ){
            // A friend record with an empty user id counts as not found. In that case the user
            // table is tried, and if it has nothing the default male drawable is used.
            if (StringUtil.StringisEmpty(friendsBaseInfoBean.getUserId())){
                UserBaseInfoBean userBaseInfoBean = userBaseInfoDB.getUserBaseInfoByUserId(bean.getUserId());
                if (userBaseInfoBean != null){
                    ViewTools.showImage(userBaseInfoBean.getHeadIconUrl(),holder.iv_check_in_face,R.drawable.annet_chat_male);
                }else {
                    holder.iv_check_in_face.setImageResource(R.drawable.annet_chat_male);
                }
            }else {
                ViewTools.showImage(friendsBaseInfoBean.getHeadIconUrl(),holder.iv_check_in_face,R.drawable.annet_chat_male);
            }
        }else {
            // When the friend lookup returns null, the default avatar is set without consulting
            // the user table.
            holder.iv_check_in_face.setImageResource(R.drawable.annet_chat_male);
        }
        // The applicant check comes before any acceptance check, so an applicant is labelled as
        // such whatever the acceptance value. equals is called on both getters directly, so they
        // must not return null.
        if (bean.getIsApplicant().equals("1")){//发起者
            ViewTools.setTextViewText(holder.btn_check_in,"申请者");
            holder.btn_check_in.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_dark_gray));
        }else if (bean.getIsAccept().equals("-1") || bean.getIsAccept().equals("")){ // 待接受
            ViewTools.setTextViewText(holder.btn_check_in,"待接受");
            holder.btn_check_in.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_blue));
        }else if (bean.getIsAccept().equals("0")){ // 不接受
            ViewTools.setTextViewText(holder.btn_check_in,"不接受");
            holder.btn_check_in.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_bg_red));
        }else if (bean.getIsAccept().equals("1")){ // 接受
            ViewTools.setTextViewText(holder.btn_check_in,"已接受");
            holder.btn_check_in.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_dark_gray));
        }

    }

    @Override
    public int getItemCount() {
        return mConsultationMember == null ? 0 : mConsultationMember.size();
    }

    /**
     * Swaps the list reference and redraws every row. No diffing is done.
     */
    public void setConsultationMembers(List<ConsultationMember> consultationMembers) {
        mConsultationMember = consultationMembers;
        notifyDataSetChanged();
    }

    public void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView iv_check_in_face;

        public TextView tv_check_in_name;
        public TextView tv_check_in_date;

        public TextView btn_check_in;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            iv_check_in_face = (ImageView) rootView.findViewById(R.id.iv_check_in_face);
            tv_check_in_name = (TextView) rootView.findViewById(R.id.tv_check_in_name);
            tv_check_in_date = (TextView) rootView.findViewById(R.id.tv_check_in_date);
            btn_check_in = (TextView) rootView.findViewById(R.id.btn_check_in);
        }

        /**
         * Repurposes the same status TextView as a check-in button. A call after binding overrides
         * the label set in onBindViewHolder. State 0 is blue and clickable. States 1 and 2 use
         * translucent black and remove the click listener, so a recycled row cannot keep firing
         * the Runnable. Any other value changes nothing.
         */
        public void chegeCheckInStatus(int status) {
            switch (status) {
                case 0:
                    btn_check_in.setTextColor(0xFF00AAEE);
                    btn_check_in.setText("签到");
                    btn_check_in.setOnClickListener(view -> {
                        if (mRunnable != null) mRunnable.run();
                    });
                    break;
                case 1:
                    btn_check_in.setTextColor(0x33000000);
                    btn_check_in.setText("已签到");
                    btn_check_in.setOnClickListener(null);
                    break;
                case 2:
                    btn_check_in.setTextColor(0x9A000000);
                    btn_check_in.setText("未签到");
                    btn_check_in.setOnClickListener(null);
                    break;
                default:
                    break;
            }
        }
    }
}

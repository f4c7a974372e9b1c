/*
 * Binds consultation members to scoring rows that show name, hospital with department, an editable
 * rating bar and a head icon. The rating bar writes into the bound bean, so the list itself
 * collects the scores given by the user. The icon is taken from the friends database first, then
 * from the user database, and falls back to the default male avatar.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.db.FriendsBaseInfoDB;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.db.UserBaseInfoDB;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

/**
 * 会诊打分适配器
 */
public class ConGradeAdapter extends CommonAdapter<ConsultationMember> {

    /**
     * Both database handles are fetched once, when the adapter is built, from the account SQL
     * manager singleton.
     */
    private final UserBaseInfoDB userBaseInfoDB = SQLManagerAccount.getInstance().getUserBaseInfoDB();
    private final FriendsBaseInfoDB friendsBaseInfoDB = SQLManagerAccount.getInstance().getFriendsBaseInfoDB();
    public ConGradeAdapter(Context context, List<ConsultationMember> datas, final int layoutId) {
        super(context, datas, layoutId);
    }


    @Override
    public void convert(CommonViewHolder holder, final ConsultationMember bean) {

        if (bean == null){
            return ;
        }
        // Name and department are shown only when present and cleared otherwise; the department
        // needs both the organisation and department names.
        if (!StringUtil.StringisEmpty(bean.getName())){
            holder.setText(R.id.tv_name, bean.getName().trim());
        } else {
            holder.setText(R.id.tv_name, "");
        }

        if (!StringUtil.StringisEmpty(bean.getOrgName()) && !StringUtil.StringisEmpty(bean.getDepartmentName())){
            holder.setText(R.id.tv_dept, bean.getOrgName().trim()+"  "+bean.getDepartmentName().trim());
        } else {
            holder.setText(R.id.tv_dept, "");
        }

        RatingBar rb = holder.getView(R.id.rating_bar);
        // Clearing the listener before setRating stops the rating set here from firing the
        // listener left from a previous bind on a recycled row, which would overwrite that other
        // bean's score.
        rb.setOnRatingBarChangeListener(null);
        // An empty score shows 0; any other score must parse as a float, or NumberFormatException
        // is thrown.
        rb.setRating(StringUtil.StringisEmpty(bean.getScore()) ? 0 : Float.parseFloat(bean.getScore()));
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is cut to an int, so 3.5 is stored as "3".
                bean.setScore(""+(int)rating);
                LogUtil.info("会诊打分结果："+bean.getScore());
            }
        });

        //显示图像
        ImageView iv_check_in_face = holder.getView(R.id.iv_check_in_face);
        FriendsBaseInfoBean friendBean = friendsBaseInfoDB.getUserBaseInfoByUserId(bean.getUserId());
        if (friendBean != null){
            // A friend record with an empty user id counts as absent, and the user database is
            // tried instead.
            if(StringUtil.StringisEmpty(friendBean.getUserId())){
                UserBaseInfoBean baseInfoBean = userBaseInfoDB.getUserBaseInfoByUserId(bean.getUserId());
                if(baseInfoBean != null){
                    ViewTools.showImage(baseInfoBean.getHeadIconUrl(), iv_check_in_face, R.drawable.annet_chat_male);
                }else{
                    iv_check_in_face.setImageResource(R.drawable.annet_chat_male);//用户数据库无该用户的头像
                }
            }else{
                ViewTools.showImage(friendBean.getHeadIconUrl(), iv_check_in_face, R.drawable.annet_chat_male);
            }
        }else{
            iv_check_in_face.setImageResource(R.drawable.annet_chat_male);//好友数据库无次用户信息
        }
    }
}

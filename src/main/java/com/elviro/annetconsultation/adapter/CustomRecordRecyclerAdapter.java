/*
 * Binds MedicalRecordBean records to swipeable RecyclerView rows, with the swipe container
 * supplied by SwipeMenuAdapter. The library calls onCreateContentView to inflate the row layout,
 * then onCompatCreateViewHolder to wrap that view in a DefaultViewHolder. Each time a row is
 * bound, onBindViewHolder hands the holder the activity, the record at that position and the
 * adapter's current click listener. Because the listener is copied into the holder only during
 * binding, a later call to setOnItemClickListener reaches rows already on screen only after they
 * are bound again. A row tap reports the holder's adapter position back through that listener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.customrecordlist.CustomRecordListActivity;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomRecordRecyclerAdapter extends SwipeMenuAdapter<CustomRecordRecyclerAdapter.DefaultViewHolder> {

    private final CustomRecordListActivity mContext;
    private final LayoutInflater mInflater;
    /**
     * The constructor replaces this empty default with the caller's list reference, so changes the
     * caller makes to that list are what getItemCount and onBindViewHolder see; a null list gives
     * zero rows.
     */
    private List<MedicalRecordBean> mDatas = new ArrayList<>();

    /**
     * Not read at click time; onBindViewHolder copies it into each holder, which then fires it.
     */
    OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public CustomRecordRecyclerAdapter(CustomRecordListActivity context, List<MedicalRecordBean> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // 这里要返回你Item的布局对象。
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_record, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        // The view passed in is the content view the library built from onCreateContentView, so
        // the holder's findViewById lookups run against item_custom_record.
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        // Holders are recycled across positions, so the context, data and listener are reapplied
        // on every bind rather than once at creation.
        holder.setContext(mContext);
        holder.setData(mDatas.get(position));
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * Looks up the row's child views once at construction and registers itself as the click
     * handler of the whole row, so a single handler serves whichever record the holder currently
     * shows.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemClickListener mOnItemClickListener;

        private final TextView tv_custom_record_name;
        private final TextView tv_custom_record_type;
        private final ImageView iv_custom_record_gender;
        private final TextView tv_custom_record_age;
        private final TextView tv_custom_record_dept;
        private final TextView tv_custom_record_diagnosis;
        private final TextView tv_custom_record_time;
        private final TextView tv_custom_record_create_type;
        private final View rootView;
        private CustomRecordListActivity mContext;

        DefaultViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            rootView.setOnClickListener(this);
            tv_custom_record_name = rootView.findViewById(R.id.tv_custom_record_name);
            tv_custom_record_type = rootView.findViewById(R.id.tv_custom_record_type);
            iv_custom_record_gender = rootView.findViewById(R.id.iv_custom_record_gender);
            tv_custom_record_age = rootView.findViewById(R.id.tv_custom_record_age);
            tv_custom_record_dept = rootView.findViewById(R.id.tv_custom_record_dept);
            tv_custom_record_diagnosis = rootView.findViewById(R.id.tv_custom_record_diagnosis);
            tv_custom_record_time = rootView.findViewById(R.id.tv_custom_record_time);
            tv_custom_record_create_type = rootView.findViewById(R.id.tv_custom_record_create_type);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        public void setData(MedicalRecordBean medicalRecordBean) {
            // A null record returns before any view is touched, so a recycled row keeps showing
            // the previous record's values.
            if (medicalRecordBean == null) {
                LogUtil.info(CustomRecordRecyclerAdapter.class, "setData ---- bean == null");
                return;
            }

            String patientName = medicalRecordBean.getPatientName();
            String time = medicalRecordBean.getCreateTime();
            String gender = medicalRecordBean.getPatientGender();
            // Department and diagnosis come from the nested detail object; the other fields come
            // from the record itself.
            String department = medicalRecordBean.getDetail().getTreatDepart();
            String age = medicalRecordBean.getPatientAge();
            String overView = medicalRecordBean.getOverView();
            String treatType = medicalRecordBean.getTreatType();
            String state = medicalRecordBean.getState();
            String diagnosis = medicalRecordBean.getDetail().getDiagnosis();
            //显示内容
            ViewTools.setTextViewText(tv_custom_record_name, StringUtil.StringisEmpty(patientName) ? StringUtil.getResourcesStr(R.string.unknown_str) : patientName);
            // Gender code "1" shows annet_list_male and "2" shows annet_list_female; any other
            // value, including null, hides the icon. Visibility is set in every branch because a
            // recycled row may have hidden it earlier.
            if ("1".equals(medicalRecordBean.getPatientGender())) {
                iv_custom_record_gender.setVisibility(View.VISIBLE);
                iv_custom_record_gender.setImageResource(R.drawable.annet_list_male);
            } else if ("2".equals(medicalRecordBean.getPatientGender())) {
                iv_custom_record_gender.setVisibility(View.VISIBLE);
                iv_custom_record_gender.setImageResource(R.drawable.annet_list_female);
            } else {
                iv_custom_record_gender.setVisibility(View.GONE);
            }
            ViewTools.setTextViewText(tv_custom_record_age, age);
            ViewTools.setTextViewText(tv_custom_record_dept, department);
            ViewTools.setTextViewText(tv_custom_record_time, time);
            // An empty diagnosis hides the label, but the text is still written. A diagnosis of
            // "肺炎" shows "诊断：肺炎".
            tv_custom_record_diagnosis.setVisibility(StringUtil.StringisEmpty(diagnosis) ? View.GONE : View.VISIBLE);
            ViewTools.setTextViewText(tv_custom_record_diagnosis, "诊断：" + diagnosis);
            // Reset to visible first so a row that was recycled from an item with an unknown type
            // reappears. Codes "1", "2" and "3" pick the examine, hospitalized and clinic strings,
            // and any other code hides the label.
            tv_custom_record_type.setVisibility(View.VISIBLE);
            if ("1".equals(treatType)) {
                ViewTools.setTextViewText(tv_custom_record_type, StringUtil.getResourcesStr(R.string.examine));
            } else if ("2".equals(treatType)) {
                ViewTools.setTextViewText(tv_custom_record_type, StringUtil.getResourcesStr(R.string.hospitalized));
            } else if ("3".equals(treatType)) {
                ViewTools.setTextViewText(tv_custom_record_type, StringUtil.getResourcesStr(R.string.clinic));
            } else {
                tv_custom_record_type.setVisibility(View.GONE);
            }

            // Same reset-then-branch pattern for state: "0" shows the draft string, "2" the
            // consultationed string, and every other state, including "1", hides the label.
            tv_custom_record_create_type.setVisibility(View.VISIBLE);
            if ("0".equals(state)) {
                ViewTools.setTextViewText(tv_custom_record_create_type, StringUtil.getResourcesStr(R.string.draft_str));
            }else if ("2".equals(state)) {
                ViewTools.setTextViewText(tv_custom_record_create_type, StringUtil.getResourcesStr(R.string.consultationed_str));
            }else {
                tv_custom_record_create_type.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing. getAdapterPosition reports the item's current
            // position, which can differ from the bind-time position after moves and is
            // RecyclerView.NO_POSITION (-1) while a layout update is pending.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

        public void setContext(CustomRecordListActivity context) {
            this.mContext = context;
        }
    }
}

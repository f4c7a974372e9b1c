/*
 * Binds a list of PatientBean objects to RecyclerView rows in one of two layouts, chosen by the
 * adapter-wide type field: a detailed list row or a compact card. onBindViewHolder tags each row
 * view with its position, and the holders' click listeners read that tag back and pass it to
 * OnItemClickListener. The list row's attention icon instead forwards the patient to
 * OnFocusPatientListener. List binding turns string codes for patient state, treat type, gender,
 * nursing grade and mark into labels, icons and visibility. It can also write a corrected state
 * back into the bean it shows.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.searchpatient.OnFocusPatientListener;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class PatientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so later edits to the caller's list are what the adapter
     * shows; getItemCount treats a null list as empty.
     */
    private final List<PatientBean> patientList;
    private OnItemClickListener onItemClickListener;
    /**
     * One mode for the whole adapter; it decides both which layout is inflated and which bind path
     * runs, and defaults to the list layout.
     */
    private Type type = Type.TYPE_LIST;
    /**
     * Receives attention-icon clicks from list rows; while it is null, those clicks do nothing.
     */
    private OnFocusPatientListener mFocusPatientListener;

    public PatientAdapter(List<PatientBean> patientList) {
        this.patientList = patientList;
    }

    /**
     * Switches on the current type field rather than on the viewType argument; getItemViewType
     * maps the same field to 1 or 2, so both agree as long as the mode is unchanged.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (type) {
            case TYPE_LIST:
            default: {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_patient_list, parent, false);
                viewHolder = new ListViewHolder(inflate);
                break;
            }
            case TYPE_CARD: {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_wrapper_grid, parent, false);
                viewHolder = new CardViewHolder(inflate);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Click listeners in both holders cast this tag back to Integer, so it is set on every
        // bind and before the null-bean return; otherwise a recycled view would report its old
        // position.
        holder.itemView.setTag(position);
        PatientBean patientBean = patientList.get(position);
        // A null entry leaves the recycled view showing whatever it last bound.
        if (patientBean == null) {
            return;
        }

        // A holder whose class does not match the current mode, such as one made before setType
        // changed it, is left unbound.
        switch (type) {
            case TYPE_LIST:
            default: {
                if (holder instanceof ListViewHolder) {
                    ListViewHolder viewHolder = (ListViewHolder) holder;
                    bindListViewHolder(viewHolder, patientBean);
                }
                break;
            }
            case TYPE_CARD: {
                if (holder instanceof CardViewHolder) {
                    CardViewHolder viewHolder = (CardViewHolder) holder;
                    bindGardViewHolder(viewHolder, patientBean);
                }
                break;
            }
        }
    }

    /**
     * Only stores the mode; rows already on screen keep their layout until the RecyclerView
     * creates and binds them anew.
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Card binding trims every field it reads, so name, bed number, gender, age and patient number
     * must all be non-null here. Gender "1" picks the male background and icon; any other value,
     * including an empty string, picks the female ones.
     */
    private void bindGardViewHolder(CardViewHolder holder, PatientBean patientItem) {
        String patientName = patientItem.getPatientName().trim();
        String bedNo = patientItem.getBedNo().trim();
        String gender = patientItem.getGender().trim();
        String age = patientItem.getAge().trim();
        String patientNo = patientItem.getPatientNo().trim();

        int resId;
        if ("1".equals(gender)) {
            resId = R.drawable.shape_card_male_blue_solid_white_stroke;
        } else {
            resId = R.drawable.shape_card_female_blue_solid_white_stroke;
        }
        LinearLayout ll_card_main = holder.ll_card_main;
        ll_card_main.setBackgroundResource(resId);
        ViewTools.setTextViewText(holder.tv_card_patient_name, patientName);
        ViewTools.setBedNum(holder.tv_card_bed_num, bedNo);
        ImageView iv_card_patient_sex = holder.iv_card_patient_sex;
        iv_card_patient_sex.setImageResource("1".equals(gender) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
        ViewTools.setTextViewText(holder.tv_card_patient_age, age);
        ViewTools.setTextViewText(holder.tv_card_patient_sno, patientNo);
    }

    /**
     * Fills the detailed list row. Later steps overwrite earlier ones on the same view, for
     * example the hospital time text and the new-admission label, so the order of the blocks below
     * decides what finally shows.
     */
    private void bindListViewHolder(final ListViewHolder holder, final PatientBean patientItem) {
        String patientName = patientItem.getPatientName();
        String bedNo = patientItem.getBedNo();
        String gender = patientItem.getGender();
        String age = patientItem.getAge();
        String deptName = patientItem.getDeptName();
        String patientSno = patientItem.getPatientNo();
        String patientStartTime = patientItem.getPatientStartTime();

        String days = "";
        // The day count stays empty when there is no start time, which later blanks the days text
        // and keeps the new-admission label hidden.
        if (!StringUtil.StringisEmpty(patientStartTime)) {
            days = StringUtil.dateFromTodays(patientStartTime);
        }
        String nursingGrade = patientItem.getNursingGrade();
        String patientState = patientItem.getPatientState();
        String treatType = patientItem.getTreatType();
        // An inpatient state "1" counts as discharged when its end time is non-empty and lacks the
        // placeholder text checked here. The local copy becomes "0" and the bean itself is
        // changed, so every later getPatientState call on this bean returns "0".
        if ("1".equals(patientState) && !StringUtil.StringisEmpty(patientItem.getPatientEndTime()) && !patientItem.getPatientEndTime().contains("1900-01-01")) {
            patientState = "0";
            patientItem.setPatientState(patientState);
        }
        String concerned = patientItem.getConcerned();

        //患者姓名
        holder.tv_patient_list_name.setText(patientName);
        //床位号码 = 床号 + 床位后缀
        String bedName;
        // An empty bed number gives an empty label rather than a bare suffix.
        if (StringUtil.StringisEmpty(bedNo)) {
            bedName = "";
        } else {
            bedName = bedNo + StringUtil.getResourcesStr(R.string.patient_bed_name);
        }
        holder.tv_patient_list_bed_id.setText(bedName);
        //患者性别 “男” 和 “女”标记
        holder.iv_patient_list_sex.setImageResource("1".equals(gender) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
        holder.tv_patient_list_age.setText(age);
        // Turns literal backslash-n pairs in the department name into real line breaks; the name
        // must be non-null.
        String department = deptName.replace("\\n", "\n");
        //科室=患者就诊科室
        holder.tv_patient_list_department.setText(department);
        //设置就诊号
        holder.tv_patient_list_hospital_id_value.setText(StringUtil.StringisEmpty(patientSno) ? patientItem.getPatientSno() : patientSno);
        // Uses the state after the downgrade above, so a downgraded row hides the in-hospital
        // label.
        if ("1".equals(patientState)) {
            holder.tv_patient_list_in_hospital_name.setVisibility(View.VISIBLE);
        } else {
            holder.tv_patient_list_in_hospital_name.setVisibility(View.GONE);
        }

        // Discharged rows show start and end times joined by a slash, and only when both are set;
        // inpatient rows show just the start time. For any other state this block leaves the text
        // unset.
        if ("0".equals(patientState)) {
            if (!StringUtil.StringisEmpty(patientItem.getPatientStartTime())
                    && !StringUtil.StringisEmpty(patientItem.getPatientEndTime())) {
                String timeText = "入/出院日期:" + patientStartTime + "/" + patientItem.getPatientEndTime();
                holder.tv_patient_list_hospital_time.setText(timeText.trim());
            } else {
                holder.tv_patient_list_hospital_time.setText("");
            }
        } else if ("1".equals(patientState)) {
            if (!StringUtil.StringisEmpty(patientItem.getPatientStartTime())) {
                holder.tv_patient_list_hospital_time.setText(patientItem.getPatientStartTime());
            } else {
                holder.tv_patient_list_hospital_time.setText("");
            }
        }

        // Runs after the state block, so treat type "1" replaces whatever that block wrote with
        // the outpatient date line, or clears it.
        if ("1".equals(treatType)) {
            if (!StringUtil.StringisEmpty(patientItem.getPatientStartTime())) {
                holder.tv_patient_list_hospital_time.setText("门诊日期:" + patientItem.getPatientStartTime());
            } else {
                holder.tv_patient_list_hospital_time.setText("");
            }
        }

        // This reads the bean's state, not the local copy. Both hold the same value after the
        // write-back above, so rows downgraded there get an empty day count.
        if ("1".equals(patientItem.getPatientState()) && !"1".equals(treatType)) {
            // 设置住院天数
            if (!StringUtil.StringisEmpty(days)) {
                // The resource string is a format pattern that receives the day count as its
                // argument.
                holder.tv_on_hospital_days.setText(String.format(StringUtil.getResourcesStr(R.string.times_day_str), days));
            } else {
                holder.tv_on_hospital_days.setText("");
            }
        } else {
            holder.tv_on_hospital_days.setText("");
        }

        //是否建档
        String isNotNew = "建档";
        // Only a mark of exactly "1" shows the tag, with fixed text; any other value, null
        // included, hides it.
        String isFile = patientItem.getPatientmark();
        if ("1".equals(isFile)) {
            holder.tv_is_poor.setVisibility(View.VISIBLE);
            ViewTools.setTextViewText(holder.tv_is_poor, isNotNew);
        } else {
            holder.tv_is_poor.setVisibility(View.GONE);
        }

        //区分标签显示门诊还是住院
        if (StringUtil.StringisEmpty(patientSno)) {
            // The id label checks the raw patient number first: an empty one gets the
            // serial-number label whatever the treat type, matching the fallback value shown
            // above. Otherwise types "0" and "2" share one label and "1" and "3" another, and any
            // other type leaves the label text unchanged.
            holder.tv_patient_list_hospital_id_name.setText("流水号：");
        } else if ("0".equals(treatType) || "2".equals(treatType)) {
            holder.tv_patient_list_hospital_id_name.setText(StringUtil.getResourcesStr(R.string.patient_sno_name));
        } else if ("1".equals(treatType) || "3".equals(treatType)) {
            holder.tv_patient_list_hospital_id_name.setText(StringUtil.getResourcesStr(R.string.outpatient_service_name));
        }

        //设置关注和 门诊，住院，急诊，预约的状态
        switch (treatType == null ? "" : treatType) {
            // A null treat type is mapped to an empty string before the switch, because switching
            // on a null String throws; it then takes the default branch and clears the icon. Only
            // type "2" also depends on state, choosing the discharged or inpatient tag; concerned
            // "1" picks the followed variant of each tag.
            case "1":
                holder.iv_patient_list_attention.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_clinic_follow : R.drawable.annet_list_tag_clinic_normal);
                break;
            case "2":
                if ("0".equals(patientState)) {
                    holder.iv_patient_list_attention.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_outhospitable_follow : R.drawable.annet_list_tag_outhospitable_normal);
                } else {
                    holder.iv_patient_list_attention.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_inhospitable_follow : R.drawable.annet_list_tag_inhospitable_normal);
                }
                break;
            case "3":
                holder.iv_patient_list_attention.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_emergency_follow : R.drawable.annet_list_tag_emergency_normal);
                break;
            case "4":
                holder.iv_patient_list_attention.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_date_follow : R.drawable.annet_list_tag_date_normal);
                break;
            default:
                holder.iv_patient_list_attention.setImageDrawable(null);
                break;
        }

        // The listener is replaced on every bind, so a recycled row reports the patient it now
        // shows and not the one it was first bound to.
        holder.iv_patient_list_attention.setOnClickListener(v -> {
            if (mFocusPatientListener != null) {
                mFocusPatientListener.focusPatient(holder.iv_patient_list_attention, patientItem, holder.iv_patient_list_attention.getContext());
            }
        });


        // Three exclusive layouts follow. A department number starting with meetingDept hides all
        // detail views, and that number must be non-null. Otherwise state "1" shows the inpatient
        // views and any other state shows the reduced set.
        if (patientItem.getDeptNo().startsWith("meetingDept")) {
            holder.tv_patient_list_bed_id.setVisibility(View.GONE);
            holder.tv_patient_list_age.setVisibility(View.GONE);
            holder.iv_patient_list_sex.setVisibility(View.GONE);
            holder.tv_patient_list_hospital_id_name.setVisibility(View.GONE);
            holder.tv_patient_list_hospital_id_value.setVisibility(View.GONE);
            holder.tv_patient_list_in_hospital_name.setVisibility(View.GONE);
            holder.tv_patient_list_hospital_time.setVisibility(View.GONE);
            holder.tv_on_hospital_days.setVisibility(View.GONE);
            holder.tv_is_new_on_hospital.setVisibility(View.GONE);
            holder.tv_nursing_level.setVisibility(View.GONE);
            holder.iv_patient_list_attention.setVisibility(View.GONE);
        } else if ("1".equals(patientItem.getPatientState())) {
            holder.tv_patient_list_bed_id.setVisibility(View.VISIBLE);
            holder.tv_patient_list_age.setVisibility(View.VISIBLE);
            holder.iv_patient_list_sex.setVisibility(View.VISIBLE);
            holder.tv_patient_list_hospital_id_name.setVisibility(View.VISIBLE);
            holder.tv_patient_list_hospital_id_value.setVisibility(View.VISIBLE);
            holder.tv_patient_list_in_hospital_name.setVisibility(View.VISIBLE);
            holder.tv_patient_list_hospital_time.setVisibility(View.VISIBLE);
            holder.tv_on_hospital_days.setVisibility(View.VISIBLE);

            //是否新入院
            String newIn = StringUtil.getResourcesStr(R.string.patient_new_in_hospital);
            // Compares the day count as text, so it must be exactly "1"; treat types "1" and "4"
            // never get the new-admission label here.
            if ("1".equals(days) && !"1".equals(treatType) && !"4".equals(treatType)) {
                holder.tv_is_new_on_hospital.setVisibility(View.VISIBLE);
                holder.tv_is_new_on_hospital.setText(newIn);
            } else {
                holder.tv_is_new_on_hospital.setVisibility(View.GONE);
            }

            //护理等级显示：一级护理，二级护理
            if (StringUtil.StringisEmpty(nursingGrade)) {
                holder.tv_nursing_level.setVisibility(View.GONE);
            } else {
                holder.tv_nursing_level.setVisibility(View.VISIBLE);
                // Grades "0" to "3" map to their own strings; any other non-empty grade keeps the
                // view visible with whatever text it last had.
                if ("0".equals(nursingGrade)) {
                    holder.tv_nursing_level.setText(StringUtil.getResourcesStr(R.string.nursing_level_0));
                } else if ("1".equals(nursingGrade)) {
                    holder.tv_nursing_level.setText(StringUtil.getResourcesStr(R.string.nursing_level_1));
                } else if ("2".equals(nursingGrade)) {
                    holder.tv_nursing_level.setText(StringUtil.getResourcesStr(R.string.nursing_level_2));
                } else if ("3".equals(nursingGrade)) {
                    holder.tv_nursing_level.setText(StringUtil.getResourcesStr(R.string.nursing_level_3));
                }
            }
        } else {
            // Non-inpatient rows hide the bed, in-hospital label, days, new-admission and nursing
            // views but keep age, gender, id and time visible.
            holder.tv_patient_list_bed_id.setVisibility(View.GONE);
            holder.tv_patient_list_age.setVisibility(View.VISIBLE);
            holder.iv_patient_list_sex.setVisibility(View.VISIBLE);
            holder.tv_patient_list_hospital_id_name.setVisibility(View.VISIBLE);
            holder.tv_patient_list_hospital_id_value.setVisibility(View.VISIBLE);
            holder.tv_patient_list_in_hospital_name.setVisibility(View.GONE);
            holder.tv_patient_list_hospital_time.setVisibility(View.VISIBLE);
            holder.tv_on_hospital_days.setVisibility(View.GONE);
            holder.tv_is_new_on_hospital.setVisibility(View.GONE);
            holder.tv_nursing_level.setVisibility(View.GONE);
        }
        // This runs after every branch above and shows the attention icon on every row except
        // meetingDept rows, where it was just hidden.
        holder.iv_patient_list_attention.setVisibility(patientItem.getDeptNo().startsWith("meetingDept") ? View.GONE : View.VISIBLE);

        // Applied last, so type "4" never shows the new-admission label in any branch.
        if ("4".equals(treatType)) {
            holder.tv_is_new_on_hospital.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return patientList == null ? 0 : patientList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for list mode and 2 for card mode. Distinct values per mode keep RecyclerView
        // from handing a holder of one layout to the other mode. Neither enum constant reaches the
        // 0 default.
        int viewType = 0;
        switch (type) {
            case TYPE_LIST:
                viewType = 1;
                break;
            case TYPE_CARD:
                viewType = 2;
                break;
            default:
                break;
        }
        return viewType;
    }

    public void setmFocusPatientListener(OnFocusPatientListener mFocusPatientListener) {
        this.mFocusPatientListener = mFocusPatientListener;
    }

    /**
     * Receives the adapter position of any tapped row in either layout.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public enum Type {
        TYPE_LIST,
        TYPE_CARD
    }

    /**
     * Holder for card mode. Its click listener reads the position tag set by onBindViewHolder, so
     * a tap passes the last bound position; nothing happens while no item listener is set.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_card_main;
        TextView tv_card_patient_name;
        TextView tv_card_bed_num;
        ImageView iv_card_patient_sex;
        TextView tv_card_patient_age;
        TextView tv_card_patient_sno;

        public CardViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((Integer) v.getTag());
                }
            });
            tv_card_patient_name = (TextView) itemView.findViewById(R.id.tv_card_patient_name);
            tv_card_bed_num = (TextView) itemView.findViewById(R.id.tv_card_bed_num);
            iv_card_patient_sex = (ImageView) itemView.findViewById(R.id.iv_card_patient_sex);
            tv_card_patient_age = (TextView) itemView.findViewById(R.id.tv_card_patient_age);
            tv_card_patient_sno = (TextView) itemView.findViewById(R.id.tv_card_patient_sno);
            ll_card_main = (LinearLayout) itemView.findViewById(R.id.ll_card_main);
        }
    }

    /**
     * Holder for list mode. It caches each view the list binding writes to, so each lookup happens
     * once per holder; its click listener works the same way as the card holder's.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {

        TextView tv_patient_list_name;
        TextView tv_patient_list_bed_id;
        ImageView iv_patient_list_sex;
        TextView tv_patient_list_age;
        TextView tv_patient_list_department;

        ImageView iv_patient_list_attention;

        TextView tv_patient_list_hospital_id_name;
        TextView tv_patient_list_hospital_id_value;
        TextView tv_patient_list_hospital_time;
        TextView tv_patient_list_in_hospital_name;

        TextView tv_on_hospital_days;
        TextView tv_is_new_on_hospital;
        TextView tv_nursing_level;
        TextView tv_is_poor;


        public ListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((Integer) v.getTag());
                }
            });
            tv_patient_list_name = (TextView) itemView.findViewById(R.id.tv_patient_list_name);
            tv_patient_list_bed_id = (TextView) itemView.findViewById(R.id.tv_patient_list_bed_id);
            iv_patient_list_sex = (ImageView) itemView.findViewById(R.id.iv_patient_list_sex);
            tv_patient_list_age = (TextView) itemView.findViewById(R.id.tv_patient_list_age);
            tv_patient_list_department = (TextView) itemView.findViewById(R.id.tv_patient_list_department);
            iv_patient_list_attention = (ImageView) itemView.findViewById(R.id.iv_patient_list_attention);
            tv_patient_list_hospital_id_name = (TextView) itemView.findViewById(R.id.tv_patient_list_hospital_id_name);
            tv_patient_list_hospital_id_value = (TextView) itemView.findViewById(R.id.tv_patient_list_hospital_id_value);
            tv_patient_list_hospital_time = (TextView) itemView.findViewById(R.id.tv_patient_list_hospital_time);
            tv_patient_list_in_hospital_name = (TextView) itemView.findViewById(R.id.tv_patient_list_in_hospital_name);
            tv_on_hospital_days = (TextView) itemView.findViewById(R.id.tv_on_hospital_days);
            tv_is_new_on_hospital = (TextView) itemView.findViewById(R.id.tv_is_new_on_hospital);
            tv_nursing_level = (TextView) itemView.findViewById(R.id.tv_nursing_level);
            tv_is_poor = (TextView) itemView.findViewById(R.id.tv_is_poor);
        }
    }
}

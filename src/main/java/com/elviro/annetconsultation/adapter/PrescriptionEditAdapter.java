/*
 * Shows a prescription's medical orders in a swipe-menu RecyclerView; in edit mode, rows can be
 * grouped into a combination by tapping them. Each bind reads the order's recipe detail and fills
 * in the name, specs, usage, frequency, class, single dose, executing department, operation time
 * and three badges. The editMode flag and the combNo combination number are shared by binding and
 * the row click handler. In edit mode the class label is replaced by a selection icon, which is
 * checked when the row's comb_no equals combNo. setOrders only swaps the list reference, so the
 * caller must request a refresh before the rows redraw.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.elviro.annetconsultation.util.UiUtils.setTextSafe;

public class PrescriptionEditAdapter extends SwipeMenuAdapter<PrescriptionEditAdapter.PrescriptionEditHolder> {

    private List<MedicalOrder> orders;
    private boolean editMode = false;
    /**
     * The combination number given to rows tapped in edit mode; it is also compared against each
     * row's comb_no to choose the check icon.
     */
    private String combNo = "0";

    public PrescriptionEditAdapter() {
        // Item ids are not stable, so RecyclerView matches rows by position.
        setHasStableIds(false);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_prescription_edit, parent, false);
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PrescriptionEditHolder holder, int position) {
        MedicalOrder medicalOrder = orders.get(position);
        // A null order or a null recipe detail blanks the row through clearRow instead of failing,
        // so a recycled row shows no stale values.
        if (medicalOrder == null) {
            clearRow(holder);
            return;
        }
        RecipeDetail recipeDetail = medicalOrder.getMetOrdRecipeDetail();
        if (recipeDetail == null) {
            clearRow(holder);
            return;
        }
        setTextSafe(holder.titleView, recipeDetail.getItem_name());
        setTextSafe(holder.doseOnceView, recipeDetail.getSpecs());
        setTextSafe(holder.useNameView, recipeDetail.getUsage_name());
        setTextSafe(holder.averageView, recipeDetail.getFrequency_name());
        // The class label falls back to the class code when the class name is blank.
        setTextSafe(holder.typeView, CommonUtil.isBlank(recipeDetail.getClassName()) ? recipeDetail.getClass_code() : recipeDetail.getClassName());
        // The single dose and unit are joined with no space, so "0.5" and "g" give "0.5g". When
        // there is no dose, the text is cleared.
        if (recipeDetail.getOnce_dose() != null)
            setTextSafe(holder.specView, recipeDetail.getOnce_dose() + recipeDetail.getOnce_unit());
        else holder.specView.setText(null);
        setTextSafe(holder.deptView, recipeDetail.getExec_dpnm());
        Date operDate = recipeDetail.getOper_date();
        if (operDate != null) {
            // Locale.US keeps the digits ASCII, and the pattern gives minute precision. The time
            // row is hidden when there is no operation date.
            String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(operDate);
            setTextSafe(holder.timeView, dateStr);
            holder.timeView.setVisibility(View.VISIBLE);
        } else holder.timeView.setVisibility(View.GONE);

        String hypotest = recipeDetail.getHypotest();
        // Each badge is set to visible or gone on every bind, so a recycled row never keeps a
        // badge from an earlier order.
        boolean isSkinTest = !CommonUtil.isBlank(hypotest) && "2".equals(hypotest);
        holder.skinTestView.setVisibility(isSkinTest ? View.VISIBLE : View.GONE);

        String litmitflag = recipeDetail.getLitmitflag();
        boolean isLimitFlag = !CommonUtil.isBlank(litmitflag) && "1".equals(litmitflag);
        holder.limitFlagView.setVisibility(isLimitFlag ? View.VISIBLE : View.GONE);

        String emcFlag = recipeDetail.getEmc_flag();
        boolean isUrgentFlag = !CommonUtil.isBlank(emcFlag) && "1".equals(emcFlag);
        holder.urgentFlagView.setVisibility(isUrgentFlag ? View.VISIBLE : View.GONE);

        if (editMode) {
            holder.typeView.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.VISIBLE);

            // Rows whose comb_no equals combNo get the blue check; rows in another combination, or
            // in none, get the grey circle.
            if (combNo.equals(recipeDetail.getComb_no())) {
                holder.selectIcon.setImageResource(R.drawable.annet_general_check_blue);
            } else {
                holder.selectIcon.setImageResource(R.drawable.annet_check_circle_grey);
            }
        } else {
            holder.typeView.setVisibility(View.VISIBLE);
            holder.selectIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every text and hides the time row, the badges and the selection icon.
     */
    private void clearRow(PrescriptionEditHolder holder) {
        holder.titleView.setText(null);
        holder.doseOnceView.setText(null);
        holder.useNameView.setText(null);
        holder.averageView.setText(null);
        holder.typeView.setText(null);
        holder.specView.setText(null);
        holder.deptView.setText(null);
        holder.timeView.setText(null);
        holder.timeView.setVisibility(View.GONE);
        holder.skinTestView.setVisibility(View.GONE);
        holder.limitFlagView.setVisibility(View.GONE);
        holder.urgentFlagView.setVisibility(View.GONE);
        holder.selectIcon.setVisibility(View.GONE);
    }

    @Override
    public PrescriptionEditHolder onCompatCreateViewHolder(View view, int viewType) {
        return new PrescriptionEditHolder(view);
    }

    public void setOrders(List<MedicalOrder> orders) {
        this.orders = orders;
    }

    class PrescriptionEditHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView doseOnceView; //specs
        public TextView useNameView;
        public TextView averageView;
        public TextView typeView;
        public TextView specView; //Once_dose+once_unit
        public TextView deptView;
        public TextView timeView; // oper_date
        public TextView skinTestView; //hypotest = 2
        public TextView limitFlagView; //litmitflag = 1
        public TextView urgentFlagView;//emc_flag = 1
        public ImageView selectIcon;

        public PrescriptionEditHolder(View view) {
            super(view);
            // The click is wired once per holder, and the handler reads the current position at
            // tap time.
            view.setOnClickListener(this::onRecipeClick);
            titleView = view.findViewById(R.id.tv_title);
            doseOnceView = view.findViewById(R.id.tv_dose_once);
            useNameView = view.findViewById(R.id.tv_use_name);
            averageView = view.findViewById(R.id.tv_recipe_average);
            typeView = view.findViewById(R.id.tv_recipe_type);
            specView = view.findViewById(R.id.tv_spec);
            deptView = view.findViewById(R.id.tv_department);
            TextView lowStocksView = view.findViewById(R.id.tv_low_stocks);
            timeView = view.findViewById(R.id.tv_time);
            skinTestView = view.findViewById(R.id.tv_skin_test);
            limitFlagView = view.findViewById(R.id.tv_limit_flag);
            urgentFlagView = view.findViewById(R.id.tv_urgent_flag);
            selectIcon = view.findViewById(R.id.iv_is_select);
        }

        // in edit mode, adds the item to or removes it from the current combination
        private void onRecipeClick(@NonNull View v) {
            // A blank comb_no takes combNo, and a matching comb_no is cleared, so tapping twice
            // toggles the row. A row in a different combination is left unchanged, and a toast
            // says it is already combined. notifyItemChanged rebinds only that row so its icon
            // updates.
            if (editMode) {
                RecipeDetail recipe = orders.get(getAdapterPosition()).getMetOrdRecipeDetail();
                if (CommonUtil.isBlank(recipe.getComb_no())) {
                    recipe.setComb_no(combNo);
                    notifyItemChanged(getAdapterPosition());
                } else {
                    if (combNo.equals(recipe.getComb_no())) {
                        recipe.setComb_no(null);
                        notifyItemChanged(getAdapterPosition());
                    } else {
                        ToastUtils.showToast("此项已经组合");
                    }
                }
            }
        }
    }
}

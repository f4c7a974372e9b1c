/*
 * Lists patient reviews by turning each AppraiseBO into a display name, a five-character star
 * rating and the review text. Anonymous reviews and a null patient name both show a fixed
 * anonymous label. A missing appraise gives zero stars and empty content. Row clicks go to one
 * adapter-level listener that is read at click time, so a listener set later applies to existing
 * rows at once.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.netpatientdata.Appraise;
import com.elviro.annetconsultation.bean.netpatientdata.AppraiseBO;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class AppraiseAdapter extends RecyclerView.Adapter<AppraiseAdapter.AppraiseViewHolder> {

    private OnItemClickListener clickListener;
    /**
     * May be null; getItemCount then reports zero rows.
     */
    private final List<AppraiseBO> appraises;

    public AppraiseAdapter(List<AppraiseBO> appraises) {
        this.appraises = appraises;
    }

    @Override
    public void onBindViewHolder(@NonNull AppraiseViewHolder appraiseViewHolder, int i) {
        appraiseViewHolder.bind(appraises.get(i));
    }

    @NonNull
    @Override
    public AppraiseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View rootView = layoutInflater.inflate(R.layout.item_appraise, viewGroup, false);
        return new AppraiseAdapter.AppraiseViewHolder(rootView);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return appraises == null ? 0 : appraises.size();
    }

    public class AppraiseViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView scoreView;
        private final TextView contentView;

        public AppraiseViewHolder(@NonNull final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_appraise_name);
            scoreView = itemView.findViewById(R.id.tv_appraise_score);
            contentView = itemView.findViewById(R.id.tv_appraise_content);
            // The lambda reads the adapter's current listener on each click, so no rebind is
            // needed after setItemClickListener.
            itemView.setOnClickListener(v -> onItemClick(itemView));
        }

        /** 患者（匿名时不显示姓名）、星级、评价内容 */
        private void bind(AppraiseBO bo) {
            Appraise appraise = bo.getAppraise();
            // Boolean.TRUE.equals treats a null anonymity flag as not anonymous, without unboxing.
            boolean anonymous = appraise != null && Boolean.TRUE.equals(appraise.getAnonymity());
            // When patient info is null, the name is an empty string rather than null, so the row
            // shows an empty name instead of the anonymous label.
            String name = bo.getPatientInfo() == null ? "" : bo.getPatientInfo().getName();
            // The anonymous label replaces the name only when the review is anonymous or the name
            // is null.
            UiUtils.setTextSafe(nameView, anonymous || name == null ? "匿名患者" : name);
            // Clamps the score into 0..5: 7 becomes 5, -2 becomes 0, and a null score or null
            // appraise becomes 0.
            int score = appraise == null || appraise.getScore() == null ? 0 : Math.max(0, Math.min(5, appraise.getScore()));
            StringBuilder stars = new StringBuilder();
            // Writes a filled star for each of the first score slots and a hollow star for the
            // rest, so a score of 3 gives ★★★☆☆.
            for (int k = 0; k < 5; k++) stars.append(k < score ? '★' : '☆');
            UiUtils.setTextSafe(scoreView, stars.toString());
            UiUtils.setTextSafe(contentView, appraise == null ? "" : appraise.getContent());
        }

        private void onItemClick(final View itemView) {
            if (clickListener != null) {
                // The position may be NO_POSITION during layout changes and is passed on as is.
                clickListener.onItemClick(getAdapterPosition());
            }
        }

    }
}

/*
 * Shows lab result rows in a RecyclerView: item name, English name, the reference range with its
 * unit, and the result value. Each bind derives an above, below or normal flag from the result
 * code. It then colours the names and value red, green or black, and appends an up or down arrow
 * to the value when the result is abnormal. The result list is held as passed, and a null list
 * gives no rows.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.szlh.LisResultQueryData;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

import static com.elviro.annetconsultation.util.UiUtils.setTextSafe;

public class LisResultAdapter extends RecyclerView.Adapter<LisResultAdapter.LisResultHolder> {

    private final List<LisResultQueryData> results;

    public LisResultAdapter(List<LisResultQueryData> results) {
        this.results = results;
    }

    @Override
    public void onBindViewHolder(@NonNull LisResultHolder holder, int position) {
        LisResultQueryData data = results.get(position);
        setTextSafe(holder.nameView, data.getChName());
        setTextSafe(holder.referenceView, CommonUtil.joinStrings(data.getResultReference(), "  ", data.getResultUnit()));
        setTextSafe(holder.englishNameView, data.getEnName());

        // 1 = above reference range, -1 = below, 0 = normal
        int changeFlag = 0;
        // Arrow characters in the result code take priority. The numeric codes "1" (above) and "2"
        // (below) are checked only when neither arrow matches, and any other code stays normal.
        if ("\u2191".equals(data.getResultCode())) {
            changeFlag = 1;
        } else if ("\u2193".equals(data.getResultCode())) {
            changeFlag = -1;
        }
        if (changeFlag == 0) {
            if ("1".equals(data.getResultCode()))
                changeFlag = 1;
            else if ("2".equals(data.getResultCode()))
                changeFlag = -1;
        }

        int color;
        if (changeFlag == -1) {
            color = ContextCompat.getColor(CCPApplication.getInstance(), R.color.unusual_green);
            // For example, value "3.1" with code "2" shows "3.1 ↓" in green.
            setTextSafe(holder.resultView, data.getResultValue() + " \u2193");
        } else if (changeFlag == 1) {
            color = ContextCompat.getColor(CCPApplication.getInstance(), R.color.unusual_red);
            setTextSafe(holder.resultView, data.getResultValue() + " \u2191");
        } else {
            color = ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_black);
            setTextSafe(holder.resultView, data.getResultValue());
        }
        // The colour is set on all three views on every bind, so a recycled row that was abnormal
        // goes back to black.
        holder.nameView.setTextColor(color);
        holder.resultView.setTextColor(color);
        holder.englishNameView.setTextColor(color);
    }

    @NonNull
    @Override
    public LisResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LisResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assay_report, parent, false));
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    /**
     * Caches the four text views, which are looked up once for each inflated row.
     */
    public class LisResultHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView resultView;
        private final TextView referenceView;
        private final TextView englishNameView;

        public LisResultHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_item_name);
            resultView = view.findViewById(R.id.tv_item_result);
            referenceView = view.findViewById(R.id.tv_item_reference);
            englishNameView = view.findViewById(R.id.tv_item_english_name);
        }
    }
}

/*
 * Shows plain department name strings, one name per row, in the row's text view.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class DeptAdapter extends BaseListAdapter<String> {
    /**
     * This field is reassigned on every bind, so it holds only the view of the most recently bound
     * row.
     */
    private TextView deptView;

    public DeptAdapter(Context context, List<String> data, int resourceId) {
        super(context, data, resourceId);
    }

    @Override
    public void setData(List<String> data) {
        super.setData(data);
    }

    @Override
    public void bindView(CommonViewHolder2 holder, String data) {
        deptView = (TextView) holder.getView(R.id.tv_select_dept);
        UiUtils.setTextSafe(deptView, data);

    }
}

/*
 * Fills each PACS type row from a PacsTypeBean through the shared CommonAdapter view holder: the
 * type name goes to the label, and a selection marker view is shown only for the item whose
 * isSelect is true.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.SkinTheme;
import com.elviro.annetconsultation.bean.PacsTypeBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class PacsTypeAdapter extends CommonAdapter<PacsTypeBean> {

    public PacsTypeAdapter(Context context, List<PacsTypeBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, PacsTypeBean item) {
        TextView pacsType = (TextView) holder.getView(R.id.tv_pacs_type);
        ViewTools.setTextViewText(pacsType, item.getPacsType());
        // The marker uses GONE rather than INVISIBLE, so unselected rows reserve no space for it;
        // its color is read again from SkinTheme on every bind.
        holder.getView(R.id.v_pacs_type_select).setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);
        holder.getView(R.id.v_pacs_type_select).setBackgroundColor(mContext.getResources().getColor(SkinTheme.AppBackgroundColorSelect()));
    }
}

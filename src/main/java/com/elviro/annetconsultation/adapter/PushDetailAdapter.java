/*
 * Binds each push message into a detail card: title, push time, an examine time whose visibility
 * depends on push type, an optional checker line, and key–value rows built from the push's JSON
 * description. convert empties the row container and then calls setLinearLayoutItem once per JSON
 * key. The context kept from the constructor is what those rows are created with.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDetailAdapter extends CommonAdapter<PushBaseBean> {

    /**
     * Needed by setLinearLayoutItem to build LinearLayouts and TextViews in code.
     */
    private final Context mContext;

    public PushDetailAdapter(Context context, List<PushBaseBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mContext = context;
    }

    @Override
    public void convert(CommonViewHolder holder, PushBaseBean bean) {

        String title = bean.getTitle();
        String time = bean.getExamineTime();
        String pushMsgTime = bean.getPushMsgTime();

        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_push_detail_title), title);
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_push_detail_time), pushMsgTime);

        String pushType = bean.getPushType();
        // Type "0" always shows the examine-time block, even with an empty time; type "1" hides it
        // when the time is empty; any other type leaves its visibility as the reused view had it.
        if ("0".equals(pushType)) {
            holder.getView(R.id.ll_push_detail_time).setVisibility(View.VISIBLE);
            ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_push_detail_examine_time), time);
        } else if ("1".equals(pushType)) {
            ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_push_detail_examine_time), time);
            holder.getView(R.id.ll_push_detail_time).setVisibility(StringUtil.StringisEmpty(time) ? View.GONE : View.VISIBLE);
        }

        // The checker line needs both name and time; the text is time, name and the fixed read
        // suffix joined by two spaces.
        if (StringUtil.StringisEmpty(bean.getCheckerName()) || StringUtil.StringisEmpty(bean.getCheckerTime())){
            holder.getView(R.id.tv_checker).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.tv_checker).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_checker,bean.getCheckerTime() + "  " + bean.getCheckerName() + "  已读");
        }

        LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_detail_item_list);
        // Clearing first stops a rebound card from appending a second set of rows to the old ones.
        linearLayout.removeAllViews();
        String descJson = bean.getDescJson();
        // The JSON is parsed whole in the constructor, so malformed text fails before any row is
        // added and the card shows no detail rows; for {"Result":"High"} one row is added with
        // "Result" plus the colon string and "High".
        try {
            JSONObject jsonObject = new JSONObject(descJson);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                setLinearLayoutItem(linearLayout, key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row is a horizontal wrap_content layout with 16 px top and bottom margins (setMargins
     * takes pixels), holding a 16 sp key label with the colon resource appended and a 16 sp value
     * label, both in common black.
     */
    private synchronized void setLinearLayoutItem(LinearLayout linearLayout, String key, String value) {
        LinearLayout itemLinearLayout = new LinearLayout(mContext);
        itemLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 16, 0, 16);
        itemLinearLayout.setLayoutParams(lp);

        TextView itemKey = new TextView(mContext);
        itemKey.setTextSize(16);
        ViewTools.setTextViewColor(itemKey, R.color.common_font_black);
        ViewTools.setTextViewText(itemKey, key + StringUtil.getResourcesStr(R.string.colon));
        itemLinearLayout.addView(itemKey);

        TextView itemValue = new TextView(mContext);
        itemValue.setTextSize(16);
        ViewTools.setTextViewColor(itemValue, R.color.common_font_black);
        ViewTools.setTextViewText(itemValue, value);
        itemLinearLayout.addView(itemValue);

        linearLayout.addView(itemLinearLayout);

    }

    @Override
    public void notifyDataChanged(List<PushBaseBean> datas) {
        super.notifyDataChanged(datas);
    }
}

/*
 * Supplies list rows for PACS exams, one exam per row, showing modality, time and body part, with
 * the selected row on a white background. Text sizes come from shared preferences: the "options"
 * store names a font style, and a store with that name holds the three sizes. setDetailedBeans
 * swaps the data and resets the selection to the first row, and setSelect moves the selection;
 * both refresh the list. getViewItemWidth reports a row width measured once from the first row
 * produced.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.tools.SharePrefTools;

import java.util.List;

public class PACSUPAdapter extends BaseAdapter {

	private int mViewItemWidth = 0;
	private final LayoutInflater mInflater;
	private List<PACSDetailedBean> mDetailedBeans = null;
	/**
	 * Index of the highlighted row, compared with the position in getView.
	 */
	private int mSelect;// 选中项
	private final Context mContext;
	private SharePrefTools sptools;
	// 字体
	private String textstyle;
	private int textsize_pacs_titletop_left;
	private int textsize_pacs_titletop_righttop;
	private int textsize_pacs_titletop_rightbottom;

	public PACSUPAdapter(Context pContext, int selection) {
		mSelect = selection;
		mInflater = LayoutInflater.from(pContext);
		mContext = pContext;
	}

	/**
	 * Replacing the list resets the selection to row 0, so an old index never points into the new
	 * data.
	 */
	public void setDetailedBeans(List<PACSDetailedBean> detailedBeans) {
		mDetailedBeans = detailedBeans;
		mSelect = 0;
		notifyDataSetChanged();
	}

	public int getViewItemWidth() {
		return mViewItemWidth;
	}

	public void setSelect(int pPosition) {
		mSelect = pPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mDetailedBeans != null) {
			return mDetailedBeans.size();
		} else {
			return 0;
		}
	}

	/**
	 * Reads the list without a null check; getCount returns 0 while no list is set, so no
	 * positions are requested then.
	 */
	@Override
	public Object getItem(int arg0) {

		return mDetailedBeans.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// Preferences are read again on every call: first the style name from "options" (default
		// "textstyle02"), then the sizes from the store with that name, with defaults 18, 15 and
		// 15.
		sptools = SharePrefTools.getInstance();
		sptools.buildSharedPre(mContext, "options");
		//获取字体式样
		textstyle = sptools.getString("textstyle", "textstyle02");
		sptools.buildSharedPre(mContext, textstyle);
		textsize_pacs_titletop_left = sptools.getInt("textsize_pacs_titletop_left", 18);
		textsize_pacs_titletop_righttop = sptools.getInt("textsize_pacs_titletop_righttop", 15);
		textsize_pacs_titletop_rightbottom = sptools.getInt("textsize_pacs_titletop_rightbottom", 15);
		// Sizes are applied only when a row is inflated, so recycled rows keep the sizes they were
		// created with.
		if (pConvertView == null) {
            viewHolder = new ViewHolder();
			pConvertView = mInflater.inflate(R.layout.item_pacs_type_time, arg2, false);
			viewHolder.tv_pacs_name = (TextView) pConvertView.findViewById(R.id.tv_pacs_name);
			viewHolder.tv_time = (TextView) pConvertView.findViewById(R.id.tv_time);
			viewHolder.tv_test_name = (TextView) pConvertView.findViewById(R.id.tv_test_name);

			viewHolder.tv_pacs_name.setTextSize(textsize_pacs_titletop_left);
			viewHolder.tv_time.setTextSize(textsize_pacs_titletop_righttop);
			viewHolder.tv_test_name.setTextSize(textsize_pacs_titletop_rightbottom);
			pConvertView.setTag(viewHolder);// 通过setTag将ViewHodler与View绑定一起
		} else {
			viewHolder = (ViewHolder) pConvertView.getTag();// 从View中通过getTag将ViewHolder重新取出。
		}
		// Concatenating with an empty string turns a null value into the text "null" instead of
		// throwing.
		viewHolder.tv_time.setText("" + mDetailedBeans.get(pPosition).getFEXAM_TIME());
		viewHolder.tv_pacs_name.setText("" + mDetailedBeans.get(pPosition).getFEXAM_MODALITY());
		String strPart = "" + mDetailedBeans.get(pPosition).getFEXAM_PART();
		viewHolder.tv_test_name.setText(strPart);

		if (pPosition == mSelect) {
			pConvertView.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			// The leading 00 alpha byte makes unselected rows fully transparent.
			pConvertView.setBackgroundColor(Color.parseColor("#00373E47"));
		}
		// Unspecified measure specs give the row's natural content width, not a width limited by
		// the parent. The first positive result is cached and never measured again.
		if (mViewItemWidth <= 0) {
			pConvertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mViewItemWidth = pConvertView.getMeasuredWidth();
		}
		return pConvertView;
	}

	class ViewHolder {
		TextView tv_pacs_name;
		TextView tv_time;
		TextView tv_test_name;
	}
}

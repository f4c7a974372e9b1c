/*
 * Supplies an ExpandableListView with medical report groups built from an ordered map of group
 * title to report items. setReports copies each group's items, counts those whose prompt is not
 * "-1" as abnormal, and puts a null placeholder first. That placeholder makes child 0 of every
 * group a column header row. getChildView draws the header or an item coloured by its prompt, and
 * getGroupView shows the title, the abnormal count and an arrow for the expanded state.
 */
package com.elviro.annetconsultation.activity.consultationchat.report;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.physical.ReportItem;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds one entry per map entry, in the map's iteration order, which a LinkedHashMap keeps as
	 * insertion order.
	 */
	private final List<ReportGroup> groups = new ArrayList<>();

	/**
	 * Replaces all current data. A null map leaves the list empty but still tells the view to
	 * refresh.
	 */
	public void setReports(LinkedHashMap<String, List<ReportItem>> reports) {
		groups.clear();
		if (reports == null) {
			notifyDataSetChanged();
			return;
		}

		for (Map.Entry<String, List<ReportItem>> entry : reports.entrySet()) {
			ReportGroup reportGroup = new ReportGroup();
			String title = entry.getKey();
			List<ReportItem> data = entry.getValue();
			reportGroup.title =  title;
			// Copying keeps the header placeholder out of the caller's list.
			ArrayList<ReportItem> reportItems = new ArrayList<>(data);
			int count = 0;
			// Counting runs before the null placeholder is inserted, since calling getItemPrompt
			// on it would throw. A null prompt is not equal to "-1", so it counts as abnormal. For
			// example, prompts "↑", "-1" and "↓" give a count of 2.
			for (ReportItem item : reportItems) {
				if (!"-1".equals(item.getItemPrompt())) {
					count++;
				}
			}
			reportGroup.abnormalCount = count;
			// placeholder for the header row
			reportItems.add(0, null);
			// Each group now has one more child than it has report items.
			reportGroup.items = reportItems;
			groups.add(reportGroup);
		}

		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groups.get(groupPosition) == null) {
			return null;
		}
		List<ReportItem> list = groups.get(groupPosition).items;
		// Child 0 is the placeholder and returns null.
		return list != null ? list.get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The group goes in the bits above bit 16 and the child position is added, so group 2,
		// child 3 gives 131075. Ids stay distinct only while a group has fewer than 65536
		// children.
		return ((long) groupPosition << 16) + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// A recycled row's holder is stored as its tag, so the child views are not looked up
		// again.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medical_report_child, parent, false);
			holder = new ChildViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Every branch sets the text colour, because a recycled row may still carry the colour of
		// the row it last showed.
		if (childPosition == 0) {
			holder.nameView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_black));
			holder.resultView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_black));
			holder.referenceView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_black));
			holder.nameView.setText("项目");
			holder.resultView.setText("结果");
			holder.referenceView.setText("参考值");
		} else {
			List<ReportItem> list = groups.get(groupPosition).items;
			if (list != null && list.get(childPosition) != null) {
				ReportItem reportBean = list.get(childPosition);
				if (reportBean != null) {
					// Colour rules: "↓" gives green; any other prompt except "-1", including null,
					// gives red, which matches the abnormal count; "-1" gives gray.
					if ("↓".equals(reportBean.getItemPrompt())) {
						holder.nameView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.green_end));
						holder.resultView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.green_end));
						holder.referenceView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.green_end));
					} else if (!"-1".equals(reportBean.getItemPrompt())) {
						holder.nameView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.red_dark));
						holder.resultView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.red_dark));
						holder.referenceView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.red_dark));
					} else {
						holder.nameView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
						holder.resultView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
						holder.referenceView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
					}
					UiUtils.setTextSafe(holder.nameView, reportBean.getItemName());
					// The prompt is appended to the value unless it is "-1" or null, so value 5.2 with
					// prompt "↑" shows "5.2↑". A "-1" limit description shows as empty.
					UiUtils.setTextSafe(holder.resultView, reportBean.getItemValue() + (reportBean.getItemPrompt() != null && !"-1".equals(reportBean.getItemPrompt()) ? reportBean.getItemPrompt() : ""));
					// A "-1" limit description shows as an empty reference value.
					UiUtils.setTextSafe(holder.referenceView, !"-1".equals(reportBean.getItemLimiDesc()) ? reportBean.getItemLimiDesc() : "");
				}
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groups.get(groupPosition) == null) {
			return 0;
		}
		List<ReportItem> list = groups.get(groupPosition).items;
		// The count includes the header row, so a group with 3 items reports 4 children.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are just positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medical_report_group, parent, false);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		UiUtils.setTextSafe(holder.titleView, groups.get(groupPosition).title);
		// A group with no abnormal items shows a black title and no tip. Otherwise the title is
		// red and the tip reads, for example, "2项异常值" for two abnormal items.
		if (groups.get(groupPosition).abnormalCount == 0) {
			holder.titleView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_black));
			holder.errorTipView.setText("");
		} else {
			holder.titleView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.red_dark));
			holder.errorTipView.setText(groups.get(groupPosition).abnormalCount + "项异常值");
		}
		// The arrow points up while the group is expanded and down while it is collapsed.
		Drawable drawable = CCPApplication.getInstance().getResources().getDrawable(isExpanded ? R.drawable.annet_nav_up_grey_small : R.drawable.annet_nav_down_grey_small);
		holder.tipIcon.setImageDrawable(drawable);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows only display data and cannot be selected.
		return false;
	}

	/**
	 * Caches a group row's title, tip text and arrow icon so that recycled rows skip findViewById.
	 */
	static class GroupViewHolder {
		TextView titleView;
		TextView errorTipView;
		ImageView tipIcon;

		GroupViewHolder(View inflate) {
			titleView = inflate.findViewById(R.id.tv_title);
			errorTipView = inflate.findViewById(R.id.tv_error_tip);
			tipIcon = inflate.findViewById(R.id.iv_tip);
		}
	}

	/**
	 * Caches a child row's three columns: item name, result and reference value.
	 */
	static class ChildViewHolder {
		TextView nameView;
		TextView resultView;
		TextView referenceView;

		ChildViewHolder(View inflate) {
			nameView = inflate.findViewById(R.id.tv_item);
			resultView = inflate.findViewById(R.id.tv_result);
			referenceView = inflate.findViewById(R.id.tv_reference);
		}
	}

	/**
	 * One group's title, its abnormal count and its items, with the null header placeholder at
	 * index 0.
	 */
	private static class ReportGroup {
		String title;
		int abnormalCount;
		List<ReportItem> items;
	}
}

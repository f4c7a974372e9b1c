/*
 * Shows a full-screen dialog with two single-choice chip lists, sort direction and sort field, and
 * turns the choice into the host activity's sort parameter list on confirm. Each list stores its
 * selected index in a field that the adapter's bind compares against to paint the highlighted
 * chip, and a click updates the index and redraws the list. Confirm empties the host's sort list
 * for the default field, or replaces its contents with one entry, then calls applyFilter and
 * dismisses. Close and reset never touch the host.
 */
package com.elviro.annetconsultation.fragment.finddoctor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.SearchDoctorParam;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.FlowLayoutManager;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

public class SelectSortConditionFragment extends BaseFullScreenDialogFragment {

  private View rootView;

  private BaseRecyclerAdapter<String> sortAdapter;
  /**
   * Index of the chosen direction chip; confirm passes true to SortParam only when it is 1.
   */
  private int sortOrder = 0;  // 排序顺序    0:逆序 1:正序
  private final List<SortName> sortItems = new ArrayList<>();

  private BaseRecyclerAdapter<SortName> functionAdapter;
  /**
   * Index into sortItems; 0 selects the default entry.
   */
  private int selectedFunction = 0;

  private void initViews(View rootView) {
    rootView.findViewById(R.id.iv_nav_close).setOnClickListener(this::onCloseClick);
    RecyclerView rvSortType = rootView.findViewById(R.id.rv_sort_type);
    rvSortType.setLayoutManager(new FlowLayoutManager());
    List<String> sortTypes = new ArrayList<>();
    sortTypes.add("逆序");
    sortTypes.add("正序");
    sortAdapter = new BaseRecyclerAdapter<String>(R.layout.item_simple_text_2,
        sortTypes) {

      @Override
      public void bindItem(RecyclerView.ViewHolder holder, String item, int position) {
        UiUtils.setTextSafe((TextView) holder.itemView, item);
        // The chip whose index equals sortOrder is painted as selected; requireNonNull makes
        // binding throw without a context.
        if (sortOrder == position) {
          //item selected
          holder.itemView.setBackgroundResource(R.drawable.shape_blue_corners_16);
          ((TextView) holder.itemView).setTextColor(
              ContextCompat.getColor(
                  Objects.requireNonNull(SelectSortConditionFragment.this.getContext()),
                  R.color.white));
        } else {
          holder.itemView.setBackgroundResource(R.drawable.shape_white_corners_16_stroke_1);
          ((TextView) holder.itemView).setTextColor(
              ContextCompat.getColor(
                  Objects.requireNonNull(SelectSortConditionFragment.this.getContext()),
                  R.color.blue));
        }
      }
    };
    sortAdapter.setOnItemClickListener(this::onOrderSelected);
    rvSortType.setAdapter(sortAdapter);

    RecyclerView rvSortFunction = rootView.findViewById(R.id.rv_function);
    rvSortFunction.setLayoutManager(new FlowLayoutManager());
    // Entry 0 has a null key and stands for default order. Items are appended rather than
    // replacing earlier ones, so the list relies on initViews running only once per fragment
    // instance.
    sortItems.add(new SortName("默认排序", null));
    sortItems.add(new SortName("平均回复时间", "avgReplyBurningTime"));
    sortItems.add(new SortName("接诊量", "inquiryCount"));
    sortItems.add(new SortName("好评率", "feedback"));
    sortItems.add(new SortName("职称", "positionSort"));
    sortItems.add(new SortName("姓名拼音首字母", "namePinyin"));
    sortItems.add(new SortName("管理端推荐医生", "recommendSort"));
    functionAdapter = new BaseRecyclerAdapter<SortName>(R.layout.item_simple_text_2,
        sortItems) {

      @Override
      public void bindItem(RecyclerView.ViewHolder holder, SortName item, int position) {
        UiUtils.setTextSafe((TextView) holder.itemView, item.getShowName());

        if (selectedFunction == position) {
          //item selected
          holder.itemView.setBackgroundResource(R.drawable.shape_blue_corners_16);
          ((TextView) holder.itemView).setTextColor(
              ContextCompat.getColor(
                  Objects.requireNonNull(SelectSortConditionFragment.this.getContext()),
                  R.color.white));
        } else {
          holder.itemView.setBackgroundResource(R.drawable.shape_white_corners_16_stroke_1);
          ((TextView) holder.itemView).setTextColor(
              ContextCompat.getColor(
                  Objects.requireNonNull(SelectSortConditionFragment.this.getContext()),
                  R.color.blue));
        }
      }
    };
    functionAdapter.setOnItemClickListener(this::onFunctionSelected);
    rvSortFunction.setAdapter(functionAdapter);

    rootView.findViewById(R.id.tv_reset).setOnClickListener(this::onResetClick);
    rootView.findViewById(R.id.tv_confirm).setOnClickListener(this::onConfirmClick);
  }

  private void onCloseClick(View view) {
    dismiss();
  }

  /**
   * Redraws every chip so only the new index stays highlighted.
   */
  private void onOrderSelected(int position) {
    sortOrder = position;
    sortAdapter.notifyDataSetChanged();
  }

  private void onFunctionSelected(int position) {
    selectedFunction = position;
    functionAdapter.notifyDataSetChanged();
  }

  /**
   * Reset restores the default field and the first direction locally; the host's sort list changes
   * only on confirm.
   */
  private void onResetClick(View view) {
    selectedFunction = 0;
    sortOrder = 0;
    functionAdapter.notifyDataSetChanged();
    sortAdapter.notifyDataSetChanged();
  }

  /**
   * Does nothing unless the activity is a SearchDoctorHost. For example, picking the third field
   * (index 2) with direction index 1 fills the host's list with a single SortParam for
   * inquiryCount with true.
   */
  private void onConfirmClick(View view) {
    if (getActivity() instanceof SearchDoctorHost) {
      SearchDoctorParam param = ((SearchDoctorHost) getActivity()).getSearchDoctorParam();
      // 排序
      if (selectedFunction == 0) {
        // 默认排序
        param.getSortParamList().clear();
      } else {
        // The host's existing list is cleared and refilled, so this dialog leaves at most one sort
        // key in it; sortOrder is ignored when the default field is chosen.
        List<SearchDoctorParam.SortParam> sortParamList = param.getSortParamList();
        sortParamList.clear();
        sortParamList.add(new SearchDoctorParam.SortParam(
            sortItems.get(selectedFunction).getSortName(),
            sortOrder == 1));
        param.setSortParamList(sortParamList);
      }

      ((SearchDoctorHost) getActivity()).applyFilter();
      dismiss();
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Makes the dialog window fill the screen in both directions; requireNonNull throws if the
    // dialog has no window.
    Objects.requireNonNull(getDialog().getWindow())
        .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    // initViews runs only when the view is first inflated, which keeps sortItems from being filled
    // twice; a cached view is detached from its previous parent before being returned.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_select_sort_condition, container,
          false);
      initViews(rootView);
    } else {
      if (rootView.getParent() != null) {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
      }
    }

    return rootView;
  }

  /**
   * Label and key pair for a sort field: showName is what the chip displays and sortName is the
   * key sent in SortParam. Lombok generates the getters and the two-argument constructor in field
   * order.
   */
  @Getter
  @EqualsAndHashCode
  @ToString
  @AllArgsConstructor
  static class SortName {

    String showName;
    String sortName;
  }
}

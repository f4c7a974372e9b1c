/*
 * Shows a full-screen dialog with three single-choice chip lists (doctor status, service type,
 * position) and writes the choices into the host activity's search parameters on confirm. Each
 * list keeps its selected index in a field. A click stores the index and redraws the list, and
 * each bind paints the item whose index matches as selected. Positions are fetched over the
 * network when the view is first built and again on pull-to-refresh, with a synthetic first entry
 * meaning no filter. Nothing reaches the host until confirm, which calls applyFilter and closes
 * the dialog.
 */
package com.elviro.annetconsultation.fragment.finddoctor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.Position;
import com.elviro.annetconsultation.bean.nethospitaluser.SearchDoctorParam;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.FlowLayoutManager;
import com.elviro.hospital.szykyy.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class SelectFilterConditionFragment extends BaseFullScreenDialogFragment {

  private View rootView;

  private BaseRecyclerAdapter<String> statusAdapter;
  /**
   * Index into the status chips; 0 is the first chip, which confirm turns into no online filter.
   */
  private int selectedStatus = 0;

  private BaseRecyclerAdapter<String> serviceAdapter;
  /**
   * Index into the service chips; 0 makes confirm null all three price filters.
   */
  private int selectedService = 0;

  private BaseRecyclerAdapter<Position> positionAdapter;
  /**
   * Backing list of the position adapter, kept across adapter rebuilds; after any successful load,
   * entry 0 is the synthetic no-filter item.
   */
  private final List<Position> positions = new ArrayList<>();
  /**
   * Index into positions; 0 means no position filter, and it is the value the selection falls back
   * to when a reload leaves fewer entries.
   */
  private int selectedPosition = 0;

  private SwipeRefreshLayout refreshLayout;

  /**
   * Builds the three chip lists and wires every click handler. onCreateView calls it on each view
   * creation, so the adapters are replaced each time while the selection fields and the positions
   * list carry over.
   */
  private void initViews(View rootView) {
    rootView.findViewById(R.id.iv_nav_close).setOnClickListener(this::onCloseClick);
    refreshLayout = rootView.findViewById(R.id.srl_refresh);
    // Pull-to-refresh reruns the same request as the first load, and both response callbacks stop
    // the spinner.
    refreshLayout.setOnRefreshListener(this::loadPositions);

    // doc status
    List<String> statusNames = new ArrayList<>();
    statusNames.add("全部");
    statusNames.add("在线");
    statusNames.add("离线");
    statusAdapter = new BaseRecyclerAdapter<String>(R.layout.item_simple_text_2, statusNames) {

      @Override
      public void bindItem(RecyclerView.ViewHolder holder, String item, int position) {
        UiUtils.setTextSafe(((TextView) holder.itemView), item);
        // Selection is by index, so the highlighted chip follows selectedStatus rather than any
        // per-item state; requireNonNull makes binding throw if the fragment has no context.
        if (selectedStatus == position) {
          //item selected
          holder.itemView.setBackgroundResource(R.drawable.shape_blue_corners_16);
          ((TextView) holder.itemView).setTextColor(
              ContextCompat.getColor(
                  Objects.requireNonNull(SelectFilterConditionFragment.this.getContext()),
                  R.color.white));
        } else {
          holder.itemView.setBackgroundResource(R.drawable.shape_white_corners_16_stroke_1);
          ((TextView) holder.itemView).setTextColor(
              ContextCompat.getColor(
                  Objects.requireNonNull(SelectFilterConditionFragment.this.getContext()),
                  R.color.blue));
        }
      }
    };
    statusAdapter.setOnItemClickListener(this::onStatusSelected);
    RecyclerView rvDocStatus = rootView.findViewById(R.id.rv_doctor_status);
    rvDocStatus.setLayoutManager(new FlowLayoutManager());
    rvDocStatus.setNestedScrollingEnabled(false);
    rvDocStatus.setAdapter(statusAdapter);

    // services
    List<String> serviceNames = new ArrayList<>();
    serviceNames.add("不限");
    serviceNames.add("图文");
    serviceNames.add("电话");
    serviceNames.add("视频");
    serviceAdapter = new BaseRecyclerAdapter<String>(R.layout.item_simple_text_2, serviceNames) {
      @Override
      public void bindItem(RecyclerView.ViewHolder holder, String item, int position) {
        UiUtils.setTextSafe((TextView) holder.itemView, item);
        if (selectedService == position) {
          //item selected
          holder.itemView.setBackgroundResource(R.drawable.shape_blue_corners_16);
          ((TextView) holder.itemView).setTextColor(
              ContextCompat.getColor(
                  Objects.requireNonNull(SelectFilterConditionFragment.this.getContext()),
                  R.color.white));
        } else {
          holder.itemView.setBackgroundResource(R.drawable.shape_white_corners_16_stroke_1);
          ((TextView) holder.itemView).setTextColor(
              ContextCompat.getColor(
                  Objects.requireNonNull(SelectFilterConditionFragment.this.getContext()),
                  R.color.blue));
        }
      }
    };
    serviceAdapter.setOnItemClickListener(this::onServiceSelected);
    RecyclerView rvService = rootView.findViewById(R.id.rv_doctor_service);
    rvService.setLayoutManager(new FlowLayoutManager());
    rvService.setNestedScrollingEnabled(false);
    rvService.setAdapter(serviceAdapter);

    // position
    positionAdapter = new BaseRecyclerAdapter<Position>(R.layout.item_simple_text_2,
        positions) {
      @Override
      public void bindItem(RecyclerView.ViewHolder holder, Position item, int position) {
        // Only the position name is shown, and that same name is what confirm sends as the filter
        // value.
        UiUtils.setTextSafe((TextView) holder.itemView, item.getName());

        if (selectedPosition == position) {
          //item selected
          holder.itemView.setBackgroundResource(R.drawable.shape_blue_corners_16);
          ((TextView) holder.itemView).setTextColor(
              ContextCompat.getColor(
                  Objects.requireNonNull(SelectFilterConditionFragment.this.getContext()),
                  R.color.white));
        } else {
          holder.itemView.setBackgroundResource(R.drawable.shape_white_corners_16_stroke_1);
          ((TextView) holder.itemView).setTextColor(
              ContextCompat.getColor(
                  Objects.requireNonNull(SelectFilterConditionFragment.this.getContext()),
                  R.color.blue));
        }
      }
    };
    positionAdapter.setOnItemClickListener(this::onPositionSelected);
    RecyclerView rvPosition = rootView.findViewById(R.id.rv_doctor_position);
    rvPosition.setLayoutManager(new FlowLayoutManager());
    rvPosition.setNestedScrollingEnabled(false);
    rvPosition.setAdapter(positionAdapter);

    // Reset only rewinds the local selections; the host's parameters keep their old values until
    // confirm.
    rootView.findViewById(R.id.tv_reset).setOnClickListener(this::onResetClick);
    rootView.findViewById(R.id.tv_confirm).setOnClickListener(this::onConfirmClick);
  }

  private void onCloseClick(View view) {
    dismiss();
  }

  /**
   * notifyDataSetChanged redraws every chip, so the old choice loses its highlight as the new one
   * gains it.
   */
  private void onStatusSelected(int position) {
    selectedStatus = position;
    statusAdapter.notifyDataSetChanged();
  }

  private void onServiceSelected(int position) {
    selectedService = position;
    serviceAdapter.notifyDataSetChanged();
  }

  private void onPositionSelected(int position) {
    selectedPosition = position;
    positionAdapter.notifyDataSetChanged();
  }

  private void onResetClick(View view) {
    selectedStatus = 0;
    selectedService = 0;
    selectedPosition = 0;
    statusAdapter.notifyDataSetChanged();
    serviceAdapter.notifyDataSetChanged();
    positionAdapter.notifyDataSetChanged();
  }

  /**
   * Does nothing, and leaves the dialog open, if the activity is not a SearchDoctorHost. Otherwise
   * it overwrites the host's SearchParam in place, setting every field this dialog owns, either to
   * a value or to null, on each confirm.
   */
  private void onConfirmClick(View view) {
    if (getActivity() instanceof SearchDoctorHost) {
      SearchDoctorParam.SearchParam searchParam = ((SearchDoctorHost) getActivity())
          .getSearchDoctorParam()
          .getSearchParam();

      // doc status
      switch (selectedStatus) {
        // The chip index maps straight to the online value: index 1 sends 1, index 2 sends 2, and
        // index 0 clears the filter with null.
        case 1:
          searchParam.setIsOnLine(1);
          break;
        case 2:
          searchParam.setIsOnLine(2);
          break;
        default:
          searchParam.setIsOnLine(null);
          break;
      }

      // services
      switch (selectedService) {
        // At most one service filter is active: the chosen service's price field is set to 1 and
        // the other two are nulled. For example, the fourth chip (index 3) leaves only videoPrice
        // set.
        case 1:
          searchParam.setImageTextPrice(1);
          searchParam.setPhonePrice(null);
          searchParam.setVideoPrice(null);
          break;
        case 2:
          searchParam.setImageTextPrice(null);
          searchParam.setPhonePrice(1);
          searchParam.setVideoPrice(null);
          break;
        case 3:
          searchParam.setImageTextPrice(null);
          searchParam.setPhonePrice(null);
          searchParam.setVideoPrice(1);
          break;
        default:
          searchParam.setImageTextPrice(null);
          searchParam.setPhonePrice(null);
          searchParam.setVideoPrice(null);
          break;
      }

      // positions
      if (selectedPosition != 0) {
        // Index 0 is the synthetic entry, so only a real loaded position sends its name. The index
        // is always valid here because selections come from the loaded list and the check after
        // each load pulls out-of-range values back to 0.
        searchParam.setPosition(positions.get(selectedPosition).getName());
      } else {
        searchParam.setPosition(null);
      }

      ((SearchDoctorHost) getActivity()).applyFilter();
      dismiss();
    }
  }

  /**
   * A response code of 0 means success, and a missing code reads as -1. Any other response stops
   * the spinner but leaves the current list unchanged.
   */
  private void onPositionsLoaded(JSONObject response) {
    refreshLayout.setRefreshing(false);
    if (response.optInt("code", -1) == 0) {

      // The data field is parsed as a Position array; a null result still yields a list holding
      // only the synthetic entry.
      List<Position> array = JsonUtils.fromJsonArray(response.optString("data"), Position[].class);

      Position defaultItem = new Position();
      defaultItem.setName("全部");
      positions.clear();
      positions.add(0, defaultItem);
      if (array != null) {
        positions.addAll(array);
      }
      // Keeps the selection valid when the reloaded list is shorter. For example, if index 5 was
      // selected and the new list has 3 entries (the synthetic one plus 2), the selection falls
      // back to 0.
      if (selectedPosition >= positions.size()) {
        selectedPosition = 0;
      }
      positionAdapter.notifyDataSetChanged();
    }
  }

  private void onPositionsError(VolleyError error) {
    refreshLayout.setRefreshing(false);
    ToastUtils.show("加载部门失败");
    LogUtils.handleVolleyError(error);
  }

  /**
   * The result arrives through onPositionsLoaded or onPositionsError.
   */
  private void loadPositions() {
    VolleyRequestManager.getInstance().postJson(
        "https://hospital.example/position/all",
        this::onPositionsLoaded,
        this::onPositionsError
    );
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Stretches the dialog window to fill both dimensions; requireNonNull throws if the dialog has
    // no window.
    Objects.requireNonNull(getDialog().getWindow())
        .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    // The inflated view is cached in rootView, so the first load and its spinner run only for the
    // first view, and later calls reuse that view.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_select_filter_condition, container,
          false);
      initViews(rootView);
      refreshLayout.setRefreshing(true);
      loadPositions();
    } else {
      // A reused view may still be attached to its previous parent, so it is detached before being
      // returned again.
      if (rootView.getParent() != null) {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
      }
    }
    // Runs for both new and reused views, so on first creation initViews has already run once
    // above. This pass rebuilds the adapters around the same selection fields and positions list.
    initViews(rootView);

    return rootView;
  }
}

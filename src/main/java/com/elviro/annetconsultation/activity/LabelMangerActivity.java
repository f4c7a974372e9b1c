/*
 * Manages one patient label whose id comes from the launching intent: it lists the label's
 * patients, lets the user select and remove some, rename or delete the label, and add patients
 * through a search dialog. loadPatients is the one refresh path, run from readLabelIdFromIntent,
 * onRestart, onResume, after a successful removal and when the search dialog closes; it replaces
 * patients with the server's list. editMode decides whether a row tap toggles selectedPatients or
 * opens that patient's consulting chat. initViews must run before the first load, since the load
 * callbacks use the views and adapter it creates.
 */
package com.elviro.annetconsultation.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.adapter.CheckablePatientAdapter;
import com.elviro.annetconsultation.adapter.OnItemClickListener;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientNet;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.fragment.consultingaddressbook.SearchUserFragment;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.hospital.szykyy.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义标签管理页
 * 可进行标签重命名，删除，加/减人，
 */

public class LabelMangerActivity extends BaseActivity {

	private BottomSheetDialog bottomSheetDialog;
	/**
	 * When true, row taps toggle selection and the delete text replaces the edit icon; it is set
	 * only through setEditMode.
	 */
	private boolean editMode;
	private TextView deleteTextView;
	private Button addButton;
	private View emptyTipView;
	private String labelId;
	private SwipeMenuRecyclerView patientRecyclerView;
	private CheckablePatientAdapter patientAdapter;
	/**
	 * Reassigned to each non-empty server result in loadPatients; row positions index into
	 * whatever list it currently holds.
	 */
	private List<PatientNet> patients = new ArrayList<>();
	private ImageView editIcon;
	/**
	 * Patients picked in edit mode, kept free of duplicates by toggleSelection; cleared only after
	 * a successful removal.
	 */
	private final List<PatientNet> selectedPatients = new ArrayList<>();

	private void onAddButtonClick(View v) {
		showSearchUserDialog();
	}


	private void onDeleteClick(View v) {
		deleteSelectedPatients();
	}

	private void onEditClick(View v) {
		showBottomMenu();
	}

	private void onBackClick(View v) {
		finish();
	}

	/**
	 * Builds two right-side swipe actions for each row, a text item and a delete item with an
	 * icon, sized from dimension resources.
	 */
	private final SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
		int height = getResources().getDimensionPixelSize(R.dimen.item_height);
		int width = getResources().getDimensionPixelSize(R.dimen.item_width);


		SwipeMenuItem toReadItem = new SwipeMenuItem(this);
		toReadItem.setBackground(R.drawable.selector_orange);
		toReadItem.setText(CommonUtil.getStringRes(R.string.one_key_read_str));
		toReadItem.setTextColor(Color.WHITE);
		toReadItem.setWidth(width);
		toReadItem.setHeight(-1);
		rightMenu.addMenuItem(toReadItem);


		SwipeMenuItem deleteItem = new SwipeMenuItem(this);
		deleteItem.setBackground(R.drawable.selector_red);
		deleteItem.setImage(R.drawable.ic_action_delete);
		deleteItem.setText(CommonUtil.getStringRes(R.string.delete_news_str));
		deleteItem.setTextColor(Color.WHITE);
		deleteItem.setWidth(height);
		deleteItem.setHeight(-1);
		rightMenu.addMenuItem(deleteItem);


	};


	/**
	 * Any swipe-menu item click only closes the open menu; no other action is taken here.
	 */
	private final OnSwipeMenuItemClickListener swipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
		@Override
		public void onItemClick(Closeable menuBridge, int position, int menuPosition, int direction) {
			menuBridge.smoothCloseMenu();
		}
	};


	// 编辑标签窗口的确认操作
	private void renameTag(CustomDialog.Builder builder, DialogInterface dialog, int which) {
		// On blank input this only shows a toast and never dismisses the dialog; only
		// renameLabel's success callback does that.
		String content = builder.getInputText();
		if (!CommonUtil.isBlank(content)) {
			//标签重命名
			renameLabel(content, dialog);
		} else {
			ToastUtils.showMessage("标签名称不能为空");
		}
	}

	private void onDeleteUserClick(View v) {
		// Each bottom-sheet option closes the sheet before acting; this one enters edit mode so
		// rows become selectable.
		bottomSheetDialog.dismiss();
		setEditMode(true);
	}

	private void onDeleteTagClick(View v) {
		bottomSheetDialog.dismiss();
		showDeleteTagDialog();
	}

	private void onEditTagClick(View v) {
		bottomSheetDialog.dismiss();
		showEditTagDialog();
	}

	private void showEditTagDialog() {
		// Builds a rename dialog with an input field; its positive button passes this builder to
		// renameTag so the typed text can be read there.
		CustomDialog.Builder builder = new CustomDialog.Builder(LabelMangerActivity.this);
		builder.setContentLayout(R.layout.view_edittext_dialog);
		builder.setPositiveButton("修改标签",
				(dialog, which) -> renameTag(builder, dialog, which));

		builder.setNegativeButton(
				CommonUtil.getStringRes(R.string.annet_cancel),
				(dialog, which) -> {
					// 取消按钮点击
					dialog.dismiss();
				});
		builder.setTitle("新建标签");

		//显示对话框
		builder.createEditTextDialog().show();
	}

	private void showBottomMenu() {
		// A new sheet is created on each call and kept in the field so the option handlers can
		// dismiss it.
		bottomSheetDialog = new BottomSheetDialog(this, R.style.Dialog_NoTitle);
		bottomSheetDialog.setOnDismissListener(dialog -> {

		});
		View bottomSheetView = LayoutInflater.from(this)
				.inflate(R.layout.dialog_bottom_select, null);
		TextView deleteUserTextView = (TextView) bottomSheetView.findViewById(R.id.tv_del_user);
		TextView deleteTagTextView = (TextView) bottomSheetView.findViewById(R.id.tv_del_tag);
		TextView editTagTextView = (TextView) bottomSheetView.findViewById(R.id.tv_edit_tag);


		deleteUserTextView.setOnClickListener(v -> onDeleteUserClick(v));
		deleteTagTextView.setOnClickListener(v -> onDeleteTagClick(v));
		editTagTextView.setOnClickListener(v -> onEditTagClick(v));
		bottomSheetDialog.setContentView(bottomSheetView);
		bottomSheetDialog.show();
	}

	private void setEditMode(boolean editMode) {
		// Switches the adapter's selectable state and trades the edit icon for the delete text, or
		// back.
		this.editMode = editMode;
		patientAdapter.setSelectable(editMode);
		deleteTextView.setVisibility(editMode ? View.VISIBLE : View.GONE);
		editIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
	}


	private void loadPatients() {
		// Stops without a request when the session has no doctor id.
		if (CommonUtil.isBlank(UserSession.getInstance().getInfo().getDoctorId())) {
			LogUtils.logMessage(" 医生ID不能为空");
			return;
		}
		ConsultApi.getLabelPatients(labelId, new ValueCallBack<List<PatientNet>>() {
			@Override
			public void onSuccess(List<PatientNet> value) {
				// An empty or null result hides the list area and shows the empty tip instead.
				if (value == null || value.size() == 0) {
					findViewById(R.id.ll_tag).setVisibility(View.GONE);
					emptyTipView.setVisibility(View.VISIBLE);
				} else {
					//加载数据
					findViewById(R.id.ll_tag).setVisibility(View.VISIBLE);
					emptyTipView.setVisibility(View.GONE);
					patients = new ArrayList<>();
					patients = value;
					// The adapter is given the new list, reattached and notified so it shows it.
					patientAdapter.setNets(patients);
					patientRecyclerView.setAdapter(patientAdapter);
					patientAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(int code, String msg) {
				//错误
				LogUtils.info("获取标签内患者为空");
				// On error only the list area is hidden; the empty tip keeps its previous
				// visibility.
				findViewById(R.id.ll_tag).setVisibility(View.GONE);
			}
		});
	}

	private void toggleSelection(int position) {
		// Adds the patient if not yet selected and otherwise removes it, comparing with equals
		// through contains and remove. The delete text then reads 删除 in red when at least one
		// patient is picked and 取消 in gray when none are, matching deleteSelectedPatients, which
		// only leaves edit mode on an empty selection.
		PatientNet patientNet = patients.get(position);
		if (patients.get(position) == null) return;
		PatientNet currentNet = patients.get(position);
		if (selectedPatients.contains(currentNet)) {
			selectedPatients.remove(currentNet);
		} else {
			selectedPatients.add(currentNet);
		}
		if (selectedPatients.size() > 0) {
			deleteTextView.setText("删除");
			deleteTextView.setTextColor(getResources().getColor(R.color.common_bg_red));
		} else {
			deleteTextView.setText("取消");
			deleteTextView.setTextColor(getResources().getColor(R.color.advice_gray));
		}
	}

	private void showSearchUserDialog() {
		// 弹出dialog 选择要添加的人
		if (getFragmentManager() == null) {
			return;
		}
		// Reuses an already added search fragment found by tag rather than creating a second one,
		// and passes labelId to it as the room id.
		Fragment  prev = getSupportFragmentManager().findFragmentByTag("SearchUserFragment");
		SearchUserFragment searchUserFragment = prev != null
				? (SearchUserFragment)prev : new SearchUserFragment();
		searchUserFragment.setRoomId(labelId);
		searchUserFragment.setDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Reloads the list when the search dialog closes, so newly added patients appear.
				loadPatients();
			}
		});
		searchUserFragment.show(getSupportFragmentManager(), "SearchUserFragment");
	}

	private void deleteLabel() {
		ConsultApi.deleteLabel(labelId, new ValueCallBack<Boolean>() {

			@Override
			public void onSuccess(Boolean value) {
				// On success the label no longer exists, so the activity finishes.
				ToastUtils.showSuccess("删除成功");
				finish();
			}

			@Override
			public void onError(int code, String msg) {
				ToastUtils.showFailure("添加标签失败");
			}
		});


	}

	private void showDeleteTagDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setContentLayout(R.layout.view_base_dialog);
		builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok),
				(dialog, which) -> onDeleteTagConfirmed(dialog, which));

		builder.setNegativeButton(
				CommonUtil.getStringRes(R.string.annet_cancel),
				(dialog, which) -> {
					// 取消按钮点击
					dialog.dismiss();
				});
		builder.setTitle("删除标签");
		builder.setMessage("删除标签后，标签内的病人不会删除，确定删除该标签？");
		//显示对话框
		builder.createBaseDialog().show();
	}

	private void deleteSelectedPatients() {
		if (selectedPatients.size() > 0) {
			// Fills ids in selection order; indexOf finds each patient's own slot because the list
			// holds no duplicates, e.g. the selection [A, B] gives [A.id, B.id].
			Long[] ids = new Long[selectedPatients.size()];
			for (PatientNet netBean : selectedPatients) {
				Long id = netBean.getId();
				ids[selectedPatients.indexOf(netBean)] = id;
			}

			// Edit mode is left before the request returns; on failure the selection is kept,
			// since it is cleared only on success.
			setEditMode(false);

			ConsultApi.deleteLabelPatient(labelId, ids, new ValueCallBack<Boolean>() {

				@Override
				public void onSuccess(Boolean value) {
					selectedPatients.clear();
					ToastUtils.showSuccess("删除成功");
					loadPatients();
				}

				@Override
				public void onError(int code, String msg) {
					ToastUtils.showFailure("删除失败");
				}
			});
		} else {
			setEditMode(false);
		}

	}

	private void renameLabel(String content, DialogInterface dialog) {
		ConsultApi.updateLabel(labelId, content, new ValueCallBack<Boolean>() {

			@Override
			public void onSuccess(Boolean value) {
				dialog.dismiss();
				ToastUtils.showSuccess("修改成功");
			}

			@Override
			public void onError(int code, String msg) {
				ToastUtils.showFailure("添加标签失败");
			}
		});
	}

	private void readLabelIdFromIntent() {
		labelId = getIntent().getStringExtra("labelId");
		// Without a label id no load is started here.
		if (CommonUtil.isBlank(labelId)) {
			return;
		}
		loadPatients();

	}

	private void initViews() {
		emptyTipView = findViewById(R.id.ll_empty_tip);
		findViewById(R.id.tv_add_tag).setOnClickListener(v -> onAddTagClick(v));
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(v -> onAddButtonClick(v));
		deleteTextView = (TextView) findViewById(R.id.tv_del);
		deleteTextView.setOnClickListener(v -> onDeleteClick(v));
		patientRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.rv_patient);
		patientRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		//取消动画
		patientRecyclerView.setItemAnimator(null);
		patientRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
		patientRecyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
		patientAdapter = new CheckablePatientAdapter(patients);
		patientAdapter.setItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// In edit mode a tap toggles selection; otherwise it fetches the patient's
				// consulting room, shows a waiting dialog that both callbacks dismiss, and opens
				// the chat only if the result is a ConsultingRoomBean.
				if (editMode) {
					toggleSelection(position);
				} else {
					PatientNet patientNet = patients.get(position);
					DialogUtil.showWaitingDialog(LabelMangerActivity.this);
					ConsultApi.getConsultingRoomDetails(patientNet.getConsultingRoomNo(), new ResponseCallBack() {
						@Override
						public void failCallBack(String msg) {
							DialogUtil.dismissAll();
							ToastUtils.showMessage(msg);
						}

						@Override
						public void successCallBack(Object object) {
							DialogUtil.dismissAll();
							if (object instanceof ConsultingRoomBean) {
								ConsultingRoomBean roomBean = (ConsultingRoomBean) object;
								ConsultingChatActivity.start(LabelMangerActivity.this, roomBean);
							}

						}
					});

				}
			}
		});
		editIcon = (ImageView) findViewById(R.id.iv_edit);
		editIcon.setOnClickListener(v -> onEditClick(v));
		findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
		patientRecyclerView.addItemDecoration(new DividerItemDecoration());
	}

	private void onDeleteTagConfirmed(DialogInterface dialog, int which) {
		deleteLabel();
		// The dialog is dismissed right after the delete request is started, without waiting for
		// its callback.
		dialog.dismiss();
	}

	private void onAddTagClick(View v) {
		showSearchUserDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_times);
		// initViews runs first because readLabelIdFromIntent may start a load whose callbacks use
		// the views and adapter.
		initViews();
		readLabelIdFromIntent();
	}

	@Override
	protected void onRestart() {

		// Android calls onResume after onRestart, so returning to this screen loads the patients
		// twice; on first launch they likewise load from readLabelIdFromIntent and again from
		// onResume.
		loadPatients();
		super.onRestart();
	}

	@Override
	protected void onResume() {

		loadPatients();
		super.onResume();
	}
}

/*
 * Runs one search screen whose mode comes from the "fromActivity" intent extra: filtering stored
 * contacts, finding a new friend by phone or user id, searching the focused hospital's inpatients
 * through DcmtkJni, looking up ICD-10 codes, or searching hospitals by name. onCreate reads the
 * extra before initViews, which picks the hint, adapter and click handler for that mode. Each
 * keystroke reaches onTextChanged, which branches on the same string to filter, search or hide the
 * list. Picks return a result and finish, open a user detail screen, or post the patient on the
 * EventBus. The patient and ICD modes register refreshReceiver in initViews and unregister it in
 * onDestroy.
 */
package com.elviro.annetconsultation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.adapter.BaseListAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder2;
import com.elviro.annetconsultation.adapter.PatientListAdapter3;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.engine.event.DataHolder;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.network.WebServiceTask;
import com.elviro.annetconsultation.request.CacheStore3;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoManager2;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SearchActivity extends PatientBaseActivity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener, View.OnFocusChangeListener {
	private EditText searchEdit;
	/**
	 * Hospital passed in the "hospitalInfo" extra in patient mode; searchPatients takes the data
	 * account and token from it and returns early while it is null, and a picked patient is
	 * written back into it.
	 */
	private NewHospitalBean focusHospital = null;
	private LinearLayout emptyView;
	private ListView resultList;// 显示搜索结果
	private TextView cancelText;
	private TextView friendsText;
	private PatientListAdapter3 patientAdapter;
	private View clearButton;// 清除按钮
	private View friendsLayout;// 搜索好友布局
	private ArrayAdapter<String> resultAdapter = null;
	/**
	 * Parallel to hospitals: index i holds the trimmed name of hospitals.get(i), so a list
	 * position maps straight to the bean in onHospitalItemClick.
	 */
	private String[] hospitalNames;
	private List<NewHospitalBean> hospitals;
	/**
	 * Name of the launching screen; every mode test compares a literal with equals on it, so a
	 * missing extra ends up in the hospital-search branches of initViews and onTextChanged.
	 */
	private String fromActivity = "";
	private UserAdapter userAdapter;
	/**
	 * Backing list for userAdapter in both contact modes; it is final and is cleared and refilled
	 * in place, so the adapter built in initViews keeps showing it.
	 */
	private final List<UserBaseInfoBean> users = new ArrayList<>();
	/**
	 * searchPatients swaps in a new list together with a new adapter, and onPatientItemClick reads
	 * positions from whichever list is current.
	 */
	private List<PatientBean> patients = new ArrayList<>();// 患者列表
	/**
	 * True once the patient query has two or more characters; it makes the cancel view act as a
	 * search button in onClick.
	 */
	private boolean isSearching = false;// 是否取消或搜索
	/**
	 * Read once from the local user database in initViews; filterContacts only reads this snapshot
	 * and never reloads it.
	 */
	private List<UserBaseInfoBean> contacts;
	/**
	 * Display rows of the form "code name" built from the ICD-10 reply; onIcdItemClick returns the
	 * row at the clicked position.
	 */
	private final ArrayList<String> icdNames = new ArrayList<>();
	/**
	 * On a refreshPatientAction broadcast, re-runs the patient search for the current text, or
	 * only redraws the patient list when the field is blank.
	 */
	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String key = searchEdit.getText().toString().trim();
			if (!CommonUtil.isBlank(key)) {
				searchPatients(key);
			} else if (patientAdapter != null) {
				patientAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 查询医院网络请求
	 * 
	 * @param hospitalName
	 */
	private void searchHospitals(String hospitalName) {
		// Uri.encode percent-escapes the name so spaces and non-ASCII characters fit in the path
		// segment.
		String url = ServerUrls.getAppUrl() + "/org/searchOrg/" + Uri.encode(hospitalName);
		// Results go to onHospitalsLoaded while the query still matches the text field. Errors are
		// only logged, so the previous list stays on screen.
		VolleyRequestManager.getInstance().getJson(url, response -> {
			// Example: typing "ab" then "abc" sends two requests; if the "ab" reply arrives after
			// the field reads "abc", it is ignored.
			if (hospitalName.equals(searchEdit.getText().toString().trim())) {
				onHospitalsLoaded(response);
			}
		}, LogUtils::handleVolleyError);
	}

	/**
	 * 过滤联系人
	 */
	private void filterContacts(String focus) {
		// Without contacts there is nothing to filter and the previous matches stay shown.
		if (contacts == null || contacts.size() < 1)
			return;
		// Rebuilt from scratch on each keystroke, so the list holds only matches of the current
		// text.
		users.clear();
		for (UserBaseInfoBean userBaseInfoBean : contacts) {
			// Contacts without a sort name go through TencentImHelper.computeSortName before the
			// match test below.
			if (CommonUtil.isBlank(userBaseInfoBean.getSortName())) {
				TencentImHelper.computeSortName(userBaseInfoBean);
			}
			// A case-sensitive substring test on the untrimmed input: "an" matches "Zhang" but "
			// an" does not.
			if (userBaseInfoBean.getSortName().contains(focus)) {
				users.add(userBaseInfoBean);
			}
		}
		userAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据关键字查询ICD-10
	 */
	private void searchIcdCodes(String key) {
		// The same key is sent as both the code and the name parameter.
		String[] keys = new String[] { "code", "name" };
		String[] values = new String[] { key, key };
		new WebServiceTask<Object>() {
			@Override
			protected void onPostExecute(String result) {
				RequestNetDataBean rnd = JsonUtils.parseRequestData(result);
				// A failed or unparsable reply hides the list rather than keeping the old rows.
				if (rnd != null && rnd.checkRequestSucces()) {
					resultList.setVisibility(View.VISIBLE);
					// Each map entry becomes one row in the parsed order, e.g. key "K1" with value
					// "Name" gives "K1 Name".
					LinkedHashMap<String, String> map = JsonUtils.parseLinkedMap(rnd.getData());
					// icdNames is final, so it is emptied and refilled in place; onIcdItemClick
					// indexes this same list.
					if (icdNames.size() != 0) {
						icdNames.clear();
					}
					for (Map.Entry<String, String> entry : map.entrySet()) {
						icdNames.add(entry.getKey() + " " + entry.getValue());
					}
					// A fresh adapter wrapping the shared icdNames list is set on every successful
					// reply.
					resultAdapter = new ArrayAdapter<>(CCPApplication.getInstance().getApplicationContext(),
							R.layout.view_text_list_view, icdNames);
					resultList.setAdapter(resultAdapter);
					resultAdapter.notifyDataSetChanged();
				} else {
					resultList.setVisibility(View.GONE);
				}
			}
		}.executeProxy(10811, keys, values);
	}

	/**
	 * 添加新朋友
	 * 
	 */
	private void addFriend(String account) {
		// Checks run in order: blank input, own user id, then digits only; only an 11-digit phone
		// number or a 6-digit user id reaches the IM lookup.
		if (CommonUtil.isBlank(account)) {
			ToastUtils.show(CommonUtil.getStringRes(R.string.annet_input_not_empty));
			return;
		}
		if (UserSession.getUserId().equals(account)) {// 判断输入的是否是自己
			ToastUtils.show(CommonUtil.getStringRes(R.string.not_add_self));
			return;
		}
		if (CommonUtil.isDigitsOnly(account)) {// 判断输入的是否是数字
			String phone = "";
			String id = "";
			// Exactly one of phone or id is filled and the other stays empty: 11 digits fill
			// phone, 6 digits fill id, and 5 digits are rejected with a toast.
			if (account.length() == 11) {// 手机号
				// The user-id check above cannot catch the user's own phone number, so 11-digit
				// input is also compared with the stored phone of the signed-in user.
				if (isSelfPhone(account)) {
					ToastUtils.show(CommonUtil.getStringRes(R.string.not_add_self));
					return;
				}
				phone = account;
			} else if (account.length() == 6) {// 用户Id
				id = account;
			} else {
				ToastUtils.show(CommonUtil.getStringRes(R.string.please_input_right_account));
				return;
			}
			TencentImHelper.searchUserBySign(id, phone, new ResponseCallBack() {
				@Override
				public void successCallBack(Object ojb) {
					UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) ojb;
					if (userBaseInfoBean == null) {
						LogUtils.logMessage("searchNewFriends ---- userBaseInfoBean == null");
						return;
					}
					// A hit replaces the whole list with that single user; a failure is only
					// logged and the list stays as it was.
					users.clear();
					users.add(userBaseInfoBean);
					userAdapter.notifyDataSetChanged();
				}

				@Override
				public void failCallBack(String msg) {
					LogUtils.logMessage("searchNewFriends ---- " + msg);
				}
			});
		} else {
			ToastUtils.show(CommonUtil.getStringRes(R.string.please_input_right_account));
		}
	}

	private void showKeyboard() {
		// The keyboard is requested only when the field actually took focus; flag 1 is
		// InputMethodManager.SHOW_IMPLICIT.
		if (searchEdit.requestFocus()) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, 1);
		}
	}

	private void hideKeyboard() {
		// Focus is cleared first, then the keyboard is hidden through the field's window token.
		searchEdit.clearFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(),
				0);
	}

	private void readIntentExtras() {
		// Must run before initViews, which branches on this value.
		fromActivity = getIntent().getStringExtra("fromActivity");
	}

	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.et_search_hospital);
		cancelText = (TextView) findViewById(R.id.tv_search_cancel);
		friendsText = (TextView) findViewById(R.id.tv_search_friends);
		clearButton = findViewById(R.id.rl_search_clear);
		clearButton.setOnClickListener(this);
		friendsLayout = findViewById(R.id.rl_search_friends);
		// Ripple drawables need API 21, so SDK_INT above 20 gets the ripple and older devices get
		// a flat white background.
		friendsLayout.setBackgroundResource(
				android.os.Build.VERSION.SDK_INT > 20 ? R.drawable.ripple_bg : R.color.common_bg_white);
		friendsLayout.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		resultList = (ListView) findViewById(R.id.lv_search_hospital);
		emptyView = (LinearLayout) findViewById(R.id.ll_no_context);
		// Hidden by default; the contact, friend, patient and ICD branches below show it again,
		// while hospital mode waits for the first result.
		resultList.setVisibility(View.GONE);
		searchEdit.addTextChangedListener(this);

		// 按来源页面设置适配器与监听事件
		if ("TabContactsFragment".equals(fromActivity)) {// 联系人列表搜索
			searchEdit.setHint(CommonUtil.getStringRes(R.string.input_name));
			resultList.setVisibility(View.VISIBLE);
			contacts = UserInfoManager.getInstance().getUserDb().getAllUsers();
			userAdapter = new UserAdapter(this, users, R.layout.contacts_child_item);
			resultList.setAdapter(userAdapter);
			resultList.setOnItemClickListener((adapterView, view, i, l) -> {
				onContactItemClick(adapterView, view, i, l);
			});
		} else if ("CreateTypeActivity".equals(fromActivity) || "NewFriendActivity".equals(fromActivity)) {// 添加好友
			searchEdit.setHint(CommonUtil.getStringRes(R.string.input_phone_account_to_search));
			resultList.setVisibility(View.VISIBLE);
			contacts = UserInfoManager.getInstance().getUserDb().getAllUsers();
			userAdapter = new UserAdapter(this, users, R.layout.contacts_child_item);
			resultList.setAdapter(userAdapter);
			resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(SearchActivity.this, UserDetailActivity.class);
					// The position indexes users directly, matching the order userAdapter
					// displays.
					intent.putExtra("user", users.get(position)); // UserDetailActivity
					intent.putExtra("userBeanType", "UserBaseInfoBean");
					startActivity(intent);
				}
			});
		} else if ("PatientListActivity".equals(fromActivity)) {
			searchEdit.setHint(CommonUtil.getStringRes(R.string.clinic_patient_name));
			// Registered only here and in the ICD branch; onDestroy unregisters in exactly these
			// two modes, and the lists must match or unregisterReceiver throws.
			IntentFilter filter = new IntentFilter();
			filter.addAction(refreshPatientAction);
			registerReceiver(refreshReceiver, filter);

			resultList.setVisibility(View.VISIBLE);
			// Starts on the empty list; searchPatients replaces this adapter once results arrive.
			patientAdapter = new PatientListAdapter3(this, patients, R.layout.item_new_patient_list);
			resultList.setOnItemClickListener((adapterView, view, i, l) -> {
				onPatientItemClick(adapterView, view, i, l);
			});
			resultList.setAdapter(patientAdapter);

			// Without this extra searchPatients returns before searching.
			focusHospital = (NewHospitalBean) getIntent().getSerializableExtra("hospitalInfo");
		} else if ("ApplyReferralActivity".equals(fromActivity)) {
			searchEdit.setHint(CommonUtil.getStringRes(R.string.input_ICD10_code));
			IntentFilter filter = new IntentFilter();
			filter.addAction(refreshPatientAction);
			registerReceiver(refreshReceiver, filter);
			// 搜索
			resultList.setVisibility(View.VISIBLE);
			resultAdapter = new ArrayAdapter<>(CCPApplication.getInstance().getApplicationContext(),
					R.layout.view_text_list_view, icdNames);
			resultList.setAdapter(resultAdapter);
			resultAdapter.notifyDataSetChanged();
			resultList.setOnItemClickListener((adapterView, view, i, l) -> {
				onIcdItemClick(adapterView, view, i, l);
			});
		} else {
			// Reached for AssociatedHospitalActivity, ApplyPermissionActivity and any other or
			// missing source: hospital search.
			resultList.setOnItemClickListener((adapterView, view, i, l) -> {
				onHospitalItemClick(adapterView, view, i, l);
			});
		}
		searchEdit.requestFocus();
	}

	private boolean isSelfPhone(String str) {
		// Each missing piece (blank input, no user database, no stored record for the current
		// user) gives false, so addFriend treats the number as someone else's.
		if (CommonUtil.isBlank(str)) {
			LogUtils.logMessage("judgeIsSelfPhone ---- 判断的手机号为空");
			return false;
		}
		UserInfoManager2 userInfoManager = UserInfoManager.getInstance().getUserDb();
		if (userInfoManager == null) {
			LogUtils.logMessage("judgeIsSelfPhone ---- userBaseInfoDB == null");
			return false;
		}
		UserBaseInfoBean baseInfoBean = userInfoManager.getUser(UserSession.getUserId());
		if (baseInfoBean == null) {
			LogUtils.logMessage("judgeIsSelfPhone ---- baseInfoBean == null");
			return false;
		}
		String ownerPhone = baseInfoBean.getPhone();
		if (CommonUtil.isBlank(ownerPhone)) {
			LogUtils.logMessage("judgeIsSelfPhone ---- 数据库存储的自己手机号为空");
		}
		// A blank stored phone is only logged; the equality test then fails for any 11-digit
		// input.
		return str.equals(ownerPhone);
	}

	private void onContactItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, UserDetailActivity.class);
		intent.putExtra("user", users.get(position)); // UserDetailActivity
		intent.putExtra("userBeanType", "UserBaseInfoBean");
		startActivity(intent);
	}

	private void onPatientItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Ignores positions beyond the current patients list.
		if (patients.size() > i) {
			CacheStore3.clear();
			PatientBean patientBean = patients.get(i);
			patientBean.setPosition(i);

			// The patient and its department are written into focusHospital, which is then cached
			// as the focus hospital before the activity stack is cleared.
			focusHospital.getFocusInfo().setDepartmentName(patientBean.getDeptName());
			focusHospital.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());
			focusHospital.setFocusPatient(patientBean);
			focusHospital.setIsSelected(true);
			HospitalCache.setFocusHospital(focusHospital);
			ActivityStack.getInstance().clear();
			Bundle bundle = new Bundle();
			bundle.putSerializable("PATIENT", patientBean);
			bundle.putBoolean("isAssociated", true);
			// The patient reaches subscribers through EventBus rather than an activity result,
			// with isAssociated set to true.
			EventBus.getDefault().post(new DataHolder(bundle));
		}
	}

	private void onIcdItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns the whole "code name" row under "ICD10" with RESULT_OK; a blank fromActivity
		// leaves the screen open.
		String icd = icdNames.get(position);
		Intent intent = new Intent();
		intent.putExtra("ICD10", icd);
		if (CommonUtil.isBlank(fromActivity))
			return;
		intent.setClass(SearchActivity.this, ApplyReferralActivity.class);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void onHospitalItemClick(AdapterView<?> parent, View view, int position, long id) {
		// hospitals and hospitalNames share indexes, so the clicked position selects the matching
		// bean.
		NewHospitalBean hospitalBean = hospitals.get(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("hospital", hospitalBean);
		intent.putExtras(bundle);

		if (CommonUtil.isBlank(fromActivity))
			return;
		// if we were called from other activities
		if ("AssociatedHospitalActivity".equals(fromActivity)) {
			intent.setClass(SearchActivity.this, AssociatedHospitalActivity.class);
		} else if ("ApplyPermissionActivity".equals(fromActivity)) {
			intent.setClass(SearchActivity.this, ApplyPermissionActivity.class);
		}
		// The hospital goes back under "hospital" with result code 1, not RESULT_OK.
		setResult(1, intent);
		finish();
	}

	/**
	 * 搜索医院结果监听
	 * 
	 * @param jsonObject
	 */
	private void onHospitalsLoaded(JSONObject jsonObject) {
		LogUtils.logMessage(jsonObject.toString());
		ResponseMessage<List<NewHospitalBean>> responseMessage = JsonUtils
				.fromJson(jsonObject, new TypeToken<ResponseMessage<List<NewHospitalBean>>>() {
				}.getType());
		// Only a reply code of "OK" fills the list; any other code hides it.
		if (responseMessage.getCode().equals("OK")) {
			resultList.setVisibility(View.VISIBLE);
			try {
				hospitals = responseMessage.getData();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Rebuilt with the same length and order as hospitals, e.g. three beans give three
			// trimmed names at indexes 0 to 2.
			hospitalNames = new String[hospitals.size()];// 初始化hospitalNames
			for (int i = 0; i < hospitals.size(); i++) {
				NewHospitalBean hospital = hospitals.get(i);
				hospitalNames[i] = hospital.getOrgName().trim();
				LogUtils.logMessage("医院列表" + hospital);
			}
			resultAdapter = new ArrayAdapter<>(CCPApplication.getInstance().getApplicationContext(),
					R.layout.view_text_list_view, hospitalNames);
			resultList.setAdapter(resultAdapter);
			resultAdapter.notifyDataSetChanged();
		} else {
			resultList.setVisibility(View.GONE);
		}
	}

	/**
	 * 查询
	 * 
	 * @param patientName 患者姓名
	 */
	public void searchPatients(String patientName) {
		// Runs the native search synchronously on the calling thread, which for typing is the UI
		// thread.
		String expressStr = "";
		if (CommonUtil.isBlank(patientName))
			return;
		if (focusHospital == null)
			return;
		String dataAccount = focusHospital.getUserDataAccount().getDataAccount();
		String token = focusHospital.getUserDataAccount().getDataToken();
		DcmtkJni dcmtkJni = new DcmtkJni();
		// mac is CommonUtil.encode of "account;token;" built from the focused hospital's data
		// account.
		String mac = CommonUtil.encode(dataAccount + ";" + token + ";");

		long timestamp = System.currentTimeMillis();
		// The current time in milliseconds is passed as a decimal string.
		String timeStr = timestamp + "";
		String searchName;
		// The query carries a NAME: prefix, so typing "Li" sends "NAME:Li".
		searchName = "NAME:" + patientName;

		// count[0] is only logged after the call.
		int[] count = new int[1];
		try {
			long startTime = System.currentTimeMillis();
			LogUtils.logMessage("getPatientList  start)");
			// 根据关键字查询住院病人
			expressStr = dcmtkJni.SearchInPatient(24567, mac, timeStr, dataAccount, searchName, count);
			LogUtils.logMessage("" + count[0]);
			LogUtils.logMessage("getPatientList time:" + (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (CommonUtil.isBlank(expressStr)) {
			resultList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			return;
		}

		// The list and its adapter are replaced together, and the empty view is always shown
		// opposite to the list.
		patients = JsonParser.parsePatientList(expressStr, 1);
		if (patients == null || patients.size() < 1) {
			resultList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			patientAdapter = new PatientListAdapter3(this, patients, R.layout.item_new_patient_list,
					new OnPatientClickListener());
			resultList.setAdapter(patientAdapter);
			resultList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			patientAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// 退出时淡出
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search_clear:
			// Setting empty text also fires onTextChanged, which hides the clear button; patient
			// mode additionally resets the button text and isSearching.
			searchEdit.setText("");
			if ("PatientListActivity".equals(fromActivity)) {
				cancelText.setText(CommonUtil.getStringRes(R.string.annet_cancel));
				isSearching = false;
			}
			if ("ApplyReferralActivity".equals(fromActivity) || "AssociatedHospitalActivity".equals(fromActivity)
					|| "ApplyPermissionActivity".equals(fromActivity)) {
				resultList.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_search_friends:
			// A lookup needs both non-blank input and a connected IM session; blank input only
			// empties the results.
			hideKeyboard();
			String account = searchEdit.getText().toString().trim();
			if (!CommonUtil.isBlank(account)) {
				if (!IMConfig.connected) {
					ToastUtils.show(CommonUtil.getStringRes(R.string.net_error));
					return;
				}
				addFriend(account);
			} else {
				users.clear();
				userAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_search_cancel:
			// The same view acts as search while isSearching is true and as cancel otherwise.
			if (isSearching) {
				searchPatients(searchEdit.getText().toString().trim());// 搜索
			} else {
				finish();// 取消
			}
			break;
		default:
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		readIntentExtras();
		initViews();

		// Show virtual keyboard.
		Timer timer = new Timer();
		// Runs once on a Timer background thread 998 ms after creation to request the keyboard.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, 0);
			}
		}, 998);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the two modes that registered refreshReceiver in initViews.
		if ("PatientListActivity".equals(fromActivity)) {
			if (refreshReceiver != null) {
				unregisterReceiver(refreshReceiver);
			}
		} else if ("ApplyReferralActivity".equals(fromActivity)) {
			if (refreshReceiver != null)
				unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			showKeyboard();
		} else {
			hideKeyboard();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// NO-OP
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// NO-OP
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Branches on the same fromActivity values as initViews, so a new mode needs a branch in
		// both.
		if ("TabContactsFragment".equals(fromActivity)) {
			if (s.toString().length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
				filterContacts(s.toString());
			} else {
				clearButton.setVisibility(View.GONE);
				users.clear();
				userAdapter.notifyDataSetChanged();
			}
		} else if ("CreateTypeActivity".equals(fromActivity) || "NewFriendActivity".equals(fromActivity)) {
			if (s.toString().trim().length() > 0) {
				// Friend mode only shows the prompt row; the actual lookup waits for a tap on that
				// row.
				friendsLayout.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.VISIBLE);
				// 提示搜索好友
				friendsText.setText(CommonUtil.getStringRes(R.string.search_friends) + s);
			} else {
				clearButton.setVisibility(View.GONE);
				friendsLayout.setVisibility(View.GONE);
				users.clear();
				userAdapter.notifyDataSetChanged();
			}
		} else if ("PatientListActivity".equals(fromActivity)) {
			if (s.toString().trim().length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
				// Patient search needs at least two trimmed characters: "a" shows cancel, "ab"
				// runs the search and turns the button into search.
				if (s.toString().trim().length() >= 2) {
					cancelText.setText(CommonUtil.getStringRes(R.string.search_str));// 搜索
					isSearching = true;
					searchPatients(s.toString().trim());
				} else if (s.toString().trim().length() < 2) {
					cancelText.setText(CommonUtil.getStringRes(R.string.annet_cancel));// 取消
					isSearching = false;
				}
			} else {// 输入为空时隐藏列表和清除按钮
				resultList.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
			}
		} else if ("ApplyReferralActivity".equals(fromActivity)) {
			if (s.toString().trim().length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
				// The same two-character threshold applies to ICD lookup; one character hides the
				// list.
				if (s.toString().trim().length() >= 2) {
					// 根据输入的内容进行搜索
					searchIcdCodes(s.toString().trim());
				} else if (s.toString().trim().length() < 2) {
					resultList.setVisibility(View.GONE);
				}
			} else {
				clearButton.setVisibility(View.GONE);
			}
		} else {
			if (s.toString().trim().length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
				// Hospital search uses the same threshold, sending one request per keystroke from
				// the second character on.
				if (s.toString().trim().length() >= 2) {
					// 根据输入的内容进行搜索
					searchHospitals(s.toString().trim());
				} else if (s.toString().trim().length() < 2) {
					resultList.setVisibility(View.GONE);
				}
			} else {
				clearButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// NO-OP
	}

	/**
	 * Binds each user row with its sort name and head image, using the default face drawable when
	 * no URL is set; the check mark and divider are always hidden.
	 */
	public static class UserAdapter extends BaseListAdapter<UserBaseInfoBean> {
		TextView nameText;
		ImageView checkImage;
		ImageView faceImage;
		View lineView;

		public UserAdapter(Context context, List<UserBaseInfoBean> list, int resourceId) {
			super(context, list, resourceId);
		}

		@Override
		public void bindView(CommonViewHolder2 holder, UserBaseInfoBean item) {
			String sortName = item.getSortName();
			String headUrl = item.getHeadIconUrl();
			item.getUserId();
			checkImage = (ImageView) holder.getView(R.id.iv_is_select);
			faceImage = (ImageView) holder.getView(R.id.iv_net_friends_face);
			nameText = (TextView) holder.getView(R.id.tv_item_net_friend_name);
			lineView = holder.getView(R.id.v_net_friend_lines);
			checkImage.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			if (CommonUtil.isBlank(headUrl)) {
				faceImage.setImageResource(R.drawable.annet_chat_male);
			} else {
				UiUtils.loadImageWithPlaceholder(headUrl, faceImage, R.drawable.annet_chat_male);
			}
			nameText.setText(sortName);
		}

	}
}

/*
 * Shows a group chat's details and lets the user rename the group, clear its local messages, quit
 * it, browse the members and invite or remove members. onCreate reads the group id, name, session
 * id and an optional user-card list from the intent and builds the views. loadGroupMembers then
 * fetches the member ids, and refreshMemberList turns them into profiles shown in a grid that ends
 * with an add placeholder and, for the owner only, a delete placeholder. Invites and removals pass
 * through SelectGroupMemberActivity and return to onActivityResult, which applies them through the
 * IM group manager. For sessions whose id starts with "$RecordDiscussion$", the change is also
 * posted to the app server. finish reports the name and the cleared and quit flags back to the
 * caller.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.adapter.BaseListAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder2;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCardBean;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.NestGridView;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.ActionPopup;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity {

	/**
	 * Comes from the "id" extra and is used for every IM group call and for the local group and
	 * conversation stores.
	 */
	private String groupId = "";
	private String groupName = "";
	/**
	 * Recomputed in refreshMemberList from the local group store's owner. It decides whether the
	 * delete placeholder is appended and whether the member count subtracts 2 or 1.
	 */
	private boolean isOwner = false;

	/**
	 * Comes from the "session_id" extra. It keys the local message store and decides, by its
	 * prefix, whether member changes are sent to the server.
	 */
	private static String sessionId = "";
	/**
	 * Real member profiles followed by the placeholder profiles. The adapter holds its own copy,
	 * so every change here must be followed by memberAdapter.setData.
	 */
	private final List<TIMUserProfile> groupMembers = new ArrayList<>();
	/**
	 * Empty profiles that stand for the add and delete grid cells. The adapter and onMemberClick
	 * recognise them by reference, not by content.
	 */
	private TIMUserProfile addButtonProfile;
	private TIMUserProfile deleteButtonProfile;

	private NestGridView memberGrid;
	private TextView groupNameView;
	private TextView memberCountView;

	private ActionPopup deleteFriendPopup;
	private GroupMemberAdapter memberAdapter;
	/**
	 * Reported to the caller by finish as the "session_id" and "quit" booleans.
	 */
	private boolean messagesCleared = false;
	private boolean hasQuitGroup = false;
	/**
	 * Replaced in onCreate by the "userCardList" extra, which may be null. When it is null or
	 * empty, member clicks open openUserDetail instead of openMemberDetail, and the grid shows
	 * group name cards instead of card names.
	 */
	private List<UserCardBean> userCards = new ArrayList<>();

	/**
	 * 查询某一个人详细信息
	 */
	private void openUserDetail(TIMUserProfile userA) {
		// Looks the user up by identifier. On success it opens UserDetailActivity with a
		// UserBaseInfoBean. On failure it only logs, and no screen opens.
		final TIMUserProfile userProfile = userA;
		if (userProfile == null) {
			LogUtils.logMessage("getUserDetail ---- userProfile == null");
			return;
		}
		TencentImHelper.searchUserBySign(userProfile.getIdentifier(), "", new ResponseCallBack() {
			@Override
			public void failCallBack(String message) {
				LogUtils.logMessage("searchNewFriends ---- " + message);
			}

			@Override
			public void successCallBack(Object data) {
				UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) data;
				// A null lookup result is replaced by a bean built from the IM profile's
				// identifier, nickname and face URL.
				if (userBaseInfoBean == null) {
					LogUtils.logMessage("getUserDetail ---- userBaseInfoBean == null");
					userBaseInfoBean = new UserBaseInfoBean();
					userBaseInfoBean.setUserId(userProfile.getIdentifier());
					userBaseInfoBean.setName(userProfile.getNickName());
					userBaseInfoBean.setHeadIconUrl(userProfile.getFaceUrl());
				}
				// Even a bean that the lookup did return gets the IM profile's face URL when its
				// own head icon is blank.
				if (CommonUtil.isBlank(userBaseInfoBean.getHeadIconUrl())) {
					userBaseInfoBean.setHeadIconUrl(userProfile.getFaceUrl());
				}
				Intent intent = new Intent(GroupInfoActivity.this,UserDetailActivity.class);
				intent.putExtra("user", userBaseInfoBean);
				intent.putExtra("userBeanType", "UserBaseInfoBean");
				startActivity(intent);
			}
		});
	}


	private void initViews() {
		memberGrid = (NestGridView) findViewById(R.id.gv_group_member);
		// The adapter copies groupMembers in its constructor. Later updates reach the grid only
		// through setData.
		memberAdapter = new GroupMemberAdapter(this, groupMembers, R.layout.item_group_member);
		memberAdapter.setUserCards(userCards);
		memberGrid.setAdapter(memberAdapter);
		// Clicks go to onMemberClick by position, and that method tells the placeholders apart
		// from real members.
		memberGrid.setOnItemClickListener((parent, view, position, id) -> onMemberItemClick(parent, view, position, id));

		groupNameView = (TextView) findViewById(R.id.tv_group_name);
		memberCountView = (TextView) findViewById(R.id.tv_group_all);
		groupNameView.setText("" + groupName);

		findViewById(R.id.ll_group_name).setOnClickListener(view -> onGroupNameClick(view));
		findViewById(R.id.iv_back).setOnClickListener(view -> onBackClick(view));
		findViewById(R.id.tv_group_clear_msg).setOnClickListener(view -> onClearMsgClick(view));

		// 退出
		findViewById(R.id.btn_group_quit).setOnClickListener(view -> onQuitClick(view));

		findViewById(R.id.ll_group_all_member).setOnClickListener(view -> onAllMemberClick(view));

		// The popup confirms quitting. onDeleteFriendClick quits only when the clicked view is
		// btn_delete_friend; any other view just dismisses the popup.
		deleteFriendPopup = new ActionPopup(GroupInfoActivity.this, view -> onDeleteFriendClick(view));
		deleteFriendPopup.getActionLayout().setVisibility(View.VISIBLE);
		deleteFriendPopup.getActionButton().setText(CommonUtil.getStringRes(R.string.annet_ok));
	}
	private void onMemberItemClick(AdapterView<?> parent, View view, int position, long id) {
		onMemberClick(position);
	}

	private void onGroupNameClick(View v) {
		showRenameDialog();
	}

	private void onBackClick(View v) {
		finish();
	}

	private void onClearMsgClick(View v) {
		clearMessages();
	}

	private void onQuitClick(View v) {
		// Only shows the confirmation popup at the bottom of ll_group. Nothing happens to the
		// group until it is confirmed.
		deleteFriendPopup.showAtLocation((View) findViewById(R.id.ll_group), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void onAllMemberClick(View v) {
		// Mode 4 lists all members for viewing. It is started without a result, so nothing comes
		// back to onActivityResult.
		openSelectMember(4);
	}

	private void onDeleteFriendClick(View v) {
		deleteFriendPopup.dismiss();
		int id = v.getId();
		if (id== R.id.btn_delete_friend) {
			quitGroup();
		}
	}

	private void onGroupNameInput(CustomDialog.Builder builder, DialogInterface dialog1, int which) {
			// A blank name shows a toast and leaves the dialog open. Otherwise modifyGroupName's
			// callbacks dismiss the dialog whether the rename succeeds or fails.
			String console_group_name = builder.getInputText();
			if (!CommonUtil.isBlank(console_group_name)) {
				modifyGroupName(console_group_name, dialog1);
			} else {
				ToastUtils.show("群名称不能为空");
			}
	}

	private void onAddMembersResponse(JSONObject response) {
			LogUtils.logMessage(response.toString());
			// Success means code "OK" together with message "success". Either way the outcome is
			// only logged, and the UI is not changed.
			ResponseMessage<Object> responseMessage = JsonUtils.fromJson(response,
					new TypeToken<ResponseMessage<Object>>() {}.getType());
			if ("OK".equals(responseMessage.getCode()) && "success".equals(responseMessage.getMessage())) {
				LogUtils.logMessage("添加群成员成功！！！");

			} else {
				LogUtils.logMessage("添加群成员失败！！！");
			}
	}

	private void onDeleteMembersResponse(JSONObject response) {
			LogUtils.logMessage(response.toString());
			// Same success test as for adds, and again only logged.
			ResponseMessage<Object> responseMessage = JsonUtils.fromJson(response,
					new TypeToken<ResponseMessage<Object>>() {}.getType());
			if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
				LogUtils.logMessage("删除群成员成功！！！");
			} else {
				LogUtils.logMessage("删除群成员失败！！！");
			}
	}
	private void addUserCard(Object object) {
		// Cards are appended only when the list already holds at least one card, so a screen
		// opened without cards keeps showing group name cards. Objects of any type other than
		// OrgFriendBean, UserBaseInfoBean or ExpertBean are ignored.
		if (userCards!=null&&userCards.size()>0) {
			if (object instanceof OrgFriendBean) {
				userCards.add(new UserCardBean((OrgFriendBean) object));
			} else if (object instanceof UserBaseInfoBean) {
				userCards.add(new UserCardBean((UserBaseInfoBean) object));
			} else if (object instanceof ExpertBean) {
				userCards.add(new UserCardBean((ExpertBean) object));
			}
		}
	}
	private void quitGroup() {
		// The waiting dialog is dismissed in both callbacks.
		DialogUtil.showWaitingDialog(this);
		TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
			@Override
			public void onError(int i, String s) {
				LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
				DialogUtil.dismissAll();
			}

			@Override
			public void onSuccess() {
				// On success the group is removed from the local group and conversation stores.
				// hasQuitGroup is set before finish so that the result carries quit=true.
				AppManager.getInstance().getGroupStore().deleteGroup(groupId);
				hasQuitGroup = true;
				AppManager.getInstance().getConversationStore().deleteConversation(groupId);
				ToastUtils.show(CommonUtil.getStringRes(R.string.quit_group_chat_success));
				// Removing this user on the server is queued before finish. Its response arrives
				// after the screen has closed and is only logged.
				removeSelfMember();
				DialogUtil.dismissAll();
				finish();
			}
		});
	}

	private void removeSelfMember() {
		// Collects the current user's own profile by identifier. An empty list, or a session
		// without the discussion prefix, makes removeDiscussionMembers return without a request.
		List<TIMUserProfile> delList = new ArrayList<>();
		for (TIMUserProfile profile : groupMembers) {
			if (UserSession.getUserId().equals(profile.getIdentifier())) {
				delList.add(profile);
			}
		}
		removeDiscussionMembers(delList);
	}

	/**
	 * 查询该成员的群名片显示到textView，群名片为空时显示昵称
	 */
	public static void setGroupNameCard(final TextView textView, final TIMUserProfile userProfile, String groupId) {
		// Static so the adapter can call it. It queries the IM SDK for one member's info and
		// writes the first result's name card, falling back to the nickname when the card is
		// blank. On error or an empty result the text view is left unchanged.
		final TextView nameView = textView;
		final TIMUserProfile profile = userProfile;
		String identifier = userProfile.getIdentifier();
		List<String> identifiers = new ArrayList<>();
		identifiers.add(identifier);
		TIMGroupManager.getInstance().getGroupMembersInfo(groupId, identifiers, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
			@Override
			public void onError(int i, String s) {
				LogUtils.logMessage("setGroupNameCard----错误码 = " + i + "描述 = " + s);
			}

			@Override
			public void onSuccess(List<TIMGroupMemberInfo> infos) {
				if (infos != null && infos.size() >= 1) {
					String nameCard = infos.get(0).getNameCard();
					if (CommonUtil.isBlank(nameCard)) {
						UiUtils.setTextSafe(nameView, profile.getNickName());
					} else {
						UiUtils.setTextSafe(nameView, nameCard);
					}
				}
			}
		});

	}

	private void openSelectMember(int mode) {
		// Builds the selectable list from groupMembers without the two placeholders. In mode 3
		// (removal) it also leaves out the current user.
		Intent selectIntent = new Intent(this,SelectGroupMemberActivity.class);
		selectIntent.putExtra("mode", mode);
		ArrayList<UserBaseInfoBean> userSelectList = new ArrayList<>();
		for (TIMUserProfile p : groupMembers) {
			if (!p.equals(addButtonProfile) && !p.equals(deleteButtonProfile) && !(3 == mode && UserSession.getUserId().equals(p.getIdentifier()))) {
				UserBaseInfoBean bean = new UserBaseInfoBean(p);
				// A card with the same user id and a non-blank name overrides both name and
				// nickname. If several cards match, the last one wins.
				if (userCards != null && userCards.size() > 0) {
					for (UserCardBean b : userCards) {
						if (bean.getUserId().equals(b.getUserId()) && !CommonUtil.isBlank(b.getName())) {
							bean.setName(b.getName());
							bean.setNickName(b.getName());
						}
					}
				}
				userSelectList.add(bean);
			}
		}
		selectIntent.putExtra("list", userSelectList);
		// Mode 4 is view-only, and mode 3 returns under request code 1234. Any other mode builds
		// the list but starts nothing.
		if (4 == mode) {
			startActivity(selectIntent);
		} else if (3 == mode) {
			startActivityForResult(selectIntent, 1234);
		}

	}

	private void showRenameDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setContentLayout(R.layout.view_edittext_dialog);

		builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
                onGroupNameInput(builder, dialog, which);
        });

		builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
		builder.setTitle(CommonUtil.getStringRes(R.string.group_name));
		// The input is prefilled with the current group name only after the dialog has been
		// created and shown.
		builder.create().show();
		builder.setInputText(groupName);
	}

	/**
	 * 跳到群成员详情界面
	 */
	private void openMemberDetail(List<TIMUserProfile> datas, int position) {
	// Guards against a position outside datas, which is logged instead.
	if (position >= 0 && position <= datas.size() - 1) {
		TIMUserProfile profile = datas.get(position);
		String identifier = profile.getIdentifier();
		// Starts one UserDetailActivity for each card whose id matches, so duplicate cards would
		// open several screens. A blank card face URL is filled from the profile, which changes
		// the shared card in place.
		for (UserCardBean bean : userCards) {
			if (identifier.equals(bean.getUserId())) {
				Intent intent = new Intent(GroupInfoActivity.this,UserDetailActivity.class);
				if (CommonUtil.isBlank(bean.getFaceUrl())) {
					bean.setFaceUrl(profile.getFaceUrl());
				}
				intent.putExtra("user", bean);
				intent.putExtra("userBeanType", "UserCardBean");
				startActivity(intent);
			}
		}
	} else {
		LogUtils.logMessage("查看群成员信息，数组越界\tdatas.size()：" + datas.size() + "\tposition：" + position);
	}
	}

	/**
	 * 向服务器发送添加群成员信息
	 */
	private void addDiscussionMembers(HashMap<String, Object> userCardList) {
		// Server sync applies only to sessions whose id starts with "$RecordDiscussion$". Others
		// are logged and skipped.
		if (!sessionId.startsWith("$RecordDiscussion$")) {
			LogUtils.logMessage("updateAddMembers----!sessionId.startsWith(ConstantValue.RECORD_DISCUSSION_NAME)");
			return;
		}
		// toCustomRecordMembers converts the selected id-to-bean map into the request body. A null
		// or empty result sends nothing.
		List<?> addList = TencentImHelper.toCustomRecordMembers(sessionId, userCardList);
		if (addList != null && addList.size() >= 1) {
			String url = ServerUrls.getAppUrl() + "/discussion/addDiscussionMember";
			VolleyRequestManager.getInstance().postJsonWithBody(url, response -> onAddMembersResponse(response), LogUtils::handleVolleyError, addList);
		}

	}

	/**
	 * 向服务器发送删除群成员信息
	 */
	private void removeDiscussionMembers(List<TIMUserProfile> delList) {
		if (!sessionId.startsWith("$RecordDiscussion$")) {
			LogUtils.logMessage("updateAddMembers----!sessionId.startsWith(ConstantValue.RECORD_DISCUSSION_NAME)");
			return;
		}
		if (delList == null || delList.size() < 1) {
			LogUtils.logMessage("updateAddMembers----delList==null||delList.size()<1");
			return;
		}
		List<String> userList = new ArrayList<>();
		for (TIMUserProfile p : delList) {
			userList.add(p.getIdentifier());
		}
		String url = ServerUrls.getAppUrl() + "/discussion/deleteDiscussionMember";
		// The request body is {"sessionId": sessionId, "userIds": [identifiers]}.
		HashMap<String, Object> params = new HashMap<>();
		params.put("sessionId", sessionId);
		params.put("userIds", userList);
		VolleyRequestManager.getInstance().postJsonWithBody(url, response -> onDeleteMembersResponse(response),
				LogUtils::handleVolleyError, params);
	}

	private void openInviteMembers() {
		// Mode 2 selects people to invite and returns under request code 123. No current member
		// list is passed.
		Intent selectIntent = new Intent(GroupInfoActivity.this,SelectGroupMemberActivity.class);
		selectIntent.putExtra("mode", 2);
		startActivityForResult(selectIntent, 123);
	}

	private void modifyGroupName(final String newName,final DialogInterface dialog) {
		// Renames the group through the IM SDK. On success it updates groupName, so finish returns
		// the new name, and also the local group store and the title.
		final TIMGroupManager.ModifyGroupInfoParam param = new TIMGroupManager.ModifyGroupInfoParam(groupId);
		param.setGroupName(newName);
		TIMGroupManager.getInstance().modifyGroupInfo(param, new TIMCallBack() {
			@Override
			public void onError(int i, String s) {
				LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
				dialog.dismiss();
			}

			@Override
			public void onSuccess() {
				//尝试更新该群的名称
				groupName = newName;
				AppManager.getInstance().getGroupStore().updateGroupName(groupId, newName);
				groupNameView.setText(newName);
				dialog.dismiss();
			}
		});
	}



	private void clearMessages() {
		// Clears only the locally stored messages for sessionId. The caller learns of it through
		// the flag returned by finish.
		AppManager.getInstance().getMessageStore().clearMessages(sessionId);
		messagesCleared = true;
		ToastUtils.show(CommonUtil.getStringRes(R.string.clear_success));
	}
	private void loadGroupMembers(String groupId) {
		// A blank id only logs, and no waiting dialog is shown.
		if (CommonUtil.isBlank(groupId)) {
			LogUtils.logMessage("群组ID为空！");
		} else {
			TencentImHelper.saveGroupDetailInfo(groupId);
			// The waiting dialog is dismissed by onError here or by refreshMemberList's callbacks.
			DialogUtil.showWaitingDialog(this);
			TencentImHelper.getGroupMembers2(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
				@Override
				public void onError(int i, String s) {
					LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
					DialogUtil.dismissAll();
				}

				@Override
				public void onSuccess(List<TIMGroupMemberInfo> members) {
					if (members != null && members.size() > 0) {
						// Only the member ids are kept; refreshMemberList fetches the full
						// profiles.
						List<String> identifiers = new ArrayList<>(members.size());
						for (TIMGroupMemberInfo info : members) {
							identifiers.add(info.getUser());
						}
						refreshMemberList(identifiers);
					}
				}
			});
		}
	}

	/**
	 * 刷新群成员列表
	 */
	private void refreshMemberList(List<String> identifiers) {
		// Fetches profiles for the given ids and appends them to groupMembers, so callers pass
		// only ids that are not yet listed. onActivityResult passes just the newly invited users.
		TIMFriendshipManager.getInstance().getUsersProfile(identifiers, true, new TIMValueCallBack<List<TIMUserProfile>>() {
			@Override
			public void onError(int i, String s) {
				LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
				DialogUtil.dismissAll();
			}

			@Override
			public void onSuccess(List<TIMUserProfile> list) {
				Group group  = AppManager.getInstance().getGroupStore().getGroup(groupId);
				// Ownership is read from the local group store every time profiles arrive.
				isOwner = UserSession.getUserId().equals(group.getOwner());

				if (list != null && list.size() > 0) {
					// The placeholders are removed and re-added after the new profiles so that
					// they stay at the end of the list.
					groupMembers.remove(addButtonProfile);
					groupMembers.remove(deleteButtonProfile);
					groupMembers.addAll(list);
					groupMembers.add(addButtonProfile);
					if (isOwner) {
						groupMembers.add(deleteButtonProfile);
					}
					memberAdapter.setData(groupMembers);
					// The placeholders are excluded from the count. For example, five members plus
					// add and delete placeholders give 7 entries, and 7 − 2 = 5 for an owner.
					memberCountView.setText(String.format(CommonUtil.getStringRes(R.string.all_group_member), groupMembers.size() - (isOwner ? 2 : 1)));
				}

				DialogUtil.dismissAll();
			}
		});
	}

	public void onMemberClick(int position) {
		// Uses the adapter's list, which getCount may shorten to 40 entries, so that positions
		// match the grid.
		List<TIMUserProfile> datas = memberAdapter.getMembers();
		if (datas != null && datas.size() > position) {
			TIMUserProfile profile = datas.get(position);
			// Placeholders are compared by reference. Real members go to openMemberDetail when
			// cards exist, otherwise to openUserDetail.
			if (addButtonProfile == profile) {
				openInviteMembers();
			} else if (deleteButtonProfile == profile) {
				openSelectMember(3);
			} else {
				if (userCards != null && userCards.size() > 0) {
					openMemberDetail(datas, position);
				} else {
					openUserDetail(datas.get(position));
				}
			}
		}
	}

	@Override
	public void finish() {
		// Always returns RESULT_OK, including on back. The "session_id" extra carries the boolean
		// clear flag, not an id.
		Intent data = new Intent();
		data.putExtra("name", groupName);
		data.putExtra("session_id", messagesCleared);
		data.putExtra("quit", hasQuitGroup);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A non-OK result or missing data only shows the "operation cancelled" toast.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				// Request 123 comes from the invite picker. The selectMap keys are user ids, and
				// its values are the chosen bean objects.
				if (requestCode == 123) {
					@SuppressWarnings("unchecked")
					final HashMap<String, Object> selectMap = (HashMap<String, Object>) data.getSerializableExtra("selectMap");
					if (selectMap != null && selectMap.size() > 0) {
						ArrayList<String> invites = new ArrayList<>();
						for (Map.Entry<String, Object> entry : selectMap.entrySet()) {
							invites.add(entry.getKey());
						}
						if (invites.size() > 0) {
							DialogUtil.showWaitingDialog(this);
							TIMGroupManager.getInstance().inviteGroupMember(groupId, invites, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
									@Override
									public void onError(int i, String s) {
										LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
										DialogUtil.dismissAll();
									}

									@Override
									public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
										List<String> users = new ArrayList<>();
										for (TIMGroupMemberResult r : timGroupMemberResults) {
											// Only invitations with result 1 count as added. Those
											// users alone are sent to the server, refreshed and
											// counted in the toast.
											if (r.getResult() == 1) {
												users.add(r.getUser());
											}
										}
										HashMap<String, Object> addedMap = new HashMap<>();
										for (String u : users) {
											if (selectMap.containsKey(u)) {
												addedMap.put(u, selectMap.get(u));
											}
										}
										addDiscussionMembers(addedMap);
										// Cards are added for every selected entry, whether or not
										// the invitation succeeded.
										for (Map.Entry<String, Object> entry : selectMap.entrySet()) {
											addUserCard(entry.getValue());
										}
										ToastUtils.show(String.format(CommonUtil.getStringRes(
														R.string.add_members_success),users.size()));
										// Passes only the added ids, because refreshMemberList
										// appends to the existing list.
										refreshMemberList(users);
									}
								});
						}
					} else {
						LogUtils.logMessage("onActivityResult----selectMap  == null");
					}
				} else if (requestCode == 1234) {
					// Request 1234 comes from the removal picker, which has already excluded the
					// current user.
					@SuppressWarnings("unchecked")
					final HashMap<String, Object> selectMap = (HashMap<String, Object>) data.getSerializableExtra("selectMap");
					if (selectMap != null && selectMap.size() > 0) {
						List<String> deletes = new ArrayList<>();
						for(Map.Entry<String, Object> entry : selectMap.entrySet()) {
							deletes.add(entry.getKey());
						}
						if (deletes.size() > 0) {
							DialogUtil.showWaitingDialog(this);
							TIMGroupManager.DeleteMemberParam memberParam = new TIMGroupManager.DeleteMemberParam(groupId, deletes);
							TIMGroupManager.getInstance().deleteGroupMember(memberParam, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
									@Override
									public void onError(int i, String s) {
										LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
										DialogUtil.dismissAll();
									}

									@Override
									public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
										List<String> deleted = new ArrayList<>();
										for (TIMGroupMemberResult r : timGroupMemberResults) {
											// As with invites, result 1 marks a removed member.
											if (r.getResult() == 1) {
												deleted.add(r.getUser());
											}
										}
										// The removed ids are mapped back to their listed
										// profiles, so the local list, the server request and the
										// toast count all use the same entries.
										List<TIMUserProfile> delProfiles = new ArrayList<>();
										for (TIMUserProfile profile : groupMembers) {
											if (deleted.contains(profile.getIdentifier())) {
												delProfiles.add(profile);

											}
										}
										groupMembers.removeAll(delProfiles);
										removeDiscussionMembers(delProfiles);
										memberAdapter.setData(groupMembers);
										memberCountView.setText(String.format(CommonUtil.getStringRes(
														R.string.all_group_member), groupMembers.size() - (isOwner ? 2 : 1)));
										DialogUtil.dismissAll();
										ToastUtils.show(String.format(CommonUtil.getStringRes(
														R.string.delete_group_member_num), delProfiles.size()));
									}
								});
						}
					} else {
						LogUtils.logMessage("onActivityResult----selectMap  == null");
					}
				}
			} else {
				ToastUtils.show(CommonUtil.getStringRes(R.string.option_cancel));
			}
		} else {
			ToastUtils.show(CommonUtil.getStringRes(R.string.option_cancel));
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent extras must be read before initViews, because the adapter takes userCards and
		// the title uses groupName.
		setContentView(R.layout.activity_groupinfo);
		groupId = getIntent().getStringExtra("id");
		groupName = getIntent().getStringExtra("name");
		sessionId = getIntent().getStringExtra("session_id");
		userCards = (List<UserCardBean>) getIntent().getSerializableExtra("userCardList");
		// 添加、删除按钮占位用的profile
		addButtonProfile = new TIMUserProfile();
		// Two separate empty instances, so that identity checks can tell the add cell from the
		// delete cell.
		deleteButtonProfile = new TIMUserProfile();
		initViews();
		loadGroupMembers(groupId);
	}

	/**
	 * Grid adapter that draws placeholders as icons and real members with an avatar and a display
	 * name. It keeps its own copy of the member list.
	 */
	private class GroupMemberAdapter extends BaseListAdapter<TIMUserProfile> {
		ImageView headView;
		TextView nameView;
		private List<UserCardBean> userCards;

		GroupMemberAdapter(Context context, List<TIMUserProfile> list, int layoutRes) {
			super(context, list, layoutRes);
			// Copies the list, so later changes to groupMembers reach the grid only through
			// setData.
			this.data = new ArrayList<>(list);
		}

		@Override
		public void setData(List<TIMUserProfile> newList) {
			data.clear();
			data.addAll(newList);
			notifyDataSetChanged();
		}

		@Override
		public void convert(CommonViewHolder2 holder, TIMUserProfile p) {
			headView = (ImageView) holder.getView(R.id.iv_group_member_head);
			nameView = (TextView) holder.getView(R.id.tv_group_member_name);

			// Placeholder cells show the add or delete icon. Their name is made INVISIBLE, so the
			// cell keeps its layout space.
			if (addButtonProfile == p) {
				UiUtils.loadImageRes(headView, R.drawable.annet_chat_add);
				nameView.setVisibility(View.INVISIBLE);
			} else if (deleteButtonProfile == p) {
				UiUtils.loadImageRes(headView, R.drawable.annet_chat_delete);
				nameView.setVisibility(View.INVISIBLE);
			} else {
				nameView.setVisibility(View.VISIBLE);
				String identifier = p.getIdentifier();
				String nickName = p.getNickName();
				// When cards are present, the last card with a matching id supplies the name, and
				// a blank name falls back to the identifier. Without cards, the name card is
				// fetched asynchronously using sessionId.
				if (userCards != null) {
					for (UserCardBean bean : userCards) {
						if (bean != null && identifier.equals(bean.getUserId())) {
							nickName = bean.getName();
						}
					}
					if (CommonUtil.isBlank(nickName)){
						nickName = identifier;
					}
					UiUtils.setTextSafe(nameView, nickName);

				} else {
					setGroupNameCard(nameView, p, sessionId);
				}

				// A member without a face URL gets the default male avatar. Otherwise the URL is
				// loaded with that avatar as placeholder.
				if (CommonUtil.isBlank(p.getFaceUrl())) {
					UiUtils.loadImageRes(headView, R.drawable.annet_chat_male);
				} else {
					UiUtils.loadImageWithPlaceholder(p.getFaceUrl(),headView, R.drawable.annet_chat_male);
				}
			}
		}

		@Override
		public int getCount() {
			// Caps the grid at 40 cells by keeping the first 38 and re-appending the two entries
			// that were last. Those two are the placeholders for an owner. For example, 45
			// entries: the last two are saved, seven removals leave 38, and re-adding gives 40.
			// This changes data itself, not just the reported count.
			int count = data.size();
			// 超过40个时只保留前38个，末尾再放回添加、删除按钮
			if (count > 40) {
				TIMUserProfile last = data.get(count - 1);
				TIMUserProfile subLast = data.get(count - 2);
				for (int i = 38; i < count; i++) {
					data.remove(data.size() - 1);
				}
				data.add(subLast);
				data.add(last);
			}
			return super.getCount();
		}

		public List<TIMUserProfile> getMembers() {
			// Returns the live internal list, so callers see any trimming done by getCount.
			return this.data;
		}
		void setUserCards(List<UserCardBean> userCards) {
			this.userCards = userCards;
		}
	}
}

/*
 * Keeps the recent table behind the conversation list, one row per sessionId. saveRecent skips
 * some session kinds, takes group names from GroupDB, then updates the existing row or inserts a
 * new one. getAllRecentList reads every row back, drops sessions not shown in the list, and
 * resolves names from GroupDB or the friends table. It writes resolved one-to-one rows back
 * through saveRecent and sorts the result. delRecent removes a session from both the recent and
 * message tables.
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.LinkedList;

public class RecentDB {
	// 数据库
	private final SQLiteDatabase db;
	private final DBHelper helper;

	/**
	 * Opens its own writable handle at construction; close() releases it.
	 */
	public RecentDB(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 保存recentItem
	 * @param recentItem
	 */
	public void saveRecent(RecentItem recentItem){

		if (recentItem == null){
			LogUtil.info("saveRecent ---- item == null");
			return;
		}
		String sessionId = recentItem.getSessionId();
		if(StringUtil.StringisEmpty(sessionId)){
			LogUtil.info("getAllRecentList ---- StringUtil.StringisEmpty(sessionId)");
			return;
		}
		// Sessions whose id contains "$consultation$" are never stored here.
		if (sessionId.contains("$consultation$")){
			return;
		}
		// Transfer sessions only rewrite the passed item in place (fixed id, group name as
		// message, fixed title) and return without writing a row.
		if (sessionId.contains("$transconsultation$")){
			GroupDB groupDB = SQLManager.getInstance().getGroupDB();
			String groupName = groupDB.getGroupName(sessionId);
			recentItem.setSessionId("TransConsultation");
			recentItem.setMessage(groupName);
			recentItem.setName("转诊申请");
			sessionId = "TransConsultation";
			return;
		}
		// Record discussions keep their id but take the group name from GroupDB as their display
		// name.
		if (sessionId.contains("$RecordDiscussion$")){
			GroupDB groupDB = SQLManager.getInstance().getGroupDB();
			String groupName = groupDB.getGroupName(sessionId);
			recentItem.setSessionId(sessionId);
			recentItem.setName(groupName);
		}

		ContentValues cv = new ContentValues();
		cv.put("name", recentItem.getName());
		// The icon is only put when non-empty, so an update keeps the previously stored icon.
		if(!StringUtil.StringisEmpty(recentItem.getHeadIconUrl())){
			cv.put("headIconUrl", recentItem.getHeadIconUrl());
		}
		if(!StringUtil.StringisEmpty(recentItem.getTime() + "")){
			cv.put("time", recentItem.getTime());

		}
		cv.put("message", recentItem.getMessage());
		cv.put("messageType", recentItem.getMessageType());
		cv.put("sessionType", recentItem.getSessionType());

		try {
			// Upsert keyed by sessionId: an existing row is updated, otherwise sessionId is added
			// and a new row inserted, keeping one row per session.
			boolean isExit = isExist(sessionId);
			if(isExit){
				db.update("recent",cv,"sessionId=?",new String[]{sessionId});
			}else {
				cv.put("sessionId", sessionId);
				db.insert("recent", null, cv);
			}

		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.info(e);
		}
	}
	
	/**
	 * 查询最近联系人
	 * @return
	 */
	public LinkedList<RecentItem> getAllRecentList() {
		Cursor cursor;
		LinkedList<RecentItem> list = new LinkedList<RecentItem>();
		try {
			cursor = db.rawQuery("SELECT * from recent", null);
			while (cursor.moveToNext()) {

				String sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
				if(StringUtil.StringisEmpty(sessionId)){
					LogUtil.info("getAllRecentList ---- StringUtil.StringisEmpty(sessionId)");
					continue;
				}
				// Consultation sessions and ids starting with "ZS1" never reach the list.
				if (sessionId.contains("$consultation$")){
					LogUtil.info("getAllRecentList ---- sessionId.contains(ConstantValue.CONSULTATION_NAME)");
					continue;
				}

				//跳过所有诊室消息
				if (sessionId.startsWith("ZS1")){
					LogUtil.info("诊室消息，过滤处理");
					continue;
				}
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String headIconUrl = cursor.getString(cursor.getColumnIndex("headIconUrl"));
				long time = cursor.getLong(cursor.getColumnIndex("time"));
				String message = cursor.getString(cursor.getColumnIndex("message"));
				int messageType = cursor.getInt(cursor.getColumnIndex("messageType"));
				int sessionType = cursor.getInt(cursor.getColumnIndex("sessionType"));

				if(StringUtil.StringisEmpty(sessionId)){
					continue;
				}

				//群聊
				if (sessionType == 1){
					GroupDB groupDB = SQLManager.getInstance().getGroupDB();
					Group group = groupDB.getGroup(sessionId);
					if (group == null){
						continue;
					}
					RecentItem recentItem = new RecentItem(sessionId, headIconUrl, 
							group.getGroup_name(), message, time, messageType,
							sessionType);

					list.add(recentItem);

				}else {
					//会诊，转诊不加入会话列表中
					if (sessionId.contains("$consultation$")){
						LogUtil.info("会诊消息，过滤处理");
					}else  if(sessionId.contains("$transconsultation$") ||
							sessionId.contains("TransConsultation")){
						LogUtil.info("转诊消息，过滤处理");

					}else if(sessionId.contains("$RecordDiscussion$")){
						GroupDB groupDB = SQLManager.getInstance().getGroupDB();
						Group group = groupDB.getGroup(sessionId);
						if (group == null){
							continue;
						}
						RecentItem recentItem = new RecentItem(sessionId, headIconUrl,
								group.getGroup_name(), message, time, messageType,
								sessionType);
						list.add(recentItem);
					} else {
						// A one-to-one row that turns out to be a consultation group is deleted
						// from the recent and message tables and left out of the list.
						if(isConsultation(sessionId, name)){
							delRecent(sessionId);

						}else {
							FriendsBaseInfoBean friendsBaseInfoBean = SQLManagerAccount.getInstance().getFriendsBaseInfoDB()
									.getUserBaseInfoByUserId(sessionId);
							// Sessions with no entry in the friends table are left out of the
							// list.
							if (friendsBaseInfoBean == null){
								continue;
							}

							if(StringUtil.StringisEmpty(headIconUrl)){
								headIconUrl = friendsBaseInfoBean.getHeadIconUrl();
							}
							// A missing name, or one equal to the session id, is replaced by the
							// friend's name when that is non-empty.
							if(StringUtil.StringisEmpty(name) || sessionId.equals(name)){
								String fName = friendsBaseInfoBean.getName();
								if(!StringUtil.StringisEmpty(fName)){
									name = fName;
								}
							}
							// The resolved item is written back through saveRecent before being
							// listed, so the stored name and icon are filled for the next read.
							RecentItem recentItem = new RecentItem(sessionId, headIconUrl,
									name, message, time, messageType,
									sessionType);
							//再次保存恢复到最近任务
							saveRecent(recentItem);
							list.add(recentItem);
						}

					}
				}
			}
			if (list.size()>0){
				// On an exception the rows gathered so far are returned unsorted.
				StringUtil.sortNewsByDate(list);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.info(e);
		}

		return list;
	}

	/**
	 * 根据sessionid、name判断会话是否是会诊
	 * @param sessionId
	 * @param name
	 * @return
	 */
	private boolean isConsultation(String sessionId,String name){
		boolean isCon = false;

		if (StringUtil.StringisEmpty(sessionId)){
			LogUtil.info("StringUtil.StringisEmpty(sessionId)");
			return false;
		}

		if (StringUtil.StringisEmpty(name)){
			LogUtil.info("StringUtil.StringisEmpty(name)");
			return false;
		}
		// 判断会诊
		if ((name.contains("@TGS#") && sessionId.contains("@TGS#")) || sessionId.startsWith("$cooperation$")){
			GroupDB groupDB = SQLManager.getInstance().getGroupDB();
			String groupName = groupDB.getGroupName(sessionId);
			if (groupName.contains("$consultation$")){
				isCon = true;
			}
		}
		return isCon;
	}

	/**
	 * 删除最近联系人
	 * @param sessionId
	 */
	public void delRecent(String sessionId){
		if (StringUtil.StringisEmpty(sessionId)){
			LogUtil.info("delRecent ---- StringUtil.StringisEmpty(sessionId)");
			return;
		}
		try {
			db.delete("recent", "sessionId = ?", new String[] { sessionId });
			// The chat's messages are removed along with its recent entry.
			db.delete("message", "sessionId = ?", new String[] { sessionId });

			// This one session id also clears every row of annet_push_msg, the table IMPushMsgDB
			// uses.
			if("AnnetPushCirticalValues".equals(sessionId)){
				db.delete("annet_push_msg",null,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(e);
		}
	}
	
	/**
	 * 判断最近联系人中是否存在该sessionId
	 * @param sessionId
	 * @return
	 */
	public boolean isExist(String sessionId){

		if (StringUtil.StringisEmpty(sessionId)){
			LogUtil.info("isExist ---- StringUtil.StringisEmpty(sessionId)");
			return false;
		}

		boolean isExist = false;
		Cursor cursor;
		try {
		
		    cursor = db.rawQuery("SELECT * FROM recent WHERE sessionId = ?",
					new String[] { sessionId });
			// moveToFirst is true when at least one row matches; a query error leaves false.
			isExist = cursor.moveToFirst();
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(e);
		}
		return isExist;
	}

	/**
	 * 关闭数据库
	 */
	public void close()
	{
		if(db.isOpen())
		{
			db.close();
		}
	}

	/**
	 * 清除最近联系人
	 */
	public void delete()
	{
		// The empty where clause removes every recent entry; the message table is left as is.
		db.delete("recent","",null);
	}
	
	/**
	 * 更新Recent中的FaceURL
	 * @param id
	 * @param fromMessge
	 */
	public synchronized void updateFaceUrlByUserId(String id, MessageItem fromMessge) {
		// synchronized only orders calls to this method on the same instance; other writers are
		// not blocked.
		if (StringUtil.StringisEmpty(id)){
			LogUtil.info("updateFaceUrlByUserId ---- StringUtil.StringisEmpty(identifier)");
			return;
		}

		if (fromMessge == null){
			LogUtil.info("updateFaceUrlByUserId ---- item == null");
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("headIconUrl", fromMessge.getHeadIconUrl());
		try {
			if (cv.size() > 0) {
				// Only an existing row for this id is changed; nothing is created for a session
				// not in the recent table.
				db.update("recent", cv, "sessionId = ?", new String[] { id });
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			
			LogUtil.info(e);
		}
	}
}

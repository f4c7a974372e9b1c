/*
 * Stores and queries PC authorization push messages in the SQLite table annet_pc_authorize_msg,
 * turning rows into PCAuthorizeBean objects and back. The constructor opens one writable database
 * through DBHelper, and every method then shares that handle until close() is called.
 * saveAuthorizeMsg does an insert-or-update keyed by pushGuid, using isExist to choose the branch,
 * and saveAuthorizeMsgs runs many of these inside one transaction. The read methods map each
 * column to a string setter and pass the list through StringUtil.sortPCAuthorizeBeanByDate. The
 * update methods set isRead to 1 by pushGuid, by type, or for all unread rows.
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.tencent.IMPushMsgHelper;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * PC端认证推送消息表操作
 * 
 */
public class IMPCAuthorizeMsgDB {
	/**
	 * Opened once in the constructor and shared by all methods; after close() any further call
	 * fails, and most methods catch and log that failure instead of throwing.
	 */
	private final SQLiteDatabase db;
	private final DBHelper helper;

	public IMPCAuthorizeMsgDB(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 保存一条新的推送消息记录
	 * 
	 * @param bean
	 *            信息体
	 */
	public void saveAuthorizeMsg(PCAuthorizeBean bean) {
		// A null bean is ignored without logging, so saveAuthorizeMsgs can pass list elements
		// through unchecked.
		if (bean == null) {
			return;
		}
		String msgStr = bean.toString();
		// Logged before the write, so this line appears even when the insert or update below
		// fails.
		LogUtil.info(IMPushMsgHelper.class, "保存认证推送消息成功----" + msgStr);
		// 入库
		try {
			ContentValues values = new ContentValues();
			// These column names must match the ones read back in getAuthorizeMsgs, including the
			// capitalised EffectiveDays.
			values.put("type", bean.getType());
			values.put("requestId", bean.getRequestID());
			values.put("respondId", bean.getRespondID());
			values.put("pushGuid", bean.getPushGUID());
			values.put("annetKey", bean.getAnnetKey());
			values.put("name", bean.getName());
			values.put("telNo", bean.getTelNo());
			values.put("reason", bean.getReason());
			values.put("hospital", bean.getHospital());
			values.put("salesmanName", bean.getSalesmanName());
			values.put("salesmanTelNo", bean.getSalesmanTelNo());
			values.put("pushMsgTime", bean.getPushMsgTime());
			values.put("EffectiveDays", bean.getEffectiveDays());
			values.put("isSelf", bean.getIsSelf());
			values.put("isRead", bean.getIsRead());
			values.put("isAuthorize", bean.getIsAuthorize());
			// If the isExist query throws, for example because the pushGuid bind value is null,
			// isExist returns false and the row is inserted rather than updated.
			if (isExist(bean.getPushGUID())) {
				db.update("annet_pc_authorize_msg", values, "pushGuid = ?", new String[] { bean.getPushGUID() });
			} else {
				db.insert("annet_pc_authorize_msg", null, values);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPCAuthorizeMsgDB.class, e);
		}
	}

	/*
	 * 修改记录是否读状态
	 */
	public void updateMsgIsRead(String pushguid) {
		try {
			ContentValues values = new ContentValues();
			// Updates every row with this pushGuid; if none match, zero rows change and no error
			// is raised.
			values.put("isRead", 1);
			db.update("annet_pc_authorize_msg", values, "pushGuid = ?", new String[] { pushguid });
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPCAuthorizeMsgDB.class, e);
		}
	}

	/*
	 * 修改记录授权状态
	 */
	public void updateMsgIsAuthorize(String pushguid, String isAuthorize) {
		try {
			ContentValues values = new ContentValues();
			// The value is stored exactly as the string passed in, with no check of its content.
			values.put("isAuthorize", isAuthorize);
			db.update("annet_pc_authorize_msg", values, "pushGuid = ?", new String[] { pushguid });
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPCAuthorizeMsgDB.class, e);
		}
	}

	/**
	 * 通过push_guid判断是否存在
	 * 
	 * @param pushGuid
	 */
	public boolean isExist(String pushGuid) {
		boolean result = false;
		int i = 0;
		try {
			// Only the row count is used, so a value above 0 means at least one row with this
			// pushGuid exists.
			Cursor cursor = db.rawQuery("SELECT * FROM annet_pc_authorize_msg where pushGuid=?", new String[] { pushGuid });
			// 记录的条数
			i = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPCAuthorizeMsgDB.class, e);
		}
		// i stays 0 when the query throws, so an error reads as "not present".
		result = i > 0;
		return result;
	}

	/*
	 * 获取认证新消息数
	 */
	public int getAllNewCount() {
		int count = 0;
		try {
			// Counts unread rows across every type; getNewCount limits this to one type.
			Cursor cursor = db.rawQuery("SELECT isRead from annet_pc_authorize_msg where isRead = 0", null);
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPCAuthorizeMsgDB.class, e);
		}
		return count;
	}

	/*
	 * 获取认证新消息数--根据认证类型
	 */
	public int getNewCount(int type) {
		int count = 0;
		try {
			// type is an int, so the concatenated SQL can only contain digits at this point.
			Cursor cursor = db.rawQuery("SELECT isRead from annet_pc_authorize_msg where isRead = 0 and type = " + type, null);
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPCAuthorizeMsgDB.class, e);
		}
		return count;
	}

	/**
	 * 根据认证类型，获取认证记录
	 */
	public List<PCAuthorizeBean> getAuthorizeMsgs(int type) {
		List<PCAuthorizeBean> authorizes = new ArrayList<PCAuthorizeBean>();
		try {
			// Every column is read as a string, including numeric flags such as isRead, which come
			// back as text like "0" or "1".
			Cursor cursor = db.rawQuery("SELECT * from annet_pc_authorize_msg where type = " + type, null);
			while (cursor.moveToNext()) {
				PCAuthorizeBean mPcAuthorizeBean = new PCAuthorizeBean();
				String typeStr = cursor.getString(cursor.getColumnIndex("type"));
				String pushRequestID = cursor.getString(cursor.getColumnIndex("requestId"));
				String pushRespondID = cursor.getString(cursor.getColumnIndex("respondId"));
				String pushGUID = cursor.getString(cursor.getColumnIndex("pushGuid"));
				String pushAnnetKey = cursor.getString(cursor.getColumnIndex("annetKey"));
				String pushName = cursor.getString(cursor.getColumnIndex("name"));
				String pushTelNo = cursor.getString(cursor.getColumnIndex("telNo"));
				String pushReason = cursor.getString(cursor.getColumnIndex("reason"));
				String pushHospital = cursor.getString(cursor.getColumnIndex("hospital"));
				String pushSalesmanName = cursor.getString(cursor.getColumnIndex("salesmanName"));
				String pushSalesmanTelNo = cursor.getString(cursor.getColumnIndex("salesmanTelNo"));
				String pushMsgTime = cursor.getString(cursor.getColumnIndex("pushMsgTime"));
				String pushIsSelf = cursor.getString(cursor.getColumnIndex("isSelf"));
				String pushIsRead = cursor.getString(cursor.getColumnIndex("isRead"));
				String pushIsAuthorize = cursor.getString(cursor.getColumnIndex("isAuthorize"));
				String pushEffectiveDays = cursor.getString(cursor.getColumnIndex("EffectiveDays"));
				mPcAuthorizeBean.setType(typeStr);
				mPcAuthorizeBean.setRequestID(pushRequestID);
				mPcAuthorizeBean.setRespondID(pushRespondID);
				mPcAuthorizeBean.setPushGUID(pushGUID);
				mPcAuthorizeBean.setAnnetKey(pushAnnetKey);
				mPcAuthorizeBean.setName(pushName);
				mPcAuthorizeBean.setTelNo(pushTelNo);
				mPcAuthorizeBean.setReason(pushReason);
				mPcAuthorizeBean.setHospital(pushHospital);
				mPcAuthorizeBean.setSalesmanName(pushSalesmanName);
				mPcAuthorizeBean.setSalesmanTelNo(pushSalesmanTelNo);
				mPcAuthorizeBean.setPushMsgTime(pushMsgTime);
				mPcAuthorizeBean.setIsSelf(pushIsSelf);
				mPcAuthorizeBean.setIsRead(pushIsRead);
				mPcAuthorizeBean.setIsAuthorize(pushIsAuthorize);
				mPcAuthorizeBean.setEffectiveDays(pushEffectiveDays);
				authorizes.add(mPcAuthorizeBean);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPCAuthorizeMsgDB.class, e);
		}
		// The final order is whatever sortPCAuthorizeBeanByDate produces, not the table's row
		// order.
		return StringUtil.sortPCAuthorizeBeanByDate(authorizes);
	}

	/**
	 * 保存一组推送消息记录
	 * 
	 * @param mAuthorizeMsgBeans
	 */
	public void saveAuthorizeMsgs(List<PCAuthorizeBean> mAuthorizeMsgBeans) {
		// A null or empty list returns before any transaction is opened.
		if (mAuthorizeMsgBeans == null || mAuthorizeMsgBeans.size() < 1) {
			return;
		}
		try {
			// Grouping the saves into one transaction commits them together; because
			// saveAuthorizeMsg catches its own errors, setTransactionSuccessful is still reached
			// when single rows fail.
			db.beginTransaction();
			for (PCAuthorizeBean mTongCBean : mAuthorizeMsgBeans) {
				saveAuthorizeMsg(mTongCBean);
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPCAuthorizeMsgDB.class, e);
		} finally {
			// endTransaction commits only if setTransactionSuccessful ran; if an exception escaped
			// the loop, every save in this batch is rolled back.
			db.endTransaction();
		}
	}

	/*
	 * 把认证信息按不同状态，装配到不同的组中，排列
	 */
	private List<PCAuthorizeBean> sortAuthorizeReadMsg(List<PCAuthorizeBean> mPcAuthorizeBeans) {
		// Reorders the caller's own list in place, putting unread items first and read items
		// after, with each group sorted by date. Example: [read A, unread B, unread C] becomes [B,
		// C in date order, A]. Items whose isRead is neither "0" nor "1" are dropped. Null or
		// empty input returns null.
		try {
			if (mPcAuthorizeBeans == null || mPcAuthorizeBeans.size() < 1) {
				return null;
			}
			List<PCAuthorizeBean> newMsgList = new ArrayList<PCAuthorizeBean>();
			List<PCAuthorizeBean> isReadList = new ArrayList<PCAuthorizeBean>();

			for (PCAuthorizeBean pcAuthorizeBean : mPcAuthorizeBeans) {
				if ("0".equals(pcAuthorizeBean.getIsRead())) {// 未读
					newMsgList.add(pcAuthorizeBean);
				} else if ("1".equals(pcAuthorizeBean.getIsRead())) {// 已读
					isReadList.add(pcAuthorizeBean);
				}
			}
			newMsgList = StringUtil.sortPCAuthorizeBeanByDate(newMsgList);
			isReadList = StringUtil.sortPCAuthorizeBeanByDate(isReadList);
			// Clearing the input list makes the caller's list hold the merged result, so the
			// returned reference is the same list.
			mPcAuthorizeBeans.clear();
			if (newMsgList != null && newMsgList.size() > 0) {
				mPcAuthorizeBeans.addAll(newMsgList);
			}
			if (isReadList != null && isReadList.size() > 0) {
				mPcAuthorizeBeans.addAll(isReadList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPCAuthorizeMsgDB.class, e);
		}
		return mPcAuthorizeBeans;
	}

	/**
	 * 根据认证类型，获取未读的认证记录
	 */
	public List<PCAuthorizeBean> getNewLastAuthorize(int type) {
		List<PCAuthorizeBean> authorizes = new ArrayList<PCAuthorizeBean>();
		try {
			// Unlike getAuthorizeMsgs, this loop does not read EffectiveDays, so the returned
			// beans leave that field unset.
			Cursor cursor = db.rawQuery("SELECT * from annet_pc_authorize_msg where isRead = 0 and type = " + type, null);
			while (cursor.moveToNext()) {
				PCAuthorizeBean mPcAuthorizeBean = new PCAuthorizeBean();
				String typeStr = cursor.getString(cursor.getColumnIndex("type"));
				String pushRequestID = cursor.getString(cursor.getColumnIndex("requestId"));
				String pushRespondID = cursor.getString(cursor.getColumnIndex("respondId"));
				String pushGUID = cursor.getString(cursor.getColumnIndex("pushGuid"));
				String pushAnnetKey = cursor.getString(cursor.getColumnIndex("annetKey"));
				String pushName = cursor.getString(cursor.getColumnIndex("name"));
				String pushTelNo = cursor.getString(cursor.getColumnIndex("telNo"));
				String pushReason = cursor.getString(cursor.getColumnIndex("reason"));
				String pushHospital = cursor.getString(cursor.getColumnIndex("hospital"));
				String pushSalesmanName = cursor.getString(cursor.getColumnIndex("salesmanName"));
				String pushSalesmanTelNo = cursor.getString(cursor.getColumnIndex("salesmanTelNo"));
				String pushMsgTime = cursor.getString(cursor.getColumnIndex("pushMsgTime"));
				String pushIsSelf = cursor.getString(cursor.getColumnIndex("isSelf"));
				String pushIsRead = cursor.getString(cursor.getColumnIndex("isRead"));
				String pushIsAuthorize = cursor.getString(cursor.getColumnIndex("isAuthorize"));
				mPcAuthorizeBean.setType(typeStr);
				mPcAuthorizeBean.setRequestID(pushRequestID);
				mPcAuthorizeBean.setRespondID(pushRespondID);
				mPcAuthorizeBean.setPushGUID(pushGUID);
				mPcAuthorizeBean.setAnnetKey(pushAnnetKey);
				mPcAuthorizeBean.setName(pushName);
				mPcAuthorizeBean.setTelNo(pushTelNo);
				mPcAuthorizeBean.setReason(pushReason);
				mPcAuthorizeBean.setHospital(pushHospital);
				mPcAuthorizeBean.setSalesmanName(pushSalesmanName);
				mPcAuthorizeBean.setSalesmanTelNo(pushSalesmanTelNo);
				mPcAuthorizeBean.setPushMsgTime(pushMsgTime);
				mPcAuthorizeBean.setIsSelf(pushIsSelf);
				mPcAuthorizeBean.setIsRead(pushIsRead);
				mPcAuthorizeBean.setIsAuthorize(pushIsAuthorize);
				authorizes.add(mPcAuthorizeBean);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPCAuthorizeMsgDB.class, e);
		}
		return StringUtil.sortPCAuthorizeBeanByDate(authorizes);
	}

	/**
	 * 把认证推送消息改为已读
	 */
	public void updateIsRead() {
		try {
			ContentValues values = new ContentValues();
			values.put("isRead", "1");
			// Marks unread rows of every type as read; clearNewCount does the same for a single
			// type.
			db.update("annet_pc_authorize_msg", values, " isRead = 0", null);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPCAuthorizeMsgDB.class, e);
		}
	}

	// 删除所有数据
	public void delete() {
		// An empty where clause removes every row; this call is not wrapped in try, so database
		// errors reach the caller.
		db.delete("annet_pc_authorize_msg", "", null);
	}

	public void close() {

		// The isOpen check lets close() be called more than once without error.
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * 根据认证类型，把该类未读(isRead为0)的认证消息改为已读
	 */
	public void clearNewCount(int type) {
		if (StringUtil.StringisEmpty(type + "")) {
			LogUtil.info(IMPCAuthorizeMsgDB.class, "clearNewCount ---- StringUtil.StringisEmpty(type)");
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("isRead", 1);
			// type is bound as its decimal string, and update returns the number of rows changed,
			// which is logged below.
			int deleteId = db.update("annet_pc_authorize_msg", values, "isRead = 0 and type = ?", new String[] { type + "" });
			LogUtil.info(IMPCAuthorizeMsgDB.class, "clearNewCount ---- " + type + "---- 更新了：" + deleteId);
		} catch (Exception e) {
			LogUtil.info(IMPCAuthorizeMsgDB.class, "clearNewCount ---- " + e.toString());
			e.printStackTrace();
		}
	}
}

/*
 * Stores push alerts in the annet_push_msg table and reads them back for display and unread
 * badges. Incoming batches go through savePushMsgs, which dispatches each bean on its virtualType
 * to one of three actions, all inside one transaction: an insert guarded by isPushExist, an update
 * keyed by pushFlag, or a delete by pushFlag. The readers filter by pushType, and in some cases by
 * isRead = 0, then return the list in the order produced by StringUtil.sortPushBaseBeanByDate.
 * Each instance holds one writable connection opened in its constructor until close() ends it.
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息服务
 */

public class IMPushMsgDB {
	/**
	 * Writable handle shared by every method; most methods catch and log SQLite errors, but delete
	 * and deleteMsg let them reach the caller.
	 */
	private final SQLiteDatabase db;
	private final DBHelper helper;
	
	/**
	 * Opens the database right away, so the handle exists before any method runs; close() releases
	 * it.
	 */
	public IMPushMsgDB(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 保存数据到数据库
	 * @param pushBaseBean
	 */
	public void savePushMsg(PushBaseBean pushBaseBean){

		// The duplicate check runs first, so a message already present by content or by pushFlag
		// is dropped silently and replaying the same push adds no second row.
		boolean isExist = isPushExist(pushBaseBean);
		// 判断是否存在,存在的话，不保存直接返回
		if(isExist){
			return;
		}

		try{
			// checkerName and checkerTime are not written here; those columns only get values
			// through updateIsReadByPushFlag or updateCheckByFlag.
			ContentValues cv = new ContentValues();
			cv.put("type", pushBaseBean.getType());
			cv.put("count", pushBaseBean.getCount());
			cv.put("indexing", pushBaseBean.getIndex());
			cv.put("hospitalCode", pushBaseBean.getHospitalCode());
			cv.put("patientSno", pushBaseBean.getPatientSno());
			cv.put("name", pushBaseBean.getName());
			cv.put("bedNum", pushBaseBean.getBedNum());
			cv.put("pushType", pushBaseBean.getPushType());
			cv.put("title", pushBaseBean.getTitle());
			cv.put("examineTime", pushBaseBean.getExamineTime());
			cv.put("pushMsgTime", pushBaseBean.getPushMsgTime());
			cv.put("descJson", pushBaseBean.getDescJson());
			cv.put("isRead", pushBaseBean.getIsRead());
			cv.put("virtualType", pushBaseBean.getVirtualType());
			cv.put("pushFlag", pushBaseBean.getPushFlag());
			// insert reports failure by returning -1 rather than throwing, so a rejected row skips
			// the catch below and the save log still runs.
			db.insert("annet_push_msg", null, cv);
			LogUtil.info("数据库保存危急值："+pushBaseBean.toString());
		}catch (Exception e){
			e.printStackTrace();
			LogUtil.info(IMPushMsgDB.class,e);
		}
	}

	/**
	 * 判断数据库中是否存在该条消息
	 * @return
	 */
	public boolean isPushExist(PushBaseBean pushBaseBean){
		// A null bean is reported as not existing.
		if (pushBaseBean == null){
			return false;
		}
		int count = 0 ;
		int pushFlagCount = 0 ;
		try {
			String patientSno = pushBaseBean.getPatientSno();
			String descJson = pushBaseBean.getDescJson();
			String title = pushBaseBean.getTitle();

			// First test is the same patient with the same description and title; a repeat alert
			// for one patient with identical descJson and title gives a count of 1 and counts as a
			// duplicate.
			Cursor cursor = db.rawQuery("SELECT * from annet_push_msg where patientSno = ? and descJson = ? and title = ?", new String[]{patientSno,descJson,title });
			// The flag test only runs for a non-empty pushFlag, so a blank flag is not matched
			// against other rows stored with a blank flag.
			if (!StringUtil.StringisEmpty(pushBaseBean.getPushFlag())){
				Cursor cursor2 = db.rawQuery("SELECT * from annet_push_msg where pushFlag = ?", new String[]{pushBaseBean.getPushFlag()});
				pushFlagCount = cursor2.getCount();
				cursor2.close();
			}
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPushMsgDB.class,e);
		}
		LogUtil.info("推送消息的count"+count+"|"+pushFlagCount);
		// Either match alone is enough for the message to count as existing.
		if (count >0 || pushFlagCount>0){
			LogUtil.info("推送消息已经存在不保存数据库："+pushBaseBean);
			return true;
		}
		return false;
		
	}


	/**
	 * 保存保存消息
	 * @param list
	 */
	public void savePushMsgs(List<PushBaseBean> list){
		// A null or empty batch returns before any transaction is opened.
		if (list == null || list.size() < 1){
			return;
		}

		try{
			// One transaction wraps the whole batch; the helper methods catch their own
			// exceptions, so only an exception thrown by this loop itself skips
			// setTransactionSuccessful and rolls back every row written earlier in the batch.
			db.beginTransaction();
			for (PushBaseBean pushBaseBean : list){
				LogUtil.info("推送消息的VirtualType"+pushBaseBean.getVirtualType());
				// Empty and "ADD" both mean an add: a bean with an empty checker name is inserted,
				// while one carrying a checker name overwrites the stored row with the same
				// pushFlag. A null checker name throws NullPointerException here and aborts the
				// batch as above.
				if ("ADD".equals(pushBaseBean.getVirtualType()) || "".equals(pushBaseBean.getVirtualType())) {
					if (pushBaseBean.getCheckerName().equals("")){
						savePushMsg(pushBaseBean);
					}else {
						updateIsReadByPushFlag(pushBaseBean);
					}
				} else if ("DELETE".equals(pushBaseBean.getVirtualType())){
					LogUtil.info("数据库删除危急值："+pushBaseBean.toString());
					// Rows are removed by pushFlag; an empty flag removes nothing.
					deleteMsg(pushBaseBean.getPushFlag());

				}else if ("UPDATE".equals(pushBaseBean.getVirtualType())){
					LogUtil.info("数据库升级危急值："+pushBaseBean.toString());
					// update only touches existing rows, so an UPDATE whose pushFlag was never
					// stored changes nothing and inserts nothing.
					updateIsReadByPushFlag(pushBaseBean);

				}else {
					// Any other virtualType, including null, falls back to the deduplicated
					// insert.
					savePushMsg(pushBaseBean);
				}
			}
			db.setTransactionSuccessful();
		}catch (Exception e){
			e.printStackTrace();
			LogUtil.info(e);
		} finally {
			// Ends the transaction in every case, committing only if the success flag was set.
			db.endTransaction();
		}
		
	}

	/**
	 * 查询数据库中的消息
	 * @return
	 */
	public List<PushBaseBean> getPushMsgs(int pushType){
		Cursor cursor;
		List<PushBaseBean> list = new ArrayList<PushBaseBean>();
		try {
			// pushType is an int, so the concatenated text holds only digits; rows of every read
			// state are returned.
			cursor = db.rawQuery("SELECT * from annet_push_msg where pushType = " + pushType, null);
			while (cursor.moveToNext()) {
				// Each row is copied into a fresh bean; virtualType is not read back.
				PushBaseBean pushBaseBean = new PushBaseBean();
				// 资源类型
				String type = cursor.getString(cursor.getColumnIndex("type"));
				// 影像资源系列数量
				String count = cursor.getString(cursor.getColumnIndex("count"));
				// 检测资源系列号
				String indexing = cursor.getString(cursor.getColumnIndex("indexing"));
				// 医院code
				String hospitalCode = cursor.getString(cursor.getColumnIndex("hospitalCode"));
				// 病人的序列号
				String patientSno = cursor.getString(cursor.getColumnIndex("patientSno"));
				// 姓名
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// 床号
				String bedNum = cursor.getString(cursor.getColumnIndex("bedNum"));
				// 推送类型
				String pushTypes = cursor.getString(cursor.getColumnIndex("pushType"));
				// 标题
				String title = cursor.getString(cursor.getColumnIndex("title"));
				// 检查时间
				String examineTime = cursor.getString(cursor.getColumnIndex("examineTime"));
				// 消息时间
				String pushMsgTime = cursor.getString(cursor.getColumnIndex("pushMsgTime"));
				// 描述信息
				String descJson = cursor.getString(cursor.getColumnIndex("descJson"));
				// 是否已读
				String isRead = cursor.getString(cursor.getColumnIndex("isRead"));
				// 唯一标识
				String pushFlag = cursor.getString(cursor.getColumnIndex("pushFlag"));
				// 体征示警员确认
				String checkerName = cursor.getString(cursor.getColumnIndex("checkerName"));
				// 体征示警员确认时间
				String checkerTime = cursor.getString(cursor.getColumnIndex("checkerTime"));

				
				pushBaseBean.setType(type);
				pushBaseBean.setCount(count);
				pushBaseBean.setIndex(indexing);
				pushBaseBean.setHospitalCode(hospitalCode);
				pushBaseBean.setPatientSno(patientSno);
				pushBaseBean.setName(name);
				pushBaseBean.setBedNum(bedNum);
				pushBaseBean.setPushType(pushTypes);
				pushBaseBean.setTitle(title);
				pushBaseBean.setExamineTime(examineTime);
				pushBaseBean.setPushMsgTime(pushMsgTime);
				pushBaseBean.setDescJson(descJson);
				pushBaseBean.setIsRead(isRead);
				pushBaseBean.setPushFlag(pushFlag);
				pushBaseBean.setCheckerName(checkerName);
				pushBaseBean.setCheckerTime(checkerTime);

				list.add(pushBaseBean);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPushMsgDB.class,e);
		}
		// On a read failure this sorts whatever rows were collected before the error, possibly
		// none.
		return StringUtil.sortPushBaseBeanByDate(list);
	}

	/**
	 * 将已读的和未读的消息排序一下
	 * @param list
	 * @return
	 */
	private List<PushBaseBean> sortPushReadMsg(List<PushBaseBean> list){
		// Returns null, not an empty list, for null or empty input.
		if (list == null || list.size() < 1){
			return null;
		}
		List<PushBaseBean> notReadList = new ArrayList<>();
		List<PushBaseBean> isReadList = new ArrayList<>();
		// Rows whose isRead is neither "0" nor "1", null included, fall into neither bucket and
		// are dropped from the result.
		for (PushBaseBean pushBaseBean : list){
			if ("0".equals(pushBaseBean.getIsRead())){
				notReadList.add(pushBaseBean);
			}else if ("1".equals(pushBaseBean.getIsRead())){
				isReadList.add(pushBaseBean);
			}
		}
		List<PushBaseBean> notReadListSort = StringUtil.sortPushBaseBeanByDate(notReadList);
		List<PushBaseBean> isReadListSort = StringUtil.sortPushBaseBeanByDate(isReadList);
		// The input list is cleared and refilled in place: unread rows first, then read rows, each
		// group in the order from sortPushBaseBeanByDate.
		list.clear();
		if (notReadListSort != null && notReadListSort.size()>0){
			list.addAll(notReadListSort);
		}
		if (isReadListSort != null && isReadListSort.size()>0){
			list.addAll(isReadListSort);
		}
		return list;
	}
	
	/**
	 * 更新未读消息（没有返回通知）
	 */
	public void updateIsRead(){
		try{
			ContentValues cv = new ContentValues();
			cv.put("isRead", "1");
			// Marks every unread row read across all push types, unlike clearNewCount and
			// updateIsReadBySno, which narrow by type or patient.
			db.update("annet_push_msg", cv, " isRead = 0", null);
		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPushMsgDB.class,e);
		}
		
	}

	/**
	 * 查询未读的消息总数
	 * @return
	 */
	public int getNewCount(){
		int count = 0;
		try {
			// Counts rows, not patients, over every pushType; a failure returns 0.
			Cursor cursor = db.rawQuery("SELECT isRead from annet_push_msg where isRead = 0 ", null);
			count = cursor.getCount();
			cursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			
			LogUtil.info(IMPushMsgDB.class,e);
		}
		return count;
	}
	
	/**
	 * 删除所有消息
	 */
	public void delete(){
		// An empty where clause adds no filter, so every push message row is removed.
		db.delete("annet_push_msg", "", null);
	}

	public void deleteMsg(String pushFlag){
		// An empty flag returns early, so no rows are deleted.
		if(StringUtil.StringisEmpty(pushFlag)){
			return;
		}
		db.delete("annet_push_msg", " pushFlag = ?", new String[]{pushFlag});
	}
	
	/**
	 * 关闭数据库
	 */
	public void close()
	{
		// The isOpen check makes a second close harmless; calls made after closing fail.
		if(db.isOpen())
		{
			db.close();
		}
	}

	/**
	 * 根据病人序列号删除消息
	 * @param sno
	 */
	public void deletePatientBySno(String sno){
		try {
			// Removes all alerts for that patient, of every pushType.
			db.delete("annet_push_msg","patientSno = ?", new String[]{sno});
		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPushMsgDB.class,e);
		}
	}

	/**
	 * 通过PushFlag更新已读状态
	 */
	public void updateIsReadByPushFlag(PushBaseBean pushBaseBean){
		// Overwrites every content column of each row with this pushFlag, isRead and the checker
		// fields included, with the bean's values; pushFlag stays as the key, and if no row has
		// the flag nothing is written.
		String pushFlag = pushBaseBean.getPushFlag();
		try{
			ContentValues cv = new ContentValues();
			cv.put("type", pushBaseBean.getType());
			cv.put("count", pushBaseBean.getCount());
			cv.put("indexing", pushBaseBean.getIndex());
			cv.put("hospitalCode", pushBaseBean.getHospitalCode());
			cv.put("patientSno", pushBaseBean.getPatientSno());
			cv.put("name", pushBaseBean.getName());
			cv.put("bedNum", pushBaseBean.getBedNum());
			cv.put("pushType", pushBaseBean.getPushType());
			cv.put("title", pushBaseBean.getTitle());
			cv.put("examineTime", pushBaseBean.getExamineTime());
			cv.put("pushMsgTime", pushBaseBean.getPushMsgTime());
			cv.put("descJson", pushBaseBean.getDescJson());
			cv.put("isRead", pushBaseBean.getIsRead());
			cv.put("virtualType", pushBaseBean.getVirtualType());
			cv.put("checkerName", pushBaseBean.getCheckerName());
			cv.put("checkerTime", pushBaseBean.getCheckerTime());
			db.update("annet_push_msg", cv, "pushFlag = ?", new String[]{pushFlag});

		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPushMsgDB.class,e);
		}
	}

	/**
	 * 通过Sno更新已读状态
	 */
	public void updateIsReadBySno(String sno,String pushType){
		try{
			ContentValues cv = new ContentValues();
			cv.put("isRead", "1");
			// Only rows of this patient and push type become read; other types keep their unread
			// state.
			db.update("annet_push_msg", cv, "patientSno = ? and pushType = ?", new String[]{sno,pushType});
		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPushMsgDB.class,e);
		}

	}

	/**
	 * 查询未读消息的病人数量
	 * @param msgType
	 * @return
	 */
	public int getNewPatientCount(int msgType){
		int count = 0;
		try {
			// Counts distinct patients, not messages: three unread rows of one type spread over
			// two patients give 2.
			Cursor cursor = db.rawQuery("SELECT distinct patientSno from annet_push_msg where isRead = 0 and pushType = "+msgType, null);
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.info(IMPushMsgDB.class,e);
		}
		return count;
	}

	/**
	 * 根据类型查询未读的消息并排序
	 * @return
	 */
	public List<PushBaseBean> getNewLastPush(int pushType){
		Cursor cursor;
		List<PushBaseBean> list = new ArrayList<PushBaseBean>();
		try {
			// Same mapping as getPushMsgs but limited to unread rows; pushFlag, checkerName and
			// checkerTime stay unset on the returned beans.
			cursor = db.rawQuery("SELECT * from annet_push_msg where isRead = 0 and pushType = "+pushType, null);
			while (cursor.moveToNext()) {
				PushBaseBean pushBaseBean = new PushBaseBean();
				// 资源类型
				String type = cursor.getString(cursor.getColumnIndex("type"));
				// 影像资源系列数量
				String count = cursor.getString(cursor.getColumnIndex("count"));
				// 检测资源系列号
				String indexing = cursor.getString(cursor.getColumnIndex("indexing"));
				// 医院code
				String hospitalCode = cursor.getString(cursor.getColumnIndex("hospitalCode"));
				// 病人的序列号
				String patientSno = cursor.getString(cursor.getColumnIndex("patientSno"));
				// 姓名
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// 床号
				String bedNum = cursor.getString(cursor.getColumnIndex("bedNum"));
				// 推送类型
				String pushTypes = cursor.getString(cursor.getColumnIndex("pushType"));
				// 标题
				String title = cursor.getString(cursor.getColumnIndex("title"));
				// 检查时间
				String examineTime = cursor.getString(cursor.getColumnIndex("examineTime"));
				// 消息时间
				String pushMsgTime = cursor.getString(cursor.getColumnIndex("pushMsgTime"));
				// 描述信息
				String descJson = cursor.getString(cursor.getColumnIndex("descJson"));
				// 是否已读
				String isRead = cursor.getString(cursor.getColumnIndex("isRead"));


				pushBaseBean.setType(type);
				pushBaseBean.setCount(count);
				pushBaseBean.setIndex(indexing);
				pushBaseBean.setHospitalCode(hospitalCode);
				pushBaseBean.setPatientSno(patientSno);
				pushBaseBean.setName(name);
				pushBaseBean.setBedNum(bedNum);
				pushBaseBean.setPushType(pushTypes);
				pushBaseBean.setTitle(title);
				pushBaseBean.setExamineTime(examineTime);
				pushBaseBean.setPushMsgTime(pushMsgTime);
				pushBaseBean.setDescJson(descJson);
				pushBaseBean.setIsRead(isRead);

				list.add(pushBaseBean);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPushMsgDB.class,e);
		}
		return StringUtil.sortPushBaseBeanByDate(list);
	}

	public void clearNewCount(int bottomType) {
		if(StringUtil.StringisEmpty(bottomType+"")){
			LogUtil.info(IMPushMsgDB.class,"clearNewCount ---- StringUtil.StringisEmpty(type)");
			return;
		}
		try{
			ContentValues cv = new ContentValues();
			cv.put("isRead", 1);
			// Marks unread rows of one push type read, binding the type as its decimal text, and
			// logs how many rows changed.
			int count = db.update("annet_push_msg", cv, "isRead = 0 and pushType = ?", new String[]{bottomType+""});
			LogUtil.info(IMPushMsgDB.class,"clearNewCount ---- "+bottomType+"---- 更新了："+count);

		}catch (Exception e) {
			String message = String.valueOf(e);
			LogUtil.info(IMPCAuthorizeMsgDB.class,"clearNewCount ---- "+message);
			e.printStackTrace();
		}
	}
	/**
	 * 体征示警员直接确认 通过PushFlag更新确认名字和确认时间
	 */
	public void updateCheckByFlag(PushBaseBean pushBaseBean){
		// Only isRead and the checker fields change, so the rest of the stored alert stays as it
		// was, unlike updateIsReadByPushFlag.
		String pushFlag = pushBaseBean.getPushFlag();
		try{
			ContentValues cv = new ContentValues();
			cv.put("isRead", pushBaseBean.getIsRead());
			cv.put("checkerName", pushBaseBean.getCheckerName());
			cv.put("checkerTime", pushBaseBean.getCheckerTime());
			db.update("annet_push_msg", cv, "pushFlag = ?", new String[]{pushFlag});

		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(IMPushMsgDB.class,e);
		}
	}
}

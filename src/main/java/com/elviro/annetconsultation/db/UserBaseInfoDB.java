/*
 * Stores and reads user profile rows in userbaseinfo_table of the account database, through a
 * writable handle opened once in the constructor and kept until close. saveUserBaseInfo upserts
 * one row keyed by userId, using isExistUser to choose between update and insert;
 * saveUserBaseInfos wraps repeated calls in one transaction. Reads copy the same seventeen columns
 * into a UserBaseInfoBean: getUserBaseInfoByUserId for one id, getAllUserBaseInfoBeans for every
 * row except the one matching CacheUser.getUserId().
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserBaseInfoDB {

    /**
     * Each wrapper builds its own helper; the handle it opens is held in db and used by every
     * method here.
     */
    private final DBHelperAccount helper;
    private SQLiteDatabase db;


    public UserBaseInfoDB(Context context) {
        helper = new DBHelperAccount(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Upsert keyed by userId: an existing row gets all seventeen columns overwritten, otherwise a
     * new row is inserted. Example: saving a bean with userId u1 twice inserts once and then
     * updates, leaving one row. An empty userId makes isExistUser return false, so such a bean is
     * always inserted, never updated.
     */
    public void saveUserBaseInfo(UserBaseInfoBean bean) {

        ContentValues values = new ContentValues();

        values.put("userId", bean.getUserId());
        values.put("birthday", bean.getBirthday());
        values.put("gender", bean.getGender());
        values.put("nickName", bean.getNickName());
        values.put("headIconUrl", bean.getHeadIconUrl());
        values.put("signature", bean.getSignature());
        values.put("goodAt", bean.getGoodAt());
        values.put("orgCode", bean.getOrgCode());
        values.put("orgName", bean.getOrgName());
        values.put("departmentName", bean.getDepartmentName());
        values.put("phone", bean.getPhone());
        values.put("email", bean.getEmail());
        values.put("openId", bean.getOpenId());
        values.put("name", bean.getName());
        values.put("city", bean.getCity());
        values.put("role", bean.getRole());
        values.put("expert", bean.getExpert());
        // The existence check and the write are separate statements; inside saveUserBaseInfos they
        // share one transaction.
        if (isExistUser(bean)) {
            db.update("userbaseinfo_table", values, "userId = ? ", new String[]{bean.getUserId()});
        } else {
            db.insert("userbaseinfo_table", null, values);
        }
    }

    /**
     * Deletes the rows for userId and then re-queries; the result is true only if a row for it is
     * still present, so false means either the delete took effect or the id was empty and nothing
     * ran.
     */
    public boolean deleteUserById(String userId) {
        boolean isExist = false;
        if (!StringUtil.StringisEmpty(userId)) {
            db.delete("userbaseinfo_table", "userId = ? ", new String[]{userId});
            isExist = isExistUser(userId);
        }
        return isExist;
    }

    public UserBaseInfoBean getUserBaseInfoByUserId(String userId) {

        // The bean is created first and returned on every path, so an empty id, a missing row or a
        // caught exception all yield a fresh bean on which no setter was called.
        final UserBaseInfoBean mUserBaseInfoBean = new UserBaseInfoBean();
        try {
            if (StringUtil.StringisEmpty(userId)) {
                return mUserBaseInfoBean;
            }
            final Cursor c = db.rawQuery("select * from userbaseinfo_table where userId = ? ",
                    new String[]{userId});
            // Only the first matching row is read; any further rows with the same userId are
            // ignored.
            if (c.moveToFirst()) {

                mUserBaseInfoBean.setUserId(c.getString(c.getColumnIndex("userId")));
                mUserBaseInfoBean.setBirthday(c.getString(c.getColumnIndex("birthday")));
                mUserBaseInfoBean.setGender(c.getString(c.getColumnIndex("gender")));
                mUserBaseInfoBean.setNickName(c.getString(c.getColumnIndex("nickName")));
                mUserBaseInfoBean.setHeadIconUrl(c.getString(c.getColumnIndex("headIconUrl")));
                mUserBaseInfoBean.setSignature(c.getString(c.getColumnIndex("signature")));
                mUserBaseInfoBean.setGoodAt(c.getString(c.getColumnIndex("goodAt")));
                mUserBaseInfoBean.setOrgCode(c.getString(c.getColumnIndex("orgCode")));
                mUserBaseInfoBean.setOrgName(c.getString(c.getColumnIndex("orgName")));
                mUserBaseInfoBean.setDepartmentName(c.getString(c.getColumnIndex("departmentName")));
                mUserBaseInfoBean.setPhone(c.getString(c.getColumnIndex("phone")));
                mUserBaseInfoBean.setEmail(c.getString(c.getColumnIndex("email")));
                mUserBaseInfoBean.setOpenId(c.getString(c.getColumnIndex("openId")));
                mUserBaseInfoBean.setName(c.getString(c.getColumnIndex("name")));
                mUserBaseInfoBean.setCity(c.getString(c.getColumnIndex("city")));
                mUserBaseInfoBean.setRole(c.getString(c.getColumnIndex("role")));
                mUserBaseInfoBean.setExpert(c.getString(c.getColumnIndex("expert")));
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUserBaseInfoBean;
    }

    /**
     * Saves the whole list in one transaction. Any exception skips setTransactionSuccessful, so
     * endTransaction rolls back every row written in this call, and false is returned. An empty
     * list commits nothing.
     */
    public boolean saveUserBaseInfos(List<UserBaseInfoBean> contacts) {

        try {
            db.beginTransaction();
            for (UserBaseInfoBean bean : contacts) {
                saveUserBaseInfo(bean);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(UserBaseInfoDB.class, ex.getMessage());
            return false;
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Reads every row in the order the query returns them and copies all but the row whose userId
     * equals CacheUser.getUserId().
     */
    public List<UserBaseInfoBean> getAllUserBaseInfoBeans() {
        // A table with no other rows yields an empty list, never null.
        final List<UserBaseInfoBean> list = new ArrayList<UserBaseInfoBean>();
        final Cursor c = db.rawQuery("select * from userbaseinfo_table", null);
        while (c.moveToNext()) {
            final UserBaseInfoBean mUserBaseInfoBean = new UserBaseInfoBean();
            if (!c.getString(c.getColumnIndex("userId")).equals(CacheUser.getUserId())) {
                mUserBaseInfoBean.setUserId(c.getString(c.getColumnIndex("userId")));
                mUserBaseInfoBean.setBirthday(c.getString(c.getColumnIndex("birthday")));
                mUserBaseInfoBean.setGender(c.getString(c.getColumnIndex("gender")));
                mUserBaseInfoBean.setNickName(c.getString(c.getColumnIndex("nickName")));
                mUserBaseInfoBean.setHeadIconUrl(c.getString(c.getColumnIndex("headIconUrl")));
                mUserBaseInfoBean.setSignature(c.getString(c.getColumnIndex("signature")));
                mUserBaseInfoBean.setGoodAt(c.getString(c.getColumnIndex("goodAt")));
                mUserBaseInfoBean.setOrgCode(c.getString(c.getColumnIndex("orgCode")));
                mUserBaseInfoBean.setOrgName(c.getString(c.getColumnIndex("orgName")));
                mUserBaseInfoBean.setDepartmentName(c.getString(c.getColumnIndex("departmentName")));
                mUserBaseInfoBean.setPhone(c.getString(c.getColumnIndex("phone")));
                mUserBaseInfoBean.setEmail(c.getString(c.getColumnIndex("email")));
                mUserBaseInfoBean.setOpenId(c.getString(c.getColumnIndex("openId")));
                mUserBaseInfoBean.setName(c.getString(c.getColumnIndex("name")));
                mUserBaseInfoBean.setCity(c.getString(c.getColumnIndex("city")));
                mUserBaseInfoBean.setRole(c.getString(c.getColumnIndex("role")));
                mUserBaseInfoBean.setExpert(c.getString(c.getColumnIndex("expert")));
                list.add(mUserBaseInfoBean);
            }
        }
        c.close();
        return list;
    }

    /**
     * Both overloads return false without querying when the id is empty, and true as soon as one
     * matching row is found.
     */
    public boolean isExistUser(UserBaseInfoBean contact) {

        String identify = contact.getUserId();

        boolean isExist = false;

        if (!StringUtil.StringisEmpty(identify)) {
            Cursor c = db.rawQuery("select * from userbaseinfo_table where userId = ?",
                    new String[]{identify});
            if (c.moveToNext()) {
                isExist = true;
            }

            c.close();
        }

        return isExist;
    }

    public boolean isExistUser(String userId) {

        boolean isExist = false;

        if (!StringUtil.StringisEmpty(userId)) {
            Cursor c = db.rawQuery("select * from userbaseinfo_table where userId = ?",
                    new String[]{userId});
            if (c.moveToNext()) {
                isExist = true;
            }

            c.close();
        }

        return isExist;
    }

    /**
     * Failures are logged through LogUtil and swallowed, so the caller cannot tell whether the
     * delete ran.
     */
    public void delete() {
        try{
            db.delete("userbaseinfo_table", "", null);
        }catch(Exception ex){
            LogUtil.info(ex);
        }
    }

    /**
     * db is null afterwards, so later calls on this wrapper hit a NullPointerException; a second
     * close() does nothing.
     */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = null;
    }

}

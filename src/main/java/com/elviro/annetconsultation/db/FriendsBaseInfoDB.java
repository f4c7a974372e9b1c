/*
 * Keeps friend profiles in firends_baseinfo_table of the account database and reads them back as
 * FriendsBaseInfoBean objects. One writable SQLiteDatabase handle is opened in the constructor and
 * shared by every method until close sets it to null. Writes go through saveFriendsBaseInfo, which
 * turns a bean into ContentValues and either updates the row for that userId and orgCode or
 * inserts a new one. saveUserBaseInfos runs many such saves inside one transaction. Reads look
 * rows up by userId, by a list of ids, by userId plus orgCode, or take all rows except the current
 * user's, and each copies the same eighteen columns into a bean; deletes pick rows by friendType.
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendsBaseInfoDB {
    private final DBHelperAccount helper;
    /**
     * The single handle all queries use. It stays open for the life of the object and is set to
     * null only by close.
     */
    protected SQLiteDatabase db;

    public FriendsBaseInfoDB(Context context) {
        helper = new DBHelperAccount(context);
        db = helper.getWritableDatabase();
    }

    // 保存数据
    public synchronized void saveFriendsBaseInfo(FriendsBaseInfoBean data) {
        // A null bean is logged and skipped, so nothing is written.
        if (data == null) {
            LogUtil.info("saveFriendsBaseInfo ---- bean == null");
            return;
        }

        try {
            ContentValues cv = new ContentValues();
            cv.put("userId", data.getUserId());
            cv.put("birthday", data.getBirthday());
            cv.put("gender", data.getGender());

            // nickName, headIconUrl and name are put only when non-empty, and are trimmed. An
            // update with a blank value therefore keeps the stored one, while every other column
            // is written as given, null included.
            if (!StringUtil.StringisEmpty(data.getNickName()))
                cv.put("nickName", data.getNickName().trim());

            if (!StringUtil.StringisEmpty(data.getHeadIconUrl()))
                cv.put("headIconUrl", data.getHeadIconUrl().trim());

            cv.put("signature", data.getSignature());
            cv.put("goodAt", data.getGoodAt());
            cv.put("orgCode", data.getOrgCode());
            cv.put("orgName", data.getOrgName());
            cv.put("departmentName", data.getDepartmentName());
            cv.put("phone", data.getPhone());
            cv.put("email", data.getEmail());
            cv.put("openId", data.getOpenId());

            if (!StringUtil.StringisEmpty(data.getName())) {
                cv.put("name", data.getName().trim());
            }

            cv.put("city", data.getCity());
            cv.put("role", data.getRole());
            cv.put("expert", data.getExpert());
            cv.put("friendType", data.getFriendType());

            // 判断是否已存在
            if (isExistUser(data)) {

                // The row is matched on the userId and orgCode pair (a missing orgCode as empty), so
                // this user's rows under other orgCodes stay; with no such row the bean is inserted.
                // A "2" bean (a lookup of who someone is) leaves a stored row's friendType as it is.
                String orgCode = data.getOrgCode() == null ? "" : data.getOrgCode();
                if ("2".equals(data.getFriendType())) cv.remove("friendType");
                if (db.update("firends_baseinfo_table", cv, "userId = ? and ifnull(orgCode, '') = ? ",
                        new String[]{data.getUserId(), orgCode}) == 0) {
                    // friendType was removed for "2" beans, so it is put back before the fallback
                    // insert. This means a new row always carries the bean's type, for example
                    // "2".
                    cv.put("friendType", data.getFriendType());
                    db.insert("firends_baseinfo_table", null, cv);
                }

            } else {
                // isExistUser found no row for this userId, or none for this userId and non-empty
                // orgCode, so a fresh row is added.
                db.insert("firends_baseinfo_table", null, cv);
            }
        } catch (Exception ex) {
            // Errors are logged and swallowed, so the caller cannot tell that a save failed.
            // Inside saveUserBaseInfos the transaction is still marked successful afterwards.
            LogUtil.info("saveFriendsBaseInfo ---- ex.getMessage() ---- " + ex.getMessage());
            ex.printStackTrace();
        }
    }


    // 根据userId 判断是否存在该好友
    public boolean isExistUser(String userId) {
        // An empty or null userId returns false without querying.
        if (StringUtil.StringisEmpty(userId)) {
            LogUtil.info("isExistUser ---- StringUtil.StringisEmpty(userId)");
            return false;
        }

        boolean isExist = false;

        try {
            if (!StringUtil.StringisEmpty(userId)) {
                Cursor cursor = db.rawQuery("select * from firends_baseinfo_table where userId = ?", new String[]{userId});

                // One row is enough, so the loop runs at most once.
                while (cursor.moveToNext()) {
                    isExist = true;
                    break;
                }

                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(ex);
        }

        return isExist;
    }

    /**
     * Returns the first row for the userId whatever its orgCode. With no row the result is an
     * empty bean, not null; null comes back only for an empty userId.
     */
    public FriendsBaseInfoBean getUserBaseInfoByUserId(String userId) {
        if (StringUtil.StringisEmpty(userId)) {
            LogUtil.info("getUserBaseInfoByUserId ---- StringUtil.StringisEmpty(userId)");
            return null;
        }

        FriendsBaseInfoBean infoBean = new FriendsBaseInfoBean();

        try {
            Cursor cursor = db.rawQuery("select * from firends_baseinfo_table where userId = ? ", new String[]{userId});

            // Only the first row is read, so other orgCode rows for the same user are ignored.
            if (cursor.moveToFirst()) {
                infoBean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                infoBean.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                infoBean.setGender(cursor.getString(cursor.getColumnIndex("gender")));
                infoBean.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
                infoBean.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("headIconUrl")));
                infoBean.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                infoBean.setGoodAt(cursor.getString(cursor.getColumnIndex("goodAt")));
                infoBean.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
                infoBean.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
                infoBean.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
                infoBean.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                infoBean.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                infoBean.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
                infoBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                infoBean.setCity(cursor.getString(cursor.getColumnIndex("city")));
                infoBean.setRole(cursor.getString(cursor.getColumnIndex("role")));
                infoBean.setExpert(cursor.getString(cursor.getColumnIndex("expert")));
                infoBean.setFriendType(cursor.getString(cursor.getColumnIndex("friendType")));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.info(e);
            e.printStackTrace();
        }

        return infoBean;
    }

    /**
     * Runs one query per id and keeps the input's order and length. Ids with no row give empty
     * beans, and empty ids give null entries.
     */
    public List<FriendsBaseInfoBean> getBeansByIds(List<String> ids) {
        if (ids == null || ids.size() < 1) {
            LogUtil.info("getBeansByIds ---- ids == null || ids.size() < 1");
            return null;
        }

        List<FriendsBaseInfoBean> list = new ArrayList<FriendsBaseInfoBean>();

        for (String id : ids) {
            FriendsBaseInfoBean userBaseInfo = getUserBaseInfoByUserId(id);
            list.add(userBaseInfo);
        }

        return list;
    }

    /**
     * Reads all ids with a single IN query. Rows come back in database order rather than input
     * order, and ids without a row are simply absent. An empty or null list returns null, not an
     * empty list.
     */
    public List<FriendsBaseInfoBean> getListFriendsBaseInfoBeans(List<String> ids) {
        if (ids == null || ids.size() < 1) {
            LogUtil.info("getListFriendsBaseInfoBeans ---- ids == null || ids.size() < 1");
            return null;
        }

        // id 以占位符绑定，null 直接写成 SQL 的 null
        StringBuilder sb = new StringBuilder();
        List<String> args = new ArrayList<String>();
        sb.append("(");

        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            // Binding a null string argument makes Android's query throw, so a null id is written
            // as SQL null instead. userId IN (null) matches nothing, and the count of ? marks
            // stays equal to args. Example: ids ["a", null, "b"] give "(?,null,?)" with args ["a",
            // "b"].
            if (ids.get(i) == null) {
                sb.append("null");
            } else {
                sb.append("?");
                args.add(ids.get(i));
            }
        }
        sb.append(")");

        List<FriendsBaseInfoBean> list1 = new ArrayList<FriendsBaseInfoBean>();

        // Only the placeholder list is concatenated into the SQL; the ids themselves are passed as
        // bound arguments.
        Cursor cursor = db.rawQuery("select * from firends_baseinfo_table where userId in  " + sb.toString(), args.toArray(new String[0]));

        while (cursor.moveToNext()) {
            FriendsBaseInfoBean userBaseInfo = new FriendsBaseInfoBean();
            userBaseInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            userBaseInfo.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
            userBaseInfo.setGender(cursor.getString(cursor.getColumnIndex("gender")));
            userBaseInfo.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
            userBaseInfo.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("headIconUrl")));
            userBaseInfo.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
            userBaseInfo.setGoodAt(cursor.getString(cursor.getColumnIndex("goodAt")));
            userBaseInfo.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
            userBaseInfo.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
            userBaseInfo.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
            userBaseInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            userBaseInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            userBaseInfo.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
            userBaseInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            userBaseInfo.setCity(cursor.getString(cursor.getColumnIndex("city")));
            userBaseInfo.setRole(cursor.getString(cursor.getColumnIndex("role")));
            userBaseInfo.setExpert(cursor.getString(cursor.getColumnIndex("expert")));
            userBaseInfo.setFriendType(cursor.getString(cursor.getColumnIndex("friendType")));

            // Duplicates are dropped by List.contains, which relies on FriendsBaseInfoBean.equals.
            // The check scans the whole list for each row.
            if (!list1.contains(userBaseInfo)) {
                list1.add(userBaseInfo);
            }
        }

        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list1;
    }

    /**
     * This method and saveFriendsBaseInfo lock the same monitor. Java monitors are reentrant, so
     * the nested call does not block.
     */
    public synchronized void saveUserBaseInfos(List<FriendsBaseInfoBean> dataList) {
        if (dataList == null || dataList.size() < 1) {
            LogUtil.info("saveUserBaseInfos ---- beans == null || beans.size() < 1");
            return;
        }

        try {
            // All beans are written in one transaction, so they are committed together rather than
            // one commit per row.
            db.beginTransaction();

            for (FriendsBaseInfoBean bean : dataList) {
                saveFriendsBaseInfo(bean);
            }
            // Each saveFriendsBaseInfo catches its own errors, so this line is reached even when
            // some beans failed, and the rows that did succeed are committed.
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(ex.getMessage());
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls back
            // everything written in the loop.
            db.endTransaction();
        }
    }

    /**
     * Returns every stored row except the one whose userId equals the logged-in user's, so the
     * user never appears in their own friend list. On error the rows read so far are returned.
     */
    public List<FriendsBaseInfoBean> getAllFriendBaseInfoBeans() {
        List<FriendsBaseInfoBean> list1 = new ArrayList<FriendsBaseInfoBean>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from firends_baseinfo_table", null);

            while (cursor.moveToNext()) {
                FriendsBaseInfoBean userBaseInfo = new FriendsBaseInfoBean();

                // The row's userId is compared against CacheUser.getUserId(), and a matching row
                // is skipped without being added.
                if (!cursor.getString(cursor.getColumnIndex("userId")).equals(CacheUser.getUserId())) {
                    userBaseInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    userBaseInfo.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                    userBaseInfo.setGender(cursor.getString(cursor.getColumnIndex("gender")));
                    userBaseInfo.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
                    userBaseInfo.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("headIconUrl")));
                    userBaseInfo.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                    userBaseInfo.setGoodAt(cursor.getString(cursor.getColumnIndex("goodAt")));
                    userBaseInfo.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
                    userBaseInfo.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
                    userBaseInfo.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
                    userBaseInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    userBaseInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    userBaseInfo.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
                    userBaseInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                    userBaseInfo.setCity(cursor.getString(cursor.getColumnIndex("city")));
                    userBaseInfo.setRole(cursor.getString(cursor.getColumnIndex("role")));
                    userBaseInfo.setExpert(cursor.getString(cursor.getColumnIndex("expert")));
                    userBaseInfo.setFriendType(cursor.getString(cursor.getColumnIndex("friendType")));

                    list1.add(userBaseInfo);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(ex);
        } finally {
            // The cursor is closed in finally, so it is released even when the loop throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return list1;
    }

    /**
     * With a non-empty orgCode only that userId and orgCode pair counts. Without one, any row for
     * the userId counts, whatever orgCode it has.
     */
    public boolean isExistUser(FriendsBaseInfoBean contact) {
        if (contact == null) {
            LogUtil.info("isExistUser ---- contact == null");
            return false;
        }

        String identify = contact.getUserId();
        String orgCode = contact.getOrgCode();

        boolean isExist = false;

        try {
            // A bean with an empty userId is reported as absent.
            if (!StringUtil.StringisEmpty(identify)) {
                Cursor cursor = null;

                if (!StringUtil.StringisEmpty(orgCode)) {
                    cursor = db.rawQuery("select * from firends_baseinfo_table where userId = ? and orgCode = ?", new String[]{identify, orgCode});
                } else {
                    cursor = db.rawQuery("select * from firends_baseinfo_table where userId = ?", new String[]{identify});
                }

                while (cursor.moveToNext()) {
                    isExist = true;
                    break;
                }

                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(ex);
        }

        return isExist;
    }

    /**
     * Only the friendType 0 rows are removed; rows of other types stay.
     */
    public void delete() {
        delOrgFriends();
    }

    /**
     * 清除所有组织好友
     */
    public void delOrgFriends() {
        // The filter has no arguments, so the where clause is a fixed string.
        String wh = "friendType = 0";
        db.delete("firends_baseinfo_table", wh, null);
    }

    /**
     * 删除该用户的好友（friendType 1 的行）
     */
    public void delFriend(String userId) {
        // Removes only this user's friendType "1" rows; their 0 and "2" rows stay.
        db.delete("firends_baseinfo_table", "userId = ? and friendType = ?", new String[]{userId, "1"});
    }

    public void close() {
        // The null check lets close be called twice. Afterwards the handle is null, so later
        // calls fail. Methods that catch exceptions then return their empty defaults.
        if (db != null && db.isOpen()) {
            db.close();
        }

        db = null;
    }

    /**
     * Looks up the row for the exact userId and orgCode pair. With no match the result is an empty
     * bean. A null userId or orgCode makes the bind throw, which is caught, so an empty bean comes
     * back too.
     */
    public FriendsBaseInfoBean getOrgFriendInfo(String orgCode, String userId) {

        FriendsBaseInfoBean friendsInfoBean = new FriendsBaseInfoBean();
        Cursor cursor = null;

        try {

            cursor = db.rawQuery("select * from firends_baseinfo_table where userId = ? and orgCode = ?", new String[]{userId, orgCode});

            // moveToFirst followed by break makes this act like an if: only the first matching row
            // is copied.
            while (cursor.moveToFirst()) {

                friendsInfoBean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                friendsInfoBean.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                friendsInfoBean.setGender(cursor.getString(cursor.getColumnIndex("gender")));
                friendsInfoBean.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
                friendsInfoBean.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("headIconUrl")));
                friendsInfoBean.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                friendsInfoBean.setGoodAt(cursor.getString(cursor.getColumnIndex("goodAt")));
                friendsInfoBean.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
                friendsInfoBean.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
                friendsInfoBean.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
                friendsInfoBean.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                friendsInfoBean.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                friendsInfoBean.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
                friendsInfoBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                friendsInfoBean.setCity(cursor.getString(cursor.getColumnIndex("city")));
                friendsInfoBean.setRole(cursor.getString(cursor.getColumnIndex("role")));
                friendsInfoBean.setExpert(cursor.getString(cursor.getColumnIndex("expert")));
                friendsInfoBean.setFriendType(cursor.getString(cursor.getColumnIndex("friendType")));
                break;
            }
            // The cursor is closed on the normal path after the copy.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info(e);
        }

        return friendsInfoBean;
    }
}

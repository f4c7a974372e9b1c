/*
 * Caches IM group records in the SQLite table group_info, keyed by group_id, and reads them back
 * as Group objects. Writes use an upsert pattern: isExist probes for the ID, then update or insert
 * fills all twelve columns from the bean, and SaveGroup and saveGroups wrap that in a transaction.
 * The read methods rebuild a Group from only eight of those columns. getGroups and
 * getRecordGroupList filter rows by group_id prefix in Java rather than in SQL. The static
 * saveGroup and the instance method saveTimGroups write through the GroupDB held by SQLManager,
 * not through the object they are called on.
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 会话信息缓存
 */
public class GroupDB {

    /**
     * Each GroupDB opens its own DBHelper and keeps one writable handle until close is called;
     * every query and write below runs on this handle.
     */
    private final DBHelper helper;
    private final SQLiteDatabase db;

    public GroupDB(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * 存储会话信息
     *
     * @param group
     */
    public void SaveGroup(Group group) {
        // The existence probe and the chosen write run inside one transaction, so they commit
        // together.
        try {
            db.beginTransaction();
            if (isExist(group.getGroup_id())) {
                update(group);
            } else {
                insert(group);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(GroupDB.class, ex);
        }
    }

    /**
     * 插入群信息
     */
    public void insert(Group group) {
        try {
            // The column names are string literals and must match the group_info schema;
            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // so such failures do not reach this catch.
            ContentValues values = new ContentValues();
            values.put("group_id", group.getGroup_id());
            values.put("creatDate", group.getCreatDate());
            values.put("declare", group.getDeclare());
            values.put("type", group.getType());
            values.put("group_name", group.getGroup_name());
            values.put("owner", group.getOwner());
            values.put("permission", group.getPermission());
            values.put("count", group.getCount());
            values.put("belong", group.getBelong());
            values.put("group_grade", group.getGroup_grade());
            values.put("hospital", group.getHospital());
            values.put("department", group.getDepartment());
            db.insert("group_info", null, values);
        } catch (Exception ex) {
            LogUtil.info(GroupDB.class, ex);
        }
    }

    /**
     * 更新群信息
     */
    public void update(Group group) {
        try {
            // Every column is rewritten, including group_id itself. Any bean field that is null
            // overwrites the stored value with NULL.
            ContentValues values = new ContentValues();
            values.put("group_id", group.getGroup_id());
            values.put("creatDate", group.getCreatDate());
            values.put("declare", group.getDeclare());
            values.put("type", group.getType());
            values.put("group_name", group.getGroup_name());
            values.put("owner", group.getOwner());
            values.put("permission", group.getPermission());
            values.put("count", group.getCount());
            values.put("belong", group.getBelong());
            values.put("group_grade", group.getGroup_grade());
            values.put("hospital", group.getHospital());
            values.put("department", group.getDepartment());
            db.update("group_info", values, "group_id = ?", new String[]{group.getGroup_id()});
        } catch (Exception ex) {
            LogUtil.info(GroupDB.class, ex);
        }
    }

    /**
     * 更新群名称
     */
    public void updateGroupName(String groupID, String name) {
        try {
            // Only group_name changes. If no row has this ID, zero rows are updated and nothing is
            // inserted.
            ContentValues values = new ContentValues();
            values.put("group_name", name);
            db.update("group_info", values, "group_id = ?", new String[]{groupID});
        } catch (Exception ex) {
            LogUtil.info(GroupDB.class, ex);
        }
    }

    /**
     * 获取群信息
     *
     * @return
     */
    public List<Group> getGroups() {
        List<Group> groupList = new LinkedList<>();
        Cursor c = null;
        try {
            // Every row is read, and the exclusion filter is applied per row after the Group has
            // been built.
            c = db.rawQuery("SELECT * from group_info", null);
            while (c.moveToNext()) {
                // A row with a null group_id throws at the prefix checks below, and the catch
                // returns only the groups collected so far.
                String group_id = c.getString(c.getColumnIndex("group_id"));
                String creatDate = c.getString(c.getColumnIndex("creatDate"));
                String declare = c.getString(c.getColumnIndex("declare"));
                String type = c.getString(c.getColumnIndex("type"));
                String group_name = c.getString(c.getColumnIndex("group_name"));
                String owner = c.getString(c.getColumnIndex("owner"));
                String permission = c.getString(c.getColumnIndex("permission"));
                String count = c.getString(c.getColumnIndex("count"));
                Group group = new Group(group_id, creatDate, declare, type, group_name, owner, permission, count);

                // The consultation prefixes are checked on both the ID and the name; only the name
                // checks guard against null. For example, ID "ZX1_12" is dropped, ID "a1" named
                // "$consultation$x" is dropped, and ID "a1" named "Team" is kept. "HH1" has no
                // trailing underscore, so an ID such as "HH100" is dropped as well.
                boolean isGroupIdConsultation = group_id.startsWith("$consultation$");
                boolean isNameConsultation = group_name != null && group_name.startsWith("$consultation$");
                boolean isTransConsultation = group_id.startsWith("$transconsultation$");
                boolean isNameTransConsultation = group_name != null && group_name.startsWith("$transconsultation$");
                //不获取以$consultation$或者$transconsultation$开头的群组，以及ZX1_、MZ1_、HH1、ZS1_开头的讨论组
                if ((!isGroupIdConsultation) && (!isNameConsultation) && (!isTransConsultation) && (!isNameTransConsultation) && (!group_id.startsWith("ZX1_")) && (!group_id.startsWith("MZ1_")) && (!group_id.startsWith("HH1")) && (!group_id.startsWith("ZS1_")))
                {
                    groupList.add(group);
                }
            }
        } catch (Exception ex) {
            LogUtil.info(GroupDB.class, ex);
        } finally {
            // The finally block closes the cursor on both the normal path and the exception path.
            if (c != null) {
                c.close();
            }
        }
        return groupList;
    }

    /**
     * 获取会诊分组(我创建或我不是创建者)的所有会议id
     *
     * @return
     */
    public List<String> getConsultGroups(String consultsionType, int type) {
        // A type of 0 selects groups owned by the user ID from CacheUser, and 1 selects groups
        // with a different owner; any other value returns null instead of an empty list.
        List<String> groupIdlist = new ArrayList<>();
        Cursor c = null;
        try {
            if (0 == type) {
                // consultsionType becomes a LIKE prefix, so "$consultation$" yields the pattern
                // "$consultation$%", and any % or _ inside it acts as a wildcard.
                c = db.rawQuery("SELECT * from group_info WHERE group_id like ? and owner = ?",
                        new String[]{consultsionType + "%",
                                CacheUser.getUserId()});// 查询自己创建的所有群组
                while (c.moveToNext()) {
                    String group_id = c.getString(c.getColumnIndex("group_id"));
                    groupIdlist.add(group_id);
                }
            } else if (1 == type) {
                // In SQL, owner <> ? is never true for a row whose owner is NULL, so such rows are
                // absent from both result sets.
                c = db.rawQuery("SELECT * from group_info WHERE group_id like ? and owner <> ?",
                        new String[]{consultsionType + "%",
                                CacheUser.getUserId()});// 查询不是自己创建的所有群组
                while (c.moveToNext()) {
                    String group_id = c.getString(c.getColumnIndex("group_id"));
                    groupIdlist.add(group_id);
                }
            } else {
                groupIdlist = null;
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception ex) {
            LogUtil.info(GroupDB.class, ex);
        }
        return groupIdlist;
    }

    /**
     * 根据传入对话编号获取该群对象
     *
     * @param groupID
     * @return
     */
    public synchronized Group getGroup(String groupID) {
        // An ID that StringUtil.StringisEmpty rejects returns null without a query. The
        // synchronized keyword only serializes calls on this instance.
        if (StringUtil.StringisEmpty(groupID)) {
            return null;
        }
        Group group = null;
        try {
            Cursor c = db.rawQuery("SELECT * from group_info WHERE group_id = ?", new String[]{groupID});
            // Only the first matching row is read. The result is null when no row matches or the
            // query fails. belong, group_grade, hospital and department are not loaded.
            if (c.moveToFirst()) {
                String group_id = c.getString(c.getColumnIndex("group_id"));
                String creatDate = c.getString(c.getColumnIndex("creatDate"));
                String declare = c.getString(c.getColumnIndex("declare"));
                String type = c.getString(c.getColumnIndex("type"));
                String group_name = c.getString(c.getColumnIndex("group_name"));
                String owner = c.getString(c.getColumnIndex("owner"));
                String permission = c.getString(c.getColumnIndex("permission"));
                String count = c.getString(c.getColumnIndex("count"));
                group = new Group(group_id, creatDate, declare, type, group_name, owner, permission, count);
            }
            c.close();
        } catch (Exception ex) {
            LogUtil.info(GroupDB.class, ex);
        }
        return group;
    }

    /**
     * 根据群ID 获取群名称
     *
     * @param groupID
     * @return
     */
    public String getGroupName(String groupID) {
        // The result is "" for a null or empty ID, or when no row matches. It can still be null
        // when the row exists but its group_name is NULL.
        String GropuName = "";
        if (null != groupID && !"".equals(groupID)) {
            try {
                Cursor c = db.rawQuery("SELECT * FROM group_info WHERE group_id = ?", new String[]{groupID});
                if (c.moveToFirst()) {
                    GropuName = c.getString(c.getColumnIndex("group_name"));
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.info(GroupDB.class, ex);
            }
        }
        return GropuName;
    }

    /**
     * 判断group是否存在
     *
     * @param group_id
     * @return
     */
    private boolean isExist(String group_id) {
        // The result is false both when no row exists and when the query throws, so the upsert
        // callers treat a failed probe as absent and insert.
        boolean isExist = false;
        try {
            Cursor c = db.rawQuery("SELECT * FROM group_info where group_id=?", new String[]{group_id});
            isExist = c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(GroupDB.class, ex);
        }
        return isExist;
    }

    /**
     * 删除某群
     *
     * @param groupId
     */
    public void deleteGroup(String groupId) {
        // Unlike most methods here, this has no try/catch, so SQLite exceptions propagate to the
        // caller.
        db.delete("group_info", "group_id = ?", new String[]{groupId});
    }

    /**
     * 删除所有群
     */
    public void delete() {
        // Removes every row of group_info; exceptions propagate to the caller.
        db.delete("group_info", "", null);
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // After this, later queries on this instance fail; most of them catch and log the error.
        if (this.db.isOpen()) {
            this.db.close();
        }
    }

    /**
     * 插入一组群信息
     *
     * @param groupList
     */
    public void saveGroups(final List<Group> groupList) {
        try {
            // All upserts in the list share one transaction, so the whole batch commits at once
            // instead of once per row.
            db.beginTransaction();
            for (Group bean : groupList) {
                if (isExist(bean.getGroup_id())) {
                    update(bean);
                } else {
                    insert(bean);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(GroupDB.class, ex);
        }
    }

    /**
     * 获取群信息
     *
     * @return
     */
    public List<Group> getRecordGroupList() {
        // Uses the same full-table read as getGroups but keeps only IDs that start with
        // "$RecordDiscussion$". A row with a null group_id throws, and the catch returns the
        // groups gathered so far.
        List<Group> groupList = new LinkedList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * from group_info", null);
            while (c.moveToNext()) {
                String group_id = c.getString(c.getColumnIndex("group_id"));
                String creatDate = c.getString(c.getColumnIndex("creatDate"));
                String declare = c.getString(c.getColumnIndex("declare"));
                String type = c.getString(c.getColumnIndex("type"));
                String group_name = c.getString(c.getColumnIndex("group_name"));
                String owner = c.getString(c.getColumnIndex("owner"));
                String permission = c.getString(c.getColumnIndex("permission"));
                String count = c.getString(c.getColumnIndex("count"));
                Group group = new Group(group_id, creatDate, declare, type, group_name, owner, permission, count);

                boolean isGroupIdRecordDiscussion = group_id.startsWith("$RecordDiscussion$");
                if (isGroupIdRecordDiscussion) {
                    groupList.add(group);
                }
            }
        } catch (Exception ex) {
            LogUtil.info(GroupDB.class, ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return groupList;
    }


    /**
     * 直接保存Tim的群组列表
     *
     * @param detailInfoList
     */
    public void saveTimGroups(List<TIMGroupDetailInfo> detailInfoList) {
        // Each TIMGroupDetailInfo becomes an eight-field Group. createTime and memberNum are
        // turned into strings by concatenation, so a memberNum of 5 is stored as "5". The group
        // type is stored in both type and permission.
        List<Group> groupList = new ArrayList<>();
        try {
            for (TIMGroupDetailInfo info : detailInfoList) {
                String group_id = info.getGroupId();
                String creatDate = info.getCreateTime() + "";
                String declare = info.getGroupIntroduction();
                String type = info.getGroupType();
                String group_name = info.getGroupName();
                String owner = info.getGroupOwner();
                String permission = info.getGroupType();
                String count = info.getMemberNum() + "";
                Group group = new Group(group_id, creatDate, declare, type, group_name, owner, permission, count);
                groupList.add(group);
            }

            // If SQLManager or its GroupDB is unavailable, the converted list is discarded without
            // being saved.
            SQLManager sqlManager = SQLManager.getInstance();
            if (null == sqlManager) {
                return;
            }
            GroupDB groupDB = sqlManager.getGroupDB();
            if (null == groupDB) {
                return;
            }
            groupDB.saveGroups(groupList);
        } catch (Exception ex) {
            LogUtil.info(GroupDB.class, ex);
        }
    }

    /**
     * 根据group_id和name保存
     *
     * @param group_id
     * @param name
     */
    public static void saveGroup(final String group_id, final String name) {
        try {
            // Only ID and name are set. For an existing row, only the stored name is updated.
            Group group = new Group();
            group.setGroup_id(group_id);
            group.setGroup_name(name);
            // Because this method is static, it reaches the database through SQLManager and
            // returns silently when no instance or GroupDB is available.
            SQLManager sqlManager = SQLManager.getInstance();
            if (null == sqlManager) {
                return;
            }
            GroupDB groupDB = sqlManager.getGroupDB();
            if (null == groupDB) {
                return;
            }
            if (groupDB.isExist(group_id)) {
                groupDB.updateGroupName(group_id, name);
                return;
            }
            // A new ID goes through SaveGroup, which repeats the existence check inside its own
            // transaction before it inserts.
            groupDB.SaveGroup(group);
        } catch (Exception ex) {
            LogUtil.info(GroupDB.class, ex);
        }
    }
}

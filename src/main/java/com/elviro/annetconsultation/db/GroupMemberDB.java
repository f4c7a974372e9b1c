/*
 * Caches group members in the table group_member; each row is identified by the pair of sessionId
 * and voip_id. A batch save stamps a session ID on each member, then upserts the members one by
 * one inside a single transaction. Each upsert probes with isExist(sessionId, voip_id) and either
 * updates or inserts. getGroupMembers rebuilds GroupMember beans for one session, and the deletes
 * remove either one member or the whole table.
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.GroupMember;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话成员缓存
 */
public class GroupMemberDB {

    /**
     * Each instance opens its own DBHelper and keeps one writable handle until close.
     */
    private final DBHelper helper;
    private final SQLiteDatabase db;

    public GroupMemberDB(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * 保存GroupMember
     *
     * @param members
     */
    public void SaveGroupMember(List<GroupMember> members) {
        // Because endTransaction is in finally, the transaction always ends.
        // setTransactionSuccessful is reached only if the loop completes, so an exception that
        // escapes the loop rolls back the batch. saveSessionGroupMember catches its own errors, so
        // one failing member does not stop the others from committing.
        try {
            db.beginTransaction();
            for (GroupMember groupMember : members) {
                saveSessionGroupMember(groupMember);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(GroupMemberDB.class, ex);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 保存会话成员
     *
     * @param members
     */
    public void saveSessionGroupMember(List<GroupMember> members, String SessionId) {
        // The session ID is written into the caller's beans in place, so the list passed in is
        // modified.
        for (int i = 0; i < members.size(); i++) {
            members.get(i).setSessionId(SessionId);
        }
        SaveGroupMember(members);
    }

    /**
     * 保存会话成员
     *
     * @param members
     */
    public void saveSessionGroupMember(GroupMember members) {
        try {
            // The "identify" column holds getTimIdentify, and getGroupMembers maps it back through
            // setTimIdentify.
            ContentValues values = new ContentValues();
            values.put("sessionId", members.getSessionId());
            values.put("dispalyname", members.getDispalyname());
            values.put("remark", members.getRemark());
            values.put("voip_id", members.getVoip_id()); //用户voipId
            values.put("isban", members.getIsban());
            values.put("identify", members.getTimIdentify());
            values.put("telephone", members.getTelephone());
            values.put("email", members.getEmail());
            values.put("userName", members.getUserName());
            values.put("headIcon", members.getHeadIcon());
            values.put("age", members.getAge());
            values.put("gender", members.getGender());
            values.put("orgName", members.getOrgName());
            values.put("department", members.getDepartment());
            values.put("orgId", members.getOrgId());
            values.put("birthday", members.getBirthday());
            // The match uses both keys, so the same voip_id in two sessions keeps two separate
            // rows. The update binds voip_id first and sessionId second, to follow the placeholder
            // order in its WHERE clause.
            if (isExist(members.getSessionId(), members.getVoip_id())) {
                db.update("group_member", values, " voip_id = ? and sessionId = ? ", new String[]{members.getVoip_id(), members.getSessionId()});
            } else
            {
                db.insert("group_member", null, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(GroupMemberDB.class, ex);
        }
    }

    /**
     * 获取会话成员成员
     *
     * @param SessionId
     * @return
     */
    public List<GroupMember> getGroupMembers(String SessionId) {
        List<GroupMember> result = new ArrayList<>();
        try {
            // Returns all rows for the session, or an empty list when there are none or the query
            // fails. A null SessionId makes the argument binding throw, which is caught and also
            // yields an empty list.
            Cursor c = db.rawQuery("select * from group_member where sessionId = ?", new String[]{SessionId});
            while (c.moveToNext()) {
                GroupMember groupMember = new GroupMember();
                groupMember.setSessionId(c.getString(c.getColumnIndex("sessionId")));
                groupMember.setDispalyname(c.getString(c.getColumnIndex("dispalyname")));
                groupMember.setRemark(c.getString(c.getColumnIndex("remark")));
                groupMember.setVoip_id(c.getString(c.getColumnIndex("voip_id")));
                groupMember.setIsban(c.getString(c.getColumnIndex("isban")));
                groupMember.setTelephone(c.getString(c.getColumnIndex("telephone")));
                groupMember.setEmail(c.getString(c.getColumnIndex("email")));
                groupMember.setUserName(c.getString(c.getColumnIndex("userName")));
                groupMember.setTimIdentify(c.getString(c.getColumnIndex("identify")));
                groupMember.setHeadIcon(c.getString(c.getColumnIndex("headIcon")));
                groupMember.setAge(c.getString(c.getColumnIndex("age")));
                groupMember.setGender(c.getString(c.getColumnIndex("gender")));
                groupMember.setOrgName(c.getString(c.getColumnIndex("orgName")));
                groupMember.setDepartment(c.getString(c.getColumnIndex("department")));
                groupMember.setOrgId(c.getString(c.getColumnIndex("orgId")));
                groupMember.setBirthday(c.getString(c.getColumnIndex("birthday")));
                result.add(groupMember);
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(GroupMemberDB.class, ex);
        }
        return result;
    }

    /**
     * 判断会话成员是否存在
     *
     * @param SessionId
     * @return
     */
    public boolean isExist(String SessionId) {
        // True if the session has at least one member row, and false on error.
        boolean isExist = false;
        try {
            Cursor c = db.rawQuery("SELECT * FROM group_member where sessionId = ?", new String[]{SessionId});
            isExist = c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(GroupMemberDB.class, ex);
        }
        return isExist;
    }

    /**
     * 判断会话成员是否存在
     *
     * @param SessionId
     * @return
     */
    public boolean isExist(String SessionId, String voip_id) {
        boolean isExist = false;
        try {
            Cursor c = db.rawQuery("SELECT * FROM group_member where sessionId = ? and voip_id = ?", new String[]{SessionId, voip_id});
            isExist = c.moveToFirst();
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.info(GroupMemberDB.class, ex);
        }
        return isExist;
    }

    /**
     * 删除所有群成员
     */
    public void delete() {
        // Removes every row of group_member; exceptions propagate to the caller.
        db.delete("group_member", "", null);
    }

    /**
     * 删除群成员
     */
    public void deleteGroupMember(String voip_id, String SessionId) {
        // The argument order is voip_id then SessionId, which matches the placeholders; no
        // exception handling is done here.
        db.delete("group_member", "voip_id = ? and sessionId = ?", new String[]{voip_id, SessionId});
    }

    /**
     * 关闭连接
     */
    public void close() {
        // After this, later queries on this instance fail and are caught and logged by the methods
        // that catch.
        if (this.db.isOpen()) {
            this.db.close();
        }
    }
}

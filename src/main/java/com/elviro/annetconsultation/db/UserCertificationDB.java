/*
 * Keeps one certification row per userId in usercertification_table of the account database,
 * through a writable handle opened in the constructor and held until close. saveUserCertification
 * upserts, calling isCertificated to choose between update and insert.
 * getUserCertificationByUserId maps the first matching row's nine columns into a
 * UserCertificationBean.
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.UserCertificationBean;

public class UserCertificationDB {
    private final DBHelperAccount helper;
    private SQLiteDatabase db;

    public UserCertificationDB(Context context) {
        helper = new DBHelperAccount(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Unlike UserBaseInfoDB there is no empty-id check; the id goes straight into the query. When
     * no row matches, a fresh bean on which no setter was called is returned.
     */
    public UserCertificationBean getUserCertificationByUserId(String userId) {
        final Cursor c = db.rawQuery("select * from usercertification_table where userId = ? ",
                new String[]{userId});
        final UserCertificationBean mUserCertificationBean = new UserCertificationBean();
        if (c.moveToFirst()) {
            mUserCertificationBean.setUserId(c.getString(c.getColumnIndex("userId")));
            mUserCertificationBean.setIdCardNo(c.getString(c.getColumnIndex("idCardNo")));
            mUserCertificationBean.setIdCardUrl(c.getString(c.getColumnIndex("idCardUrl")));
            mUserCertificationBean.setLicenseUrl(c.getString(c.getColumnIndex("licenseUrl")));
            mUserCertificationBean.setUploadTime(c.getString(c.getColumnIndex("uploadTime")));
            mUserCertificationBean.setState(c.getString(c.getColumnIndex("state")));
            mUserCertificationBean.setRemark(c.getString(c.getColumnIndex("remark")));
            mUserCertificationBean.setResult(c.getString(c.getColumnIndex("result")));
            mUserCertificationBean.setApprovalTime(c.getString(c.getColumnIndex("approvalTime")));

        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUserCertificationBean;
    }

    /**
     * Writes all nine columns; for an existing userId the whole row is overwritten, so fields the
     * bean leaves unset are stored as whatever its getters return.
     */
    public void saveUserCertification(UserCertificationBean bean) {

        ContentValues values = new ContentValues();

        values.put("userId", bean.getUserId());
        values.put("idCardNo", bean.getIdCardNo());
        values.put("idCardUrl", bean.getIdCardUrl());
        values.put("licenseUrl", bean.getLicenseUrl());
        values.put("uploadTime", bean.getUploadTime());
        values.put("state", bean.getState());
        values.put("remark", bean.getRemark());
        values.put("result", bean.getResult());
        values.put("approvalTime", bean.getApprovalTime());
        if (isCertificated(bean)) {
            db.update("usercertification_table", values, "userId = ? ",
                    new String[]{bean.getUserId()});
        } else {
            db.insert("usercertification_table", null, values);
        }

    }

    /**
     * True whenever any row exists for the bean's userId, whatever its state or result columns
     * hold; it reports that a record is present, not its approval outcome.
     */
    public boolean isCertificated(UserCertificationBean mBean) {
        boolean isCertificated = false;
        String identify = mBean.getUserId();
        final Cursor c = db.rawQuery("select * from usercertification_table where userId = ?",
                new String[]{identify});
        if (c.moveToNext()) {
            isCertificated = true;
        }

        c.close();

        return isCertificated;
    }

    /**
     * Unlike UserBaseInfoDB.delete, exceptions from this delete reach the caller.
     */
    public void delete() {
        db.delete("usercertification_table", "", null);
    }

    /**
     * db is null afterwards, so the wrapper cannot be used again.
     */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = null;
    }

}

/*
 * Creates and migrates a single SQLite file, user.db, holding certification, balance, profile,
 * friends, withdrawal and feedback tables. Each of these tables has a userId column. The file name
 * carries no user id, so every account on the device opens the same file. onCreate builds the
 * tables and then replays the upgrade chain from version 1 to 3. An existing database takes that
 * same path when SQLiteOpenHelper finds a lower stored version.
 */
package com.elviro.annetconsultation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * 账号数据库，科室同事表，账号信息表
 */
public class DBHelperAccount extends SQLiteOpenHelper {

    /**
     * Fixed name, unlike DBHelper's per-user file name.
     */
    private static final String USERDB = "user.db"; // 数据库名称
    /**
     * Serves both as the first case label in onUpgrade and as the version onCreate replays from,
     * so changing it changes which steps a new database runs.
     */
    private static final int OLD_VERSION = 1;       // 设定的版本
    /**
     * Stored by SQLiteOpenHelper. A lower stored version triggers onUpgrade; a higher one reaches
     * the default onDowngrade, which throws.
     */
    private static final int NEW_VERSION = 3;       // 当前的版本

    public static final String USER_CERTIFICATION_TABLE = "usercertification_table";   // 用户身份认证表
    public static final String USER_BALANCE_TABLE       = "userbalance_table";         // 用户余额表
    public static final String USER_BASEINFO_TABLE      = "userbaseinfo_table";        // 用户个人信息表
    public static final String FRIENDS_BASEINFO_TABLE   = "firends_baseinfo_table";    // 好友信息
    public static final String USER_WITHDRAW_TABLE      = "userWithdraw_table";        // 用户提现记录表
    public static final String USER_SUGGESTION_TABLE    = "userSuggestion_table";      // 用户反馈建议表
    /**
     * Not created in onCreate: step 1 creates it and step 2 drops it. At version 3 it is absent
     * whether the file is new or was stored at version 1 or 2.
     */
    public static final String ORG_FRIENDS_TABLE        = "org_friends_table";         // 用户机构好友表
    /**
     * 账号数据库(包含同科室人员表及账号信息表)
     * @param context
     */
    public DBHelperAccount(Context context) {
        /**
         * @param context: 上下文
         * @param name：数据库名
         * @param factory：游标工厂（默认为空）
         * @param version：修改后的版本
         */
        super(context, USERDB, null, NEW_VERSION);
    }

    /**
     * Runs inside SQLiteOpenHelper's transaction, and only for a file with no stored version; the
     * org friends table is left to the replay at the end.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // 创建用户身份认证表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_CERTIFICATION_TABLE + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId TEXT, "                    // 用户id
                + "idCardNo TEXT, "                  // 身份证号码
                + "idCardUrl TEXT, "                 // 身份证照片路径
                + "licenseUrl TEXT, "                // 营业执照路径
                + "uploadTime TEXT, "                // 上传时间
                + "state TEXT, "                     // 认证状态（0：待通过；1：已通过；2：拒绝通过；3：审核过期）
                + "remark TEXT, "                    // 备注
                + "result TEXT, "                    // 结果
                + "approvalTime TEXT " +             // 审核时间
                ")");

        // 创建用户余额表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_BALANCE_TABLE + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId TEXT, "                // 用户id
                + "effectiveBalance TEXT, "      // 可用余额
                + "totalBalance TEXT " +         // 总余额
                ")");

        // 创建用户基本信息表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_BASEINFO_TABLE + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId TEXT, "                // 用户id
                + "birthday TEXT, "              // 生日
                + "gender TEXT, "                // 性别
                + "nickName TEXT, "              // 昵称
                + "headIconUrl TEXT, "           // 头像链接
                + "signature TEXT, "             // 签名
                + "goodAt TEXT,"
                + "orgCode TEXT,"
                + "orgName TEXT,"
                + "departmentName TEXT,"
                + "phone TEXT,"
                + "email TEXT,"
                + "openId TEXT,"
                + "name TEXT,"
                + "city TEXT,"
                + "role TEXT,"                   // 角色
                + "expert TEXT" +
                ")");

        // 创建好友基本信息表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FRIENDS_BASEINFO_TABLE + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId TEXT, "                // 用户id
                + "birthday TEXT, "              // 生日
                + "gender TEXT, "                // 性别
                + "nickName TEXT, "              // 昵称
                + "headIconUrl TEXT, "           // 头像链接
                + "signature TEXT, "             // 签名
                + "goodAt TEXT,"
                + "orgCode TEXT,"
                + "orgName TEXT,"
                + "departmentName TEXT,"
                + "phone TEXT,"
                + "email TEXT,"
                + "openId TEXT,"
                + "name TEXT,"
                + "city TEXT,"
                + "role TEXT,"
                + "expert TEXT ,"
                + "friendType TEXT" +            // 用户好友类型
                ")");

        // 创建用户提现记录表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_WITHDRAW_TABLE + "( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userWithdrawId TEXT, "                // 提现ID
                + "userId TEXT, "                        // 用户ID
                + "withdrawalAmount TEXT, "              // 提现金额
                + "bankCardNumber TEXT, "                // 提现的银行卡
                + "applyTime TEXT, "                     // 申请提现时间
                + "dealState TEXT, "                     // 提现状态（待处理、成功、拒绝）
                + "dealTime TEXT" +                      // 提现时间
                ")");

        // 创建用户反馈建议表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_SUGGESTION_TABLE + "( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userSuggestionId TEXT, "             // 用户反馈ID
                + "userId TEXT, "                       // 反馈用户ID
                + "feedback TEXT, "                     // 反馈内容
                + "phone TEXT, "                        // 用户电话
                + "timeStamp TEXT" +                    // 反馈时间
                ")");

        // Replays cases 1 and 2, so a new database creates org_friends_table and drops it again
        // before version 3 is recorded.
        onUpgrade(db,OLD_VERSION,NEW_VERSION);
    }

    /**
     * Reads only oldVersion. The cases fall through with no break, so version 1 runs both steps
     * and version 2 runs only the drop. Version 3, or any other value, matches no case.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion){
            // A static final int initialised with a literal is a compile-time constant, so it is
            // valid as a case label; its value is 1.
            case OLD_VERSION :
                db.execSQL("CREATE table IF NOT EXISTS " + ORG_FRIENDS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId TEXT,"                   // 用户id
                        + "name TEXT,"                     // 姓名
                        + "gender TEXT,"                   // 性别
                        + "headIconUrl TEXT,"              // 用户头像
                        + "orgCode TEXT,"                  // 机构代码
                        + "orgName TEXT,"                  // 机构名称
                        + "deptCode TEXT,"                 // 科室编号
                        + "deptName TEXT,"                 // 科室名称
                        + "office TEXT,"                   // 职务（例如：医师）
                        + "goodAt TEXT,"                   // 擅长
                        + "idNumber TEXT,"                 // 身份证号
                        + "licenceNo TEXT" +               // 执业证编号
                        ")");
            // DROP TABLE has no IF EXISTS. A database stored at version 2 without
            // org_friends_table makes this throw, the transaction rolls back and opening the
            // database fails.
            case 2:
                //执行删除
                db.execSQL("DROP TABLE " + ORG_FRIENDS_TABLE);
        }
    }
}

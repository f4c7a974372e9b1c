/*
 * Builds and migrates a per-user SQLite database holding chat messages, recent sessions, groups,
 * consultations, push and authorization messages, and selected hospitals. The constructor names
 * the file after the current user id and declares version 16. SQLiteOpenHelper then calls onCreate
 * for a new file, or onUpgrade when the stored version is lower. onCreate writes the version 1
 * table layouts and then replays every upgrade step from version 1, so new and existing databases
 * pass through the same migration code. The public constants expose the table names outside this
 * class.
 */
package com.elviro.annetconsultation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elviro.annetconsultation.request.UserSession;

/**
 * Each instance is bound to one file, because the user id is read once in the constructor. A
 * helper created while one user is current keeps opening that user's file even if the session
 * changes later. If getUserId() returns null, Java string concatenation produces the name
 * null_Msg.db.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * The constructor appends this to UserSession.getUserId(), so each user id gets its own database
     * file. For example, id "1001" opens "1001_Msg.db".
     */
    private static final String MSG_DBNAME = "_Msg.db";  // 数据库名称
    /**
     * Used only as the oldVersion argument when onCreate replays the upgrade chain. It must stay 1
     * while onCreate writes the version 1 layouts; with 2, a new database would skip step 1 and
     * never get the VPN columns.
     */
    private static final int START_VERSION = 1;          // 最早的版本
    /**
     * SQLiteOpenHelper stores this in the database and compares it on every open, and a lower
     * stored value triggers onUpgrade(db, stored, 16). Raising it needs a new case for the
     * previous value at the end of the switch; for example, going to 17 needs a case 16, or a
     * database at 16 upgrades with no changes. A stored value above this reaches onDowngrade,
     * which is not overridden here and throws by default.
     */
    private static final int CURRENT_VERSION = 16;       // 需要更新到的版本

    /**
     * Gets columns beyond those in onCreate from upgrade steps 1 (VPN fields), 5
     * (accountDataTimeout) and 11 (permission flag and cdsVersion).
     */
    public static final String SELECTED_HOSPITAL_TABLE = "selected_hospital";  // 选中的医院表名
    /**
     * Created in onCreate and again in upgrade step 9 with the same columns; step 10 adds
     * EffectiveDays.
     */
    public static final String ANNET_PC_AUTHORIZE_MSG_TABLE = "annet_pc_authorize_msg";  // 安健PC端授权消息表
    /**
     * Created both in onCreate and in upgrade step 6; steps 14 and 15 add virtualType, pushFlag,
     * checkerName and checkerTime.
     */
    public static final String ANNET_PUSH_MSG_TABLE = "annet_push_msg";                  // 安健端推送消息表
    /**
     * Upgrade step 2 drops and recreates this table, replacing msgCount with msgSession and adding
     * requestTime, so any rows in it are lost at that step.
     */
    public static final String SYSTEM_MSG_TABLE = "system_msg";                          // 安健端系统消息表
    /**
     * Upgrade steps 3, 4, 7, 8 and 13 add the sender name, organization, record and audio/video
     * room columns to this table.
     */
    public static final String MESSAGE_TABLE = "message";                                // 消息表
    public static final String RECENT_TABLE = "recent";                                  // 最近消息表
    public static final String GROUP_MEMBER_TABLE = "group_member";                      // 群组成员表
    public static final String GROUP_INFO_TABLE = "group_info";                          // 群组信息表名
    /**
     * Upgrade step 12 drops this table together with the member and attachment tables.
     */
    public static final String CONSULTATION_TABLE = "consultation_appliation";           // 会诊信息表
    public static final String CONSULTATION_MEMBER_TABLE = "consultation_member";        // 会诊成员表
    public static final String CONSULTATION_ATTACHMENT_TABLE = "consultation_attachment";// 会诊附件表

    /**
     * 消息数据库
     *
     * @param context
     */
    public DBHelper(Context context) {
        /**
         * @param context: 上下文对象
         * @param name：数据库名
         * @param factory：游标工厂（默认为空）
         * @param version：版本号
         */
        super(context, UserSession.getUserId() + MSG_DBNAME, null, CURRENT_VERSION);
    }

    /**
     * Runs only when the file has no stored version yet, inside the transaction SQLiteOpenHelper
     * opens. An exception in any statement here or in the replayed upgrade therefore leaves no
     * partial schema, and no version is recorded. The column lists are the version 1 layouts.
     * Columns added later belong in onUpgrade, not here: the replay at the end adds them with
     * ALTER TABLE ADD COLUMN, which fails on a column that already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // 创建用户的安健PC端授权消息表
        db.execSQL("CREATE table IF NOT EXISTS " + ANNET_PC_AUTHORIZE_MSG_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type TEXT,"                   // 消息类型（unknow：未知；requestAuthorize：请求消息；respondAuthorized：响应消息）
                + "requestId TEXT,"              // 请求者ID
                + "respondId TEXT,"              // 响应者ID
                + "pushGuid TEXT,"               // 推送消息编号
                + "annetKey TEXT,"               // 立即授权时的授权码
                + "name TEXT,"                   // 请求者的名称（用户昵称，微信昵称，机构名称，微信openID）
                + "telNo TEXT,"                  // 被授权时的电话号
                + "reason TEXT,"                 // 请求授权的原因
                + "hospital TEXT,"               // 被授权时的医院
                + "salesmanName TEXT,"           // 被授权时的销售人员姓名
                + "salesmanTelNo TEXT,"          // 被授权时的销售人员电话号
                + "pushMsgTime TEXT,"            // 推送消息的发送时间（即是被授权时的授权完成时间）
                + "isSelf TEXT,"                 // 消息授权是否自己端发起的 （1：是；0：否）
                + "isRead TEXT,"                 // 消息是否已读（1：是；0：否）
                + "isAuthorize TEXT" +                  // 自己端发起时，是否拒绝或同意授权自己（0：等待返回；1：已同意；2：已拒绝）
                ")");

        // 创建用户的安健端推送消息表
        db.execSQL("CREATE table IF NOT EXISTS " + ANNET_PUSH_MSG_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type TEXT,"                     // 消息类型（num：有数字的消息；unknow：未知；msg：图文消息；request：请求授权消息;reply：已授权的回复）
                + "count TEXT,"                    // 消息数量
                + "indexing TEXT,"                 // 消息自增长编号（对应ipsphone中的taskid）
                + "hospitalCode TEXT,"             // 医院号（对应AIMS的授权编号homsno）
                + "patientSno TEXT,"               // 患者号（对应住院号）
                + "name TEXT,"                     // 患者姓名
                + "bedNum TEXT,"                   // 床号
                + "pushType TEXT,"                 // 推送消息类型（立即授权时的authorization、审方时的preview）
                + "title TEXT,"                    // 推送的消息标题
                + "examineTime TEXT,"              // 检验时间
                + "pushMsgTime TEXT,"              // 推送的消息时间
                +"descJson TEXT,"                  // 消息的json描述(立即授权时描述为医院机构空、审方时为医嘱字段)
                +"isRead TEXT"                     // 消息是否已读（1：是；0：否）
                + ")");

        // 创建用户的系统消息表
        db.execSQL("CREATE table IF NOT EXISTS " + SYSTEM_MSG_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msgType TEXT,"                  // 会话类型
                + "msgCount TEXT,"                 // 消息数量
                + "isRead TEXT "                   // 是否已读
                + ")");

        // 创建用户聊天消息表
        db.execSQL("CREATE table IF NOT EXISTS " + MESSAGE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "messageId TEXT,"                // 消息ID
                + "messageType TEXT,"              // 消息类型
                + "headIconUrl TEXT,"              // 用户头像链接
                + "date TEXT,"                     // 消息日期
                + "isCome TEXT,"                   // 是否是发现者的消息
                + "message TEXT,"                  // 消息内容
                + "isNew TEXT,"                    // 是否收到最新消息
                + "messageSrc TEXT,"               // 图像链接地址
                + "messageLocal TEXT,"             // 本地路径
                + "voiceTime TEXT,"                // 语音时长
                + "isVread TEXT,"                  // 音频是否阅读过。
                + "sessionId TEXT,"                // 会话ID
                + "identify TEXT, "                // 用户标识
                + "isSuccessSend TEXT " +          // 是否发送成功
                ")");

        // 创建用户最近消息记录表
        db.execSQL("CREATE table IF NOT EXISTS " + RECENT_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sessionId TEXT, "               // 会话ID
                + "name TEXT, "                    // 会话名
                + "headIconUrl TEXT,"              // 会话名头像
                + "time TEXT,"                     // 最近消息时间
                + "message TEXT," +                // 最近消息
                "messageType TEXT, " +             // 最后一条消息类型
                "sessionType TEXT " +              // 该会话类型
                ")");

        // 群组成员表("_id","sessionId","dispalyname","remark","voip_id","isban","telephone","email","userName","headIcon","age",
        //            "gender","orgName","department","orgId","birthday","identify")
        db.execSQL("CREATE table IF NOT EXISTS " + GROUP_MEMBER_TABLE + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sessionId TEXT, " +
                "dispalyname TEXT, " +
                "remark TEXT, " +
                "voip_id TEXT, " +
                "isban TEXT, " +
                "telephone TEXT, " +
                "email TEXT, " +
                "userName TEXT, " +
                "headIcon TEXT, " +
                "age TEXT, " +
                "gender TEXT, " +
                "orgName TEXT, " +
                "department TEXT, " +
                "orgId TEXT, " +
                "birthday TEXT, " +
                "identify TEXT " +
                ")");

        // 群组表("_id","group_id","creatDate","declare","type","group_name","owner","permission","count","belong",
        //        "group_grade","hospital","department","isConsultation")
        db.execSQL("CREATE table IF NOT EXISTS " + GROUP_INFO_TABLE + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "group_id TEXT, " +              // 群组号
                "creatDate TEXT, " +             // 创建日期
                "declare TEXT, " +               // 群聊说明
                "type TEXT, " +                  // 群组类型
                "group_name TEXT, " +            // 群组名称
                "owner TEXT, " +                 // 群归属(归属与谁创建)
                "permission TEXT, " +            // 群权限(公开、私有)
                "count TEXT, " +                 // 数量
                "belong TEXT, " +                // 归属
                "group_grade TEXT, " +           // 群等级
                "hospital TEXT, " +              // 归属的医院
                "department TEXT, " +            // 归属的科室
                "isConsultation TEXT " +         // 群组是否是会诊聊天群(self自己/normal非自己)
                ")");

        // 会诊信息表:("_id","consultationId,"applicant","title","orgCode","type","orgName","departmentName","applyTime","patientHospital",
        //              "patientDepartment","patientName","patientGender","patientAge","patientBedno","patientSno","patientSnoType","consultationType",
        //              "appointmentTime","diagnosis","purpose","state","remark","endTime","memberCount","sessionId","isSelfCreate","memberInfo")
        db.execSQL("CREATE table IF NOT EXISTS " + CONSULTATION_TABLE + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "consultationId TEXT, " +             // 会诊编号
                "applicant TEXT, " +                  // 申请人
                "title TEXT, " +                      // 会诊标题
                "orgCode TEXT, " +                    // 机构代码
                "type TEXT, " +                       // 会诊类型
                "group_name TEXT, "+                  // 群名
                "orgName TEXT, " +                    // 医疗机构名称
                "departmentNo TEXT, "+                // 科室编号
                "departmentName TEXT, " +             // 科室名
                "applyTime TEXT, "+                   // 申请时间
                "patientHospital TEXT, " +            // 患者就诊医院
                "patientDepartment TEXT, " +          // 患者就诊科室
                "patientName TEXT, " +                // 患者姓名
                "patientGender TEXT, " +              // 患者性别
                "patientAge TEXT, " +                 // 患者年龄
                "patientBedno TEXT, " +               // 患者床号
                "patientSno TEXT, " +                 // 患者住院号
                "patientSnoType TEXT, " +             // 患者住院号类型
                "consultationType TEXT, " +           // 会诊类型
                "appointmentTime TEXT, " +            // 约定时间
                "diagnosis TEXT, " +                  // 诊断信息
                "purpose TEXT, " +                    // 会诊目的
                "state TEXT, " +                      // 会诊状态
                "remark TEXT, " +                     // 会诊说明
                "endTime TEXT," +                     // 审核结束时间(标识申请过期则该字段不为空)
                "memberCount TEXT," +                 // 参与会诊的成员数量(不包含申请者，审核已通过数量>=1)
                "sessionId TEXT ," +                  // 唯一标识
                "isSelfCreate TEXT," +                // 是否是自己创建的群组(1:自己创建；2：非自己创建)
                "memberInfo TEXT," +                  // 成员(自己创建的会诊，该字段为空，在创建的同时，插入消息，收到消息后解析)
                "attachmentInfo TEXT," +              // 附件列表json
                "orgIP TEXT," +                       // 会诊机构IP
                "orgPort TEXT," +                     // 会诊端口
                "orgToken TEXT" +                      // 会诊Token
                ")");

        // 会诊成员信息表:("_id","consultationMemberId,"consultationId","username","orgName","orgCode","consultationOpinion","opinionTime")
        db.execSQL("CREATE table IF NOT EXISTS " + CONSULTATION_MEMBER_TABLE + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "consultationMemberId TEXT, " +// 会诊人员userID
                "consultationId TEXT, " +     // 会诊申请编号
                "username TEXT, " +           // 会诊成员姓名
                "orgName TEXT, " +            // 机构名称
                "orgCode TEXT, " +            // 机构代码
                "consultationOpinion TEXT, "+ // 会诊意见
                "opinionTime TEXT " +         // 提交意见时间
                ")");

        // 会诊附件表:("_id","consultationAttachmentId","consultationId,"attachmentType","attachmentURL","attachmentLocal","voiceTime","isMyVoice")
        db.execSQL("CREATE table IF NOT EXISTS " + CONSULTATION_ATTACHMENT_TABLE + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "consultationAttachmentId TEXT, " +   // 附件信息对应表ID
                "consultationId TEXT, " +             // 会诊申请编号
                "attachmentType TEXT, "+              // 附件类型
                "attachmentURL TEXT, " +              // 附件服务端路径
                "attachmentLocal TEXT, " +            // 附件本地路径
                "voiceTime TEXT, " +                  // 音频描述
                "isMyVoice TEXT " +                   // 获取本地路径，是声音时需要判断是不是自己的音频
                ")");

        //创建被选择过的医院记录表
        db.execSQL("CREATE table IF NOT EXISTS " + SELECTED_HOSPITAL_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "patientSno TEXT, "                    // 住院号
                + "departmentName TEXT, "                // 科室名字
                + "departmmentCode TEXT, "               // 科室代码
                + "dataAccount TEXT, "                   // 数据账号
                + "dataToken TEXT, "                     // 数据token
                + "orgCode TEXT, "                       // 机构代码
                + "orgName TEXT, "                       // 机构名字
                + "province TEXT, "                      // 省
                + "city TEXT, "                          // 市
                + "county TEXT ,"                        // 区域
                + "webServiceAddress TEXT , "            // 网络服务地址
                + "cdrAddress TEXT , "                   // CDR地址
                + "level TEXT , "                        // 医院等级
                + "departPatientCount TEXT"              // 科室患者数量
                + ")");
        // Replays steps 1 through 15 on the tables just created. For example, system_msg created
        // above with msgCount is dropped and rebuilt by step 2, and message gains msgName, orgName
        // and the later columns. SQLiteOpenHelper, not this call, records version 16 afterwards.
        onUpgrade(db, START_VERSION, CURRENT_VERSION);   // 对数据库表进行升级
    }

    /**
     * Picks the starting step from oldVersion only; newVersion is never read. The cases have no
     * break, so control falls through every later case to the end of the switch. For example, a
     * database at version 13 runs cases 13, 14 and 15. Steps must stay in ascending order, and
     * each must be valid on the schema left by the steps before it. An oldVersion that matches no
     * case, such as 0 or 16, changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A failing statement throws out of the switch, so the remaining steps are skipped and
        // SQLiteOpenHelper's transaction rolls back the earlier ones from this call.
        switch (oldVersion) {
            // VPN connection fields for the selected hospital; ALTER TABLE ADD COLUMN leaves
            // existing rows with NULL in each new column.
            case 1:
                // 新增VPN相关信息字段
                db.execSQL("ALTER TABLE " + SELECTED_HOSPITAL_TABLE + " ADD COLUMN 'isVpn' TEXT");
                db.execSQL("ALTER TABLE " + SELECTED_HOSPITAL_TABLE + " ADD COLUMN 'vpnIp' TEXT");
                db.execSQL("ALTER TABLE " + SELECTED_HOSPITAL_TABLE + " ADD COLUMN 'vpnPort' TEXT");
                db.execSQL("ALTER TABLE " + SELECTED_HOSPITAL_TABLE + " ADD COLUMN 'vpnUser' TEXT");
                db.execSQL("ALTER TABLE " + SELECTED_HOSPITAL_TABLE + " ADD COLUMN 'vpnPassword' TEXT");
            // DROP TABLE without IF EXISTS throws if system_msg is absent, so this step assumes
            // the table exists. Its rows are discarded, not copied into the new layout.
            case 2:
                // 删除旧的系统消息表
                db.execSQL("DROP TABLE " + SYSTEM_MSG_TABLE);
                // 创建新的系统消息表
                db.execSQL("CREATE table IF NOT EXISTS " + SYSTEM_MSG_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "msgType TEXT,"                  // 消息类型
                        + "msgSession TEXT,"               // 消息内容
                        + "isRead TEXT,"                   // 是否已读
                        + "requestTime TEXT"               // 时间
                        + ")");
            // Starts the message column additions. Steps 4, 7, 8 and 13 keep extending the same
            // table, so each new column name must be unique across all of them.
            case 3:
                // 新增发送者姓名字段
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'msgName' TEXT");
            // A database stored at version 4 starts here and skips step 3, since it already has
            // msgName.
            case 4:
                // 新增专家所属机构及科室字段
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'orgName' TEXT");
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'departmentName' TEXT");
            // Existing selected_hospital rows get NULL for accountDataTimeout until they are
            // rewritten.
            case 5:
                // 新增数据账号过期时间字段
                db.execSQL("ALTER TABLE " + SELECTED_HOSPITAL_TABLE + " ADD COLUMN 'accountDataTimeout' TEXT");
            // IF NOT EXISTS makes this a no-op when the table is already present, as after
            // onCreate. Where the table is missing, it is created in the same shape onCreate uses,
            // which steps 14 and 15 then extend.
            case 6:
                // 创建安健端推送消息表
                db.execSQL("CREATE table IF NOT EXISTS " + ANNET_PUSH_MSG_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "type TEXT,"                   // 消息类型（unknow：未知；msg：图文消息；request：请求授权消息;reply：已授权的回复）
                        + "count TEXT,"                  // 消息数量
                        + "indexing TEXT,"               // 消息自增长编号（对应IPSphone中的taskid）
                        + "hospitalCode TEXT,"           // 医院号（对应AIMS的授权编号homsno）
                        + "patientSno TEXT,"             // 患者号
                        + "name TEXT,"                   // 名称
                        + "bedNum TEXT,"                 // 床号
                        + "pushType TEXT,"               // 推送消息类型（立即授权时的authorization、审方时的preview）
                        + "title TEXT,"                  // 推送的消息标题
                        + "examineTime TEXT,"            // 检验时间
                        + "pushMsgTime TEXT,"            // 推送的消息时间
                        + "descJson TEXT,"               // 消息的json描述(立即授权时描述为医院机构空、审方时为医嘱字段)
                        + "isRead TEXT"                  // 消息是否已读（1：是；0：否）
                        + ")");
            // Four record columns, all TEXT like the rest of the schema, so the fee is stored as a
            // string.
            case 7:
                // 新增消息记录相关字段
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'recordId' TEXT");      // 记录编号
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'recordTitle' TEXT");   // 记录标题
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'recordMessage' TEXT"); // 记录内容
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'recordFee' TEXT");     // 记录费用
            // A database at version 8 starts here and still runs steps 9 through 15.
            case 8:
                // 新增消息记录的跳转编号
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'recordRedirectId' TEXT");
            // Same definition as in onCreate, and IF NOT EXISTS keeps it from failing on new
            // databases. It must come before step 10, which adds a column to this table.
            case 9:
                // 创建安健PC端授权消息表
                db.execSQL("CREATE table IF NOT EXISTS " + ANNET_PC_AUTHORIZE_MSG_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "type TEXT,"                   // 消息类型（unknow：未知；requestAuthorize：请求消息；respondAuthorized：响应消息）
                        + "requestId TEXT,"              // 请求者ID
                        + "respondId TEXT,"              // 响应者ID
                        + "pushGuid TEXT,"               // 推送消息编号
                        + "annetKey TEXT,"               // 立即授权时的授权码
                        + "name TEXT,"                   // 请求者的名称（用户昵称，微信昵称，机构名称，微信openID）
                        + "telNo TEXT,"                  // 被授权时的电话号
                        + "reason TEXT,"                 // 请求授权的原因
                        + "hospital TEXT,"               // 被授权时的医院
                        + "salesmanName TEXT,"           // 被授权时的销售人员姓名
                        + "salesmanTelNo TEXT,"          // 被授权时的销售人员电话号
                        + "pushMsgTime TEXT,"            // 推送消息的发送时间（即是被授权时的授权完成时间）
                        + "isSelf TEXT,"                 // 消息授权是否自己端发起的 （1：是；0：否）
                        + "isRead TEXT,"                 // 消息是否已读（1：是；0：否）
                        + "isAuthorize TEXT" +                  // 自己端发起时，是否拒绝或同意授权自己（0：等待返回；1：已同意；2：已拒绝）
                        ")");
            // ALTER TABLE fails if the table is missing, so this relies on onCreate or step 9
            // having created it.
            case 10:
                // 新增安健PC授权到期天数
                db.execSQL("ALTER TABLE " + ANNET_PC_AUTHORIZE_MSG_TABLE + " ADD COLUMN 'EffectiveDays' TEXT");
            // Two unrelated selected_hospital columns added in the same step.
            case 11:
                // 新增禁用数据账号权限字段
                db.execSQL("ALTER TABLE " + SELECTED_HOSPITAL_TABLE + " ADD COLUMN 'disableDataAccountPermissions' TEXT");
                // 新增安健CDS版本号
                db.execSQL("ALTER TABLE " + SELECTED_HOSPITAL_TABLE + " ADD COLUMN 'cdsVersion' TEXT");
            // None of these DROP statements has IF EXISTS, so each throws if its table is absent
            // and aborts the upgrade. The three tables are removed with all their rows.
            case 12:
                // 删除旧的会诊信息表、附件表及成员表
                db.execSQL("DROP TABLE " + CONSULTATION_TABLE);
                db.execSQL("DROP TABLE " + CONSULTATION_ATTACHMENT_TABLE);
                db.execSQL("DROP TABLE " + CONSULTATION_MEMBER_TABLE);
            // Audio/video, consultation link and shared-screen room columns on message; a database
            // at version 13 starts here.
            case 13:
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'avCreateTime' TEXT");
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'avRoomId' TEXT");
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'avMsgIsValid' TEXT");
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'consultationId' TEXT");
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'sameScreenRoomNo' TEXT");
                db.execSQL("ALTER TABLE " + MESSAGE_TABLE + " ADD COLUMN 'sameScreenRoomPassWord' TEXT");
            // Relies on annet_push_msg having been created by onCreate or step 6.
            case 14:
                db.execSQL("ALTER TABLE " + ANNET_PUSH_MSG_TABLE + " ADD COLUMN 'virtualType' TEXT");
                db.execSQL("ALTER TABLE " + ANNET_PUSH_MSG_TABLE + " ADD COLUMN 'pushFlag' TEXT");
            // Last step, ending the chain at version 16; the next schema change goes in a new case
            // 16 placed after this one.
            case 15:
                db.execSQL("ALTER TABLE " + ANNET_PUSH_MSG_TABLE + " ADD COLUMN 'checkerName' TEXT");
                db.execSQL("ALTER TABLE " + ANNET_PUSH_MSG_TABLE + " ADD COLUMN 'checkerTime' TEXT");
        }
    }
}

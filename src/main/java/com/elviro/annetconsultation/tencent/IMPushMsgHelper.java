/*
 * Turns incoming IM custom payloads into local records and home-screen notices. Three checks
 * classify the raw string by its Type attribute. Push data is parsed on an AsyncTask, sorted per
 * patient, split into PushBaseBean entries, stored once each in IMPushMsgDB and announced. PC
 * authorization payloads are parsed, stamped with the current time and saved to IMPCAuthorizeMsgDB
 * on the calling thread. Every path that stores a record ends in noticePush, which converts the
 * MessageItem through ChatViewEngine and posts a MessageItemEvent only when that conversion yields
 * an item.
 */
package com.elviro.annetconsultation.tencent;

import android.os.AsyncTask;

import com.elviro.annetconsultation.bean.AnnetPushBean;
import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.HospitalBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushPatientBean;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.db.IMPCAuthorizeMsgDB;
import com.elviro.annetconsultation.db.IMPushMsgDB;
import com.elviro.annetconsultation.db.RecentDB;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.engine.ChatViewEngine;
import com.elviro.annetconsultation.engine.event.MessageItemEvent;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.XmlUtil;
import com.tencent.imsdk.TIMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IMPushMsgHelper {
    private static final long shockTime = 0L;
    private static final boolean showItem = false;


    //医保 AnnetPushMedicalInsurance
    //危急值 AnnetPushCirticalValues
    private static Boolean checkIsPushInfo(String strData) {
        Boolean IsPushInfo = false;

        if (strData.indexOf("Type=\"0\"") != -1) {
            IsPushInfo = true;
        }

        return IsPushInfo;
    }

    /**
     * Same substring test for Type="1"; the three checks are independent, so one payload can
     * satisfy more than one of them.
     */
    private static Boolean checkIsPCAuthorize(String strData) {
        Boolean isPCAuthorize = false;
        if (strData.indexOf("Type=\"1\"") != -1) {
            isPCAuthorize = true;
        }
        return isPCAuthorize;
    }

    private static Boolean checkIsPCConfirmAuthorize(String strData) {
        Boolean isPCAuthorize = false;
        if (strData.indexOf("Type=\"2\"") != -1) {
            isPCAuthorize = true;
        }
        return isPCAuthorize;
    }


    /**
     * Runs parsing and storage off the main thread; msg supplies only the timestamp and strData
     * the XML. Nothing is returned, so results surface only through the database and EventBus.
     */
    private static void getPushMsg(final TIMMessage msg, final String strData) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {

                // A parse exception is printed and leaves the bean null, so the message is dropped
                // without storing anything.
                AnnetPushBean annetPushBean = null;
                try {
                    annetPushBean = XmlUtil.parseAnnetPush(strData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != annetPushBean) {

                    // 按时间排序
                    sortExamTime(annetPushBean);

                    // The message timestamp is treated as seconds and scaled to milliseconds for
                    // Date and MessageItem; for example, 1,600,000,000 becomes 1,600,000,000,000.
                    long timeStamp = msg.timestamp() * 1000L;

                    // SimpleDateFormat is not thread-safe, so a fresh instance per task avoids
                    // sharing one; it formats in the device's default time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    String strTimeStamp = dateFormat.format(new Date(timeStamp));
                    if (StringUtil.StringisEmpty(strTimeStamp)) {
                        strTimeStamp = "";
                    }

                    // Every bean produced here carries the same formatted receive time.
                    List<PushBaseBean> pushBaseBeans =
                            XmlUtil.parseAnnetPush2BaseBean(annetPushBean, strTimeStamp);
                    if (pushBaseBeans == null || pushBaseBeans.size() < 1) {
                        return null;
                    }
                    //保存推送至本地数据库
                    IMPushMsgDB pushMsgDB = SQLManager.getInstance().getPushMsgDB();
                    for (PushBaseBean bean : pushBaseBeans) {
                        // Beans already stored are skipped entirely, neither saved again nor
                        // announced, so a redelivered push yields no duplicate notice.
                        boolean pushExist = pushMsgDB.isPushExist(bean);
                        if (!pushExist) {
                            pushMsgDB.savePushMsg(bean);
                            String sessionId;
                            String sessionFaceUrl;
                            String sessionName;
                            String pushType = bean.getPushType();
                            // Type "0" maps to the critical-value session and "1" to the
                            // medical-insurance session; any other or null type falls back to
                            // critical values. The session id doubles as the head-icon key.
                            if ("0".equals(pushType)) {
                                sessionId = "AnnetPushCirticalValues";
                                sessionFaceUrl = "AnnetPushCirticalValues";
                                sessionName = "检验危急值";
                            } else if ("1".equals(pushType)) {
                                sessionId = "AnnetPushMedicalInsurance";
                                sessionFaceUrl = "AnnetPushMedicalInsurance";
                                sessionName = "医保更新";
                            } else {
                                sessionId = "AnnetPushCirticalValues";
                                sessionFaceUrl = "AnnetPushCirticalValues";
                                sessionName = "检验危急值";
                            }
                            // Preview text is the name, a space, the bed number and 床; for
                            // example, name X and bed 12 give "X 12床", and a null field appears as
                            // "null".
                            String strTextMsg = bean.getName() + " "
                                    + bean.getBedNum() + "床";
                            int chatType = 0;
                            MessageItem item = new MessageItem();
                            item.setSessionId(sessionId);
                            item.setHeadIconUrl(sessionFaceUrl);
                            item.setMsgName(sessionName);
                            item.setDate(timeStamp);
                            item.setChatType(chatType);
                            item.setMessage(strTextMsg);
                            item.setMsgType(1);
                            //提醒推送
                            noticePush(item);
                        }
                    }

                }
                return null;
            }
        }.execute();
    }



    /**
     * Hands each patient's medical-insurance and critical-value lists to the StringUtil date sorts
     * without reassigning them, so the order depends on those helpers reordering the lists
     * themselves. A missing hospital, an empty patient list or an empty sub-list is skipped.
     */
    private static void sortExamTime(AnnetPushBean annetPushBean) {
        HospitalBean hospitalBean = annetPushBean.getHospitalBean();
        if (null == hospitalBean) {
            return;
        }
        List<PushPatientBean> beanList = hospitalBean.getBeanList();
        if (beanList == null || beanList.size() < 1) {
            return;
        }

        for (PushPatientBean bean : beanList) {
            List<MedicalInsuranceBean> medicalInsurances = bean.getMedicalInsurances();
            List<CriticalValueBean> criticalValues = bean.getCriticalValues();

            //排序
            if (null != medicalInsurances && medicalInsurances.size() > 0) {
                StringUtil.sortMedicalBeanByDate(medicalInsurances);
            }
            if (null != criticalValues && criticalValues.size() > 0) {
                StringUtil.sortCriticalBeanByDate(criticalValues);
            }
        }
    }


    /**
     *  推送消息 到 消息首页
     * @param item
     */
    private static void noticePush(MessageItem item) {
        // push 接到推送 发送到消息首页
        ChatViewEngine chatViewEngine = new ChatViewEngine();
        RecentItem recentItem = chatViewEngine.msg2RecentItem(item);
        if (null == recentItem) {
            LogUtil.info(IMPushMsgHelper.class, "返回 recentItem == null");
            return;
        } else {

            EventBus.getDefault().post(new MessageItemEvent(item));
        }

    }

    /**
     * Handles a PC authorization payload synchronously on the caller's thread. The bean is marked
     * type "2", own, unread and not yet authorized ("0"). It is stamped with the current device
     * time because no message timestamp is passed in, then saved. It is announced under the
     * AnnetPCAuthorizeRespond session, with the hospital as preview text.
     */
    private static void getPCAuthorizeMsg(String strData) {
        PCAuthorizeBean bean = null;
        try {
            bean = XmlUtil.parsePCAuthorizeXML(strData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == bean) {
            return;
        }
        bean.setType("2");
        //保存推送至本地数据库
        IMPCAuthorizeMsgDB pcAuthorizeMsgDB = SQLManager.getInstance().getPcAuthorizeMsgDB();
        // Returns before saving or announcing if either the authorize DB or the recent DB is not
        // available.
        if (null == pcAuthorizeMsgDB) {
            return;
        }

        RecentDB recentDB = SQLManager.getInstance().getRecentDB();
        if (null == recentDB) {
            return;
        }
        String sessionId = "AnnetPCAuthorizeRespond";
        String sessionFaceUrl = "AnnetPCAuthorizeRespond";
        String sessionName = "ANNET产品注册申请";
        String strTextMsg = bean.getHospital();
        int chatType = 0;

        long timeStamp = System.currentTimeMillis();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String strTimeStamp = dateFormat.format(new Date(timeStamp));
        if (StringUtil.StringisEmpty(strTimeStamp)) {
            strTimeStamp = "";
        }
        bean.setPushMsgTime(strTimeStamp);
        bean.setIsSelf("1");
        bean.setIsRead("0");
        bean.setIsAuthorize("0");
        pcAuthorizeMsgDB.saveAuthorizeMsg(bean);

        MessageItem item = new MessageItem();
        item.setSessionId(sessionId);
        item.setHeadIconUrl(sessionFaceUrl);
        item.setMsgName(sessionName);
        item.setDate(timeStamp);
        item.setChatType(chatType);
        item.setMessage(strTextMsg);
        item.setMsgType(1);
        //提醒推送
        noticePush(item);
    }

    /**
     * Counterpart for the confirmation payload: same parse, guards and timestamping, but with type
     * "1", session AnnetPCAuthorizeRequest and an authorization state read from the key.
     */
    private static void getPCAuthorizeConfirmMsg(String strData) {
        PCAuthorizeBean bean = null;
        try {
            bean = XmlUtil.parsePCAuthorizeXML(strData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == bean) {
            return;
        }
        bean.setType("1");
        //保存推送至本地数据库
        IMPCAuthorizeMsgDB pcAuthorizeMsgDB = SQLManager.getInstance().getPcAuthorizeMsgDB();
        if (null == pcAuthorizeMsgDB) {
            return;
        }

        RecentDB recentDB = SQLManager.getInstance().getRecentDB();
        if (null == recentDB) {
            return;
        }
        String sessionId = "AnnetPCAuthorizeRequest";
        String sessionFaceUrl = "AnnetPCAuthorizeRequest";
        String sessionName = "我的产品注册申请";
        String strTextMsg = bean.getHospital();
        int chatType = 0;

        long timeStamp = System.currentTimeMillis();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String strTimeStamp = dateFormat.format(new Date(timeStamp));
        if (StringUtil.StringisEmpty(strTimeStamp)) {
            strTimeStamp = "";
        }
        bean.setPushMsgTime(strTimeStamp);
        bean.setIsSelf("1");
        bean.setIsRead("0");
        // An AnnetKey of "NOPERMISSION" records state "2"; any other key, null included, records
        // "1". Calling equals on the literal keeps a null key from throwing.
        if ("NOPERMISSION".equals(bean.getAnnetKey()))
        {
            bean.setIsAuthorize("2");
        } else {
            bean.setIsAuthorize("1");
        }
        pcAuthorizeMsgDB.saveAuthorizeMsg(bean);

        MessageItem item = new MessageItem();
        item.setSessionId(sessionId);
        item.setHeadIconUrl(sessionFaceUrl);
        item.setMsgName(sessionName);
        item.setDate(timeStamp);
        item.setChatType(chatType);
        item.setMessage(strTextMsg);
        item.setMsgType(1);
        //提醒推送
        noticePush(item);

    }



}

/*
 * Links a doctor who arrives from another app to this app's accounts. loginByOtherAppUserId checks
 * whether the doctor's organization is already bound to the user. If it is, the caller is told to
 * continue and the BS data account phone is checked afterwards. If it is not, the account is bound
 * by switching the long connection, then binding on CDS, then binding on BS. Each step starts only
 * from the previous step's success callback, and the outcome reaches the caller only through its
 * ResponseCallBack. loginByOtherApp resets the local login for a user id, saves minimal user rows,
 * then sets up the message database and the IM SDK.
 */
package com.elviro.annetconsultation.utils;

import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.DoctorData;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.data.HospitalData;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.engine.BandingHospitalEngine;
import com.elviro.annetconsultation.engine.HospitalEngine;
import com.elviro.annetconsultation.engine.event.SelectHospitalEvent;
import com.elviro.annetconsultation.tencent.IMChattingHelper;
import com.elviro.annetconsultation.tencent.IMUserInfoHelper;
import com.elviro.annetconsultation.tencent.SDKTimHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 腾讯云重新设置工具类
 * 即App之间的跳转是，重新设置相关的腾讯云参数
 */
public class TIMResetUtil {

    /**
     * 空实现
     */
    public static void initTIMManager() {
    }

    /**
     * 初始化DB
     */
    private static void initMsgDB() {
        // A failure to initialise the message database is only logged, so the IM chatting helper
        // below is still created.
        try {
            SQLManager.getInstance().init();
        } catch (Exception e) {
            LogUtil.info(e);
        }

        // Called only to create the singleton; the returned instance is not used.
        IMChattingHelper.getInstance();
    }

    /**
     * 根据手上的user_id封装医生对象进行登录
     * App之间的跳转
     * @param doctorData
     * @param callBack
     */
    public static void loginByOtherAppUserId(DoctorData doctorData, ResponseCallBack callBack) {
        // callBack must be non-null, because every rejection is reported through it. Each early
        // return stops before any hospital lookup starts.
        if (doctorData == null) {
            callBack.failCallBack("获取到的userId封装医生对象不能为空！");
            return;
        }

        String userId = doctorData.getUserId();
        if (StringUtil.StringisEmpty(userId)) {
            callBack.failCallBack("获取到的userId不能为空！");
            return;
        }

        // orgCode is the key compared against each hospital bound to the user, and the anonymous
        // callback below captures it.
        String orgCode = doctorData.getOrgCode();
        if (StringUtil.StringisEmpty(orgCode)) {
            callBack.failCallBack("获取到的orgCode不能为空！");
            return;
        }

        // 根据userId拉取该用户下的医院集合
        HospitalEngine.getInstance().getAllDataAccount(userId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                // If the result is not a List, neither branch runs and callBack is never called.
                if (object instanceof List) {
                    List<NewHospitalBean> hospitalBeans = (List<NewHospitalBean>) object;
                    boolean isExist = false;
                    // The loop keeps scanning after a match, so a duplicate orgCode only sets the
                    // flag again. For example, orgCodes [A, B] with orgCode B gives true, while an
                    // empty list leaves false and leads to binding.
                    if (hospitalBeans.size() > 0) {
                        for (NewHospitalBean item : hospitalBeans) {
                            if (orgCode.equals(item.getOrgCode())) {
                                isExist = true;
                            }
                        }
                    }

                    // 如果isExist是true，即表示该数据账号已经是绑定的，则进入主界面，并检查数据账号手机号是否需要更新
                    // 如果isExist是false，即数据账号未做绑定，则进行绑定操作
                    if (!isExist) {
                        LogUtil.info("数据账号未做绑定，即将进行绑定操作");
                        bandDataAccount(doctorData, callBack);
                    } else {
                        // Success is reported before the phone check starts, so the later phone
                        // update cannot change what the caller was told. Its result is only
                        // logged.
                        callBack.successCallBack("数据账号已经绑定，直接进入主界面");
                        updateDataAccountPhone(doctorData);
                    }
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                // Any failure to fetch the bound hospitals is handled like "not bound", so binding
                // is tried straight away.
                LogUtil.info("数据账号未做绑定，即将进行绑定操作：" + errInfo);
                bandDataAccount(doctorData, callBack);
            }
        });
    }

    /**
     * 更新数据账号手机号码
     * App跳转启动时，进入主界面后进行数据账号检测，如果数据手机号不一致，则更新BS数据账号
     * @param doctorData
     */
    private static void updateDataAccountPhone(DoctorData doctorData) {
        // Fetches the one data account for this org and user, and rebinds on BS only when the
        // stored phone differs from the doctor's mobile number.
        String orgCode = doctorData.getOrgCode();
        String userId = doctorData.getUserId();
        HospitalEngine.getInstance().getDataAccount(orgCode, userId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                if (object instanceof NewHospitalBean) {
                    NewHospitalBean hospitalBean = (NewHospitalBean) object;
                    NewHospitalBean.UserDataAccountBean userDataAccount = hospitalBean.getUserDataAccount();
                    String phone = userDataAccount.getPhone();

                    // 如果数据账号手机号码一致，则不做处理
                    // 如果数据账号手机号码不一致，则更新BS数据账号
                    if (!StringUtil.StringisEmpty(phone) && phone.equals(doctorData.getMobileNo())) {
                        LogUtil.info("数据账号手机号一致，不做更新！");
                    } else {
                        // App跳转，手上的doctorData取出数据账号即可
                        String dataAccount = doctorData.getDataAccount();
                        DoctorBean doctorBean = new DoctorBean(doctorData);
                        BandingHospitalEngine.getInstance().bindHospitalOnBS(hospitalBean, doctorBean,
                                dataAccount, dataAccount, doctorData.getMobileNo(), new ResponseCallBack() {
                                    @Override
                                    public void successCallBack(Object object) {
                                        LogUtil.info("App跳转启动，更新BS后台数据账号成功！");
                                        // After a successful rebind, the org is recorded locally
                                        // and a SelectHospitalEvent is posted to EventBus
                                        // subscribers. The activity stack is then cut back to the
                                        // main activity.
                                        HospitalData.addHospital(hospitalBean.getOrgCode());
                                        EventBus.getDefault().post(new SelectHospitalEvent(hospitalBean));

                                        ActivityStack.getInstance().removeElseMainActivity();
                                    }

                                    @Override
                                    public void failCallBack(String errInfo) {
                                        // Only logged, because the caller already got its success
                                        // callback.
                                        LogUtil.info(errInfo);
                                    }
                                });
                    }
                } else {
                    LogUtil.info("更新数据账号手机号失败，获取的数据账号类型错误");
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtil.info(errInfo);
            }
        });
    }

    /**
     * 绑定数据账号
     * @param doctorData
     * @param callBack
     */
    private static void bandDataAccount(DoctorData doctorData, ResponseCallBack callBack) {
        // 获取对应医院对象，方便数据账号，调用等操作
        HospitalEngine.getInstance().getOrgInfo(doctorData.getOrgCode(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                // Binding order: fetch the org info, derive the data token, switch the long
                // connection, bind on CDS, then bind on BS with the DoctorBean that CDS returns.
                if (object instanceof NewHospitalBean) {
                    NewHospitalBean hospitalBean = (NewHospitalBean) object;
                    // App跳转进入默认数据账号绑定
                    String dataAccount = doctorData.getDataAccount();
                    String dataAccountVerMd5 = StringUtil.getMD5(dataAccount);
                    // MD5的数据密码 = MD5(数据账号+";"+MD5(数据账号)+";")
                    String strToken = dataAccount + ";" + dataAccountVerMd5 + ";";
                    String dataTkenMd5 = StringUtil.getMD5(strToken);
                    // The account and derived token are written into the hospital bean, so later
                    // steps that receive hospitalBean carry them.
                    hospitalBean.getUserDataAccount().setDataAccount(dataAccount);
                    hospitalBean.getUserDataAccount().setDataToken(dataTkenMd5);

                    NewHospitalBean.OrganizationConfigBean organizationConfig = hospitalBean.getOrganizationConfig();
                    // The CDS address and port are read before the connection switch, and the
                    // nested callback captures them.
                    String cdsIp = organizationConfig.getCdsIp();
                    int cdsPort = organizationConfig.getCdsPort();

                    // 长连接切换成功才进行账号登录操作
                    CdsJsonData.changeLongLink(hospitalBean, new ResponseCallBack() {
                        @Override
                        public void successCallBack(Object object) {
                            LogUtil.info("App跳转启动，长连接切换成功！");
                            // Runs only after the long connection switch succeeds. The data
                            // account fills both account arguments, and the three flags are fixed
                            // at true, false, false.
                            BandingHospitalEngine.getInstance().bindHospitalOnCDS(dataAccount, dataAccount, cdsIp,
                                    cdsPort, true, false, false, new ResponseCallBack() {
                                        @Override
                                        public void successCallBack(Object object) {
                                            // The BS bind uses the DoctorBean returned by CDS, not
                                            // one built from doctorData.
                                            if (object instanceof DoctorBean) {
                                                DoctorBean doctorBean = (DoctorBean) object;
                                                LogUtil.info("App跳转启动，绑定CDS后台成功！");

                                                // CDS登录成功之后，再进行BS数据账号绑定的操作
                                                BandingHospitalEngine.getInstance().bindHospitalOnBS(hospitalBean, doctorBean,
                                                        dataAccount, dataAccount, doctorData.getMobileNo(), new ResponseCallBack() {
                                                            @Override
                                                            public void successCallBack(Object object) {
                                                                LogUtil.info("App跳转启动，绑定BS后台成功！");
                                                                // The caller is notified first. Then the hospital is
                                                                // recorded, the selection event is posted and the
                                                                // stack is cleared back to the main activity.
                                                                callBack.successCallBack("绑定CDS和BS后台成功！");
                                                                HospitalData.addHospital(hospitalBean.getOrgCode());
                                                                EventBus.getDefault().post(new SelectHospitalEvent(hospitalBean));

                                                                ActivityStack.getInstance().removeElseMainActivity();
                                                            }

                                                            @Override
                                                            public void failCallBack(String errInfo) {
                                                                // A failure at any stage goes straight to the
                                                                // caller's failCallBack, so no later stage starts.
                                                                callBack.failCallBack(errInfo);
                                                            }
                                                        });
                                            } else {
                                                callBack.failCallBack("App跳转，绑定CDS账号失败，返回数据权限账号数据类型错误！");
                                            }
                                        }

                                        @Override
                                        public void failCallBack(String errInfo) {
                                            callBack.failCallBack(errInfo);
                                        }
                                    });
                        }

                        @Override
                        public void failCallBack(String errInfo) {
                            callBack.failCallBack(errInfo);
                        }
                    });
                } else {
                    callBack.failCallBack("App跳转启动医院对象类型出错！");
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                // A failed org lookup is both logged and forwarded to the caller.
                LogUtil.info(errInfo);
                callBack.failCallBack(errInfo);
            }
        });
    }

    /**
     * 根据手上的user_id封装医生对象进行登录
     * @param doctorData
     */
    public static void loginByOtherApp(DoctorData doctorData) {

        // This path has no callback, so bad input is only logged. orgCode is not checked here.
        if (doctorData == null) {
            LogUtil.info("获取到的userId封装医生对象不能为空！");
            return;
        }

        String userId = doctorData.getUserId();
        if (StringUtil.StringisEmpty(userId)) {
            LogUtil.info("获取到的userId不能为空！");
            return;
        }

        // 清理登录信息
        IMUserInfoHelper.clearLoginInfo();

        initTIMManager();

        CacheUser.setUserId(userId);

        // user_certification_info表
        UserCertificationBean mUserCertificationBean = new UserCertificationBean();
        mUserCertificationBean.setUserId(userId);
        // The certification row carries only the user id.
        SQLManagerAccount.getInstance().getUserCertificationDB().saveUserCertification(mUserCertificationBean);

        // user_base_info表
        UserBaseInfoBean userBaseInfoBean = new UserBaseInfoBean();
        userBaseInfoBean.setUserId(userId);
        // The doctor's name fills both the name and the nick name.
        userBaseInfoBean.setName(doctorData.getDoctorName());
        userBaseInfoBean.setNickName(doctorData.getDoctorName());
        SQLManagerAccount.getInstance().getUserBaseInfoDB().saveUserBaseInfo(userBaseInfoBean);

        // 初始化IM-DB
        initMsgDB();

        // The IM SDK starts last, after the user rows are saved and the message database is set
        // up.
        SDKTimHelper.getInstance().init();
    }
}

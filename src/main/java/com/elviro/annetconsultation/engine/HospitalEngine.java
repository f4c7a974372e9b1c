package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;

/**
 * The doctor's hospitals: the hospital data accounts bound to him and each hospital's settings
 * (CDS, VPN, disclaimer). {@link HospitalEngineImpl} does the work.
 */
public interface HospitalEngine {

    static HospitalEngine getInstance() {
        return HospitalEngineImpl.getInstance();
    }

    /** 用户绑定的全部医院（含数据账号），成功时回调 List&lt;NewHospitalBean&gt; */
    void getAllDataAccount(String userId, ResponseCallBack callBack);

    /** 当前用户在该医院的数据账号与医院配置，成功时回调 NewHospitalBean */
    void getDataAccount(String orgCode, ResponseCallBack callBack);

    /** 指定用户在该医院的数据账号与医院配置，成功时回调 NewHospitalBean */
    void getDataAccount(String orgCode, String userId, ResponseCallBack callBack);

    /** 医院信息与配置（不含数据账号），成功时回调 NewHospitalBean */
    void getOrgInfo(String orgCode, ResponseCallBack callBack);

    /** 诊室医生所在医院没有已绑定的数据账号时，处方、检验、影像、病史入口不显示 */
    boolean getHideMedical(ConsultingRoomBean roomBean);
}

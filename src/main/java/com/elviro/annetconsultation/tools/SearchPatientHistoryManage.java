package com.elviro.annetconsultation.tools;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.utils.CacheDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 搜索患者历史数据
 */

public class SearchPatientHistoryManage {
    private static final String SEARCH_HISTORY_IN_HOSPITAL = "searchHistoryInHospital";
    private static final String SEARCH_HISTORY_LEAVE_HOSPITAL = "searchHistoryLeaveHospital";
    private static final String SEARCH_HISTORY_OUTPATIENT = "searchHistoryOutpatient";
    private static final String FOCUS_HISTORY_IN_HOSPITAL = "focusHistoryInHospital";
    private static final String FOCUS_HISTORY_LEAVE_HOSPITAL = "focusHistoryLeaveHospital";
    private static final String FOCUS_HISTORY_OUTPATIENT = "focusHistoryOutpatient";

    private static final int MAX_FOCUS_PATIENT_COUNT = 10;

    private static boolean jumpToSearch = false;
    private static int defaultPager = 0;


    /**
     * 清除所有 历史 数据
     */
    public static void clearAllData() {
        CacheDataUtil.deleteCacheData(SEARCH_HISTORY_IN_HOSPITAL);
        CacheDataUtil.deleteCacheData(SEARCH_HISTORY_LEAVE_HOSPITAL);
        CacheDataUtil.deleteCacheData(SEARCH_HISTORY_OUTPATIENT);
        CacheDataUtil.deleteCacheData(FOCUS_HISTORY_IN_HOSPITAL);
        CacheDataUtil.deleteCacheData(FOCUS_HISTORY_LEAVE_HOSPITAL);
        CacheDataUtil.deleteCacheData(FOCUS_HISTORY_OUTPATIENT);
        setJumpToSearch(false);
    }

    /**
     * 获取  搜索 在院患者 历史 数据
     *
     * @return 历史数据
     */
    public static List<PatientBean> getSearchHistoryInHospital() {
        return (List<PatientBean>) CacheDataUtil.getCacheData(SEARCH_HISTORY_IN_HOSPITAL);
    }

    /**
     * 获取  搜索 离院患者 历史 数据
     *
     * @return 历史数据
     */
    public static List<PatientBean> getSearchHistoryLeaveHospital() {
        return (List<PatientBean>) CacheDataUtil.getCacheData(SEARCH_HISTORY_LEAVE_HOSPITAL);
    }

    /**
     * 获取  搜索 门诊患者 历史 数据
     *
     * @return 历史数据
     */
    public static List<PatientBean> getSearchHistoryOutpatient() {
        return (List<PatientBean>) CacheDataUtil.getCacheData(SEARCH_HISTORY_OUTPATIENT);
    }

    /**
     * 获取  关注 在院患者 历史 数据
     *
     * @return 历史数据
     */
    public static List<PatientBean> getFocusHistoryInHospital() {
        return (List<PatientBean>) CacheDataUtil.getCacheData(FOCUS_HISTORY_IN_HOSPITAL);
    }

    /**
     * 获取  关注 离院患者 历史 数据
     *
     * @return 历史数据
     */
    public static List<PatientBean> getFocusHistoryLeaveHospital() {
        return (List<PatientBean>) CacheDataUtil.getCacheData(FOCUS_HISTORY_LEAVE_HOSPITAL);
    }

    /**
     * 获取  关注 门诊患者 历史 数据
     *
     * @return 历史数据
     */
    public static List<PatientBean> getFocusHistoryOutpatient() {
        return (List<PatientBean>) CacheDataUtil.getCacheData(FOCUS_HISTORY_OUTPATIENT);
    }

    /**
     * 保存 在院 患者信息
     *
     * @param patientBeans 要保存的 患者信息
     */
    public static void saveSearchInHospitalPatient(List<PatientBean> patientBeans) {
        CacheDataUtil.saveCacheData(patientBeans, SEARCH_HISTORY_IN_HOSPITAL);
    }

    /**
     * 保存 离院 患者信息
     *
     * @param patientBeans 要保存的 患者信息
     */
    public static void saveSearchLeaveHospitalPatient(List<PatientBean> patientBeans) {
        CacheDataUtil.saveCacheData(patientBeans, SEARCH_HISTORY_LEAVE_HOSPITAL);
    }

    /**
     * 保存 门诊 患者信息
     *
     * @param patientBeans 要保存的 患者信息
     */
    public static void saveSearchOutpatientPatient(List<PatientBean> patientBeans) {
        CacheDataUtil.saveCacheData(patientBeans, SEARCH_HISTORY_OUTPATIENT);
    }

    /**
     * 关注 在院 患者信息
     *
     * @param patientBean 关注的患者对象  患者信息
     */
    public static void saveFocusInHospitalPatient(PatientBean patientBean) {
        save(patientBean, FOCUS_HISTORY_IN_HOSPITAL);
    }

    /**
     * 关注 离院 患者信息
     *
     * @param patientBean 关注的患者对象  患者信息
     */
    public static void saveFocusLeaveHospitalPatient(PatientBean patientBean) {
        save(patientBean, FOCUS_HISTORY_LEAVE_HOSPITAL);
    }

    /**
     * 关注 门诊 患者信息
     *
     * @param patientBean 关注的患者对象  患者信息
     */
    public static void saveFocusOutpatientPatient(PatientBean patientBean) {
        save(patientBean, FOCUS_HISTORY_OUTPATIENT);
    }

    /**
     * @param patientBean 要保存的 患者信息
     * @param cacheName   要保存的缓存文件名
     */
    private static void save(PatientBean patientBean, String cacheName) {
        List<PatientBean> patientBeans = new ArrayList<>(MAX_FOCUS_PATIENT_COUNT);

        patientBeans.add(patientBean);
        Object cacheData = CacheDataUtil.getCacheData(cacheName);
        if (cacheData instanceof List) {
            List<PatientBean> onceBeanList = (List<PatientBean>) cacheData;
            for (PatientBean item : onceBeanList) {
                if (item.getPatientSno().equals(patientBean.getPatientSno()) ||
                        item.getPatientNo().equals(patientBean.getPatientNo())) {
                    onceBeanList.remove(item);
                    break;
                }
            }
            if (onceBeanList.size() == MAX_FOCUS_PATIENT_COUNT) {
                onceBeanList.remove(MAX_FOCUS_PATIENT_COUNT - 1);
            }
            patientBeans.addAll(onceBeanList);
        }
        CacheDataUtil.saveCacheData(patientBeans, cacheName);
    }

    public static boolean isJumpToSearch() {
        return jumpToSearch;
    }

    /**
     * 改变跳转 状态
     *
     * @param isOn ture:跳转   false：不跳转
     */
    public static void setJumpToSearch(boolean isOn) {
        jumpToSearch = isOn;
    }

    /**
     * 获取被注的位置，确定页面的显示的 adapter
     *
     * @return int （0,1,2），代表三个关注的对象
     */
    public static int getDefaultPager() {
        return defaultPager;
    }

    /**
     * 设置默认显示的 下标
     *
     * @param pager 默认显示的下标（0,1,2）
     */
    public static void setDefaultPager(int pager) {
        defaultPager = pager;
    }
}

/*
 * Searches patients through the native DcmtkJni library and feeds each sorted result list to the
 * attached view, keeping per-type search and follow history in SearchPatientHistoryManage. The
 * SearchType fixed at construction picks which history store each method reads or writes.
 * In-hospital searches make the native call on the calling thread. Outpatient and discharged
 * searches share directSearchPatientList, which runs the call in an AsyncTask behind a progress
 * dialog. attachView must come first, because mView is dereferenced without a check everywhere
 * except the async callback.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import android.os.AsyncTask;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.SearchPatientHistoryManage;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.XmlUtil;

import java.util.Collections;
import java.util.List;

public class SearchPatientPresenter implements SearchPatientContract.Presenter {

    /**
     * Fixed per presenter; it routes history reads and writes and decides which list a direct
     * search saves.
     */
    private final SearchPatientFragment.SearchType type;
    private SearchPatientContract.View mView;
    /**
     * Supplies the data account and token for each request token; if it is null, every search
     * returns at once.
     */
    private final NewHospitalBean hospitalBean;

    public SearchPatientPresenter(SearchPatientFragment.SearchType type, NewHospitalBean hospitalBean) {
        this.type = type;
        this.hospitalBean = hospitalBean;
    }

    @Override
    public void attachView(SearchPatientContract.View view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void searchInHospitalPatient(String strSearch) {
        // An empty search string or a missing hospital bean returns without touching the view.
        if (StringUtil.StringisEmpty(strSearch) || hospitalBean == null)
            return;
        String dataAccount = hospitalBean.getUserDataAccount()
                .getDataAccount();
        String dataToken = hospitalBean.getUserDataAccount()
                .getDataToken();

        DcmtkJni dcmtkJni = new DcmtkJni();
        // The token is the MD5 of account and token, each followed by ";". For example, account
        // "a" and token "b" hash the string "a;b;".
        String format = ";";
        //md5加密
        String strToken = StringUtil.getMD5(dataAccount + format + dataToken + format);
        //时间戳
        String serverTime = "" + System.currentTimeMillis();
        // This search matches by name only, sent as "NAME:" plus the text.
        String strCondition = "NAME:" + strSearch;//住院病人

        String result = "";
        // Any exception from the native call becomes an empty result, which ends as a null list.
        try {
            // The native call fills this one-element array with its error code; the code is only
            // logged.
            int errCode[] = new int[1];
            long startTime=System.currentTimeMillis();
            LogUtil.info("getPatientList  start)");
            // The caller waits here for the whole native search.
            result = dcmtkJni.SearchInPatient(24567,
                    strToken,
                    serverTime,
                    dataAccount,
                    strCondition,
                    errCode);
            LogUtil.info(errCode[0]+"");
            long elapsed = System.currentTimeMillis()-startTime;
            LogUtil.info("getPatientList time:"+elapsed);
        } catch (Exception e) {
            result = "";
        }

        List<PatientBean> patientList = null;
        // An empty result leaves patientList null. sortPatient skips it, and that null is still
        // saved as history and sent to the view.
        if (!StringUtil.StringisEmpty(result)) {
            patientList = XmlUtil.parseXML2PatientBean(result, 1);
        }
        sortPatient(patientList);

        SearchPatientHistoryManage.saveSearchInHospitalPatient(patientList);
        mView.updatePatient(patientList);
    }

    @Override
    public void searchOutpatient(String strSearch, String strSelect, String strTimeType) {
        if (StringUtil.StringisEmpty(strSearch) || hospitalBean == null)
            return;
        directSearchPatientList(strSearch, "1", strSelect, strTimeType);
    }

    private void directSearchPatientList(String strSearch, String strPatientType, String strSelect, String strTimeType) {
        // 直接检索门诊住院病人列表
        BaseActivity_ mContext = mView.getMContext();
        if (mContext == null) {
            return;
        }

        CommandTools.showProgressDialog(mContext);


        // Each slot gets the search text only when its label string equals strSelect. For example,
        // selecting the admission-number label yields {"", text, "", "", "", ""}; a strSelect that
        // matches no label leaves all six empty.
        String[] condition = new String[6];
        condition[0] = mContext.getString(R.string.name).equals(strSelect)//姓名
                ? strSearch : "";
        condition[1] = mContext.getString(R.string.admission_number).equals(strSelect)//住院号
                ? strSearch : "";
        condition[2] = mContext.getString(R.string.patient_number).equals(strSelect)//病员号
                ? strSearch : "";
        condition[3] = mContext.getString(R.string.serial_number).equals(strSelect)//顺序号
                ? strSearch : "";
        condition[4] = mContext.getString(R.string.id_number).equals(strSelect)//身份证号
                ? strSearch : "";
        condition[5] = mContext.getString(R.string.phone_number).equals(strSelect)//手机号
                ? strSearch : "";


        // Taken before the task is queued, so the logged time includes waiting as well as the
        // native call.
        final long startTime = System.currentTimeMillis();
        final DcmtkJni dcmtkJni = new DcmtkJni();
        final int nTransferUnit = 24567;

        NewHospitalBean.UserDataAccountBean userDataAccount = hospitalBean.getUserDataAccount();
        String dataAccount = userDataAccount.getDataAccount();
        String dataToken = userDataAccount.getDataToken();

        String format = ";";
        // The token is built as in searchInHospitalPatient, but the user id and data account sent
        // with it come from CacheUser.
        final String strToken = StringUtil.getMD5(dataAccount + format + dataToken + format);
        final String strTime = "" + System.currentTimeMillis();
        final String strUserId = CacheUser.getUserId();
        final String strDataAccount = CacheUser.getDataAccount();

        final int[] errCode = new int[1];
        // doInBackground makes the native call off the main thread; onPostExecute parses, saves
        // and shows the result on the main thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void[] objects) {
                String result = dcmtkJni.DirectSearchPatientList(nTransferUnit,
                        strToken,
                        strTime,
                        strUserId, strDataAccount,
                        strPatientType,
                        condition[0],//姓名
                        condition[1],//住院号
                        condition[2],//病员号
                        condition[3],//顺序号
                        condition[4],//身份证号
                        condition[5],//手机号
                        strTimeType,
                        errCode);

                LogUtil.d("搜索" + ("1".equals(strPatientType) ? "门诊" : "出院") + "病人耗时: " + (System.currentTimeMillis() - startTime) + ",时间范围" + strTimeType);
                LogUtil.d("错误码: " + errCode[0]);
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                List<PatientBean> patientList = null;

                // Only a non-empty result is parsed, sorted and saved; otherwise the view gets
                // null.
                if (!StringUtil.StringisEmpty(s)) {
                    patientList = XmlUtil.parseXML2PatientBean02(s);
                    sortPatient(patientList);


                    // The history list is chosen by the presenter's type, not strPatientType, so
                    // an InHospital presenter saves nothing here.
                    if (type.equals(SearchPatientFragment.SearchType.LeaveHospital)) {
                        // 保存出院搜索病人列表
                        SearchPatientHistoryManage.saveSearchLeaveHospitalPatient(patientList);
                    } else if (type.equals(SearchPatientFragment.SearchType.Outpatient)) {
                        // 保存门诊搜索病人列表
                        SearchPatientHistoryManage.saveSearchOutpatientPatient(patientList);
                    }
                }
                // The view may have been detached while the task ran. The dialog closes whether or
                // not it was.
                if (mView != null) {
                    mView.updatePatient(patientList);
                }
                CommandTools.closeProgressDialog();

            }
        };
        task.execute();
    }

    @Override
    public void searchLeaveHospitalPatient(String strSearch, String strSelect, String s) {
        if (StringUtil.StringisEmpty(strSearch) || hospitalBean == null)
            return;

        // "2" selects the discharged search, as "1" selects the outpatient one; the background log
        // labels the search from this value.
        directSearchPatientList(strSearch, "2", strSelect, s);
    }

    @Override
    public void focusHistory() {
        List<PatientBean> patientBeans = null;
        // A type outside these cases leaves the list null, and that null still reaches the view.
        switch (type) {
            case InHospital:
                patientBeans = SearchPatientHistoryManage.getFocusHistoryInHospital();
                break;
            case LeaveHospital:
                patientBeans = SearchPatientHistoryManage.getFocusHistoryLeaveHospital();
                break;
            case Outpatient:
                patientBeans = SearchPatientHistoryManage.getFocusHistoryOutpatient();
                break;
            default:
                break;
        }
        mView.updatePatient(patientBeans);
    }

    @Override
    public void saveFocusPatient(PatientBean patientBean) {
        // Stores the followed patient in the follow history matching this presenter's type.
        switch (type) {
            case InHospital:
                SearchPatientHistoryManage.saveFocusInHospitalPatient(patientBean);
                break;
            case LeaveHospital:
                SearchPatientHistoryManage.saveFocusLeaveHospitalPatient(patientBean);
                break;
            case Outpatient:
                SearchPatientHistoryManage.saveFocusOutpatientPatient(patientBean);
                break;
            default:
                break;
        }
    }

    @Override
    public void initSearchHistory() {
        List<PatientBean> patientBeans = null;
        switch (type) {
            case InHospital:
                patientBeans = SearchPatientHistoryManage.getSearchHistoryInHospital();
                break;
            case LeaveHospital:
                patientBeans = SearchPatientHistoryManage.getSearchHistoryLeaveHospital();
                break;
            case Outpatient:
                patientBeans = SearchPatientHistoryManage.getSearchHistoryOutpatient();
                break;
            default:
                break;
        }
        mView.updatePatient(patientBeans);
    }

    /**
     * 对病人就诊时间倒序排列
     */
    private void sortPatient(List<PatientBean> patientBeans) {
        // Sorts in place, so the caller's own list is reordered before it is saved or shown.
        // Comparing o2 to o1 reverses the natural order, putting the latest start time first.
        if (patientBeans == null || patientBeans.size() == 0)
            return;
        Collections.sort(patientBeans, (o1, o2) -> o2.getPatientStartTime().compareTo(o1.getPatientStartTime()));
    }
}

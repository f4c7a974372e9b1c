/*
 * Loads a patient's basic information and counts the patient's lab test and examination records
 * off the main thread, then hands all three values to the view. initData starts an AsyncTask that
 * shows a progress dialog and calls parseData in the background. On the main thread it then closes
 * the dialog and calls getDataSuccess. The three fields carry the results from the background step
 * to onPostExecute, so they are read only after parseData has written them. The lab count follows
 * one of two paths, chosen by CacheUser.getCdsVersion.
 */
package com.elviro.annetconsultation.activity.baseinfo;

import android.os.AsyncTask;

import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.bean.PatientInfoBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.data.ReadData;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseInfoPresenter extends BasePresenterImpl<BaseInfoContract.View> implements BaseInfoContract.Presenter {

    private AsyncTask<Void, Void, Void> mAsyncTask;
    private BaseInfoActivity mContext;
    private PatientInfoBean patientBaseInfo;//病人基本信息
    private int lisCount = 0;//检验信息数量
    private int examineCount = 0;//检查信息数量

    public void initData() {
        // A view must already be attached, and its context must be a BaseInfoActivity, or this
        // cast throws; the same context is used for the progress dialog.
        mContext = (BaseInfoActivity)mView.getContext();
        mAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommandTools.showProgressDialog(mContext);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a worker thread, so it makes no view calls and leaves its results in the
                // fields.
                parseData();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CommandTools.closeProgressDialog();
                // AsyncTask runs this on the main thread after doInBackground returns, so the
                // fields written there are visible here.
                mView.getDataSuccess(patientBaseInfo, lisCount, examineCount);
            }
        }.execute();
    }

    /**
     * 在异步线程中解析数据
     */
    private void parseData() {
        //获取patient数据
        patientBaseInfo = ReadData.getInstance().getPatientInfo(0);
        //获取lis检验信息
        lisCount = parseLisCount();
        //获取pacs检查信息
        examineCount = parseExamCount();
    }

    /**
     * 获取检查信息数量
     */
    private int parseExamCount() {
        List<PacsSummaryBean> pacsSummaryBeans = ReadData.getInstance().getPacsSummaryBeans(0);
        // A null list and an empty list both give 0; otherwise the count is the list size, so
        // three summaries give 3.
        if (pacsSummaryBeans == null || pacsSummaryBeans.size() < 1)
            return 0;
        else
            return pacsSummaryBeans.size();
    }

    /**
     * 获取检验信息数量
     */
    private int parseLisCount() {

        int countLis = 0;
        // Version 2.1 or newer reads a map that is already grouped; older versions rebuild that
        // map step by step from the raw list.
        if (CacheUser.getCdsVersion() >= 2.1) {
            int newExamineSize = 0;
            LinkedHashMap<String, List<LisTimeBean>> examineDatas = ReadData.getInstance().getNewExamineDatas(0);
            // Adds up the sizes of every group whatever its key, so groups of 2 and 3 items give
            // 5.
            for (Map.Entry<String, List<LisTimeBean>>map : examineDatas.entrySet()) {
                List<LisTimeBean> value = map.getValue();
                newExamineSize += value.size();
            }
            LogUtil.info(BaseInfoActivity.class,"BaseInfoActivity----"+newExamineSize);
            return newExamineSize;

        } else {
            // Each call takes the previous result: a list of type strings, then one bean list per
            // type, then a three-level nested list, and finally a String-keyed map of LisTimeBean
            // lists.
            List<LisDataBean> lisDataBeans = ReadData.getInstance().getExamintDatas(0);//此处获取检验下数据
            List<String> examineTypeList = ReadData.getInstance().getExamintType(lisDataBeans);
            List<List<LisDataBean>> LisDataLists = ReadData.getInstance().getLisDataLists(examineTypeList, lisDataBeans);
            List<List<List<LisDataBean>>> lisTimelists = ReadData.getInstance().getLisTimeLists(LisDataLists);
            LinkedHashMap<String, List<LisTimeBean>> tempLisMap = ReadData.getInstance().lisTimeList2Beans(examineTypeList, lisTimelists);

            // A null map leaves the count at 0.
            if (tempLisMap != null) {
                Set<Map.Entry<String, List<LisTimeBean>>> entrySet = tempLisMap.entrySet();
                Iterator<Map.Entry<String, List<LisTimeBean>>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry m = iterator.next();
                    // Entries whose key StringisEmpty reports as empty are skipped, so unlike the
                    // newer path, only keyed groups add to the count.
                    if (!StringUtil.StringisEmpty(m.getKey().toString())) {
                        List<LisTimeBean> beans = (List<LisTimeBean>) m.getValue();
                        countLis += beans.size();
                    }
                }
            }

            return countLis;
        }

    }
}

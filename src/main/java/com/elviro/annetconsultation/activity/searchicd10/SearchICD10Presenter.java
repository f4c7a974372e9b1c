/*
 * Loads ICD search results and top terms from the server and keeps a local history of search
 * terms. Both network calls close the shared progress dialog in their response listener, parse a
 * ResponseMessage with Gson, and report to the view only while it is attached. A search returning
 * a non-empty list pushes its term to the front of the history, which getHistoryData later reads
 * back for the view.
 */
package com.elviro.annetconsultation.activity.searchicd10;

import com.elviro.annetconsultation.bean.ICDBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchICD10Presenter extends BasePresenterImpl<SearchICD10Contract.View>
        implements SearchICD10Contract.Presenter {

    /**
     * Sends the URL-encoded term as the name query parameter. An OK response with a null or empty
     * list calls neither view callback and saves no history, so the view must not wait for one.
     */
    void searchICD10(String searchStr) {

        try {
            // 编码
            String msg = URLEncoder.encode(searchStr, "utf-8");

            String url = GlobalParams.getLastVersionUrl()
                    + "/referral/findByCondition/?name="
                    + msg;

            // 设置请求方式
            VolleyHelper.getInstance().getRequestByPOST(url, response -> {
                        CommandTools.closeProgressDialog();

                        // 解析数据
                        Type jsonType = new TypeToken<ResponseMessage<List<ICDBean>>>() {
                        }.getType();
                        ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                        if (responseMessage.getCode().equals("OK") &&
                                "success".equals(responseMessage.getMessage())) {

                            List<ICDBean> list = (List<ICDBean>) responseMessage.getData();
                            // History is saved only after a non-empty result, so terms that found
                            // nothing are not recorded.
                            if (list != null && list.size() > 0) {
                                if (mView != null) {
                                    mView.getICD10Success(list);
                                }

                                saveSearchHistory(searchStr);
                            }
                        } else {
                            if (mView != null) {
                                mView.getICD10Fail(responseMessage.getMessage());
                            }
                        }

                    }, error -> {
                        LogUtil.info(SearchICD10Presenter.class, error);
                        if (mView != null) {
                            mView.getICD10Fail(error.getMessage());
                        }

                    }

            );

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 保存搜索的历史记录
     *
     * @param searchStr 搜索的字符
     */
    private void saveSearchHistory(String searchStr) {

        // Keeps terms newest first, without duplicates. With stored [b, c] and the term a, the
        // list becomes [a, b, c]. Searching b again leaves the order unchanged, because existing
        // terms are not moved to the front.
        List<String> icd10List = StringUtil.getICDHistory();
        if (icd10List == null) {
            icd10List = new ArrayList<>();
        }

        if (!icd10List.contains(searchStr)) {
            icd10List.add(0, searchStr);
        }

        // Caps the history at eight entries. With eight stored and a new term, adding at index 0
        // gives nine, and subList(0, 8) drops the last, oldest entry.
        if (icd10List.size() > 8) {
            icd10List = icd10List.subList(0, 8);
        }


        // The whole list is rewritten as one JSON string on every save.
        String jsonStr = JsonUtil.saveBean2Json(icd10List);
        StringUtil.saveICD10History(jsonStr);

    }

    /**
     * Fetches the server's top terms. Unlike searchICD10, it has no encoding step, so it is not
     * wrapped in a try block.
     */
    void getHotData() {
        String url = GlobalParams.getLastVersionUrl()
                + "/referral/findTop";

        // 设置请求方式
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
                    CommandTools.closeProgressDialog();

                    // 打印请求到的数据
                    String s = response.toString();
                    LogUtil.info(SearchICD10Presenter.class, "getHotData ---- " + s);

                    // 解析数据
                    Type jsonType = new TypeToken<ResponseMessage<List<String>>>() {
                    }.getType();
                    ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                    if (responseMessage.getCode().equals("OK") &&
                            "success".equals(responseMessage.getMessage())) {

                        Object data = responseMessage.getData();
                        // Data that did not parse to a list is ignored and no view callback runs.
                        if (data instanceof List) {
                            List<String> list = (List<String>) responseMessage.getData();

                            if (mView != null) {
                                mView.getHotDataSuccess(list);
                            }
                        }
                    } else {
                        if (mView != null) {
                            mView.getHotDataFail(responseMessage.getMessage());
                        }
                    }
                }, error -> {
                    LogUtil.info(SearchICD10Presenter.class, error);
                    if (mView != null) {
                        mView.getHotDataFail(error.getMessage());
                    }

                }

        );

    }


    /**
     * Reads only local storage, so it answers synchronously. A null or empty history is reported
     * through getHistoryFail rather than as an empty success.
     */
    public void getHistoryData() {

        List<String> icd10List = StringUtil.getICDHistory();

        if (icd10List == null || icd10List.size() < 1) {
            if (mView != null) {
                mView.getHistoryFail();
            }
            return;
        }
        if (mView != null) {
            mView.getHistorySuccess(icd10List);
        }
    }

}

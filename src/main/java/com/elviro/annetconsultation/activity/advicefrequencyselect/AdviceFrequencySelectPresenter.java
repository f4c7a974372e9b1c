/*
 * Fetches every advice frequency with one POST to the latest-version base URL and reports the
 * outcome to the view. The response is parsed by Gson as a generic message that wraps a list. Only
 * a code of "OK" together with the message "success" counts as success; every other reply, and any
 * network error, goes to the failure callback.
 */
package com.elviro.annetconsultation.activity.advicefrequencyselect;

import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 医嘱每日频次选择界面
 */

public class AdviceFrequencySelectPresenter extends BasePresenterImpl<AdviceFrequencySelectContract.View>
        implements AdviceFrequencySelectContract.Presenter {

    public void getFrequencyData(){

        String url = GlobalParams.getLastVersionUrl()+"/doctorAdvice/findAllFrequency";

        VolleyHelper.getInstance().getRequestByPOST(url,
                response -> {

                    LogUtil.info(response.toString());

                    // A TypeToken keeps the nested generic type that erasure would drop, so Gson
                    // can build the list of beans.
                    Type jsonType = new TypeToken<ResponseMessage<List<AdviceFrequencyBean>>>(){}.getType();
                    ResponseMessage<List<AdviceFrequencyBean>> responseMessage =JsonUtil.<ResponseMessage<List<AdviceFrequencyBean>>>GsonFromJson(response,jsonType);
                    if (responseMessage.getCode().equals("OK")&&"success".equals(responseMessage.getMessage())){

                        List<AdviceFrequencyBean> frequencyDataList = responseMessage.getData();
                        if (mView!=null){

                            // The data list is passed on as parsed, so it may be null or empty.
                            mView.getFrequencyDataSuccess(frequencyDataList);

                        }


                    }else if (mView!=null){

                        mView.getFrequencyDataFail();

                    }

                }, error -> {

                    if (mView!=null){

                        mView.getFrequencyDataFail();
                    }
                    LogUtil.info(error);

                });

    }



}

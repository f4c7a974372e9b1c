/*
 * Fetches AI annotation results for an imaging study and attaches them to thumbnail beans.
 * getAIData downloads a study's AI file and passes a parsed AIDicom to the callback.
 * copyAIDataForPACSSmallPicBean groups that result's marks by series number and copies them onto
 * each picture of the matching series. PACSSmallPicBeanGetShape then expands one picture's marks
 * into per-image ShapeDesc entries. Both of the last two methods change the beans in place and
 * return the same list they received.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import com.google.gson.reflect.TypeToken;

public class AIDicomViewEngine {

    /**
     * Eagerly created single instance; the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static final AIDicomViewEngine instance = new AIDicomViewEngine();

    private AIDicomViewEngine() {

    }

    public static AIDicomViewEngine getInstance() {
        return instance;
    }

    /**
     * Success needs two checks. The outer envelope must have code "OK" and message "success", and
     * the nested "data" object must have its own code equal to 0. Only then is the inner "data"
     * string parsed into AIDicom.
     */
    public void getAIData(String studyid, final ResponseCallBack callBack) {
        String url = "http://203.0.113.10:9595/ai/" + studyid + ".txt";

        VolleyHelper.getInstance().getRequestByGET(url, response -> {
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response,
                    jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals
                    (responseMessage.getMessage())) {
                JSONObject data = response.optJSONObject("data");
                // opt returns an Object, so equals(0) compares against an Integer 0. A nonzero
                // code only toasts and logs, and an outer failure only logs, so neither callback
                // runs in those cases.
                if (data.opt("code").equals(0)) {
                    AIDicom aiDicom = JsonUtil.json2Bean(data.optString("data"), AIDicom.class);
                    callBack.successCallBack(aiDicom);
                } else {
                    ToastUtil.showMessage("该检查无AI数据");
                    LogUtil.info("该检查无AI数据");
                }

            } else {
                LogUtil.info("获取失败");
            }

        }, error -> {
            LogUtil.info(error);
            // Network errors reach the caller with an empty message.
            callBack.failCallBack("");
        });

    }


    /**
     * 将AI标注按serial赋值给smallpicbean中对应serial的图片
     */
    public List<PACSSmallPicBean> copyAIDataForPACSSmallPicBean(AIDicom aiDicom, List<PACSSmallPicBean> mSmallPicBeans) {
        //空值保护 返回
        if (aiDicom == null || aiDicom.getMarkList().size() < 1) {
            // Returns the input unchanged when the result is null or has no marks.
            return mSmallPicBeans;
        }
        //空值保护 返回
        if (mSmallPicBeans == null || mSmallPicBeans.size() < 1) {
            return mSmallPicBeans;
        }

        // Keys are the series number turned into a string, so they must equal getSGUIDName
        // exactly. For example, marks with seriesNo 2, 2 and 5 give {"2": [m1, m2], "5": [m3]},
        // and a picture whose SGUIDName is "2" receives m1 and m2.
        LinkedHashMap<String, List<AIDicom.MarkList>> aiMap = new LinkedHashMap<>();
        //取出result
        int aiResult = aiDicom.getResult();

        //取出所有的标注：通过for循环，以seriesNo 为key保存进map中，形成以seriesNo为Key的List<AIDicom.MarkList>list
        List<AIDicom.MarkList> aiMarkList = aiDicom.getMarkList();
        for (AIDicom.MarkList mark : aiMarkList) {
            String seriesNo = mark.getSeriesNo() + "";
            List<AIDicom.MarkList> markLists = aiMap.get(seriesNo);
            if (markLists == null || markLists.size() < 1) {
                List<AIDicom.MarkList> tempMarks = new ArrayList<>();
                tempMarks.add(mark);
                aiMap.put(seriesNo, tempMarks);
            } else {
                markLists.add(mark);
            }
        }

        //根据series名称赋值给对应的series的每张图片
        for (PACSSmallPicBean picBean : mSmallPicBeans) {
            //0. 取出该图所属的序列
            String seriesId = picBean.getSGUIDName();
            //1.按序列获取标注
            List<AIDicom.MarkList> markLists = aiMap.get(seriesId);
            //2.存在则赋值
            if (markLists != null && markLists.size() >= 1) {
                // Only pictures in a series that has marks get the study-wide result and one new
                // PACSSmallPicBean.MarkList per mark.
                picBean.setAiResult(aiResult);
                for (AIDicom.MarkList mark : markLists) {
                    PACSSmallPicBean.MarkList pMarkList = new PACSSmallPicBean.MarkList();
                    ArrayList<String> dcmNoList = mark.getDcmNoList();
                    String desc = mark.getDesc();
                    PACSSmallPicBean.ShapeDesc pShapeDesc = mark.getShapeDesc();

                    //赋值属性到PACSSmallPicBean
                    pMarkList.setDesc(desc);
                    // The series number is parsed back from the matching key rather than read from
                    // the mark.
                    pMarkList.setSeriesNo(StringUtil.str2Int(seriesId));
                    pMarkList.setDcmNoList(dcmNoList);
                    pMarkList.setShapeDesc(pShapeDesc);
                    picBean.addMarkList(pMarkList);
                }
            }
        }

        return mSmallPicBeans;
    }

    /**
     * 为指定图片的每个标注按DICOM编号生成对应的形状
     */
    public List<PACSSmallPicBean> PACSSmallPicBeanGetShape(int index, List<PACSSmallPicBean> mSmallPicBeans) {
        // index must be valid for the list. Each DICOM number of each mark becomes its own
        // ShapeDesc that shares the mark's x and y and takes the radius at the same list position.
        // For example, dcmNoList ["10","11"] with radiuses ["4","6"] gives image 10 with radius 4
        // and image 11 with radius 6.
        ArrayList<PACSSmallPicBean.MarkList> markList = mSmallPicBeans.get(index).getMarkList();
        for (PACSSmallPicBean.MarkList pml : markList) {
            for (String no : pml.getDcmNoList()) {
                PACSSmallPicBean.ShapeDesc mShapeDesc = new PACSSmallPicBean.ShapeDesc();
                mShapeDesc.setImageNo(StringUtil.str2Int(no));
                mShapeDesc.setxPos(pml.getShapeDesc().getxPos());
                mShapeDesc.setyPos(pml.getShapeDesc().getyPos());
                // indexOf finds the first match, so a DICOM number listed twice reuses the first
                // radius. radiuses needs at least as many entries as dcmNoList.
                String radii = pml.getShapeDesc().getRadiuses().get(pml.getDcmNoList().indexOf(no));
                mShapeDesc.setRadii(StringUtil.str2Int(radii));
                mSmallPicBeans.get(index).addShapeDescs(mShapeDesc);
            }
        }
        return mSmallPicBeans;
    }
}

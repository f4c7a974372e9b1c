/*
 * Fetches AI findings for an imaging study and merges them into the thumbnail list used for PACS
 * images. fetchAiResult posts to an AI server, and handleResponse unwraps the nested data object
 * into an AIDicom. A caller then passes that AIDicom to applyAiResults, which attaches marks to
 * each thumbnail whose series name matches. fillShapeDescs then expands one thumbnail's marks into
 * per-image shape descriptions. Both list methods change the given PACSSmallPicBean objects in
 * place and return the same list.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class AiResultManager {
    private static final AiResultManager instance = new AiResultManager();

    private AiResultManager() {
    }

    public static AiResultManager getInstance() {
        return instance;
    }

    /**
     * Only one path reaches the callback: the outer status is OK/success and the inner data code
     * is zero. The other branches show a toast or log, then return without calling it.
     */
    private void handleResponse(ResponseCallBack callBack, JSONObject jsonObject) {
        LogUtils.logMessage(jsonObject.toString());
        ResponseMessage<Object> response = JsonUtils.fromJson(jsonObject, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (response.getCode().equals("OK")
                && "success".equals(response.getMessage())) {
            JSONObject data = jsonObject.optJSONObject("data");
            // opt returns the stored object, so equals(0) matches only an Integer zero; the inner
            // "data" string is then parsed a second time, as an AIDicom.
            if (data.opt("code").equals(0)) {
                callBack.successCallBack(JsonUtils.parseObject(data.optString("data"), AIDicom.class));
                return;
            } else {
                ToastUtils.show("该检查无AI数据");
                LogUtils.logMessage("该检查无AI数据");
            }
        } else {
            LogUtils.logMessage("获取失败");
        }
    }

    /* 成像描述信息 */
    public List<PACSSmallPicBean> fillShapeDescs(int position, List<PACSSmallPicBean> smallPicData) {
        // Each call appends to the thumbnail's shape list without clearing it, so calling twice
        // for one position adds every shape again.
        List<PACSSmallPicBean.MarkList> markList = smallPicData.get(position).getMarkList();
        for (PACSSmallPicBean.MarkList mark : markList) {
            for (String dcmNo : mark.getDcmNoList()) {
                PACSSmallPicBean.ShapeDesc shapeDesc = new PACSSmallPicBean.ShapeDesc();
                int imgNo = CommonUtil.parseRoundedInt(dcmNo);
                shapeDesc.setImageNo(imgNo);
                shapeDesc.setxPos(mark.getShapeDesc().getxPos());
                shapeDesc.setyPos(mark.getShapeDesc().getyPos());
                // The radius is taken at the dcmNo's position in the dcm number list. indexOf
                // returns the first match, so a repeated number reuses the first radius.
                shapeDesc.setRadii(CommonUtil.parseRoundedInt(mark.getShapeDesc().getRadiuses().get(mark.getDcmNoList().indexOf(dcmNo))));
                smallPicData.get(position).addShapeDescs(shapeDesc);
            }
        }
        return smallPicData;
    }

    /* 设置AI数据 */
    public List<PACSSmallPicBean> applyAiResults(AIDicom aiDicom, List<PACSSmallPicBean> smallPicData) {
        // Nothing to merge: the input list is returned unchanged when there are no AI marks or no
        // thumbnails.
        if (aiDicom == null || aiDicom.getMarkList().size() < 1 || smallPicData == null || smallPicData.size() < 1) {
            return smallPicData;
        }
        LinkedHashMap<String, List<AIDicom.MarkList>> markList = new LinkedHashMap<>();
        int result = aiDicom.getResult();
        /* 同部位数据 */
        for (AIDicom.MarkList ml : aiDicom.getMarkList()) {
            String seriNo = ml.getSeriesNo() + "";
            List<AIDicom.MarkList> list = markList.get(seriNo);
            if (list == null || list.size() < 1) {
                List<AIDicom.MarkList> marks = new ArrayList<>();
                marks.add(ml);
                markList.put(seriNo, marks);
            } else {
                list.add(ml);
            }
        }

        for (PACSSmallPicBean smallPic : smallPicData) {
            String seriesNo = smallPic.getSGUIDName();
            // Thumbnails are matched by SGUIDName, so it has to equal the series number's string
            // form for any marks to be attached.
            List<AIDicom.MarkList> list = markList.get(seriesNo);
            if (list == null || list.size() < 1) {
                continue;
            }
            // Every matched thumbnail gets the study-wide result, not a per-series value.
            smallPic.setAiResult(result);
            for (AIDicom.MarkList mark : list) {
                PACSSmallPicBean.MarkList markListNew = new PACSSmallPicBean.MarkList();
                ArrayList<String> dcmNoList = mark.getDcmNoList();
                String desc = mark.getDesc();
                PACSSmallPicBean.ShapeDesc shapeDesc = mark.getShapeDesc();
                markListNew.setDesc(desc);
                markListNew.setSeriesNo(CommonUtil.parseRoundedInt(seriesNo));
                markListNew.setDcmNoList(dcmNoList);
                markListNew.setShapeDesc(shapeDesc);
                smallPic.addMarkList(markListNew);
            }
        }
        return smallPicData;
    }

    public void fetchAiResult(String url, ResponseCallBack callBack) {
        // The path argument is inserted between the fixed AI prefix and a ".txt" suffix.
        String aiUrl = "http://203.0.113.10:9595/ai/" + url + ".txt";
        VolleyRequestManager.getInstance().postJson(aiUrl,
                jsonObject -> handleResponse(callBack, jsonObject),
                error -> {
                    LogUtils.handleVolleyError(error);
                    // Transport errors reach the callback with an empty message.
                    callBack.failCallBack("");
                });
    }
}

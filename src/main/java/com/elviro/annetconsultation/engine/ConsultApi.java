/*
 * Static wrappers that send POST requests to the consultation backend through the shared
 * VolleyRequestManager singleton and hand each JSON reply to a caller-supplied callback. Each
 * method builds the request in one of two ways: an id appended to the URL path (postJson), or a
 * HashMap body (postJsonWithBody). In the response lambda it reads "code", treats 0 as success,
 * and turns "data" into beans through JsonUtils. Other codes, parse exceptions and transport
 * errors go to the failure side of the callback, usually after the error is logged with LogUtils.
 * The methods keep no state between calls and need no call order, and results arrive
 * asynchronously. The last group of methods only forwards to earlier ones under other names.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.ConsultingMemberImInfo;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.FormMsg;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.Interface.PageBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.Label;
import com.elviro.annetconsultation.bean.Questionnaire;
import com.elviro.annetconsultation.bean.chat.CommonMessage;
import com.elviro.annetconsultation.bean.nethospitaluser.Patient;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientNet;
import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleDetail;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.tencent.message.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so every method depends only on its arguments and the reply it receives.
 */
public class ConsultApi {

    //医生释放医询单
    public static void closeInquiry(String inquiryNo, final ResponseCallBack back){
        // The inquiry number is concatenated as a raw path segment between "closeInquiry/" and
        // "/doctor", so "Q1" becomes ".../closeInquiry/Q1/doctor".
        String url = "https://api.example/v2/inquiry/closeInquiry/"+inquiryNo+"/doctor";
        VolleyRequestManager.getInstance().postJson(url, response -> {
            // optInt without a default returns 0 when "code" is missing, so a reply with no code
            // still takes the success branch here.
            if (response.optInt("code")==0){
                // Both outcomes pass an empty string, so the caller can tell success from failure
                // only by which callback method is invoked.
                if (back!=null)
                    back.successCallBack("");
            }else{
                if (back!=null)
                    back.failCallBack("");
            }
        }, error -> {
            // The Volley error is logged before the failure callback, and the caller gets the same
            // empty message as for a non-zero code.
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.failCallBack("");
        });
    }

    //获取诊室详情
    public static void getConsultingRoomDetails(String consultingRoomNo,final ResponseCallBack back){
        // The room number is the last path segment, for example "R9" gives
        // ".../consultingRoom/details/R9".
        String url = "https://api.example/v2/consultingRoom/details/"+consultingRoomNo;
        VolleyRequestManager.getInstance().postJson(url, response -> {
            // "code" is not read here: success depends only on parseResponse yielding non-null
            // data, typed as ConsultingRoomBean by inference from the assignment.
            ConsultingRoomBean bean= JsonUtils.parseResponse(response).getData();
            if (bean!=null) {
                // The success payload is the parsed bean itself, so ResponseCallBack receivers
                // must cast it back to ConsultingRoomBean.
                if (back!=null)
                    back.successCallBack(bean);
            } else {
                if (back!=null)
                    back.failCallBack("获取诊室详情失败");
            }
        }, error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.failCallBack("网络错误");
        });
    }


    //获取群组成员列表(IM)
    public static void getConsultingRoomMembers(String groupId,final ResponseCallBack back){
        // The IM group id is appended to the path, and no body is sent.
        String mPath= "https://api.example/v2/consultingRoom/getConsultingRoomMember/"+groupId;
        VolleyRequestManager.getInstance().postJson(mPath, response -> {
            if (response.optInt("code")==0){
                //解析
                try {
                    // getJSONObject and getJSONArray throw JSONException when "data" or "members"
                    // is missing or has the wrong type, which lands in the catch below as
                    // "解析数据失败".
                    JSONObject data=response.getJSONObject("data");
                    JSONArray ary = data.getJSONArray("members");
                    // The members array is serialized back to text and parsed as
                    // ConsultingMemberImInfo[] by JsonUtils, then delivered as a List.
                    List<ConsultingMemberImInfo> lstMember = JsonUtils.fromJsonArray(ary.toString(), ConsultingMemberImInfo[].class);
                    if (back!=null)
                        back.successCallBack(lstMember);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (back!=null)
                        back.failCallBack("解析数据失败");
                }
            }else{
                // optString yields an empty string when the reply has no "error" field, so the
                // failure message can be blank.
                String msg=response.optString("error");
                if (back!=null)
                    back.failCallBack(msg);
            }
        }, error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.failCallBack("网络错误");
        });

    }

    //新增一个标签【标签相关】
    public static void addLabel(String doctorId, String name, final ValueCallBack<Boolean> back){
        // The body holds two keys, "doctorId" and "name", and is passed as the last argument of
        // postJsonWithBody.
        HashMap<String,Object>reMap=new HashMap<>();
        reMap.put("doctorId",doctorId);
        reMap.put("name",name);

        String mPath= "https://api.example/v2/contacts/label/addLabel";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            // The default of -1 makes a reply without "code" a failure, and the raw server code is
            // passed to onError so callers can branch on it.
            int code=resp.optInt("code",-1);
            if (code==0){
                if (back!=null)
                    back.onSuccess(true);
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            // Logging runs after the callback returns, within the same response lambda.
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },reMap);
    }

    //向标签中添加患者【标签相关】
    public static void addLabelPatient(String labelId, Long[] contactsPatientIds, final ValueCallBack<Object> back){
        HashMap<String,Object>reMap=new HashMap<>();
        reMap.put("labelId",labelId);
        // The Long[] array is placed in the map as-is, and its JSON form depends on how
        // postJsonWithBody serializes the map.
        reMap.put("contactsPatientIds",contactsPatientIds);

        String mPath= "https://api.example/v2/contacts/label/addLabelPatient";
        // Success reports Boolean true through a ValueCallBack<Object>, while failures always
        // carry the fixed text "解析错误" instead of the server's "error" field.
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                back.onSuccess(true);
            }else{
                if (back!=null)
                    back.onError(code,"解析错误");
            }

        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },reMap);
    }

    //更新标签名【标签相关】
    public static void updateLabel(String id, String name, final ValueCallBack<Boolean> back){
        HashMap<String,Object>reMap=new HashMap<>();
        // The label is identified by "id" here, while the add and patient calls use "doctorId" and
        // "labelId".
        reMap.put("id",id);
        reMap.put("name",name);

        String mPath= "https://api.example/v2/contacts/label/updateLabel";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                if (back!=null)
                    back.onSuccess(true);
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },reMap);
    }

    /*
     * 获取标签列表  【标签相关 】
     * getLabels/{doctorId}
     */
    public static void getLabels(String doctorId, final ValueCallBack<List<Label>> back){
        // The doctor id is a path segment, so this call sends no body.
        String mPath= "https://api.example/v2/contacts/label/getLabels/"+doctorId;
        VolleyRequestManager.getInstance().postJson(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                //解析开始
                JSONArray array=resp.optJSONArray("data");
                List<Label> lstLabel=array==null?null:JsonUtils.fromJsonArray(array.toString(),Label[].class);
                //解析结束
                if (lstLabel != null) {
                    back.onSuccess(lstLabel);
                }else{
                    // An empty message with code -1 marks a success reply whose data could not be
                    // read as a label array.
                    back.onError(-1,"");
                }
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        });
    }

    /*
    * 删除标签  【标签相关 】
    * deleteLabel/{id}
    */
    public static void deleteLabel(String labelId, final ValueCallBack<Boolean> back){
        // The label id is appended to the path, so "L3" gives ".../deleteLabel/L3".
        String mPath= "https://api.example/v2/contacts/label/deleteLabel/"+labelId;
        VolleyRequestManager.getInstance().postJson(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                if (back!=null)
                    back.onSuccess(true);
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        });
    }

    /*
     * 删除该标签下的指定患者 【标签相关 】
     */
    public static void deleteLabelPatient(String labelId,Long[] ids, final ValueCallBack<Boolean> back){
        HashMap<String,Object>reMap=new HashMap<>();
        reMap.put("labelId",labelId);
        // The key matches the one used by addLabelPatient, so both calls take the same shape of id
        // list.
        reMap.put("contactsPatientIds",ids);
        String mPath= "https://api.example/v2/contacts/label/deleteLabelPatient";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                if (back!=null)
                    back.onSuccess(true);
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },reMap);
    }



    /*
    * 获取标签下的患者列表 【标签相关 】
    * /v2/contacts/label/getLabelPatients/{id}
    */
    public static void getLabelPatients(String labelId, final ValueCallBack<List<PatientNet>> back){
        // The label id is a path segment, and the reply's "data" is expected to be a plain array
        // of patients.
        String mPath= "https://api.example/v2/contacts/label/getLabelPatients/"+labelId;
        VolleyRequestManager.getInstance().postJson(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                //解析开始
                List<PatientNet> lstPatient=null;
                try {
                    // getJSONArray throws when "data" is missing, and the broad catch also covers
                    // any exception thrown by JsonUtils.fromJsonArray, both reported as "解析错误"
                    // with the server code.
                    JSONArray array=resp.getJSONArray("data");
                    lstPatient = JsonUtils.fromJsonArray(array.toString(),PatientNet[].class);
                    if (back!=null)
                        back.onSuccess(lstPatient);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (back!=null)
                        back.onError(code,"解析错误");
                }

                //解析结束
            }else{
                // A non-zero code is reported with the same "解析错误" text as a parse failure, so the
                // server's "error" field is not forwarded.
                if (back!=null)
                    back.onError(code,"解析错误");
            }
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        });
    }

    /*
    * 联系人搜索 【标签相关 】
    * /v2/contacts/patient/searchPage
    */
    public static void searchPatients(String doctorId, String keyword, final ValueCallBack<List<PatientNet>> back) {
        HashMap<String,Object>paramsMap=new HashMap<>();
        paramsMap.put("doctorId",doctorId);
        paramsMap.put("keyword",keyword);


        // The paging object is nested under "page", giving a body of {"doctorId":...,
        // "keyword":..., "page":{"number":0,"size":50}}, so this call asks only for page 0 with
        // size 50.
        HashMap<String,Object>pageMap=new HashMap<>();
        pageMap.put("number",0);
        pageMap.put("size",50);
        paramsMap.put("page",pageMap);


        String mPath= "https://api.example/v2/contacts/patient/searchPage";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                //解析开始
                try {
                    // The reply is a page object, and the patients sit in data.content instead of
                    // directly in data.
                    JSONObject data=resp.getJSONObject("data");
                    JSONArray array = data.getJSONArray("content");

                    List<PatientNet> lstPatient=JsonUtils.fromJsonArray(array.toString(), PatientNet[].class);
                    if (back!=null){
                        back.onSuccess(lstPatient);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (back!=null)
                        back.onError(code,"解析错误");
                }

            }else{
                if (back!=null)
                    back.onError(code,"解析错误");
            }
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },paramsMap);

    }

    //分页查询通讯录列表数据
    public static void searchContactPatients(String doctorId,Boolean payed,String startTime,String endTime,int number,int size, final ValueCallBack<List<Patient>> back) {
        // Unlike searchPatients, the paging fields "number" and "size" sit at the top level of the
        // body.
        HashMap<String,Object>paramsMap=new HashMap<>();
        paramsMap.put("doctorId",doctorId);
        // payed is a boxed Boolean, so null can be put into the map and sent as-is along with the
        // time bounds.
        paramsMap.put("payed",payed);
        paramsMap.put("startTime",startTime);
        paramsMap.put("endTime",endTime);
        paramsMap.put("number",number);
        paramsMap.put("size",size);

        String mPath= "https://api.example/v2/consultingRoom/roomInquiry/patientCardList";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                //解析开始
                try {
                    JSONObject data=resp.getJSONObject("data");
                    JSONArray array = data.getJSONArray("content");

                    // Entries are parsed as Patient, not PatientNet, even though the page layout
                    // matches searchPatients.
                    List<Patient> lstPatient=JsonUtils.fromJsonArray(array.toString(), Patient[].class);
                    if (back!=null){
                        back.onSuccess(lstPatient);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (back!=null)
                        back.onError(code,"解析错误");
                }

            }else{
                if (back!=null)
                    back.onError(code,"解析错误");
            }
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },paramsMap);

    }


    //判断患者是否已收藏
    public static void isCollectPatient(String doctorId, Long patientId,final ValueCallBack<Boolean> back){
        HashMap<String,Object>paramMap=new HashMap<>();
        paramMap.put("doctorId",doctorId);
        // The patientId parameter is sent under the key "cardId", so callers must pass a patient
        // card id here.
        paramMap.put("cardId",patientId);
        String mPath= "https://api.example/doctor/isCollectPatient";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, response -> {
            int code=response.optInt("code",-1);
            if (code==0){
                // Only a data value of exactly 1 gives true, and 0, any other number or a missing
                // field (defaulting to -1) all give false.
                int data=response.optInt("data",-1);
                if (back!=null){
                    back.onSuccess(data==1);
                }
            }else{
                if (back!=null)
                    back.onError(code,response.optString("error"));
            }
            LogUtils.logMessage(response.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },paramMap);
    }

    //收藏（取消收藏）患者
    public static void collectPatient(String doctorId,String patientId,String cardId,boolean isCOllect, final ValueCallBack<Object> back) {
        // Both patientId and cardId are sent, and the boolean flag is converted to 1 or 0 for the
        // "collect" field.
        HashMap<String,Object>reMap=new HashMap<>();
        reMap.put("doctorId",doctorId);
        reMap.put("patientId",patientId);
        reMap.put("cardId",cardId);
        reMap.put("collect",isCOllect?1:0);


        String mPath= "https://api.example/doctor/collect";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                // The success callback gets null because this endpoint's data is not read.
                if (back!=null)
                    back.onSuccess(null);
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },reMap);
    }

    //获取收藏患者列表
    public static void getCollectedPatients(String doctorId, int number,int size, final ValueCallBack<List<Patient>> back){
        HashMap<String,Object>reMap=new HashMap<>();
        reMap.put("doctorId",doctorId);
        reMap.put("number",number);
        reMap.put("size",size);


        // The endpoint path has no "v2" segment, unlike the contacts and consulting-room calls.
        String mPath= "https://api.example/doctor/collectList";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                //解析开始
                try {
                    // Here "data" is the patient array itself, not a page object with "content",
                    // even though number and size are sent.
                    JSONArray array=resp.getJSONArray("data");
                    List<Patient>lst=JsonUtils.fromJsonArray(array.toString(), Patient[].class);
                    if (back!=null){
                        back.onSuccess(lst);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (back!=null)
                        back.onError(code,"解析医生收藏患者列表错误");
                }
                //解析结束
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },reMap);
    }

    //回复留言
    public static void addReply(String doctorId, String content, final ValueCallBack<Boolean> back) {
        HashMap<String,Object>reMap=new HashMap<>();
        reMap.put("doctorId",doctorId);
        reMap.put("content",content);

        String mPath= "https://api.example/doctor/addReply";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                // The Boolean reported on success is data==1, so a code of 0 with any other data
                // value still arrives at onSuccess as false.
                int data=resp.optInt("data",-1);
                if (back!=null)
                    back.onSuccess(data==1);
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },reMap);
    }


    //删除留言（批量）
    public static void deleteReplies(int []replyIds,final ValueCallBack<Boolean> back) {
        HashMap<String,Object>reMap=new HashMap<>();
        // The int[] of reply ids goes into the map unchanged under "replyIds".
        reMap.put("replyIds",replyIds);

        String mPath= "https://api.example/doctor/delReplys";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                int data=resp.optInt("data",-1);
                if (back!=null)
                    back.onSuccess(data==1);
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },reMap);
    }

    //修改医生自己留言
    public static void updateReply(int id, String content, final ValueCallBack<Boolean> back) {
        HashMap<String,Object>reMap=new HashMap<>();
        // The int id is boxed to Integer in the map, and the content replaces the existing reply
        // text.
        reMap.put("id",id);
        reMap.put("content",content);

        String mPath= "https://api.example/doctor/updateReply";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                int data=resp.optInt("data",-1);
                if (back!=null)
                    back.onSuccess(data==1);
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },reMap);

    }

    //分页获取留言列表
    public static void getReplyPage(String doctorId, int number,int size, final ValueCallBack<List<CommonMessage>> back) {
        HashMap<String,Object>reMap=new HashMap<>();
        reMap.put("doctorId",doctorId);
        reMap.put("number",number);
        reMap.put("size",size);

        String mPath= "https://api.example/doctor/getReplyPage";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                //解析开始
                JSONArray array=null;
                try {
                    array=resp.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (back!=null)
                        back.onError(code,"解析错误");
                    // Returning here stops the lambda before the log call below, so a reply
                    // without a data array is not logged.
                    return;
                }
                // This parse runs outside any try block, so only the missing-array case above is
                // turned into onError.
                List<CommonMessage>lst=JsonUtils.fromJsonArray(array.toString(), CommonMessage[].class);
                //解析结束
                if (back!=null)
                    back.onSuccess(lst);
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },reMap);

    }

    //发送问卷模板消息
    public static void sendQuestionnaire(Questionnaire questionnaire, String consultingRoomNo, final ValueCallBack back) {
        // With a null questionnaire the method returns before sending, and neither callback is
        // invoked.
        if (questionnaire == null)
            return;
        HashMap<String,Object>map=new HashMap<>();
        map.put("consultingRoomNo",consultingRoomNo);
        // The questionnaire's template name and URL go out as "title" and "url" together with the
        // room number.
        map.put("title",questionnaire.getTemplate_name());
        map.put("url",questionnaire.getTemplate_url());

        String mPath= "https://api.example/v2/temMessageSend/sendRealTimeTextTemMessage";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, response -> {
            int code=response.optInt("code",-1);
            if (code==0){
                // back is a raw ValueCallBack, so onSuccess accepts the Boolean without any type
                // check.
                back.onSuccess(true);
            }else{
                if (back!=null)
                    back.onError(code,response.optString("error"));
            }
            LogUtils.logMessage(response.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },map);
    }

    //获取解读详情
    public static void getUnscrambleDetail(String inquiryNo, String patientId, String uuid,final ValueCallBack<UnscrambleDetail> back) {
        // Three path segments are joined in order: inquiryNo/patientId/uuid.
        String url="https://api.example/v2/unscramble/get/"+inquiryNo+"/"+patientId+"/"+uuid;
        VolleyRequestManager.getInstance().postJson(url, response -> {
            // No default is given, so a missing "code" reads as 0 and the method then tries to
            // read "data".
            int code=response.optInt("code");
            if (code==0){//数据有解读数据
                //解析json
                try {
                    JSONObject data= response.getJSONObject("data");
                    // The "data" object is serialized back to text and mapped to a single
                    // UnscrambleDetail by JsonUtils.fromJson.
                    UnscrambleDetail unscrambleDetail=JsonUtils.fromJson(data.toString(),UnscrambleDetail.class);
                    if (back!=null){
                        back.onSuccess(unscrambleDetail);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (back!=null)
                        back.onError(-1,"解析数据失败");
                }
            }else{
                String msg=response.optString("error");
                if (back!=null)
                    back.onError(code,msg);
            }
        }, error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,error.getMessage());
        });
    }

    //获取模板消息
    public static  void getQuestionnaires(ConsultingRoomBean consultingRoomBean , final ValueCallBack<List<Questionnaire>> back){
        // A null room bean returns without sending or calling back.
        if (consultingRoomBean == null)
            return;
        // Only the doctor's organization code is taken from the bean and sent as "orgCode".
        String orgCode = consultingRoomBean.getDoctorInfo().getOrgCode();
        HashMap<String,Object>paramMap=new HashMap<>();
        paramMap.put("orgCode",orgCode);
        String mPath= "https://api.example/thirdparty/deepaint/questionnaire/getQuestionnaireList";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                //解析开始
                String content=resp.optString("data");
                List<Questionnaire> lstFormMsg=JsonUtils.fromJsonArray(content,Questionnaire[].class);
                // The callback runs only when the data text is non-empty, so a success reply
                // without "data" produces no callback.
                if (!(content == null || content.length() == 0)) {
                    back.onSuccess(lstFormMsg);
                }
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },paramMap);


    }

    //专病表单相关处理
    public static void getPathLinkForms(ConsultingRoomBean consultingRoomBean , final ValueCallBack<List<FormMsg>> back){
        if (consultingRoomBean == null)
            return;
        // Five values come from four nested parts of the room bean: doctor info, patient info,
        // patient card and consulting room.
        String orgCode = consultingRoomBean.getDoctorInfo().getOrgCode();
        String patientId = consultingRoomBean.getPatientInfo().getPatientId();
        String doctorId = consultingRoomBean.getDoctorInfo().getDoctorId();

        String patientCardNo = consultingRoomBean.getPatientCard().getPatientCardNo();
        String consultingRoomNo = consultingRoomBean.getConsultingRoom().getConsultingRoomNo();
        HashMap<String,Object>paramMap=new HashMap<>();
        paramMap.put("orgCode",orgCode);
        paramMap.put("patientId",patientId);
        paramMap.put("patientCardNo",patientCardNo);
        paramMap.put("consultingRoomNo",consultingRoomNo);
        // Page 0 with size 100 is fixed, so callers cannot ask for later pages of forms.
        paramMap.put("number",0);
        paramMap.put("size",100);
        String mPath= "https://api.example/v2/pathLink/pathLinkPage";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                //解析开始
                try {
                    JSONObject object = resp.getJSONObject("data");
                    // "content" is read as text with optString and then parsed, so a content array
                    // is turned back into its JSON text before mapping to FormMsg.
                    String content = object.optString("content");
                    if (content!=null){
                        List<FormMsg> lstFormMsg= JsonUtils.fromJsonArray(content,FormMsg[].class);
                        back.onSuccess(lstFormMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (back!=null)
                        back.onError(code,"解析数据失败");
                }
            }else{
                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
        },paramMap);
    }


    //拼接通用请求参数
    public static void getJointPath(String path, String consultingRoomNo,String doctorId,String timestr,String inquiryNo,final ValueCallBack<String> back){
        HashMap<String,Object>paramMap=new HashMap<>();
        paramMap.put("path",path);
        paramMap.put("consultingRoomNo",consultingRoomNo);
        // "client" is always the string "1", whatever the arguments are.
        paramMap.put("client","1");
        paramMap.put("doctorId",doctorId);
        // The timestamp and inquiry number are added to the body only when they are not blank, so
        // the server sees those keys only when they have values.
        if (!CommonUtil.isBlank(timestr)){
            paramMap.put("timestamp",timestr);
        }
        if (!CommonUtil.isBlank(inquiryNo)){
            paramMap.put("inquiryNo",inquiryNo);
        }

        String mPath="https://api.example/v2/pathLink/jointCommonParam";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp-> {
            int code=resp.optInt("code",-1);
            if (code==0){
                //解析
                try {
                    // The reply is expected to contain a "path" string inside "data".
                    JSONObject data=resp.getJSONObject("data");
                    String path1=data.optString("path");
                    // A blank path in the reply, or a JSONException below, is reported through
                    // onError.
                    if (back!=null && !CommonUtil.isBlank(path1))
                        back.onSuccess(path1);
                    else if (back!=null)
                        back.onError(code,"解析数据失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (back!=null)
                        back.onError(code,"解析数据失败");
                }
            }else{

                if (back!=null)
                    back.onError(code,resp.optString("error"));
            }
            LogUtils.logMessage(resp.toString());
        },error -> {
            LogUtils.handleVolleyError(error);
            if (back!=null)
                back.onError(-1,"网络错误");
            },paramMap);
    }

    //分页查询诊室数据
    public static void getNewestConsultingRooms(String doctorId, String name, final ValueCallBack<List<ConsultingRoomBean>> back) {
        HashMap<String,Object>reMap=new HashMap<>();
        reMap.put("doctorId",doctorId);
        // The room types sent are exactly 0, 1, 3, 4 and 99, in that order, as a List that becomes
        // the "roomTypes" field.
        List<Integer> types = new ArrayList<>();
        types.add(0);
        types.add(1);
        types.add(3);
        types.add(4);
        types.add(99);
        reMap.put("patientCardName",name);
        reMap.put("roomTypes",types);
        // Page 0 with size 20 and payed=true are fixed, so only the patient-card name filter comes
        // from the caller.
        reMap.put("number",0);
        reMap.put("size",20);
        reMap.put("payed",true);


        String mPath= "https://api.example/v2/consultingRoom/getPage";
        VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp -> {
            //解析
            InternetHospitalResponse<PageBean<ConsultingRoomBean>> resp1 = JsonUtils.parsePageResponse(resp);
            // A non-zero code, or a success whose page body is null, is reported through
            // onError.
            if (resp1.getCode() == 0) {
                //解析开始
                PageBean<ConsultingRoomBean> pageBean = resp1.getData();
                if (pageBean != null) {
                    // The caller gets only the page content list, and the page metadata in the
                    // PageBean is discarded.
                    back.onSuccess(pageBean.getContent());
                } else {
                    back.onError(0, resp.optString("error"));
                }
            } else {
                // The parsed code is passed on, but the message is still read from the raw reply's
                // "error" field.
                back.onError(resp1.getCode(), resp.optString("error"));
            }
        }, error -> back.onError(0, ""),reMap);
    }

    //增加或更新患者收到的最新IM群消息
    public static void addNewestChat(final ConsultingRoomBean consultingRoomBean, final MessageInfo msg) {
        // Only VIDEOCHAT messages whose content is one of the three listed values trigger a
        // request, and any other message makes this method do nothing.
        if ("VIDEOCHAT".equals(msg.getType())
                && ("PAISANSWER".equals(msg.getContent())||"DOCHANGUP".equals(msg.getContent())||"DOCCANCEL".equals(msg.getContent()))){
            ConsultingRoom consultingRoom = consultingRoomBean.getConsultingRoom();
            String doctorId = consultingRoom.getDoctorId();
            String patientId = consultingRoom.getPatientId();
            String groupId = consultingRoom.getGroupId();
            String inquiryNo;
            // The current inquiry's number is used when the InquiryBO and its inquiry are present,
            // and otherwise the room's last inquiry number.
            if (consultingRoomBean.getInquiryBO() != null && consultingRoomBean.getInquiryBO().getInquiry() != null){
                inquiryNo = consultingRoomBean.getInquiryBO().getInquiry().getInquiryNo();
            }else {
                inquiryNo = consultingRoom.getLastInquiryNo();
            }
            // The message sequence number is sent as "chatSeq" so the server can record which IM
            // message is the newest.
            long chatSeq = msg.getSeq();
            HashMap<String, Object> reMap = new HashMap<>();
            reMap.put("doctorId", doctorId);//医生ID
            reMap.put("patientId", patientId);//患者ID
            reMap.put("groupId", groupId);//群组ID
            reMap.put("itemNo", inquiryNo);//问诊单号
            // itemType "inquiry", chatType 1 and isRead 0 are fixed values sent with every
            // request.
            reMap.put("itemType", "inquiry");
            reMap.put("chatSeq", chatSeq);//最新IM消息序号
            reMap.put("chatType", 1);
            reMap.put("isRead", 0);//未读

            String mPath = "https://api.example/consult/chat/newest/add";
            // The request is fire-and-forget: both the reply and the error are only logged, and no
            // result reaches the caller.
            VolleyRequestManager.getInstance().postJsonWithBody(mPath, resp -> {
                LogUtils.logMessage("增加或更新患者收到最新IM群消息" + resp.toString());
            }, error -> {
                LogUtils.logMessage("增加或更新患者收到最新IM群消息失败");
            }, reMap);
        }
    }

    // ---- 调用方使用的其他名称 ----

    public static void getConsultingRoom(String consultingRoomNo, ResponseCallBack back) {
        // Forwards to getConsultingRoomDetails with the same callback, so its results and messages
        // are identical.
        getConsultingRoomDetails(consultingRoomNo, back);
    }

    public static void getConsultingRooms(String doctorId, String name, ValueCallBack<List<ConsultingRoomBean>> back) {
        // Forwards to getNewestConsultingRooms, including its fixed room types, page 0 and size
        // 20.
        getNewestConsultingRooms(doctorId, name, back);
    }

    public static void getPatientCardList(String doctorId, Boolean payed, String startTime, String endTime, int number, int size,
                                          ValueCallBack<List<Patient>> back) {
        // Forwards all seven arguments unchanged to searchContactPatients.
        searchContactPatients(doctorId, payed, startTime, endTime, number, size, back);
    }

    public static void getCommonMessages(String doctorId, int number, int size, ValueCallBack<List<CommonMessage>> back) {
        // Forwards to getReplyPage, so the reply list arrives as CommonMessage objects.
        getReplyPage(doctorId, number, size, back);
    }

    public static void notifyVideoStatus(ConsultingRoomBean consultingRoomBean, MessageInfo msg) {
        // Forwards to addNewestChat, so only the three listed video-chat contents cause a request.
        addNewestChat(consultingRoomBean, msg);
    }
}

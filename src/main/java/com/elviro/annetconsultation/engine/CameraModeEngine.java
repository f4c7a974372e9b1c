/*
 * Wraps the photo-mode backend endpoints and one object-storage upload behind a single shared
 * instance. Each network method builds a URL from GlobalParams.getLastVersionUrl() plus a path,
 * sends it through VolleyHelper's POST call, and parses the reply with a Gson TypeToken into
 * ResponseMessage. It then reports through ResponseCallBack. A reply counts as success only when
 * its code equals "OK" and its message equals "success". In savePhotoLabel, deletePhotoLabel,
 * getPhotoTemplate, savePhotoAttachmentLinks and deletePhotoAttachment, a non-success reply only
 * shows a toast and never reaches the callback, so callers waiting on the callback hear nothing.
 */
package com.elviro.annetconsultation.engine;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.bean.PhotoTemplateBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.SecurityCodeBean;
import com.elviro.annetconsultation.bean.TempPhotoLabel;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.ALiYunTools;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraModeEngine {

    /**
     * Created eagerly when the class loads; the class has no other fields, so every caller shares
     * this one stateless object.
     */
    static CameraModeEngine instance = new CameraModeEngine();

    public static CameraModeEngine getInstance() {
        return instance;
    }

    /**
     * Private so that the static field above is the only place an instance is made.
     */
    private CameraModeEngine() {
    }

    /**
     * 保存标签
     *
     * @param photoLabel
     * @param callBack
     */
    public void savePhotoLabel(final PhotoLabel photoLabel, final ResponseCallBack callBack) {
        // The label fields travel as a key/value map in the request body, using the VolleyHelper
        // overload that takes a map.
        String url = GlobalParams.getLastVersionUrl() + "/photo/savePhotoLabel";
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("userId", photoLabel.getUserId());
        mHashMap.put("name", photoLabel.getName());
        mHashMap.put("isPublic", photoLabel.getIsPublic());
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(CameraModeEngine.class,response.toString());
            Type jsonType = new com.google.gson.reflect.TypeToken<ResponseMessage<
                    PhotoLabel>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            // The code is compared with equals on the parsed value, so the reply must carry a
            // code; the message check is written null-safe.
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                PhotoLabel mPhotoLabel = (PhotoLabel) responseMessage.getData();
                // A successful reply with no data calls neither callback method.
                if (mPhotoLabel != null) {
                    callBack.successCallBack(mPhotoLabel);
                }
            } else {
                ToastUtil.showMessage("失败");
            }
        }, error -> {
            LogUtil.info(CameraModeEngine.class,error);
            // Network errors report an empty string here rather than the error's message, unlike
            // the other methods.
            callBack.failCallBack("");
        }, mHashMap);
    }

    /**
     * 获取标签列表
     *
     * @param userId
     * @param callBack
     */
    public void getPhotoLabels(String userId, final ResponseCallBack callBack) {
        // The user id is appended to the path as-is, and no body is sent (two-listener overload).
        String url = GlobalParams.getLastVersionUrl() + "/photo/getPhotoLabels/" + userId;
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(CameraModeEngine.class,response.toString());
            Type jsonType = new com.google.gson.reflect.TypeToken<ResponseMessage<
                    ArrayList<PhotoLabel>>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {

                // Data is handed on untyped; given the TypeToken above it is an ArrayList of
                // PhotoLabel, or null if the reply had none.
                callBack.successCallBack(responseMessage.getData());
            } else {
                callBack.failCallBack("");

            }
        }, error -> {
            LogUtil.info(CameraModeEngine.class,error);
            callBack.failCallBack(error.getMessage());
        });
    }

    /**
     * 删除标签
     *
     * @param photoLabel
     * @param callBack
     */
    public void deletePhotoLabel(PhotoLabel photoLabel, final ResponseCallBack callBack) {
        String url = GlobalParams.getLastVersionUrl() + "/photo/deletePhotoLabel/" + photoLabel.getId();
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(CameraModeEngine.class,response.toString());
            // The data type named here is never read; only code and message decide the outcome.
            Type jsonType = new com.google.gson.reflect.TypeToken<ResponseMessage<
                    SecurityCodeBean>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                // Success carries no payload; callers get null.
                callBack.successCallBack(null);
            } else {
                ToastUtil.showMessage("失败");
            }
        }, error -> {
            LogUtil.info(CameraModeEngine.class,error);
            callBack.failCallBack(error.getMessage());
        });
    }

    /**
     * 获取拍照模板
     *
     * @param callBack
     */
    public void getPhotoTemplate(ResponseCallBack callBack) {
        String url = GlobalParams.getLastVersionUrl() + "/photo/getPhotoTemplate";
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(CameraModeEngine.class,response.toString());
            Type jsonType = new com.google.gson.reflect.TypeToken<ResponseMessage<
                    ArrayList<PhotoTemplateBean>>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                // Unchecked cast: generics are erased, so the list's element type rests on the
                // TypeToken used when parsing.
                ArrayList<PhotoTemplateBean> photoTemplateBeens = (ArrayList<PhotoTemplateBean>) responseMessage.getData();
                callBack.successCallBack(photoTemplateBeens);
            } else {
                ToastUtil.showMessage("获取失败");
            }
        }, error -> {
            LogUtil.info(CameraModeEngine.class,error);
            callBack.failCallBack(error.getMessage());
        });
    }

    /**
     * 创建附件
     *
     * @param photoModeAttachment
     * @param callBack
     */
    public void createPhotoAttachment(PhotoModeAttachment photoModeAttachment, final ResponseCallBack callBack) {
        String url = GlobalParams.getLastVersionUrl() + "/photo/createPhotoAttachment";
        // Seven attachment fields go in the body; photoLabels is put in as the list object itself,
        // so its wire form depends on how VolleyHelper serializes the map.
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("attachmentOwner", photoModeAttachment.getAttachmentOwner());
        mHashMap.put("attachmentType", photoModeAttachment.getAttachmentType());
        mHashMap.put("attachmentUrl", photoModeAttachment.getAttachmentUrl());
        mHashMap.put("orgCode", photoModeAttachment.getOrgCode());
        mHashMap.put("patientSno", photoModeAttachment.getPatientSno());
        mHashMap.put("photoLabels", photoModeAttachment.getPhotoLabels());
        mHashMap.put("remark", photoModeAttachment.getRemark());

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(CameraModeEngine.class,response.toString());
            Type jsonType = new com.google.gson.reflect.TypeToken<ResponseMessage<
                    PhotoModeAttachment>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                PhotoModeAttachment mPhotoModeAttachment = (PhotoModeAttachment) responseMessage.getData();
                // Passes the attachment parsed from the server's reply, not the one given in, and
                // it may be null.
                callBack.successCallBack(mPhotoModeAttachment);
            } else {
                callBack.failCallBack("");
            }
        }, error -> {
            LogUtil.info(CameraModeEngine.class,error);
            callBack.failCallBack(error.getMessage());
        }, mHashMap);
    }

    /**
     * 获取患者的照片
     *
     * @param orgCode
     * @param patientSno
     * @param callBack
     */
    public void getPhotoAttachmentByPatient(String orgCode, String patientSno, ResponseCallBack callBack) {
        // Both path segments are concatenated without URL encoding, so they must not contain
        // characters such as "/" or spaces.
        String url = GlobalParams.getLastVersionUrl() + "/photo/getPhotoAttachmentByPatient/" + orgCode + "/" + patientSno;
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(CameraModeEngine.class,response.toString());
            Type jsonType = new com.google.gson.reflect.TypeToken<ResponseMessage<
                    ArrayList<PhotoModeAttachment>>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                ArrayList<PhotoModeAttachment> photoModeAttachments = (ArrayList<PhotoModeAttachment>) responseMessage.getData();
                callBack.successCallBack(photoModeAttachments);
            } else {
                // A non-success reply is reported as success with null, so callers see null both
                // for a server-side failure and for missing data.
                callBack.successCallBack(null);
            }
        }, error -> {
            LogUtil.info(CameraModeEngine.class,error);
            callBack.failCallBack(error.getMessage());
        });
    }

    /**
     * 获取用户的所有图片
     *
     * @param userId
     * @param callBack
     */
    public void getPhotoAttachmentByUserId(String userId, ResponseCallBack callBack) {
        // Same contract as getPhotoAttachmentByPatient, but keyed by user id on the getPhotos
        // endpoint.
        String url = GlobalParams.getLastVersionUrl() + "/photo/getPhotos/" + userId;
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(CameraModeEngine.class,response.toString());
            Type jsonType = new com.google.gson.reflect.TypeToken<ResponseMessage<
                    ArrayList<PhotoModeAttachment>>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                ArrayList<PhotoModeAttachment> photoModeAttachments = (ArrayList<PhotoModeAttachment>) responseMessage.getData();
                callBack.successCallBack(photoModeAttachments);
            } else {
                // As above, null here means the server did not answer "OK"/"success".
                callBack.successCallBack(null);
            }
        }, error -> {
            LogUtil.info(CameraModeEngine.class,error);
            callBack.failCallBack(error.getMessage());
        });
    }

    /**
     * 关联附件和标签
     *
     * @param photoModeAttachment
     * @param callBack
     */
    public void savePhotoAttachmentLinks(PhotoModeAttachment photoModeAttachment, final ResponseCallBack callBack) {
        // The attachment id is used both in the path and in every link entry, so it must already
        // be set.
        String url = GlobalParams.getLastVersionUrl() + "/photo/savePhotoAttachmentLinks/" + photoModeAttachment.getId();
        // The label list must be non-null, since the loop below iterates it directly.
        ArrayList<PhotoLabel> photoLabels = photoModeAttachment.getPhotoLabels();
        ArrayList<TempPhotoLabel> tempPhotoLabels = new ArrayList<>();
        // One link per label. Example: attachment id a1 with labels l1 and l2 gives two entries,
        // (a1, l1) and (a1, l2).
        for (PhotoLabel photoLabel : photoLabels) {
            TempPhotoLabel tempPhotoLabel = new TempPhotoLabel();
            tempPhotoLabel.setAttachmentId(photoModeAttachment.getId());
            tempPhotoLabel.setPhotoLabelId(photoLabel.getId());
            tempPhotoLabels.add(tempPhotoLabel);
        }
        // Only fields marked with Gson's @Expose are written, so TempPhotoLabel's serialized shape
        // depends on those annotations.
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        // An empty label list serializes to "[]", which is not empty, so the guard below does not
        // skip it.
        String jsonStr = gson.toJson(tempPhotoLabels);
        // If the guard does trigger, the method returns without calling either callback method or
        // closing the progress dialog.
        if (StringUtil.StringisEmpty(jsonStr))
            return;
        // This overload sends the JSON string as the request body instead of a map.
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(CameraModeEngine.class,response.toString());
            Type jsonType = new com.google.gson.reflect.TypeToken<ResponseMessage<
                    Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                // On success the progress dialog is left open here; closing it falls to whoever
                // handles the callback.
                callBack.successCallBack(null);
            } else {
                // Failure paths close the shared progress dialog themselves, since the caller may
                // not hear of a non-success reply.
                CommandTools.closeProgressDialog();
                ToastUtil.showMessage("标签保存失败");
            }
        }, error -> {
            LogUtil.info(CameraModeEngine.class,error);
            CommandTools.closeProgressDialog();
            callBack.failCallBack(error.getMessage());
        }, jsonStr);
    }

    /**
     * 删除图片
     *
     * @param photoId
     * @param callBack
     */
    public void deletePhotoAttachment(String photoId, final ResponseCallBack callBack) {
        // The photo id goes straight into the path; no body is sent.
        String url = GlobalParams.getLastVersionUrl() + "/photo/deletePhotoAttachment/" + photoId;
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(CameraModeEngine.class,response.toString());
            Type jsonType = new com.google.gson.reflect.TypeToken<ResponseMessage<
                    Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                callBack.successCallBack(null);
            } else {
                ToastUtil.showMessage("失败");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(CameraModeEngine.class,error);
                callBack.failCallBack(error.getMessage());
            }
        });
    }

    /**
     * 上传图片到阿里云
     * @param photoModeAttachment
     * @param callBack
     */
    public void uploadPhotoMode(PhotoModeAttachment photoModeAttachment, ResponseCallBack callBack) {
        // The attachment URL doubles as the storage object key, and the local path names the file
        // to read, so both must be set before upload.
        String objectKey = photoModeAttachment.getAttachmentUrl();
        String filePath = photoModeAttachment.getLocalPath();
        ALiYunTools.uploadAliyunWithCallback(objectKey, filePath, new OSSProgressCallback<PutObjectRequest>() {
            // Progress updates are received but ignored.
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {

            }
        }, new OSSCompletedCallback<OSSRequest, OSSResult>() {
            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtil.info("上传失败" + clientException);
                callBack.failCallBack(null);
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                LogUtil.info("上传成功" + result.toString());
                callBack.successCallBack(null);
            }
        });
    }
}

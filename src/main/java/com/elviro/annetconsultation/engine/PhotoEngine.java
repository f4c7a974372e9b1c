/*
 * Wraps the app server's photo endpoints and the upload of photo files. Each request method except
 * uploadAttachment builds a URL from ServerUrls.getAppUrl(), sends it through the shared
 * VolleyRequestManager, and passes the JSON reply to a matching private handler. That handler
 * parses the reply into a ResponseMessage with a Gson TypeToken and checks for code "OK" with
 * message "success". Handlers differ on failure: some show a toast or close dialogs, and the two
 * attachment-list loaders report a server failure as success with null data. uploadAttachment
 * instead hands the local file to FileUploadHelper and reports the outcome of its completion
 * callback.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.bean.PhotoTemplateBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.TempPhotoLabel;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PhotoEngine {

    /**
     * Created eagerly at class load and returned by getInstance; the class has no other fields, so
     * requests share no state through it.
     */
    static PhotoEngine instance = new PhotoEngine();

    private PhotoEngine() {
    }

    /**
     * A success reply without data still fails, with an empty message, so successCallBack here
     * only ever gets a non-null PhotoLabel. A server failure shows a "失败" toast before the
     * empty-message failure.
     */
    private void onPhotoLabelSaved(final ResponseCallBack cb, JSONObject result) {
        LogUtils.logWithTag(PhotoEngine.class, result.toString());

        Type t = new TypeToken<ResponseMessage<PhotoLabel>>() {
        }.getType();

        ResponseMessage<PhotoLabel> msg = JsonUtils.fromJson(result, t);

        if (msg.getCode().equals("OK") && "success".equals(msg.getMessage())) {
            PhotoLabel photoLabel = msg.getData();
            if (null != photoLabel) {
                cb.successCallBack(photoLabel);
            } else {
                cb.failCallBack("");
            }
        } else {
            ToastUtils.showToast("失败");
            cb.failCallBack("");
        }
    }

    public static PhotoEngine getInstance() {
        return instance;
    }

    /**
     * Unlike onPhotoLabelSaved, this passes the server's PhotoModeAttachment to successCallBack
     * even when data is null; failure gives an empty message with no toast.
     */
    private void onAttachmentCreated(final ResponseCallBack cb, JSONObject result) {
        LogUtils.logWithTag(PhotoEngine.class, result.toString());

        Type t = new TypeToken<ResponseMessage<PhotoModeAttachment>>() {
        }.getType();

        ResponseMessage<PhotoModeAttachment> msg = JsonUtils.fromJson(result, t);

        if (msg.getCode().equals("OK") && "success".equals(msg.getMessage())) {
            cb.successCallBack(msg.getData());
        } else {
            cb.failCallBack("");
        }
    }

    /**
     * Success carries null; failure shows a toast and then fails with an empty message.
     */
    private void onAttachmentDeleted(final ResponseCallBack cb, JSONObject result) {
        LogUtils.logWithTag(PhotoEngine.class, result.toString());

        Type t = new TypeToken<ResponseMessage<Object>>() {
        }.getType();

        ResponseMessage<Object> msg = JsonUtils.fromJson(result, t);

        if (msg.getCode().equals("OK") && "success".equals(msg.getMessage())) {
            cb.successCallBack(null);
        } else {
            ToastUtils.showToast("失败");
            cb.failCallBack("");
        }
    }

    /**
     * A server-side failure is reported through successCallBack(null), not failCallBack, so
     * callers must treat null as no list. Only network errors from getAttachmentsByPatient reach
     * failCallBack.
     */
    private void onAttachmentsByPatientLoaded(final ResponseCallBack cb, JSONObject result) {
        LogUtils.logWithTag(PhotoEngine.class, result.toString());

        Type t = new TypeToken<ResponseMessage<ArrayList<PhotoModeAttachment>>>() {
        }.getType();

        ResponseMessage<ArrayList<PhotoModeAttachment>> msg = JsonUtils.fromJson(result, t);

        if (msg.getCode().equals("OK") && "success".equals(msg.getMessage())) {
            cb.successCallBack(msg.getData());
        } else {
            cb.successCallBack(null);
        }
    }

    /**
     * Same handling as onAttachmentsByPatientLoaded, for the getPhotos reply: a failed code or
     * message yields successCallBack(null).
     */
    private void onPhotosLoaded(final ResponseCallBack cb, JSONObject result) {
        LogUtils.logWithTag(PhotoEngine.class, result.toString());

        Type t = new TypeToken<ResponseMessage<ArrayList<PhotoModeAttachment>>>() {
        }.getType();

        ResponseMessage<ArrayList<PhotoModeAttachment>> msg = JsonUtils.fromJson(result, t);

        if (msg.getCode().equals("OK") && "success".equals(msg.getMessage())) {
            cb.successCallBack(msg.getData());
        } else {
            cb.successCallBack(null);
        }
    }

    /**
     * Unlike the attachment loaders, a server failure here goes to failCallBack with an empty
     * message and no toast.
     */
    private void onPhotoLabelsLoaded(final ResponseCallBack cb, JSONObject result) {
        LogUtils.logWithTag(PhotoEngine.class, result.toString());

        Type t = new TypeToken<ResponseMessage<ArrayList<PhotoLabel>>>() {
        }.getType();

        ResponseMessage<ArrayList<PhotoLabel>> msg = JsonUtils.fromJson(result, t);

        if (msg.getCode().equals("OK") && "success".equals(msg.getMessage())) {
            cb.successCallBack(msg.getData());
        } else {
            cb.failCallBack("");
        }
    }

    /**
     * A server failure shows a "获取失败" toast, then calls failCallBack with an empty message.
     */
    private void onTemplatesLoaded(final ResponseCallBack cb, JSONObject result) {
        LogUtils.logWithTag(PhotoEngine.class, result.toString());

        Type t = new TypeToken<ResponseMessage<ArrayList<PhotoTemplateBean>>>() {
        }.getType();

        ResponseMessage<ArrayList<PhotoTemplateBean>> msg = JsonUtils.fromJson(result, t);

        if (msg.getCode().equals("OK") && "success".equals(msg.getMessage())) {
            cb.successCallBack(msg.getData());
        } else {
            ToastUtils.showToast("获取失败");
            cb.failCallBack("");
        }
    }

    /**
     * A server failure closes every open dialog through DialogUtil.dismissAll() before the toast;
     * linkPhotoLabels does the same on network errors, so both failure paths leave no dialog
     * showing.
     */
    private void onLabelsLinked(final ResponseCallBack cb, JSONObject result) {
        LogUtils.logWithTag(PhotoEngine.class, result.toString());

        Type t = new TypeToken<ResponseMessage<Object>>() {
        }.getType();

        ResponseMessage<Object> msg = JsonUtils.fromJson(result, t);

        if (msg.getCode().equals("OK") && "success".equals(msg.getMessage())) {
            cb.successCallBack(null);
        } else {
            DialogUtil.dismissAll();
            ToastUtils.showToast("标签保存失败");
            cb.failCallBack("");
        }
    }

    /**
     * Sends one link record per label on the attachment, each pairing the attachment id with a
     * label id. For example, attachment 7 with labels 3 and 5 gives two records, (7,3) and (7,5).
     * The attachment id also appears as the last URL path segment.
     */
    public void linkPhotoLabels(PhotoModeAttachment pma, final ResponseCallBack cb) {
        String url = ServerUrls.getAppUrl() + "/photo/savePhotoAttachmentLinks/" + pma.getId();
        ArrayList<PhotoLabel> labels = pma.getPhotoLabels();

        List<TempPhotoLabel> postParams = new ArrayList<TempPhotoLabel>();
        for (PhotoLabel label : labels) {
            TempPhotoLabel item = new TempPhotoLabel();
            item.setAttachmentId(pma.getId());
            item.setPhotoLabelId(label.getId());

            postParams.add(item);
        }

        // This Gson skips every field not marked with @Expose, so only annotated TempPhotoLabel
        // fields reach the body.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();

        String params = gson.toJson(postParams);

        // Blank JSON ends the call here with no request and no callback.
        if (CommonUtil.isBlank(params)) {
            return;
        }

        VolleyRequestManager.getInstance().postJsonWithFormBody(url,
                response -> onLabelsLinked(cb, response),
                error -> {
                    LogUtils.handleVolleyErrorFor(PhotoEngine.class, error);
                    DialogUtil.dismissAll();
                    cb.failCallBack(error.getMessage());
                }, params);
    }

    /**
     * Sends only userId, name and isPublic from the label. The server's saved label comes back
     * through onPhotoLabelSaved, and a network error gives an empty message rather than the error
     * text.
     */
    public void savePhotoLabel(PhotoLabel photoLabel, final ResponseCallBack cb) {
        String url = ServerUrls.getAppUrl() + "/photo/savePhotoLabel";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", photoLabel.getUserId());
        params.put("name", photoLabel.getName());
        params.put("isPublic", photoLabel.getIsPublic());

        VolleyRequestManager.getInstance().postJsonWithBody(url,
                response -> onPhotoLabelSaved(cb, response),
                error -> {
                    LogUtils.handleVolleyErrorFor(PhotoEngine.class, error);
                    cb.failCallBack("");
                }, params);
    }

    /**
     * Passes getAttachmentUrl() and getLocalPath() to FileUploadHelper.uploadCompressed without
     * contacting the app server; progress updates are ignored.
     */
    public void uploadAttachment(PhotoModeAttachment pma, final ResponseCallBack cb) {
        FileUploadHelper.uploadCompressed(pma.getAttachmentUrl(), pma.getLocalPath(),
                (request, totalBytes, transferedBytes) -> {
                    // 不处理上传进度
                }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException error, ServiceException serviceError) {
                        // Logs the client error when present, otherwise the service error; either
                        // way the callback gets null as its message.
                        LogUtils.logMessage("上传失败" + (error != null ? error : serviceError));
                        cb.failCallBack(null);
                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult response) {
                        // Success passes null, so the caller learns nothing about the stored
                        // object beyond the upload having completed.
                        LogUtils.logMessage("上传成功" + response.toString());
                        cb.successCallBack(null);
                    }
                });
    }

    /**
     * Registers the attachment record with the server, putting the label list itself in the body
     * map. The created PhotoModeAttachment returns through onAttachmentCreated, and network errors
     * pass the Volley error's message.
     */
    public void createPhotoAttachment(PhotoModeAttachment pma, final ResponseCallBack cb) {
        String url = ServerUrls.getAppUrl() + "/photo/createPhotoAttachment";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("attachmentOwner", pma.getAttachmentOwner());
        params.put("attachmentType", pma.getAttachmentType());
        params.put("attachmentUrl", pma.getAttachmentUrl());
        params.put("orgCode", pma.getOrgCode());
        params.put("patientSno", pma.getPatientSno());
        params.put("photoLabels", pma.getPhotoLabels());
        params.put("remark", pma.getRemark());

        VolleyRequestManager.getInstance().postJsonWithBody(url,
                response -> onAttachmentCreated(cb, response),
                error -> {
                    LogUtils.handleVolleyErrorFor(PhotoEngine.class, error);
                    cb.failCallBack(error.getMessage());
                }, params);
    }

    public void deletePhotoAttachment(String attachmentId, final ResponseCallBack cb) {
        // Deletion is a GET request with the attachment id as the last path segment.
        String url = ServerUrls.getAppUrl() + "/photo/deletePhotoAttachment/" + attachmentId;

        VolleyRequestManager.getInstance().getJson(url,
                response -> onAttachmentDeleted(cb, response),
                error -> {
                    LogUtils.handleVolleyErrorFor(PhotoEngine.class, error);
                    cb.failCallBack(error.getMessage());
                });
    }

    public void getAttachmentsByPatient(String patientSno, String orgCode, final ResponseCallBack cb) {
        // Appends patientSno, then orgCode, as path segments; patient P01 at org H01 gives
        // ".../getPhotoAttachmentByPatient/P01/H01".
        String url = ServerUrls.getAppUrl() + "/photo/getPhotoAttachmentByPatient/" + patientSno + "/" + orgCode;

        VolleyRequestManager.getInstance().getJson(url,
                response -> onAttachmentsByPatientLoaded(cb, response),
                error -> {
                    LogUtils.handleVolleyErrorFor(PhotoEngine.class, error);
                    cb.failCallBack(error.getMessage());
                });
    }

    public void getPhotos(String userId, final ResponseCallBack cb) {
        // The user id is the last path segment; the reply goes through onPhotosLoaded, which turns
        // a server failure into a null success.
        String url = ServerUrls.getAppUrl() + "/photo/getPhotos/" + userId;

        VolleyRequestManager.getInstance().getJson(url,
                response -> onPhotosLoaded(cb, response),
                error -> {
                    LogUtils.handleVolleyErrorFor(PhotoEngine.class, error);
                    cb.failCallBack(error.getMessage());
                });
    }

    public void getPhotoLabels(String userId, final ResponseCallBack cb) {
        // Labels are fetched per user id in the path; a server failure reaches failCallBack
        // through onPhotoLabelsLoaded.
        String url = ServerUrls.getAppUrl() + "/photo/getPhotoLabels/" + userId;

        VolleyRequestManager.getInstance().getJson(url,
                response -> onPhotoLabelsLoaded(cb, response),
                error -> {
                    LogUtils.handleVolleyErrorFor(PhotoEngine.class, error);
                    cb.failCallBack(error.getMessage());
                });
    }

    public void getPhotoTemplates(final ResponseCallBack cb) {
        // The URL carries no user or org segment, so every caller gets the same template list.
        String url = ServerUrls.getAppUrl() + "/photo/getPhotoTemplate";

        VolleyRequestManager.getInstance().getJson(url,
                response -> onTemplatesLoaded(cb, response),
                error -> {
                    LogUtils.handleVolleyErrorFor(PhotoEngine.class, error);
                    cb.failCallBack(error.getMessage());
                });
    }
}

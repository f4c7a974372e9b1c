/*
 * Static helpers that keep medical-record image attachments grouped by type code and move them
 * between the UI lists, the upload service and the server. Each type's attachment list used in the
 * editing views ends with two marker entries tagged "addType" and "editType"; methods that insert
 * photos count on those two being last, and methods that send data strip them first. Photos picked
 * as Uris become Attachments with a generated object key. They are uploaded one by one through
 * AttachmentTool and then saved, edited or deleted with POST requests whose replies are only
 * logged. Groups are put into a fixed order of type codes, and codes outside that order are
 * dropped.
 */
package com.elviro.annetconsultation.engine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.elviro.MatisseUtil;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalPresenter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.CustomRecordBottomBean;
import com.elviro.annetconsultation.bean.CustomRecordTopBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.ALiYunTools;
import com.elviro.annetconsultation.tools.AttachmentTool;
import com.elviro.annetconsultation.tools.FileTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.TimeUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public class RecordImageEngine {


    /**
     * Flattens every type group into one list with the add and edit markers removed, then hands it
     * to MedicalRecordEngine; success is only logged, and failure logs the error and shows a
     * toast.
     */
    public static void updateAttachmentList(List<RecordImageTypeBean> imageTypeList) {

        List<Attachment> list = getAttachmentFromTypeList(imageTypeList);

        MedicalRecordEngine.getInstance().addMedicalAttachment(list, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {

                LogUtil.info("updateAttachmentList ---- successCallBack" + object.toString());
            }

            @Override
            public void failCallBack(String errInfo) {

                LogUtil.info(errInfo);
                ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.attachment_upload_fail));
            }

        });

    }

    /**
     * Appends each group's attachments in list order, then strips the marker entries so only real
     * images remain; a group with an empty list adds nothing.
     */
    public static List<Attachment> getAttachmentFromTypeList(List<RecordImageTypeBean> imageTypeList) {

        List<Attachment> list = new ArrayList<>();
        for (RecordImageTypeBean item : imageTypeList) {

            List<Attachment> imageAttachments = item.getImageAttachments();
            list.addAll(imageAttachments);
        }

        removeAddEditType(list);
        return list;
    }

    /**
     * Callback for the uploadAliyun overload that reports to a caller: progress fires on each
     * progress update of one attachment, and onResult fires once that attachment's upload succeeds
     * or fails.
     */
    public interface ProgressListener {
        void progress(Attachment attachment, int progress);

        void onResult(Attachment attachment, boolean success);
    }


    /**
     * 根据传入的附件集合按类型分组并排序
     */
    public static LinkedHashMap<String, List<Attachment>> typeImageAttachment(ArrayList<Attachment> imageList) {

        // A null input gives null rather than an empty map, so callers must check the result.
        if (imageList == null) {

            return null;
        }

        // First pass collects each distinct attribute in first-seen order; second pass builds one
        // list per attribute, so with attributes [2, 1, 2] the map is {2: [a, c], 1: [b]} before
        // sorting.
        LinkedHashMap<String, List<Attachment>> typeMap = new LinkedHashMap<>();
        List<String> typeList = new ArrayList<>();

        for (Attachment attachment : imageList) {

            String attribute = attachment.getAttachmentAttribute();

            if (!typeList.contains(attribute)) {

                typeList.add(attribute);
            }
        }

        for (String type : typeList) {

            List<Attachment> attachmentList = new ArrayList<>();

            for (Attachment attachment : imageList) {

                if (type.equals(attachment.getAttachmentAttribute())) {

                    attachmentList.add(attachment);
                }
            }

            typeMap.put(type, attachmentList);
        }

        // Reorders the map in place into the fixed code order; groups whose code is outside that
        // order are dropped unless none match at all.
        sortRecordTypeList(typeMap);

        return typeMap;
    }


    /**
     * One AttachmentTool serves every item; each item gets its own callback, which marks the
     * attachment as uploaded on success and stores the latest progress on it.
     */
    public static void uploadAliyun(List<Attachment> list) {

        AttachmentTool attachmentTool = new AttachmentTool();

        for (final Attachment item : list) {

            attachmentTool.upDataAttachment(item, true, new AttachmentTool.UploadCallBack() {
                @Override
                public void uploadSuccess(Attachment attachment) {

                    attachment.setUpdateSuccess(true);
                    attachment.getAttachmentAttribute();
                    LogUtil.info("uploadAliyun ---- uploadSuccess ---- " + attachment.toString());
                }

                @Override
                public void uploadFail(Attachment attachment) {

                    LogUtil.info("uploadAliyun ---- uploadFail ---- " + attachment.toString());
                }

                @Override
                public void uploadProgress(Attachment attachment, int progress) {

                    LogUtil.info("uploadAliyun ---- uploadProgress ---- " + attachment.toString());
                    attachment.setProgress(progress);
                }
            });

        }
    }

    /**
     * Same upload loop, but also forwards every progress update and the final result to
     * progressListener, which must not be null. The progress value is passed to the listener
     * before it is stored on the attachment.
     */
    public static void uploadAliyun(List<Attachment> list, final ProgressListener progressListener) {

        AttachmentTool attachmentTool = new AttachmentTool();

        for (final Attachment item : list) {

            attachmentTool.upDataAttachment(item, true, new AttachmentTool.UploadCallBack() {
                @Override
                public void uploadSuccess(Attachment attachment) {

                    attachment.setUpdateSuccess(true);
                    attachment.getAttachmentAttribute();
                    progressListener.onResult(attachment, true);
                    LogUtil.info("uploadAliyun ---- uploadSuccess ---- " + attachment.toString());
                }

                @Override
                public void uploadFail(Attachment attachment) {

                    progressListener.onResult(attachment, false);
                    LogUtil.info("uploadAliyun ---- uploadFail ---- " + attachment.toString());
                }

                @Override
                public void uploadProgress(Attachment attachment, int progress) {

                    LogUtil.info("uploadAliyun ---- uploadProgress ---- " + attachment.toString());
                    progressListener.progress(attachment, progress);
                    attachment.setProgress(progress);
                }
            });

        }
    }

    /**
     * Removes marker entries in place through the iterator, which avoids a
     * ConcurrentModificationException; a real attachment's attribute is its type code, so only the
     * two marker tags match.
     */
    public static void removeAddEditType(List<Attachment> list) {

        Iterator<Attachment> iterator = list.iterator();

        while (iterator.hasNext()) {
            Attachment item = iterator.next();

            String attachmentAttribute = item.getAttachmentAttribute();

            if ("addType".equals(attachmentAttribute)
                    || "editType".equals(attachmentAttribute)) {
                iterator.remove();
            }
        }
    }

    /**
     * A null or empty list is left without markers, so an empty group never shows add or edit
     * entries.
     */
    public static void addAddEditType(List<Attachment> list) {

        if (list == null || list.size() < 1) {

            return;
        }

        // Old markers are cleared first so that repeated calls keep exactly one pair at the very
        // end.
        removeAddEditType(list);

        Attachment addBean = new Attachment("addType");
        Attachment editBean = new Attachment("editType");

        list.add(addBean);
        list.add(editBean);
    }

    /**
     * Merges a newly built group into allBean: any existing groups of the same type are removed
     * and their attachments appended after the new ones, then the markers are moved to the end and
     * the group is added last.
     */
    public static void addUpdateBean(List<RecordImageTypeBean> allBean, RecordImageTypeBean bean) {

        if (allBean == null) {

            LogUtil.info("allBean == null");
            return;
        }

        if (bean == null) {

            LogUtil.info("bean == null");
            return;
        }

        Iterator<RecordImageTypeBean> iterator = allBean.iterator();

        while (iterator.hasNext()) {

            RecordImageTypeBean item = iterator.next();

            if (item.getImageType().equals(bean.getImageType())) {

                // The old list may still carry its markers; addAddEditType below removes them and
                // re-adds one pair at the end.
                bean.getImageAttachments().addAll(item.getImageAttachments());//将原数据加到新的底部
                iterator.remove();//删除原数据
            }
        }

        addAddEditType(bean.getImageAttachments());
        allBean.add(bean);
    }

    /**
     * Drops groups whose attachment list is empty; a group holding only the two markers counts as
     * non-empty and stays.
     */
    public static void filterNullBean(List<RecordImageTypeBean> allBean) {

        Iterator<RecordImageTypeBean> iterator = allBean.iterator();

        while (iterator.hasNext()) {

            RecordImageTypeBean item = iterator.next();

            if (item.getImageAttachments().size() < 1) {

                iterator.remove();
            }
        }
    }

    /**
     * Resets the selection flag on every attachment of every group, markers included.
     */
    public static void clearSelectState(List<RecordImageTypeBean> allBean) {

        for (RecordImageTypeBean item : allBean) {

            List<Attachment> list = item.getImageAttachments();

            for (Attachment item2 : list) {

                item2.setSelect(false);
            }
        }

    }

    public static ArrayList<Attachment> getAllAttachment(List<RecordImageTypeBean> allBean) {

        return null;
    }

    /**
     * Takes medicalId from the first element before filtering, so selectData must hold at least
     * one entry. The caller's list is changed: entries with no attachment id are removed from it.
     */
    public static void deleteAliyunRecordImage(ArrayList<Attachment> selectData) {

        final ArrayList<String> attachmentIds = new ArrayList<>();

        String medicalId = selectData.get(0).getMedicalId();

        for (int i=0; i<selectData.size(); i++){

            if (StringUtil.StringisEmpty(selectData.get(i).getMedicalAttachmentId())) {

                // Removing shifts later elements down by one, so without the decrement the element
                // after each removed one would be skipped.
                selectData.remove(i);
                // stay on the same index, the next element has moved here
                i--;
            }else {

                attachmentIds.add(selectData.get(i).getMedicalAttachmentId());
            }
        }

        // Nothing is sent unless at least one server-side attachment id remains and the record id
        // is non-empty.
        if (attachmentIds.size() == 0 || StringUtil.StringisEmpty(medicalId)){

            return;
        }

        String url = GlobalParams.getLastVersionUrl() + "/medical/deleteMedicalAttachment";

        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("medicalId", medicalId);
        // The body is JSON of the form {"medicalId": ..., "attachmentIds": [...]}, serialized with
        // Gson below.
        mHashMap.put("attachmentIds", attachmentIds);

        VolleyHelper.getInstance().getRequestByStringPOST(url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                LogUtil.info(ControlHospitalPresenter.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response, jsonType);
                // Deletion counts as done only when code is "OK" and message is exactly "success";
                // either way the outcome is only logged and the caller is not told.
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())){
                    LogUtil.info("删除成功" + responseMessage.getMessage());
                }else {
                    LogUtil.info("删除失败");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(error);
            }

        }, new com.google.gson.Gson().toJson(mHashMap));


    }

    /**
     * Tags every selected attachment with the current group's type and replaces the contents of
     * the group's own list object, so views holding that list see the change; no markers are added
     * here.
     */
    public static void updateFromSelect(RecordImageTypeBean currentBean, ArrayList<Attachment> mData) {

        List<Attachment> imageAttachments = currentBean.getImageAttachments();
        List<Attachment> updateList = new ArrayList<>();

        String recordImageType = currentBean.getImageType();

        for (Attachment item : mData) {

            item.setAttachmentAttribute(recordImageType);
            updateList.add(item);
        }

        imageAttachments.clear();
        imageAttachments.addAll(updateList);
    }

    /**
     * Builds a fresh copy of the current group's attachments plus one pair of markers and installs
     * it on every group in list with the same type.
     */
    public static void updateSelectAllBean(List<RecordImageTypeBean> list, RecordImageTypeBean currentBean) {

        String imageType = currentBean.getImageType();

        List<Attachment> imageAttachments = currentBean.getImageAttachments();
        List<Attachment> tempList = new ArrayList<>();

        if (imageAttachments != null) {

            // The copy is taken before the loop, because the loop clears the matching group's
            // list, and that group may be currentBean itself.
            tempList.addAll(currentBean.getImageAttachments());
        }

        addAddEditType(tempList);

        for (RecordImageTypeBean item : list) {

            if (imageType.equals(item.getImageType())) {

                item.getImageAttachments().clear();
                item.setImageAttachments(tempList);
            }
        }
    }

    /**
     * Finds the group whose type equals the attribute of the first attachment in mDatas; mDatas
     * must be non-empty, and null is returned when no group matches.
     */
    public static RecordImageTypeBean getCurrentItemBean(List<RecordImageTypeBean> mData, List<Attachment> mDatas) {

        Attachment firstBean = mDatas.get(0);

        String firstType = firstBean.getAttachmentAttribute();

        for (RecordImageTypeBean item : mData) {

            String type = item.getImageType();

            if (firstType.equals(type)) {

                return item;
            }
        }

        return null;
    }


    /**
     * Replaces the contents of imageTypeList in place with allBean's groups, so references to
     * imageTypeList held elsewhere see the update.
     */
    public static void updateAllBean(List<RecordImageTypeBean> imageTypeList, List<RecordImageTypeBean> allBean) {

        if (imageTypeList == null) {

            imageTypeList = new ArrayList<>();
        }

        imageTypeList.clear();
        imageTypeList.addAll(allBean);

    }

    /**
     * Converts the integer code to its string form, e.g. 13 becomes "13", for both the group type
     * and each attachment's attribute; markers are added only if the selection is non-empty.
     */
    public static RecordImageTypeBean selectData2TypeBean(int recordImageType, ArrayList<Attachment> selectData) {

        RecordImageTypeBean bean = new RecordImageTypeBean();

        List<Attachment> list = new ArrayList<>();

        for (Attachment item : selectData) {

            item.setAttachmentAttribute("" + recordImageType);
            list.add(item);
        }

        addAddEditType(list);

        bean.setImageType("" + recordImageType);
        bean.setImageAttachments(list);
        bean.setCreateDate(TimeUtil.getDayTime(System.currentTimeMillis()));

        return bean;
    }

    /**
     * Default overload that tags the new attachments with type code "21".
     */
    public static List<Attachment> imageItem2Attachment(List<Uri> photos, String id) {

        return imageItem2Attachment(photos, "21", id);
    }

    /**
     * Inserts attachments into the existing group whose type equals the first attachment's
     * attribute, keeping that group's two markers last.
     */
    public static void addList2Type(List<Attachment> list, List<RecordImageTypeBean> imageTypeList) {

        if (list == null || list.size() < 1) {

            LogUtil.info("addList2Type ---- list == null || list.size() < 1");
            return;
        }

        Attachment firstAttachment = list.get(0);

        if (firstAttachment == null) {

            LogUtil.info("addList2Type ---- firstAttachment == null");
            return;
        }

        String attachmentType = firstAttachment.getAttachmentAttribute();

        // Markers in the incoming list are removed so the group does not end up with a second
        // pair.
        Iterator<Attachment> iterator = list.iterator();

        while (iterator.hasNext()) {

            Attachment next = iterator.next();
            String attachmentAttribute = next.getAttachmentAttribute();

            if ("addType".equals(attachmentAttribute) || "editType".equals(attachmentAttribute)) {

                iterator.remove();
            }
        }

        for (RecordImageTypeBean bean : imageTypeList) {

            if (attachmentType.equals(bean.getImageType())) {

                // Inserting at size minus 2 puts the new items just before the trailing markers,
                // e.g. [a, b, add, edit] plus [c] becomes [a, b, c, add, edit]; this relies on the
                // group list holding its two markers at the end.
                bean.getImageAttachments().addAll(bean.getImageAttachments().size() - 2, list);
            }
        }
    }

    /**
     * Wraps the given list as a new group without copying it; the type comes from the first
     * attachment and the creation date from the current time. Null or empty input, or a null first
     * element, gives null.
     */
    public static RecordImageTypeBean attachment2TypeBean(List<Attachment> list) {

        if (list == null || list.size() < 1) {

            LogUtil.info("attachment2TypeBean ---- list == null || list.size() < 1");
            return null;
        }

        Attachment attachment = list.get(0);

        if (attachment == null) {

            LogUtil.info("attachment2TypeBean ---- attachment == null");
            return null;
        }

        RecordImageTypeBean bean = new RecordImageTypeBean();

        bean.setImageAttachments(list);
        bean.setImageType(attachment.getAttachmentAttribute());
        bean.setCreateDate(TimeUtil.getDayTime(System.currentTimeMillis()));

        return bean;
    }

    /**
     * For each picked Uri, resolves a file path and builds a unique object key from today's date,
     * the record id, a time-derived number and a random suffix, then returns the new attachments
     * followed by the two markers.
     */
    public static List<Attachment> imageItem2Attachment(List<Uri> photos, String attachmentType, String id) {

        List<Attachment> attachmentList = new ArrayList<>();

        for (Uri item : photos) {

            Random random = new Random();

            String imagePath = MatisseUtil.uri2Path(CCPApplication.getInstance(), item);

            new AttachmentTool();
            File path = new File(imagePath);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String currentDate = sdf.format(new Date());
            // Drops the first five digits of the millisecond clock, e.g. "1234567890123" becomes
            // "67890123", so the name keeps only the fast-changing part.
            String currentTime = ("" + System.currentTimeMillis()).substring(5);

            // nextInt(99) yields 0 to 98 and is appended without padding, so with id "7" a name
            // looks like "7_6789012342".
            String fileName = id + "_" + currentTime + random.nextInt(99);

            // The suffix of the local file name is carried into the key so the stored object keeps
            // its file extension.
            String suffix = FileTools.getFileSuffix(path.getName());

            String url = ALiYunTools.getMedicalRecordAttachmentObjectKey(currentDate, fileName, suffix);

            Attachment attachment = new Attachment("2", url, imagePath, "", "");
            attachment.setMedicalId(id);
            attachment.setFlag("1");
            attachment.setAttachmentOwner(CacheUser.getUserId());
            attachment.setAttachmentAttribute("1");
            // The attribute set here is the type code that later decides which group the
            // attachment joins.
            attachment.setAttachmentAttribute(attachmentType);
            attachment.setAttachmentOwner(CacheUser.getUserId());

            attachmentList.add(attachment);
        }

        Attachment addBean = new Attachment("addType");

        Attachment editBean = new Attachment("editType");

        attachmentList.add(addBean);
        attachmentList.add(editBean);

        return attachmentList;
    }


    //如果自定义类型在 imageTypeList 中存在，添加到原来的集合中，否则新建集合
    public static void addImageType(List<RecordImageTypeBean> imageTypeList, RecordImageTypeBean bean) {

        if (imageTypeList == null || imageTypeList.size() < 1) {

            LogUtil.info("addImageType ---- imageTypeList == null || imageTypeList.size() < 1");
            return;
        }

        if (bean == null) {

            LogUtil.info("addImageType ---- bean == null");
            return;
        }

        boolean isExists = existImageType(imageTypeList, bean.getImageType());

        if (isExists) {

            for (RecordImageTypeBean item : imageTypeList) {

                if (bean.getImageType().equals(item.getImageType())) {

                    // Inserts before the existing group's trailing markers, using the same size
                    // minus 2 rule as addList2Type.
                    item.getImageAttachments().addAll(item.getImageAttachments().size() - 2, bean.getImageAttachments());
                }
            }
        } else {

            imageTypeList.add(bean);
        }


    }

    /**
     * Linear scan that stops at the first group whose type equals imageType; imageType must not be
     * null.
     */
    private static boolean existImageType(List<RecordImageTypeBean> imageTypeList, String imageType) {

        boolean isExists = false;

        for (RecordImageTypeBean item : imageTypeList) {

            if (imageType.equals(item.getImageType())) {

                isExists = true;
                break;
            }
        }

        return isExists;
    }

    /**
     * Removes entries without a server attachment id from the caller's list, then posts the
     * remaining attachments as a JSON array to the modify endpoint.
     */
    public static void updateChangeList(List<Attachment> selectData) {

        // Walking from the end means a removal only shifts elements that were already checked, so
        // no index adjustment is needed.
        for(int i=selectData.size()-1; i>=0; i--){

            if (StringUtil.StringisEmpty(selectData.get(i).getMedicalAttachmentId())) {

                selectData.remove(i);
            }
        }

        // An empty remainder sends no request.
        if (selectData.size() == 0){

            return;
        }

        String url = GlobalParams.getLastVersionUrl() + "/medical/modifyMedicalAttachment";

        VolleyHelper.getInstance().getRequestByStringPOST(url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                LogUtil.info(ControlHospitalPresenter.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response, jsonType);
                // Only code "OK" with message "success" is logged as success; the result is never
                // returned to the caller.
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())){
                    LogUtil.info("修改成功" + responseMessage.getMessage());
                }else {
                    LogUtil.info("修改失败");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(error);
            }

        }, new com.google.gson.Gson().toJson(selectData));

    }

    /**
     * 依照取值给定的 字符串类型 添加排序
     */
    private static void sortRecordTypeList(LinkedHashMap<String, List<Attachment>> map) {

        // Rebuilds the map with keys in the fixed order "1", "2", then "11" to "21"; keys outside
        // that order and empty lists are left out.
        if (!(map == null || map.size() < 1)) {

            LinkedHashMap<String, List<Attachment>> tempMap = new LinkedHashMap<>();

            putMapBean(tempMap, map, "1");
            putMapBean(tempMap, map, "2");
            putMapBean(tempMap, map, "11");
            putMapBean(tempMap, map, "12");
            putMapBean(tempMap, map, "13");
            putMapBean(tempMap, map, "14");
            putMapBean(tempMap, map, "15");
            putMapBean(tempMap, map, "16");
            putMapBean(tempMap, map, "17");
            putMapBean(tempMap, map, "18");
            putMapBean(tempMap, map, "19");
            putMapBean(tempMap, map, "20");
            putMapBean(tempMap, map, "21");

            // If no key matched the order, the original map is kept as it is, so unknown types are
            // only dropped when at least one known type exists.
            if (tempMap.size() > 0) {

                map.clear();
                map.putAll(tempMap);
            }

        }

    }

    /**
     * Copies one type's list into tempMap only when that list exists and is non-empty; being
     * called in sequence is what sets the final key order.
     */
    private static void putMapBean(LinkedHashMap<String, List<Attachment>> tempMap, LinkedHashMap<String, List<Attachment>> map, String type) {

        if (tempMap == null) {

            LogUtil.info("putMapBean ---- tempMap == null");
            return;
        }

        if (map == null || map.size() < 1) {

            LogUtil.info("putMapBean ---- map == null || map.size() < 1");
            return;
        }

        if (StringUtil.StringisEmpty(type)) {

            LogUtil.info("putMapBean ---- StringUtil.StringisEmpty(type)");
            return;
        }

        List<Attachment> attachmentList = map.get(type);
        if (attachmentList != null && attachmentList.size() >= 1) {

            tempMap.put(type, attachmentList);
        }
    }

    /**
     * 依照取值给定的 字符串类型 添加排序
     */
    public static void sortRecordTypeList(List<RecordImageTypeBean> datas) {

        if (datas == null) {

            LogUtil.info("datas == null");
            return;
        }

        // Keyed by type, so when two groups share a type only the later one survives; groups with
        // an empty type are skipped and end up removed.
        final HashMap<String, RecordImageTypeBean> map = new HashMap<>();

        for (RecordImageTypeBean item : datas) {

            String imageType = item.getImageType();

            if (StringUtil.StringisEmpty(imageType)) {

                continue;
            }

            map.put(imageType, item);
        }

        // After clearing, only groups whose type is one of the listed codes are added back, so any
        // other type is dropped from the list.
        datas.clear();

        addBean(datas, map, "1");
        addBean(datas, map, "2");
        addBean(datas, map, "11");
        addBean(datas, map, "12");
        addBean(datas, map, "13");
        addBean(datas, map, "14");
        addBean(datas, map, "15");
        addBean(datas, map, "16");
        addBean(datas, map, "17");
        addBean(datas, map, "18");
        addBean(datas, map, "19");
        addBean(datas, map, "20");
        addBean(datas, map, "21");
    }

    /**
     * Appends the group for one type code if the map has one; missing codes are skipped.
     */
    private static void addBean(List<RecordImageTypeBean> datas, HashMap<String, RecordImageTypeBean> map, String type) {

        if (datas == null) {

            LogUtil.info("addBean ---- datas == null");
            return;
        }

        if (map == null || map.size() < 1) {

            return;
        }

        if (StringUtil.StringisEmpty(type)) {

            LogUtil.info("addBean ---- StringUtil.StringisEmpty(type)");
            return;
        }

        RecordImageTypeBean tempBean = map.get(type);

        if (tempBean == null) {

            return;
        }

        datas.add(tempBean);

    }

    /**
     * Attachments without a URL, such as the markers, are skipped, so an index into the result can
     * differ from the same item's index in mDatas.
     */
    public static ArrayList<String> getImageUrlList(List<Attachment> mDatas) {

        ArrayList<String> urlList = new ArrayList<>();

        for (Attachment item : mDatas) {

            String attachmentUrl = item.getAttachmentUrl();

            if (StringUtil.StringisEmpty(attachmentUrl)) {

                continue;
            }
            urlList.add(attachmentUrl);
        }

        return urlList;
    }

    /**
     * Opens the full-screen viewer at position; an empty list or a position past the end only logs
     * and returns.
     */
    public static void goToBigImageView(ArrayList<String> urlList, int position, MedicalRecordActivity mContext) {

        if (urlList == null || urlList.size() < 1) {

            LogUtil.info("goToBigImageView ---- urlList == null || urlList.size() < 1");
            return;
        }

        if (position >= urlList.size()) {

            LogUtil.info("goToBigImageView ---- position >= urlList.size()");
            return;
        }

        Intent intent = new Intent(mContext, ChatBigImgActivity.class);

        Bundle bundle = new Bundle();

        // The viewer receives the URL list under "imgUrl" and the start index under "position".
        bundle.putStringArrayList("imgUrl", urlList);
        bundle.putInt("position", position);

        intent.putExtras(bundle);

        mContext.startActivity(intent);

    }

    /**
     * Makes one bottom entry per attachment of the top group, each carrying the group's code and
     * name, the attachment URL and the attachment itself.
     */
    public static List<CustomRecordBottomBean> getImageList(CustomRecordTopBean topBean) {

        List<Attachment> attachments = topBean.getAttachments();

        List<CustomRecordBottomBean> imageList = new ArrayList<>();

        for (Attachment item : attachments) {

            imageList.add(new CustomRecordBottomBean(topBean.getGroupCode(), topBean.getGroupName(), item.getAttachmentUrl(), item));
        }

        return imageList;
    }

}

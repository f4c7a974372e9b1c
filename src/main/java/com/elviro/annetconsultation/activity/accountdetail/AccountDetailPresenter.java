/*
 * Backs the account detail screen: it shows the signed-in user's profile, loads the user's data
 * accounts, and changes the avatar or profession. The avatar flow runs over activity results in
 * three steps. pickImage opens the gallery. cropImage asks a crop screen to write a square JPEG to
 * temp.jpg in the app image dir. applyTempPhoto decodes that same file, compresses it, shows it
 * and saves it. Profile edits go to the local user DAO first and are then posted to the server as
 * JSON.
 */
package com.elviro.annetconsultation.activity.accountdetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.FileProviderUtil;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.FileTransfer;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class AccountDetailPresenter extends BasePresenterImpl<AccountDetailView> {

    /**
     * The call counts as successful only when the code is exactly "OK" and the message exactly
     * "success", and only then is the IM profile refreshed. Either outcome is only logged; the
     * view is not told.
     */
    private void handleModifyResponse(JSONObject response) {
        LogUtils.logMessage(response.toString());
        ResponseMessage<Object> responseMessage = JsonUtils.fromJson(response, new TypeToken<ResponseMessage<Object>>() {}.getType());
        if ("OK".equals(responseMessage.getCode()) && "success".equals(responseMessage.getMessage())) {
            // 更新IM信息
            TencentImHelper.updateSelfIMInfo();
            LogUtils.logWithTag(AccountDetailPresenter.class, "修改用户基本信息成功！！！");
        } else {
            LogUtils.logWithTag(AccountDetailPresenter.class, "修改用户基本信息失败！！！");
        }
    }
    private void modifyUserInfo(String json) {
        String url = ServerUrls.getAppUrl() + "/users/modifyUserInfo";
        // Posts the JSON as the body to the server's /users/modifyUserInfo path. The reply goes to
        // handleModifyResponse, and Volley errors are only logged.
        VolleyRequestManager.getInstance().postJsonWithFormBody(url, response -> handleModifyResponse(response), error -> LogUtils.handleVolleyErrorFor(AccountDetailPresenter.class, error), json);
    }

    /**
     * The file name is the doctor id plus the current millisecond time, e.g. id "d7" at time
     * 123456 gives "d7_123456.png", so each new avatar gets its own name. The remote URL is set on
     * the bean and written to the DAO before the bitmap is saved. The upload runs last because it
     * needs the saved local file.
     */
    private void saveHeadIcon(Bitmap headIcon, UserBaseInfoBean userBaseInfoBean) {
        String annetUserHeadImagesFile = AppPaths.getImageDir().toString() + "/";
        String imageName = UserSession.getUserInfo().getInfo().getDoctorId() + "_" +  System.currentTimeMillis() + ".png";
        String headIconUrl = FileTransfer.headImagePath(UserSession.getUserId(), imageName);
        userBaseInfoBean.setHeadIconUrl(headIconUrl);
        UserInfoManager.getInstance().getUserDao().update(userBaseInfoBean);
        FileTransfer.saveBitmap(headIcon, annetUserHeadImagesFile + imageName);
        FileTransfer.updateHeadImage(headIconUrl, annetUserHeadImagesFile + imageName, userBaseInfoBean);
    }

    void pickImage(AccountDetailActivity activity) {
        // Opens the system gallery; request code 100 identifies this pick when its result comes
        // back to the activity.
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
    }

    String toJsonAndSubmit(Object object) {
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(object);
        if (!CommonUtil.isBlank(json)) {
            modifyUserInfo(json);
        }
        return json;
    }

    /**
     * Requests every data account of the session user. A null or empty list is reported as an
     * error rather than shown as an empty list.
     */
    void loadAllAccounts() {
        var responseCallBack = new ResponseCallBack() {
            @Override
            public void failCallBack(String errorType) {
                // view is checked in each callback because the response arrives later and the
                // field may be null by then.
                if (view != null) {
                    view.showError(errorType);
                }
            }
            @Override
            public void successCallBack(Object data) {
                List accounts = (List) data;
                if (null == accounts || accounts.size() < 1) {
                    if (view != null) {
                        view.showError("数据获取失败");
                    }
                } else {
                    if (view != null) {
                        view.showHospitals(accounts);
                    }
                }
            }
        };

        var engine = HospitalEngineImpl.getInstance();
        String currentUserId = UserSession.getUserId();
        engine.getAllDataAccount(currentUserId, responseCallBack);
    }

    /**
     * Reads temp.jpg, the file cropImage names as the crop output. An IOException is logged and
     * leaves bitmap null, and so does a failed decode. In both cases the shown image and the
     * stored avatar stay unchanged.
     */
    void applyTempPhoto(ImageView headImage, UserBaseInfoBean userBaseInfoBean) {
        Bitmap bitmap = null;
        try {
            File f = new File(AppPaths.getImageDir(), "temp.jpg");
            try (FileInputStream fis = new FileInputStream(f)) {
                bitmap = BitmapFactory.decodeStream(fis);
            }
        } catch (IOException e) {
            LogUtils.error(e);
        }
        if (bitmap != null) {
            // 压缩图片
            Bitmap compressBitmap = UiUtils.compressBitmap(bitmap);
            // The compressed bitmap, not the decoded original, is both displayed and saved.
            headImage.setImageBitmap(compressBitmap);
            saveHeadIcon(compressBitmap, userBaseInfoBean);
        }
    }

    /**
     * A null result Intent changes nothing. Otherwise the selectedProfession extra goes to the
     * label, is stored as the bean's role in the local DAO, and is then submitted to the server,
     * with the submitted JSON logged.
     */
    void applyProfession(Intent data, TextView account_detail_position, UserBaseInfoBean userBaseInfoBean) {
        // 处理结果
        if (data == null) {
            return;
        }
        // 获取返回的数据
        String profession = data.getStringExtra("selectedProfession");
        UiUtils.setTextSafe(account_detail_position, profession);
        userBaseInfoBean.setRole(profession);
        UserInfoManager.getInstance().getUserDao().update(userBaseInfoBean);
        LogUtils.logWithTag(AccountDetailActivity.class, toJsonAndSubmit(userBaseInfoBean));
    }

    /**
     * Requests a 1:1 crop scaled to defaultSize by defaultSize pixels, e.g. 200 gives a 200x200
     * image, saved as JPEG to temp.jpg. Request code 200 marks its result.
     */
    void cropImage(AccountDetailActivity activity, Uri data, int defaultSize) {
        var intent = new Intent("com.android.camera.action.CROP");
        // 开启Android 7.0及其以上版本的写入权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Build.VERSION_CODES.N 即是Android7.0
            // 临时添加读写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(data, "image/*");// data是已经选择的图片Uri
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);  // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", defaultSize); // 输出图片大小
        intent.putExtra("outputY", defaultSize);
        File outputFile = new File(AppPaths.getImageDir(), "temp.jpg");

        // The output file is exposed as a FileProvider content Uri, which is why the crop screen
        // needs the read/write grant flags added above.
        Uri outputUri = FileProviderUtil.getUriForFile(activity, outputFile);
        // 设置输出路径:
        intent.putExtra("output", outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 200);
    }

    /**
     * Prefers the session's DoctorInfo and returns right after filling it, so the local bean is
     * used only when the session info or its DoctorInfo is null. A blank field shows "" and any
     * other value is trimmed. Position comes from DoctorInfo position in one path but from the
     * bean's role in the other. A blank image name leaves the current head image as it is.
     */
    void showUserInfo(UserBaseInfoBean userBaseInfoBean, TextView account_detail_name, TextView account_detail_id, TextView account_detail_hospital, TextView account_detail_department, TextView account_detail_position, ImageView account_detail_head_image) {

        // 查看用户基本数据
        var netHospitalUserInfo = UserSession.getUserInfo();
        if (null != netHospitalUserInfo) {
            DoctorInfo doctorInfo = netHospitalUserInfo.getInfo();
            if (null != doctorInfo) {
                // 姓名
                UiUtils.setTextSafe(account_detail_name, CommonUtil.isBlank(doctorInfo.getName()) ? "" : doctorInfo.getName().trim());
                // 用户编号
                UiUtils.setTextSafe(account_detail_id, CommonUtil.isBlank(doctorInfo.getUserId()) ? "" : doctorInfo.getUserId().trim());
                // 医院
                UiUtils.setTextSafe(account_detail_hospital, CommonUtil.isBlank(doctorInfo.getHospital()) ? "" : doctorInfo.getHospital().trim());
                // 科室
                UiUtils.setTextSafe(account_detail_department, CommonUtil.isBlank(doctorInfo.getDepartment()) ? "" : doctorInfo.getDepartment().trim());
                // 职位
                UiUtils.setTextSafe(account_detail_position, CommonUtil.isBlank(doctorInfo.getPosition()) ? "" : doctorInfo.getPosition().trim());
                // 头像
                String headImageFileName = doctorInfo.getHeadImage();
                if (!CommonUtil.isBlank(headImageFileName)) {
                    UiUtils.loadImageWithPlaceholder(headImageFileName, account_detail_head_image, R.drawable.annet_chat_male);
                }
                return;
            }
        }
        // A null bean here leaves every view as it was.
        if (null != userBaseInfoBean) {
            // 姓名
            UiUtils.setTextSafe(account_detail_name, CommonUtil.isBlank(userBaseInfoBean.getName()) ? "" : userBaseInfoBean.getName().trim());
            // 用户编号
            UiUtils.setTextSafe(account_detail_id, CommonUtil.isBlank(userBaseInfoBean.getUserId()) ? "" : userBaseInfoBean.getUserId().trim());
            // 医院
            UiUtils.setTextSafe(account_detail_hospital, CommonUtil.isBlank(userBaseInfoBean.getOrgName()) ? "" : userBaseInfoBean.getOrgName().trim());
            // 科室
            UiUtils.setTextSafe(account_detail_department, CommonUtil.isBlank(userBaseInfoBean.getDepartmentName()) ? "" : userBaseInfoBean.getDepartmentName().trim());
            // 职位
            UiUtils.setTextSafe(account_detail_position, CommonUtil.isBlank(userBaseInfoBean.getRole()) ? "" : userBaseInfoBean.getRole().trim());
            // 头像
            String headIconUrl = userBaseInfoBean.getHeadIconUrl();
            if (!CommonUtil.isBlank(headIconUrl)) {
                UiUtils.loadImageWithPlaceholder(headIconUrl, account_detail_head_image, R.drawable.annet_chat_male);
            }
        }

    }
}

/*
 * Hands an imaging order to an external app and shows the images it sends back. Tapping the check
 * text builds an Intent whose action, extras and callback keys all come from one
 * "com.jishimed.order" prefix; it carries a random order uuid and a JSON patient record. The reply
 * arrives as an intent with an action. onCreate reads its result code and, on success, showImages
 * lists the .jpg files in the returned folder into a grid of PhotoAdapter cells. Tapping a cell
 * opens ChatBigImgActivity on the full list at that position.
 */
package com.elviro.annetconsultation.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elviro.annetconsultation.adapter.BaseListAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder2;
import com.elviro.annetconsultation.util.LayoutUtils;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class XinmingyiUsAcitvity extends BaseActivity{
    private String actionPrefix;
    private String uuid;
    private String callbackAction;
    private String issuerUuid;
    public String[] fileNames;
    private File imageDir;
    private String currentPath;
    /**
     * Filled by loadImagePaths and returned as is, so the grid adapter and the big-image screen
     * both receive this same list object.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    private PhotoAdapter photoAdapter;

    private void showImages(String path){
        ArrayList<String> strings = loadImagePaths(path);
        // loadImagePaths returns null when the folder is missing or empty. In that case the
        // ll_check_us view stays visible and no grid is shown.
        if (strings==null || strings.size()<1){
            ToastUtils.show("无可用图像");
            return;
        }
        findViewById(R.id.ll_check_us).setVisibility(View.GONE);
        GridView gvTestResult = (GridView) findViewById(R.id.gv_image);
        gvTestResult.setVisibility(View.VISIBLE);
        photoAdapter = new PhotoAdapter(this,strings, R.layout.item_authorize_record_add_photo,"");
        gvTestResult.setAdapter(photoAdapter);
        LayoutUtils.setGridHeight(gvTestResult, strings.size());
        gvTestResult.setOnItemClickListener((parent, view, position, id) -> onImageItemClick(strings, parent, view, position, id));
    }

    private void sendDicomOrder() {
        actionPrefix = "com.jishimed.order";
        JSONObject jsonpBody = new JSONObject();
        // The callback action works out to "com.elviro.annetconsultation.action.DICOM", and the
        // external app is asked to answer with this action in the "media" format.
        callbackAction = "com.elviro.annetconsultation" + ".action" + ".DICOM";
        issuerUuid = "YOUR_ISSUER_UUID";
        // A new uuid is made for each order and sent under "com.jishimed.order.uuid", the same key
        // onCreate reads back from the reply.
        uuid = UUID.randomUUID().toString();
        try {
            jsonpBody.put("patientId", "P0000001");
            jsonpBody.put("issuerUuid", issuerUuid);
            jsonpBody.put("familyName", "李");
            jsonpBody.put("givenName", "四");
            jsonpBody.put("gender", "F");
            jsonpBody.put("dob", "19910529");
            jsonpBody.put("diagnosis", "双侧肺炎?");
            jsonpBody.put("bodypart", "LUNG");

            Intent intent = new Intent();
            // With the prefix, the action is "com.jishimed.order.action.NEW"; the JSON record
            // travels as a string in the ".content" extra.
            intent.setAction(actionPrefix + ".action" + ".NEW");
            intent.setType("text/plain");
            intent.putExtra(actionPrefix + ".uuid", uuid);
            intent.putExtra(actionPrefix + ".content", jsonpBody.toString());
            intent.putExtra(actionPrefix + ".callback.action", callbackAction);
            intent.putExtra(actionPrefix + ".callback.format", "media");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } catch (JSONException | ActivityNotFoundException e) {
            e.printStackTrace();
            LogUtils.logExceptionMessage(e);
            ToastUtils.show("跳转失败");
        }
    }
    private void openBigImage(ArrayList<String> photoList, int position) {
        Intent intent = new Intent(this, ChatBigImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", photoList);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * 遍历指定文件夹下的图片
     */
    private ArrayList<String> loadImagePaths(String path) {
        imageDir = new File(path);
        // File.list returns null when the path is not a readable directory, and that is handled
        // the same way as an empty folder.
        fileNames = imageDir.list();
        if (fileNames == null || fileNames.length==0){
            Toast.makeText(this,"暂无图片",Toast.LENGTH_LONG).show();
            return null;
        }
        for (int i = 0; i < fileNames.length; i++) {
            Log.i("", "initData: "+currentPath);
            // An entry is kept when its full path contains ".jpg" anywhere, matched
            // case-sensitively. For folder "/x" holding "a.jpg" and "b.dcm", only "/x/a.jpg" is
            // added.
            currentPath = imageDir + "/" + fileNames[i];
            if (currentPath.contains(".jpg")){
                imagePaths.add(currentPath);
            }

        }
        return imagePaths;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xinmingyi_us);
        bindListeners();

        Intent intent = getIntent();
        if (intent!=null && intent.getAction()!=null){
            Bundle bundle=intent.getExtras();
            String order_uuid = bundle.getString("com.jishimed.order.uuid", "-1");
            String uuid = String.valueOf(bundle.get("com.jishimed.order.uuid"));
            // A missing path extra becomes the text "null" through String.valueOf. loadImagePaths
            // then fails to list that path, which produces the no-image toasts.
            String path = String.valueOf(bundle.get("com.jishimed.order.callback.path"));
            // Bundle.getInt returns 0 for a missing key, so a reply without a result code is
            // reported as a user cancel. The codes are: 0 for cancel, -1 for bad launch
            // parameters, -2 for an imaging error, any positive value for success with images
            // shown, and any other negative value for a generic failure.
            int result = bundle.getInt("com.jishimed.order.callback.result");
            if (result == 0) {
                ToastUtils.show("用户取消，未保存图像");
            } else if (result == -1) {
                ToastUtils.show("启动参数错误");
            } else if (result == -2) {
                ToastUtils.show("打图执行错误");
            } else if (result > 0) {
                ToastUtils.show("检查成功");
                showImages(path);
            } else
                ToastUtils.show("检查失败");
        }
    }

    @Override
    protected void onNewIntent (Intent intent){
        super.onNewIntent(intent);
        LogUtils.logMessage("有新intent");
        if (intent !=null && intent.getAction()!=null){
            Bundle bundle=intent.getExtras();
            String order_uuid=bundle.getString("com.jishimed.orderuuid","-1");
            String uuid = bundle.getString("com.jishimed.orderuuid","-1");
        }
    }
    private void bindListeners() {
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.tv_check_us).setOnClickListener(v -> onCheckClick(v));
    }
    private void onBackClick(View view) {
        finish();
    }
    private void onCheckClick(View view){
        sendDicomOrder();
    }
    private void onImageItemClick(ArrayList<String> photoList, AdapterView<?> parent, View view, int position, long id) {
        openBigImage(photoList, position);
    }
    /**
     * Grid cell binder for image file paths. It sizes the cell square, hides the shadow, progress
     * and delete views, and loads the image only when the path is not blank, so a blank path
     * leaves the ImageView as it was.
     */
    public class PhotoAdapter extends BaseListAdapter<String> {

        public PhotoAdapter(Context context, List<String> data, int layoutResId, String FoucsAdreess) {
            super(context, data, layoutResId);
        }

        @Override
        public void convert(CommonViewHolder2 holder2, String path) {
            View fl_image = holder2.getView(R.id.fl_image);
            LayoutUtils.setSquareSize(context, fl_image, 3);
            ImageView iv = (ImageView) holder2.getView(R.id.iv_item_record_add_photo);
            View fl_shadow = holder2.getView(R.id.fl_item_record_add_photo_shadow);
            TextView tv_progress = (TextView) holder2.getView(R.id.tv_item_record_add_photo_progress);
            ImageView iv_delete = (ImageView) holder2.getView(R.id.iv_item_record_add_photo_delete);
            fl_shadow.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            iv_delete.setVisibility(View.GONE);
            // 设置图片
            if (!CommonUtil.isBlank(path)) {
                UiUtils.loadImage(path, iv);
            }
        }
    }
}

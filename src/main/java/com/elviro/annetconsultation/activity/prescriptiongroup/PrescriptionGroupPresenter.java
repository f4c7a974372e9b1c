/*
 * Builds the parent-to-children map of prescription group folders and group files for the view.
 * loadGroups creates one map and requests the folder list. The group files are requested only
 * after that reply has been handled, so both lists land in the same map before showGroups receives
 * it. A failed request shows a toast and closes the loading dialog.
 */
package com.elviro.annetconsultation.activity.prescriptiongroup;

import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.request.DataRequest;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用于获取 组套数据
 */
public class PrescriptionGroupPresenter extends BasePresenterImpl<PrescriptionGroupView> {

    /**
     * 加载组套文件夹和组套
     */
    public void loadGroups(String deptcode, String docCode) {
        // One map is made per call, and both chained callbacks fill it.
        HashMap<String, ArrayList<PrescriptionGroup>> map = new HashMap<>();
        DataRequest.loadGroupFolders(deptcode,
                docCode, (success, result) -> {
                    onFolderListLoaded(map, deptcode, docCode, success, result);
                });
    }

    /**
     * 处理文件夹数据，然后加载组套
     */
    private void onFolderListLoaded(HashMap<String, ArrayList<PrescriptionGroup>> map,
                                    String deptcode, String docCode,
                                    boolean success, String result) {
        if (success) {
            List<PrescriptionGroup> groups = JsonParser.parsePrescriptionGroups(
                    result, "1");
            if (groups != null) {
                for (PrescriptionGroup group : groups) {
                    String parentId = group.getParent_id();
                    // The first child of a parent creates that parent's list, and later children
                    // are appended to it.
                    if (!map.containsKey(parentId)) {
                        map.put(parentId, new ArrayList<>());
                    }
                    map.get(parentId).add(group);
                }
            }
            // The file request is chained here, so files are added to the map after all folders
            // are in it.
            DataRequest.loadGroups(deptcode, docCode, (success1, result1) -> onFileListLoaded(map, success1, result1));
        } else {
            ToastUtils.show("加载组套文件夹失败");
            DialogUtil.dismissAll();
        }
    }

    private void onFileListLoaded(HashMap<String, ArrayList<PrescriptionGroup>> map, boolean success,
                                  String result) {
        if (success) {
            List<PrescriptionGroup> groups = JsonParser.parsePrescriptionGroups(
                    result, "2");
            if (groups != null) {
                for (PrescriptionGroup group : groups) {
                    // Files are keyed by folder_id. A blank folder_id puts the file in the "ROOT"
                    // list that the activity's tabs read.
                    String parentId = group.getFolder_id();
                    if (CommonUtil.isBlank(parentId)) {
                        //没有父文件夹，组套一定在根目录下
                        parentId = "ROOT";
                    }
                    if (!map.containsKey(parentId)) {
                        map.put(parentId, new ArrayList<>());
                    }
                    map.get(parentId).add(group);
                }
                // showGroups is called only when the file reply parses to a non-null list.
                view.showGroups(map);
            }
        }else {
            ToastUtils.show("加载组套失败");
            view.hideLoading();
        }
    }
}

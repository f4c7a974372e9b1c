/*
 * Subclass of GroupDB that gives shorter names to saving and removing groups, each forwarding to
 * an inherited method.
 */
package com.elviro.annetconsultation.track;

import android.content.Context;

import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.db.GroupDB;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;

/**
 * 当前用户的群组：新版调用处的名称，存取交给 {@link GroupDB}。
 */
public class DataStore extends GroupDB {

    public DataStore(Context context) {
        super(context);
    }

    /** 保存 IM 返回的群组资料 */
    public void saveGroups(ArrayList<TIMGroupDetailInfoResult> groups) {
        // Copies the results into a new list typed as TIMGroupDetailInfo, the supertype that
        // saveTimGroups takes. The caller's list is not changed.
        saveTimGroups(new ArrayList<TIMGroupDetailInfo>(groups));
    }

    public void saveGroup(Group group) {
        SaveGroup(group);
    }

    public void removeGroup(String groupId) {
        deleteGroup(groupId);
    }
}

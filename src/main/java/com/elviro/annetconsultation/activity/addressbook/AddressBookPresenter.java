/*
 * Builds the grouped contact list in one pass on each load call and hands it to the view. Four
 * fixed entry beans form the first group. Cached friends whose type is "1" are bucketed by the
 * uppercased first letter of their sort name, the buckets are ordered by a TreeMap, and each
 * bucket is sorted by pinyin. The view receives a key list and a LinkedHashMap that hold the same
 * order.
 */
package com.elviro.annetconsultation.activity.addressbook;

import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.util2.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通讯录的数据：顶部的固定入口（新的朋友、群聊、机构好友、专家医生），其下为本机存下的好友，按姓名拼音首字母分组。
 */
public class AddressBookPresenter extends BasePresenterImpl<AddressBookContract.View>
        implements AddressBookContract.Presenter {

    /** 不显示组名的固定入口组（见 AddressBookAdapter） */
    static final String ENTRIES = "♥";

    @Override
    public void loadContacts() {
        List<UserBaseInfoBean> entries = new ArrayList<>();
        entries.add(entry("NewFriends", "新的朋友"));
        entries.add(entry("GroupChat", "群聊"));
        entries.add(entry("OrgFriends", "机构好友"));
        entries.add(entry("ExpertDoctors", "专家医生"));

        TreeMap<String, List<UserBaseInfoBean>> byLetter = new TreeMap<>();
        for (FriendsBaseInfoBean friend : UserInfoManager.getInstance().getFriendCache().getAllFriendBaseInfoBeans()) {
            // Only friends of type "1" are listed; any other type, including null, is skipped.
            if (!"1".equals(friend.getFriendType())) {
                continue;
            }
            // Nulls are blanked before the sort name is computed, and this writes into the bean
            // that the friend cache returned.
            if (friend.getName() == null) friend.setName("");
            if (friend.getPhone() == null) friend.setPhone("");
            TencentImHelper.computeSortName(friend);
            String letter = CommonUtil.getFirstLetter(friend.getSortName()).toUpperCase();
            // Anything outside A to Z, such as an empty result or a digit, falls into the "#"
            // bucket. In the TreeMap "#" sorts before "A", so that bucket comes first after the
            // entries.
            if (letter.isEmpty() || letter.charAt(0) < 'A' || letter.charAt(0) > 'Z') {
                letter = "#";
            }
            List<UserBaseInfoBean> list = byLetter.get(letter);
            if (list == null) {
                list = new ArrayList<>();
                byLetter.put(letter, list);
            }
            list.add(friend);
        }
        List<String> keys = new ArrayList<>();
        Map<String, List<UserBaseInfoBean>> groups = new LinkedHashMap<>();
        keys.add(ENTRIES);
        groups.put(ENTRIES, entries);
        for (Map.Entry<String, List<UserBaseInfoBean>> e : byLetter.entrySet()) {
            Collections.sort(e.getValue(), (a, b) -> CommonUtil.getPinyin(a.getSortName()).compareTo(CommonUtil.getPinyin(b.getSortName())));
            keys.add(e.getKey());
            groups.put(e.getKey(), e.getValue());
        }
        if (view != null) {
            view.showContacts(keys, groups);
        }
    }

    private static UserBaseInfoBean entry(String id, String name) {
        UserBaseInfoBean bean = new UserBaseInfoBean();
        bean.setUserId(id);
        bean.setName(name);
        bean.setSortName(name);
        return bean;
    }
}

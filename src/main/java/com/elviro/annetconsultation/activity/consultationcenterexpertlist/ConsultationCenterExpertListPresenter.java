/*
 * Loads the experts for a label with a POST request, drops the logged-in user and passes the list
 * or a failure message to the attached view. parseExpertMap reshapes such a list for display:
 * experts are ordered by name, empty departments get a placeholder, experts are bucketed by
 * trimmed department, departments are ordered by pinyin with first and last members flagged, and
 * buckets are merged under each department's pinyin initial. Group keys go into a caller-supplied
 * list, and clearSelectMap resets every expert's selection.
 */
package com.elviro.annetconsultation.activity.consultationcenterexpertlist;

import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConsultationCenterExpertListPresenter extends BasePresenterImpl<ConsultationCenterExpertListContract.View>
        implements ConsultationCenterExpertListContract.Presenter {
    
    /**
     * Returns at once for an empty label id, so neither callback fires. The reply arrives
     * asynchronously: success is reported only when the code is "OK" and the message is exactly
     * "success", any other reply passes the server's message to getExpertsFail, and a network
     * error is logged and its message forwarded. mView is rechecked before each call because the
     * view may have been detached meanwhile.
     */
    public void getExperts(String expertLabelId){
        if (StringUtil.StringisEmpty(expertLabelId)){
            LogUtil.info(ConsultationCenterExpertListPresenter.class,"getExperts ---- StringUtil.StringisEmpty(expertLabelId)");
            return;
        }
        String url = GlobalParams.getLastVersionUrl() + "/org/getExpert/" + expertLabelId;
        VolleyHelper.getInstance().getRequestByPOST(url,
                response -> {
                    // 关闭进度对话框
                    CommandTools.closeProgressDialog();
                    // The anonymous TypeToken subclass keeps the full generic type, so the data
                    // field is built as a list of expert beans.
                    Type jsonType = new TypeToken<ResponseMessage<List<ConsultationCenterExpertBean>>>() {
                    }.getType();
                    ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
                    if (responseMessage.getCode().equals("OK") && "success".equals( responseMessage.getMessage())) {
                        List<ConsultationCenterExpertBean> data = (List<ConsultationCenterExpertBean>) responseMessage.getData();
                        // Filtering changes the parsed list in place before the view is notified,
                        // so the view does not receive the current user's own entry.
                        filterSelfBean(data);
                        if(mView != null){
                            mView.getExpertsSuccess(data);
                        }
                    } else {
                        if(mView != null){
                            mView.getExpertsFail(responseMessage.getMessage());
                        }
                    }
                },
                error -> {
                    LogUtil.info(ConsultationCenterExpertListPresenter.class, error);
                    if(mView != null){
                        mView.getExpertsFail(error.getMessage());
                    }
                }
    
        );
    }
    
    /**
     * Removes every bean whose user id equals the cached user id, using the iterator's remove so
     * the list can shrink mid-loop; the list must support removal, and the cached id is the
     * receiver of equals, so it must not be null.
     */
    private void filterSelfBean(List<ConsultationCenterExpertBean> data){
        for (Iterator<ConsultationCenterExpertBean> it = data.iterator(); it.hasNext();){
            ConsultationCenterExpertBean bean = it.next();
            if (CacheUser.getUserId().equals(bean.getUserId())){
                it.remove();
            }
        }
    }
    
    /**
     * The order matters: name sorting comes first so each department bucket, filled by scanning
     * that list, keeps experts in name order, and placeholders are set before departments are
     * collected so experts without one still form a group. mData must not be null. Example: an
     * empty list yields no departments, the three map steps each return null, key is untouched and
     * null is returned.
     */
    public HashMap<String,List<ConsultationCenterExpertBean>> parseExpertMap(List<ConsultationCenterExpertBean> mData, List<String> key){
        List<ConsultationCenterExpertBean> list = filterNullDept(sortCHList(mData));
        List<String> departmentList = getDepartmentList(list);
        HashMap<String,List<ConsultationCenterExpertBean>> returnMap = createDeptMap(departmentList,list);
        returnMap = sortCHMap(returnMap,departmentList);
        returnMap = groupDepartment(returnMap);
        updateKey(returnMap,key);
        return returnMap;
    }
    
    /**
     * Appends every group key in map iteration order, without clearing the list or checking
     * duplicates; parseExpertMap passes groupDepartment's LinkedHashMap, so keys arrive in group
     * order.
     */
    private void updateKey(HashMap<String, List<ConsultationCenterExpertBean>> map,List<String> key){
        if (map == null || map.size() < 1){
            LogUtil.info(ConsultationCenterExpertListPresenter.class,"updateKey ---- map == null || map.size() < 1");
            return;
        }
        if (key == null){
            LogUtil.info(ConsultationCenterExpertListPresenter.class,"updateKey ---- key == null");
            key = new ArrayList<>();
        }
        for(Map.Entry<String, List<ConsultationCenterExpertBean>> entry : map.entrySet()){
            String entryKey = entry.getKey();
            key.add(entryKey);
        }
    
    }
    
    /**
     * Collects each distinct name once, sorts them with StringUtil.sortListByStr, then appends
     * every bean carrying each name in turn. Experts sharing a name stay adjacent in input order:
     * beans named B, A, B come back as A, B, B if the sort puts A first.
     */
    private List<ConsultationCenterExpertBean> sortCHList(List<ConsultationCenterExpertBean> mData){
        List<String> list = new ArrayList<>();
        for (ConsultationCenterExpertBean bean : mData){
            String sortName = bean.getName();
            if (!list.contains(sortName)){
                list.add(sortName);
            }
        }
        list = StringUtil.sortListByStr(list);
        List<ConsultationCenterExpertBean> beans = new ArrayList<>();
        for (String str : list){
            for (ConsultationCenterExpertBean bean : mData){
                String sortName = bean.getName();
                if(str.equals(sortName)){
                    beans.add(bean);
                }
            }
        }
        return beans;
    }
    
    /**
     * Gives each bean with an empty department name a fixed placeholder in place, so
     * getDepartmentList keeps it as a department of its own; returns the same list.
     */
    private List<ConsultationCenterExpertBean> filterNullDept(List<ConsultationCenterExpertBean> orgFirends) {
        for (ConsultationCenterExpertBean bean : orgFirends) {
            String deptName = bean.getDepartmentName();
            if (StringUtil.StringisEmpty(deptName)) {
                bean.setDepartmentName("\u2665");
            }
        }
        return orgFirends;
    }
    
    /**
     * Merges department buckets under the first letter of the pinyin of each department name's
     * first character, collecting letters and appending experts in the input's iteration order so
     * sortCHMap's order survives inside each group. Example: departments D1, D2, D3 with letters
     * X, Y, X give keys X then Y, with X holding D1's experts then D3's. Null or empty input
     * returns null.
     */
    private HashMap<String, List<ConsultationCenterExpertBean>> groupDepartment(HashMap<String, List<ConsultationCenterExpertBean>> hashMap) {
        if (hashMap == null || hashMap.size() < 1) {
            return null;
        }
        LinkedHashMap<String, List<ConsultationCenterExpertBean>> returnMap = new LinkedHashMap<>();
        Iterator<Map.Entry<String, List<ConsultationCenterExpertBean>>> iterator = hashMap.entrySet().iterator();
        List<String> deptPinYinList = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            deptPinYinList.add(entry.getKey().toString());
        }
        List<String> firstCharList = new ArrayList<>();
        String firstChar;
        String firstChar1;
        for (String str : deptPinYinList) {
            // A single character may convert to a whole syllable; only its first letter becomes
            // the group key.
            firstChar = "" + Pinyin.toPinyin(str.charAt(0));
            firstChar1 = "" + firstChar.charAt(0);
            if (!firstCharList.contains(firstChar1)) {
                firstCharList.add(firstChar1);
            }
        }
        for (String str : firstCharList) {
            List<ConsultationCenterExpertBean> list = new ArrayList<>();
            iterator = hashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                firstChar = "" + Pinyin.toPinyin(entry.getKey().toString().charAt(0));
                firstChar = "" + firstChar.charAt(0);
                if (str.equals(firstChar)) {
                    List<ConsultationCenterExpertBean> beans = (List<ConsultationCenterExpertBean>) entry.getValue();
                    list.addAll(beans);
                }
            }
            returnMap.put(str, list);
        }
        return returnMap;
    }
    
    /**
     * getAllPinyin's keys are sorted with an English-locale Collator and its values look up
     * hashMap, so sortPinYinList holds department names in pinyin order. In each bucket index 0
     * becomes "first" and the last index "last", and a one-member bucket is overwritten to
     * "onlyFirst"; middle members keep their value. Example: three members give first, unchanged,
     * last. The same bean lists are reused. Null or empty inputs return null.
     */
    private LinkedHashMap<String, List<ConsultationCenterExpertBean>> sortCHMap(HashMap<String, List<ConsultationCenterExpertBean>> hashMap, List<String> departmentList) {
        if (departmentList == null || departmentList.size() < 1 || hashMap == null || hashMap.size() < 1) {
            return null;
        }
        LinkedHashMap<String, List<ConsultationCenterExpertBean>> returnMap = new LinkedHashMap<>();
        LinkedHashMap<String, String> allPinyin = StringUtil.getAllPinyin(departmentList);
        List<String> deptPinYinList = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterator = allPinyin.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            deptPinYinList.add(entry.getKey().toString());
        }
        Collections.sort(deptPinYinList, Collator.getInstance(Locale.ENGLISH));
        LinkedHashMap<String, String> sortPinyin = new LinkedHashMap<>();
        for (int i = 0; i < deptPinYinList.size(); i++) {
            sortPinyin.put(allPinyin.get(deptPinYinList.get(i)), deptPinYinList.get(i));
        }
        List<String> sortPinYinList = new ArrayList<>();
        iterator = sortPinyin.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            sortPinYinList.add(entry.getKey().toString());
        }
        List<ConsultationCenterExpertBean> orgFriendBeens;
        for (int i = 0; i < sortPinYinList.size(); i++) {
            orgFriendBeens = hashMap.get(sortPinYinList.get(i));
            for (int j = 0; j < orgFriendBeens.size(); j++) {
                if (j == 0) {
                    orgFriendBeens.get(j).setPosition("first");
                } else if (orgFriendBeens.size() == j + 1) {
                    orgFriendBeens.get(j).setPosition("last");
                }
                if (1 == orgFriendBeens.size()) {
                    orgFriendBeens.get(j).setPosition("onlyFirst");
                }
            }
            returnMap.put(sortPinYinList.get(i), orgFriendBeens);
        }
        return returnMap;
    }
    
    /**
     * Collects distinct trimmed department names in first-seen order, skipping empty ones, so "
     * Surgery" and "Surgery " count as one department.
     */
    private List<String> getDepartmentList(List<ConsultationCenterExpertBean> orgFirends) {
        List<String> list = new ArrayList<>();
        for (ConsultationCenterExpertBean bean : orgFirends) {
            String deptName = bean.getDepartmentName();
            if (StringUtil.StringisEmpty(deptName)) {
                continue;
            }
            deptName = deptName.trim();// 去除字符串首尾的空格
            if (!list.contains(deptName)) {
                list.add(deptName);
            }
        }
        return list;
    }
    
    /**
     * Fills one bucket per department by scanning every bean and matching its trimmed department
     * name, so buckets keep input order while beans keep untrimmed names; returns null when either
     * list is null or empty.
     */
    private HashMap<String, List<ConsultationCenterExpertBean>> createDeptMap(List<String> departmentList, List<ConsultationCenterExpertBean> orgFirends) {
        if (departmentList == null || departmentList.size() < 1 || orgFirends == null || orgFirends.size() < 1) {
            return null;
        }
        LinkedHashMap<String, List<ConsultationCenterExpertBean>> returnMap = new LinkedHashMap<>();
        for (String deptName : departmentList) {
            List<ConsultationCenterExpertBean> list = new ArrayList<>();
            for (ConsultationCenterExpertBean bean : orgFirends) {
                if (deptName.equals(bean.getDepartmentName().trim())) {
                    list.add(bean);
                }
            }
            returnMap.put(deptName, list);
        }
        return returnMap;
    }
    
    /**
     * Sets select to false on every expert and empties selectMap; unless both arguments are
     * non-null nothing changes, so a null selectMap also leaves the flags set.
     */
    public void clearSelectMap(HashMap<String, List<ConsultationCenterExpertBean>> mMap, LinkedHashMap<String, Object> selectMap){
        if (mMap != null && selectMap != null){
            for(Map.Entry<String, List<ConsultationCenterExpertBean>> entry : mMap.entrySet()){
                List<ConsultationCenterExpertBean> list = entry.getValue();
                for (ConsultationCenterExpertBean bean : list){
                    bean.setSelect(false);
                }
            }
            selectMap.clear();
        }
    }
}

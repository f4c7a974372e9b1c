/*
 * Builds and carries the member list for a custom record card, together with the sender id and
 * session id. setMembers(map, sessionId) hands the map to filterMap. filterMap starts the list
 * with the current user's own entry, read from UserSession. It then turns each map value of type
 * OrgFriendBean, UserBaseInfoBean or ExpertBean into a CustomRecordMemberBean stamped with the
 * session id, and skips values of any other type. Map keys are ignored, and after the first entry
 * the members follow HashMap iteration order.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomRecordCardBean implements Serializable {
    /**
     * Both ids default to an empty string rather than null, so the getters and toString give ""
     * until a setter runs.
     */
    private String sendUserId = "";
    private String sessionId = "";

    /**
     * Stays null until one of the setMembers overloads assigns a list.
     */
    private List<CustomRecordMemberBean> members;

    /**
     * The self entry carries only the user id and name from UserSession and gets no session id,
     * unlike the converted entries.
     */
    private void addSelfNetInfo(List<CustomRecordMemberBean> customMembers) {
        CustomRecordMemberBean netCardMemberBean = new CustomRecordMemberBean();
        netCardMemberBean.setUserId(UserSession.getUserId());
        netCardMemberBean.setName(UserSession.getUserName());
        customMembers.add(netCardMemberBean);
    }

    /**
     * Each source type names its fields differently: OrgFriendBean's office and ExpertBean's
     * professional both become the role, and ExpertBean's hospital name and code become the org
     * name and code. membersMap must not be null, because its entry set is read directly.
     */
    private List<CustomRecordMemberBean> filterMap(HashMap<String, Object> membersMap, String sessionId) {
        List<CustomRecordMemberBean> customMembers = new ArrayList<>();
        // Adding the self entry first puts the current user at index 0, ahead of the map entries.
        addSelfNetInfo(customMembers);
        for (Map.Entry<String, Object> entry : membersMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof OrgFriendBean) {
                OrgFriendBean orgFriendBean = (OrgFriendBean)value;
                CustomRecordMemberBean netCardMemberBean = new CustomRecordMemberBean();
                netCardMemberBean.setSessionId(sessionId);
                netCardMemberBean.setUserId(orgFriendBean.getUserId());
                netCardMemberBean.setDepartmentName(orgFriendBean.getDeptName());
                netCardMemberBean.setDepartmentNo(orgFriendBean.getDeptCode());
                netCardMemberBean.setName(orgFriendBean.getName());
                netCardMemberBean.setOrgName(orgFriendBean.getOrgName());
                netCardMemberBean.setOrgCode(orgFriendBean.getOrgCode());
                netCardMemberBean.setGender(orgFriendBean.getGender());
                netCardMemberBean.setRole(orgFriendBean.getOffice());
                customMembers.add(netCardMemberBean);
            }else if (value instanceof UserBaseInfoBean) {
                UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean)value;
                CustomRecordMemberBean netCardMemberBean = new CustomRecordMemberBean();
                netCardMemberBean.setSessionId(sessionId);
                netCardMemberBean.setUserId(userBaseInfoBean.getUserId());
                netCardMemberBean.setDepartmentName(userBaseInfoBean.getDepartmentName());
                netCardMemberBean.setName(userBaseInfoBean.getName());
                netCardMemberBean.setOrgName(userBaseInfoBean.getOrgName());
                netCardMemberBean.setOrgCode(userBaseInfoBean.getOrgCode());
                netCardMemberBean.setGender(userBaseInfoBean.getGender());
                netCardMemberBean.setRole(userBaseInfoBean.getRole());
                customMembers.add(netCardMemberBean);
            } else if (value instanceof ExpertBean) {
                ExpertBean expertBean = (ExpertBean)value;
                CustomRecordMemberBean netCardMemberBean = new CustomRecordMemberBean();
                netCardMemberBean.setSessionId(sessionId);
                netCardMemberBean.setUserId(expertBean.getUserId());
                netCardMemberBean.setDepartmentName(expertBean.getDepartment());
                netCardMemberBean.setDepartmentNo(expertBean.getDepartCode());
                netCardMemberBean.setName(expertBean.getName());
                netCardMemberBean.setOrgName(expertBean.getHospitalName());
                netCardMemberBean.setOrgCode(expertBean.getHospitalCode());
                netCardMemberBean.setGender(expertBean.getGender());
                netCardMemberBean.setRole(expertBean.getProfessional());
                customMembers.add(netCardMemberBean);
            }
        }

        return customMembers;
    }

    public List<CustomRecordMemberBean> getMembers() {
        return members;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Stores the given list as is, with no self entry added and no session id stamped.
     */
    public void setMembers(List<CustomRecordMemberBean> members) {
        this.members = members;
    }

    /**
     * Builds the list from the map. If the result were null or empty, only a log line is written
     * and the previous members are kept.
     */
    public void setMembers(HashMap<String, Object> membersMap, String sessionId) {
        List<CustomRecordMemberBean> customMembers = filterMap(membersMap, sessionId);
        if (customMembers == null || customMembers.size() < 1) {
            LogUtils.logWithTag(CustomRecordCardBean.class,"customMembers == null || customMembers.size() < 1");
            return;
        }
        this.members = customMembers;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "CustomRecordCardBean{" +
                "sendUserId='" + sendUserId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", members=" + members +
                '}';
    }
}

/*
 * Turns the three kinds of person records into one common member shape for a custom record. Each
 * parseBean overload copies the identity, organisation, department and role fields from its
 * source. None of them sets sessionId or discussionOpinion, so those stay null until a setter
 * fills them. Every field carries Expose for a Gson that requires it.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Data;

@Data
public class CustomRecordMemberBean implements Serializable {
    @Expose
    private String sessionId;
    @Expose
    private String userId;
    @Expose
    private String departmentName;
    @Expose
    private String name;
    @Expose
    private String orgName;
    @Expose
    private String orgCode;
    @Expose
    private String gender;
    @Expose
    private String role;
    @Expose
    private String discussionOpinion;
    @Expose
    private String departmentNo;

    /**
     * The friend's getOffice value becomes role, and getDeptCode and getDeptName become
     * departmentNo and departmentName.
     */
    public static CustomRecordMemberBean parseBean(OrgFriendBean friend) {
        CustomRecordMemberBean bean = new CustomRecordMemberBean();
        bean.userId = friend.getUserId();
        bean.name = friend.getName();
        bean.gender = friend.getGender();
        bean.orgCode = friend.getOrgCode();
        bean.orgName = friend.getOrgName();
        bean.departmentNo = friend.getDeptCode();
        bean.departmentName = friend.getDeptName();
        bean.role = friend.getOffice();
        return bean;
    }

    /**
     * Unlike the other two overloads, this one sets no departmentNo, because none is read from the
     * source; the field stays null.
     */
    public static CustomRecordMemberBean parseBean(UserBaseInfoBean user) {
        CustomRecordMemberBean bean = new CustomRecordMemberBean();
        bean.userId = user.getUserId();
        bean.name = user.getName();
        bean.gender = user.getGender();
        bean.orgCode = user.getOrgCode();
        bean.orgName = user.getOrgName();
        bean.departmentName = user.getDepartmentName();
        bean.role = user.getRole();
        return bean;
    }

    /**
     * The hospital fields map to orgCode and orgName, and getProfessional becomes role. The
     * argument must be non-null, as in every overload.
     */
    public static CustomRecordMemberBean parseBean(ExpertBean expert) {
        CustomRecordMemberBean bean = new CustomRecordMemberBean();
        bean.userId = expert.getUserId();
        bean.name = expert.getName();
        bean.gender = expert.getGender();
        bean.orgCode = expert.getHospitalCode();
        bean.orgName = expert.getHospitalName();
        bean.departmentNo = expert.getDepartCode();
        bean.departmentName = expert.getDepartment();
        bean.role = expert.getProfessional();
        return bean;
    }
}

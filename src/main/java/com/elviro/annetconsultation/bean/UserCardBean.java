/*
 * A uniform user card built from one of three user types. Each constructor copies identity, face
 * URL, gender, organisation, department and role from its source. opinionTime, cardSultationId and
 * consultationOpinion are set by no constructor and are left for setters.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class UserCardBean implements Serializable {
    private String userId;
    private String name;
    private String faceUrl;
    private String opinionTime;
    private String cardSultationId;
    private String consultationOpinion;
    private String departmentName;
    private String departmentNo;
    private String gender;
    private String orgCode;
    private String orgName;
    private String role;

    /**
     * Takes role from getOffice and the department from getDeptCode and getDeptName. A null friend
     * throws NullPointerException at the first getter.
     */
    public UserCardBean(OrgFriendBean friend) {
        this.userId = friend.getUserId();
        this.name = friend.getName();
        this.faceUrl = friend.getHeadIconUrl();
        this.gender = friend.getGender();
        this.orgCode = friend.getOrgCode();
        this.orgName = friend.getOrgName();
        this.departmentNo = friend.getDeptCode();
        this.departmentName = friend.getDeptName();
        this.role = friend.getOffice();
    }

    /**
     * Sets no departmentNo, so cards built from a user base record keep it null.
     */
    public UserCardBean(UserBaseInfoBean user) {
        this.userId = user.getUserId();
        this.name = user.getName();
        this.faceUrl = user.getHeadIconUrl();
        this.gender = user.getGender();
        this.orgCode = user.getOrgCode();
        this.orgName = user.getOrgName();
        this.departmentName = user.getDepartmentName();
        this.role = user.getRole();
    }

    /**
     * Maps the hospital code and name to orgCode and orgName, headImageUrl to faceUrl, and
     * professional to role.
     */
    public UserCardBean(ExpertBean expert) {
        this.userId = expert.getUserId();
        this.name = expert.getName();
        this.faceUrl = expert.getHeadImageUrl();
        this.gender = expert.getGender();
        this.orgCode = expert.getHospitalCode();
        this.orgName = expert.getHospitalName();
        this.departmentNo = expert.getDepartCode();
        this.departmentName = expert.getDepartment();
        this.role = expert.getProfessional();
    }
}

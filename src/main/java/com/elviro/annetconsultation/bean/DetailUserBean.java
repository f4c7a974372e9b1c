/*
 * Gathers a user's profile from whichever of several person types it comes from, so that one
 * detail shape can be shown. The constructor tests the argument against each known type in order
 * and copies what that type offers. Fields a type lacks stay null. phone and introduction come
 * only from a DetailUserBean or a UserBaseInfoBean, and userType only from a DetailUserBean copy.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.LeagueMemberBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCardBean;
import com.elviro.annetconsultation.utils.StringUtil;
import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DetailUserBean implements Serializable {
    private String userId;
    private String name;
    private String orgName;
    private String deptName;
    private String introduction;
    private String phone;
    private String faceUrl;
    private String profession;
    private String goodAt;
    private String userType;

    /**
     * The branches are tried in this order and the first match wins. A FriendsBaseInfoBean, which
     * extends UserBaseInfoBean, takes the UserBaseInfoBean branch. A null argument, or a
     * Serializable of any other type, fails every instanceof test and leaves every field null.
     */
    public DetailUserBean(Serializable user) {
        // Copies all ten fields from another DetailUserBean.
        if (user instanceof DetailUserBean) {
            DetailUserBean other = (DetailUserBean) user;
            this.userId = other.userId;
            this.name = other.name;
            this.orgName = other.orgName;
            this.deptName = other.deptName;
            this.introduction = other.introduction;
            this.phone = other.phone;
            this.faceUrl = other.faceUrl;
            this.profession = other.profession;
            this.goodAt = other.goodAt;
            this.userType = other.userType;
        } else if (user instanceof OrgFriendBean) {
            OrgFriendBean friend = (OrgFriendBean) user;
            this.userId = friend.getUserId();
            this.name = friend.getName();
            this.orgName = friend.getOrgName();
            this.deptName = friend.getDeptName();
            this.faceUrl = friend.getHeadIconUrl();
            this.profession = friend.getOffice();
            this.goodAt = friend.getGoodAt();
        } else if (user instanceof UserBaseInfoBean) {
            UserBaseInfoBean base = (UserBaseInfoBean) user;
            this.userId = base.getUserId();
            this.name = base.getName();
            this.orgName = base.getOrgName();
            this.deptName = base.getDepartmentName();
            this.introduction = base.getSignature();
            this.phone = base.getPhone();
            this.faceUrl = base.getHeadIconUrl();
            this.profession = StringUtil.getOffice(base.getRole());
            this.goodAt = base.getGoodAt();
        } else if (user instanceof UserCardBean) {
            UserCardBean card = (UserCardBean) user;
            this.userId = card.getUserId();
            this.name = card.getName();
            this.orgName = card.getOrgName();
            this.deptName = card.getDepartmentName();
            this.faceUrl = card.getFaceUrl();
            this.profession = StringUtil.getOffice(card.getRole());
        } else if (user instanceof LeagueMemberBean) {
            LeagueMemberBean member = (LeagueMemberBean) user;
            this.userId = member.getUserId();
            this.name = member.getName();
            this.orgName = member.getOrgName();
            this.deptName = member.getDepartName();
            this.faceUrl = member.getLogoUrl();
            this.profession = member.getJobTitle();
        } else if (user instanceof ExpertBean) {
            ExpertBean expert = (ExpertBean) user;
            this.userId = expert.getUserId();
            this.name = expert.getName();
            this.orgName = expert.getHospitalName();
            this.deptName = expert.getDepartment();
            this.faceUrl = expert.getHeadImageUrl();
            this.profession = expert.getProfessional();
            this.goodAt = expert.getGoodAt();
        } else if (user instanceof TIMUserProfileBean) {
            TIMUserProfileBean profile = (TIMUserProfileBean) user;
            this.userId = profile.getIdentifier();
            this.name = profile.getName();
            this.orgName = profile.getOrgName();
            this.deptName = profile.getDepartmentName();
            this.faceUrl = profile.getFaceUrl();
            this.profession = profile.getProfessional();
        } else if (user instanceof ConsultationCenterExpertBean) {
            ConsultationCenterExpertBean expert = (ConsultationCenterExpertBean) user;
            this.userId = expert.getUserId();
            this.name = expert.getName();
            this.orgName = expert.getOrgName();
            this.deptName = expert.getDepartmentName();
            this.faceUrl = expert.getFaceUrl();
        }
    }
}

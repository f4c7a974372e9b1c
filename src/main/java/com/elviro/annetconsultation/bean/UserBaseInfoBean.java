/*
 * Holds one user's profile as strings that start as empty text, plus a few flags. Fields marked
 * @Expose are the ones Gson reads and writes when it is set to require that annotation. The other
 * four fields (friendType, isSelect, sortName, isNotice) are skipped under that setting and keep
 * their defaults. Most setters turn null into an empty string, but the constructors and a few
 * setters store values as given. getSortName builds a sort key the first time it is called and
 * keeps it in sortName.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util2.CommonUtil;
import com.google.gson.annotations.Expose;
import com.tencent.imsdk.TIMUserProfile;

import java.io.Serializable;

public class UserBaseInfoBean implements Serializable {

    /**
     * Java serialization compares this value when reading an object back, so changing it makes
     * objects serialized earlier fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1213790181683165229L;
    /**
     * Empty-string defaults let callers concatenate or compare these fields without null checks,
     * unless a constructor or an unguarded setter has stored null.
     */
    @Expose private String userId = "";
    @Expose private String id = "";
    @Expose private String doctorId = "";
    @Expose private String birthday = "";
    @Expose private String gender = "";
    @Expose private String nickName = "";
    @Expose private String headIconUrl = "";
    @Expose private String signature = "";
    @Expose private String goodAt = "";
    @Expose private String orgCode = "";
    @Expose private String orgName = "";
    @Expose private String departmentName = "";
    @Expose private String phone = "";
    @Expose private String email = "";
    @Expose private String openId = "";
    @Expose private String name = "";
    @Expose private String city = "";
    @Expose private String role= "";
    @Expose private String expert = "";

    public String getFriendType() {
        return friendType;
    }

    public void setFriendType(String friendType) {
        this.friendType = friendType;
    }

    private String  friendType = "0";
    private boolean isSelect      = false;
    /**
     * Empty until getSortName or a constructor fills it; getSortName treats a blank value as not
     * yet computed.
     */
    private String  sortName = "";
    private boolean isNotice = false;

    /**
     * Leaves every field at its initializer, which is what Gson relies on when it builds instances
     * through a no-argument constructor.
     */
    public UserBaseInfoBean() {
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getEmail() {
        return email;
    }

    public String getExpert() {
        return expert;
    }

    public String getGender() {
        return gender;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPhone() {
        return phone;
    }

    public String getRole() {
        return role;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Returns a non-blank sortName at once; otherwise it caches name, then phone, then userId,
     * choosing the first that CommonUtil.isBlank rejects. For example, with sortName "", name ""
     * and phone "123", it stores and returns "123".
     */
    public String getSortName() {
        // Once cached, later changes to name or phone do not update the key until setSortName is
        // given a blank value.
        if(!CommonUtil.isBlank(sortName)) {
            return sortName;
        }else if(!CommonUtil.isBlank(name)){
            setSortName(getName());
        }else{
            if(!CommonUtil.isBlank(phone)){
                setSortName(getPhone());
            }else{
                // userId is the last fallback and is stored even if it is blank too, so the result
                // can still be blank.
                setSortName(getUserId());
            }
        }
        return sortName;
    }

    public String getUserId() {
        return userId;
    }


    public boolean isSelect() {
        return isSelect;
    }

    /**
     * This setter and most others below map null to "" to keep the empty-string default.
     */
    public void setBirthday(String birthday) {
        if(birthday == null){
            this.birthday = "";
        } else {
            this.birthday = birthday;
        }
    }

    public void setCity(String city) {
        if(city == null){
            this.city = "";
        } else {
            this.city = city;
        }
    }

    public void setDepartmentName(String departmentName) {
        if(departmentName == null){
            this.departmentName = "";
        } else {
            this.departmentName = departmentName;
        }
    }

    /**
     * Unlike most setters, this one stores null as given, so getDoctorId can return null.
     */
    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setEmail(String email) {
        if(email == null){
            this.email = "";
        } else {
            this.email = email;
        }
    }

    public void setExpert(String expert) {
        if(expert == null){
            this.expert = "";
        } else {
            this.expert = expert;
        }
    }

    public void setGender(String gender) {
        if(gender == null){
            this.gender = "";
        } else {
            this.gender = gender;
        }
    }

    public void setGoodAt(String goodAt) {
        if(goodAt == null){
            this.goodAt = "";
        } else {
            this.goodAt = goodAt;
        }
    }

    public void setHeadIconUrl(String headIconUrl) {
        if(headIconUrl == null){
            this.headIconUrl = "";
        } else {
            this.headIconUrl = headIconUrl;
        }
    }

    /**
     * Also stores null unchanged, unlike the null-mapping setters.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        if(name == null){
            this.name = "";
        } else {
            this.name = name;
        }
    }

    public void setNickName(String nickName) {
        if(nickName == null){
            this.nickName = "";
        } else {
            this.nickName = nickName;
        }
    }

    public void setOpenId(String openId) {
        if(openId == null){
            this.openId = "";
        } else {
            this.openId = openId;
        }
    }

    public void setOrgCode(String orgCode) {
        if(orgCode == null){
            this.orgCode = "";
        } else {
            this.orgCode = orgCode;
        }
    }

    public void setOrgName(String orgName) {
        if(orgName == null){
            this.orgName = "";
        } else {
            this.orgName = orgName;
        }
    }

    public void setPhone(String phone) {
        if(phone == null){
            this.phone = "";
        } else {
            this.phone = phone;
        }
    }

    public void setRole(String role) {
        if(role  == null){
            this.role = "";
        } else {
            this.role = role;
        }
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSignature(String signature) {
        if(signature  == null){
            this.signature = "";
        } else {
            this.signature = signature;
        }
    }

    /**
     * No null mapping. Passing a blank value makes the next getSortName call derive the key again.
     */
    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    /**
     * Maps null to "", so getSortName's final fallback gets "" rather than null from this path.
     */
    public void setUserId(String userId) {
        if(userId == null){
            this.userId = "";
        } else {
            this.userId = userId;
        }
    }

    public boolean isNotice() {
        return isNotice;
    }

    public void setNotice(boolean notice) {
        isNotice = notice;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, including the unexposed flags and the cached
        // sortName.
        return "UserBaseInfoBean{" +
                "userId='" + userId + '\'' +
                ", id='" + id + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", birthday='" + birthday + '\'' +
                ", gender='" + gender + '\'' +
                ", nickName='" + nickName + '\'' +
                ", headIconUrl='" + headIconUrl + '\'' +
                ", signature='" + signature + '\'' +
                ", goodAt='" + goodAt + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", orgName='" + orgName + '\'' +
                ", departmentName='" + departmentName + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", openId='" + openId + '\'' +
                ", name='" + name + '\'' +
                ", city='" + city + '\'' +
                ", role='" + role + '\'' +
                ", expert='" + expert + '\'' +
                ", friendType='" + friendType + '\'' +
                ", isSelect=" + isSelect +
                ", sortName='" + sortName + '\'' +
                ", isNotice=" + isNotice +
                '}';
    }

    /**
     * Assigns both values directly, without null mapping. A non-blank sortName here is returned by
     * getSortName without looking at name or phone.
     */
    public UserBaseInfoBean(String userId, String sortName) {
        this.userId = userId;
        this.sortName = sortName;
    }

    /**
     * Assigns directly, so null arguments are stored as null, bypassing the setters' mapping. id,
     * doctorId, friendType, sortName and isNotice are not parameters and keep their initializers.
     */
    public UserBaseInfoBean(String userId, String birthday, String gender, String nickName, String headIconUrl, String signature, String goodAt, String orgCode, String orgName, String departmentName, String phone, String email, String openId, String name, String city, String role, String expert, boolean isSelect) {
        this.userId = userId;
        this.birthday = birthday;
        this.gender = gender;
        this.nickName = nickName;
        this.headIconUrl = headIconUrl;
        this.signature = signature;
        this.goodAt = goodAt;
        this.orgCode = orgCode;
        this.orgName = orgName;
        this.departmentName = departmentName;
        this.phone = phone;
        this.email = email;
        this.openId = openId;
        this.name = name;
        this.city = city;
        this.role = role;
        this.expert = expert;
        this.isSelect = isSelect;
    }

    /**
     * The profile's nick name goes into both name and nickName, so getSortName will pick it before
     * phone. Fields not copied stay "", and values are stored without null mapping.
     */
    public UserBaseInfoBean(TIMUserProfile timUserProfile) {
        this.userId = timUserProfile.getIdentifier();
        this.name = timUserProfile.getNickName();
        this.nickName = timUserProfile.getNickName();
        this.headIconUrl = timUserProfile.getFaceUrl();
        this.signature = timUserProfile.getSelfSignature();
        this.isSelect = false;
    }

    /**
     * Like the profile constructor, the card's name fills both name and nickName, but signature is
     * not copied and stays "".
     */
    public UserBaseInfoBean(UserCardBean userCardBean) {
        this.userId = userCardBean.getUserId();
        this.name = userCardBean.getName();
        this.nickName = userCardBean.getName();
        this.headIconUrl = userCardBean.getFaceUrl();
        this.isSelect = false;
    }

    /**
     * Static accessor that returns the same constant the serialization runtime checks.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}

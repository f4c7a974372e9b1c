/*
 * Holds one consultation as it is exchanged with the server: the patient, the connection and
 * session details, the members, the referral and centre links, and the display and payment state.
 * Lombok generates the accessors, except that getIsVpn and getCdsVersion replace the plain getters
 * for those two fields, so callers read them as a boolean and a number while the fields stay text.
 * Lombok still generates setIsVpn and setCdsVersion taking strings. getUserNameById searches the
 * members list, which starts empty rather than null.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

@Data
public class Consultation implements Serializable {
    private String consultationId;
    private String patientSnoType;
    private String patientSno;
    private String patientName;
    private String patientAge;
    private String patientBedNo;
    private String isVpn;
    private String vpnIp;
    private String vpnPassword;
    private String vpnPort;
    private String vpnUser;
    private String cdsVersion;
    private String sessionId;
    private String orgCode;
    private String orgIP;
    private String orgPort;
    private String token;
    /**
     * Kept as an int.
     */
    private int inSameScreen;
    private ArrayList<ConsultationMember> members = new ArrayList<>();
    private String userId;
    private String orgName;
    private String name;
    private boolean referralMode;
    private String applicant;
    /**
     * Lombok keeps the name as it stands, so the accessors are getCONSULTATION_TYPE and
     * setCONSULTATION_TYPE.
     */
    private int CONSULTATION_TYPE;
    private String patientDepartment;
    /**
     * Gson fills and writes this field under the JSON key patientDepartmentCode, not under the
     * field's own name.
     */
    @SerializedName("patientDepartmentCode")
    private String patientDeptCode;
    private String consultationType;
    private Boolean ignoreController;
    private String purpose;
    private String state;
    private String appointmentTime;
    private String title;
    private String transCode;
    private String diagnosis;
    private String transConsultationType;
    private String referralOrgName;
    private ArrayList<ReferralCenterBelong> referralCenterBelongs;
    private String transConsultationId;
    private String departmentName;
    private String patientGender;
    private String patientHospital;
    private int consultationNewNums;
    private Boolean effective;
    private String invalidPrompt;
    private String stateText;
    private String patientNo;
    private String applyTime;
    private String memberInfo;
    private String memberCount;
    private ArrayList<ConsultationCenterBelong> consultationCenterBelongs;
    private String location;
    private String consultationEntrance;
    private String departmentNo;
    private String price;
    private String memberNames;
    private String referralOrgCode;
    private String referralDepartmentNo;
    private String remark;
    private String referralDepartmentName;
    private String payStatus;
    private String rgb;
    private String sameScreenRoomNo;
    private String sameScreenRoompwd;
    private String referralUserId;

    /** isVpn is kept as "1" or "0", the form callers set and the server sends. */
    public boolean getIsVpn() {
        // Only the exact string "1" gives true; null, "0", "" or "true" all give false.
        return "1".equals(isVpn);
    }

    /** cdsVersion is kept as text; callers read it as a number (0 when it is not one). */
    public double getCdsVersion() {
        try {
            // For example, "2.5" gives 2.5.
            return Double.parseDouble(cdsVersion);
        } catch (NumberFormatException | NullPointerException e) {
            // Double.parseDouble throws NullPointerException for null and NumberFormatException
            // for text such as "" or "abc"; both cases give 0.
            return 0;
        }
    }

    /** The name of the member with this user id; null when no member has it. */
    public String getUserNameById(String userId) {
        // A null members list or a null userId skips the search and falls through to null.
        if (members != null && userId != null) {
            for (ConsultationMember member : members) {
                // Calling equals on the argument means a member whose own userId is null is simply
                // passed over. If two members share an id, the first in list order wins.
                if (userId.equals(member.getUserId())) {
                    return member.getName();
                }
            }
        }
        // The same null is returned when nothing matches, so callers cannot tell a missing member
        // from a member without a name.
        return null;
    }
}

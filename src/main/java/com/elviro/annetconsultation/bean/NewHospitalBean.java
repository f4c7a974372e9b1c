/*
 * Serializable description of a hospital organisation: code, name and logo, CDS and VPN connection
 * settings in OrganizationConfigBean, the user's data account in UserDataAccountBean, and a focus
 * department and patient. The config and account objects start non-null, so the Consultation
 * constructor writes into them directly. That constructor reshapes a consultation's connection
 * details into this form.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.bean.Consultation;
import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class NewHospitalBean implements Serializable {
    private String orgCode;
    private OrganizationConfigBean organizationConfig = new OrganizationConfigBean();
    /**
     * The focus patient and focus info have no initialiser, so they stay null until set, unlike
     * the config and account objects.
     */
    private PatientBean focusPatient;
    private String orgName;
    private UserDataAccountBean userDataAccount = new UserDataAccountBean();
    private HospitalFocusInfoBean focusInfo;
    /**
     * A boxed Boolean, so it reads null, not false, until something sets it.
     */
    private Boolean isSelected;
    private String logoUrl;

    /** The organisation a shared or consulted record lives in, as the consultation carries it. */
    public NewHospitalBean(Consultation consultation) {
        // Name and code are taken as given, with no check for null or empty.
        this.orgCode = consultation.getOrgCode();
        this.orgName = consultation.getOrgName();
        organizationConfig.setCdsIp(consultation.getOrgIP());
        // The consultation carries the port as a string. A non-numeric value falls back to 0:
        // "8080" gives 8080, while "", "abc" or null all throw NumberFormatException and give 0.
        try {
            organizationConfig.setCdsPort(Integer.parseInt(consultation.getOrgPort()));
        } catch (NumberFormatException e) {
            organizationConfig.setCdsPort(0);
        }
        organizationConfig.setCdsVersion(consultation.getCdsVersion());
        // The VPN settings are copied as they are; the VPN port stays a string here, unlike the
        // int CDS port.
        organizationConfig.setIsVpn(consultation.getIsVpn());
        organizationConfig.setVpnIp(consultation.getVpnIp());
        organizationConfig.setVpnPort(consultation.getVpnPort());
        organizationConfig.setVpnUsername(consultation.getVpnUser());
        organizationConfig.setVpnPassword(consultation.getVpnPassword());
        // The code goes into the config as well as the top level, so both agree for code that
        // reads either one.
        organizationConfig.setOrgCode(consultation.getOrgCode());
        // Only the token is filled; the account name, phone and other account fields stay null.
        userDataAccount.setDataToken(consultation.getToken());
    }

    /**
     * Per-organisation server and feature settings. The CDS port is an int, while the VPN port and
     * the WebSocket port are strings.
     */
    @Data
    public static class OrganizationConfigBean implements Serializable {
        private double cdsVersion;
        private String cdsIp;
        private int cdsPort;
        private String vpnIp;
        private String vpnPassword;
        private String vpnPort;
        private String vpnUsername;
        private Boolean isVpn;
        private String disclaimer;
        private Boolean isThirdPartyValidation;
        private String disclaimerContent;
        private String isOutpatientData;
        private String openOutpatientList;
        private String isDoctorAdvice;
        private String cdsAddress;
        private int accountDataTimeout;
        private String getPatientListNeedForceFlush;
        private String orgCode;
        private String cdsWebSocketPort;
        private String isWatermark;
        private String bindUserPhone;
        private String webServiceAddress;
        private String waterMarkConfig;
        private String masterHousekeeperTel;
        private String inpatientHousekeeperTel;
    }

    /**
     * The user's data account at this organisation, with the token used for data requests and the
     * profile fields.
     */
    @Data
    public static class UserDataAccountBean implements Serializable {
        private String dataAccount;
        private String dataToken;
        private String name;
        private String office;
        private String deptName;
        private String phone;
        private String isReadDisclaimer;
        private String userId;
        private String depCode;
        private String gender;
        private String goodAt;
    }

    /**
     * The department the user focuses on at this organisation.
     */
    @Data
    public static class HospitalFocusInfoBean implements Serializable {
        private String departmentCode;
        private String departmentName;
    }
}

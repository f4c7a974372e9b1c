/*
 * Builds the settings for one SOAP call from a numeric request id: the namespace from
 * GlobalParams, an endpoint made by appending a service-specific WSDL path to the base endpoint,
 * and a remote method name looked up from the full id. Callers create an empty instance and call
 * getWebServiceParams, which returns a separate new instance rather than filling in the receiver.
 * Property names and values travel as two arrays kept exactly as passed. Every instance built by
 * getWebServiceParams has csMode false and version "10".
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.tools.GlobalParams;

public class WebServiceParams {
    private String nameSpace;
    private String endPoint;
    private String soapAction;
    private String methodName;
    /**
     * The array reference passed in is stored as is, so later changes by the caller to the array
     * show through this getter.
     */
    private String[] propertyName;
    private String[] propertyValue;
    private boolean csMode;
    private String version;
    /**
     * Boxed so the public setter can hold null, although the private constructor always receives a
     * primitive int.
     */
    private Integer requestId;

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public WebServiceParams() {
    }

    /**
     * Reached only from getWebServiceParams; the int requestId is autoboxed into the Integer
     * field.
     */
    private WebServiceParams(String nameSpace, String endPoint, String soapAction, String methodName, String[] propertyName, String[] propertyValue, boolean csMode, String version, int requestId) {
        this.nameSpace = nameSpace;
        this.endPoint = endPoint;
        this.soapAction = soapAction;
        this.methodName = methodName;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.csMode = csMode;
        this.version = version;
        this.requestId = requestId;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public String getMethodName() {
        return methodName;
    }

    public String[] getPropertyName() {
        return propertyName;
    }

    public String[] getPropertyValue() {
        return propertyValue;
    }

    public boolean isCsMode() {
        return csMode;
    }

    public String getVersion() {
        return version;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Works on the decimal text of requestId, so the id must have at least three characters, or
     * substring throws StringIndexOutOfBoundsException. The result is resolved in two steps.
     * Characters 1 and 2 pick the service endpoint. The whole id then picks the method.
     */
    public WebServiceParams getWebServiceParams(int requestId, String[] propertyName, String[] propertyValue) {
        String nameSpace = GlobalParams.NAMESPACE;
        String endPoint = GlobalParams.ENDPOINT;
        String methodName = null;
        boolean csMode = false;
        String version = "10";
        // The instance is created before the service lookup, so the early return below hands back
        // an object whose endpoint and method name are both still null.
        WebServiceParams webServiceParams = new WebServiceParams(nameSpace, null, null, null, propertyName, propertyValue, csMode, version, requestId);
        // The 2nd and 3rd digits of the request id select the web service
        String subRequestId = ((requestId + "").substring(1, 3));
        // For 10304 the text is "10304", substring(1, 3) gives "03", and the endpoint becomes the
        // base plus "ConsultationWebService?wsdl". The first digit is never checked, so 20304
        // would select the same service.
        if (subRequestId.equals("01")) {
            endPoint = endPoint + "UserWebService?wsdl";
        } else if (subRequestId.equals("02")) {
            endPoint = endPoint + "OrgWebService?wsdl";
        } else if (subRequestId.equals("03")) {
            endPoint = endPoint + "ConsultationWebService?wsdl";
        } else if (subRequestId.equals("04")) {
            endPoint = endPoint + "WechatDoctorWebService?wsdl";
        } else if (subRequestId.equals("05")) {
            endPoint = endPoint + "UserCloudImageWebService?wsdl";
        } else if (subRequestId.equals("06")) {
            endPoint = endPoint + "MedicalRecordWebService?wsdl";
        } else if (subRequestId.equals("07")) {
            endPoint = endPoint + "MdtWebService?wsdl";
        } else if (subRequestId.equals("08")) {
            endPoint = endPoint + "TransConsultationWebService?wsdl";
        } else if (subRequestId.equals("09")) {
            endPoint = endPoint + "ITNewTimeWebService?wsdl";
        } else {
            // An unknown service code such as "10" from 11001 ends here, with no endpoint and no
            // method name.
            return webServiceParams;
        }
        // Reached only for service codes "01" to "09".
        webServiceParams.setEndPoint(endPoint);

        // Matches the whole id, not just the last digits. Every listed case has service digits
        // that agree with the endpoint chosen above. For example, 10202 gives searchByLikeOrgName
        // on OrgWebService.
        switch (requestId) {
            case 10304:
                methodName = "getConsultationListByPatient";
                break;
            case 10303:
                methodName = "getConsultationListByUserId2";
                break;
            case 10320:
                methodName = "createCardSultation";
                break;
            case 10321:
                methodName = "getCardSultation";
                break;
            case 10101:
                methodName = "register";
                break;
            case 10102:
                methodName = "modifyPassword";
                break;
            case 10103:
                methodName = "modifyUserBaseInfo";
                break;
            case 10104:
                methodName = "login";
                break;
            case 10105:
                methodName = "certification";
                break;
            case 10106:
                methodName = "selectBalance";
                break;
            case 10107:
                methodName = "applyWithdraw";
                break;
            case 10108:
                methodName = "saveAndUpdateDataAccount2";
                break;
            case 10109:
                methodName = "deleteDataAccount";
                break;
            case 10110:
                methodName = "selectAllDataAccount";
                break;
            case 10111:
                methodName = "getPhoneCode";
                break;
            case 10112:
                methodName = "registerByPhoneNumber";
                break;
            case 10113:
                methodName = "registerByWechat";
                break;
            case 10114:
                methodName = "getContactsByOrgCode1";
                break;
            case 10115:
                methodName = "bindPhoneNumber";
                break;
            case 10116:
                methodName = "bindEMail";
                break;
            case 10131:
                methodName = "modifyPasswordByPhone";
                break;
            case 10118:
                methodName = "userIsExist";
                break;
            case 10119:
                methodName = "searchUser";
                break;
            case 10120:
                methodName = "loginByPhone";
                break;
            case 10121:
                methodName = "loginByWechat";
                break;
            case 10202:
                methodName = "searchByLikeOrgName";
                break;
            case 10132:
                methodName = "selectDataAccount";
                break;
            case 10308:
                methodName = "getConsultationBySessionId";
                break;
            case 10123:
                methodName = "setPayPassword";
                break;
            case 10124:
                methodName = "verifyPayPassword";
                break;
            case 10125:
                methodName = "getOrgContactDetail";
                break;
            case 10126:
                methodName = "getCarNumsListByUserId";
                break;
            case 10127:
                methodName = "createCard";
                break;
            case 10128:
                methodName = "getWithrawLisByUserId";
                break;
            case 10129:
                methodName = "removeCard";
                break;
            case 10401:
                methodName = "registerWeChatDoctor";
                break;
            case 10402:
                methodName = "cancelWeChatDoctor";
                break;
            case 10403:
                methodName = "selectWeChatDoctor";
                break;
            case 10501:
                methodName = "addUserCloudImage";
                break;
            case 10502:
                methodName = "deleteUserCloudImage";
                break;
            case 10503:
                methodName = "selectByUserId";
                break;
            case 10601:
                methodName = "createMedicalRecord";
                break;
            case 10602:
                methodName = "modifyMedicalRecord";
                break;
            case 10603:
                methodName = "getMedicalRecordsListByUserId";
                break;
            case 10604:
                methodName = "getMedicalRecordByUserMedicalId";
                break;
            case 10605:
                methodName = "deleteMedicalRecord";
                break;
            case 10606:
                methodName = "uploadMedicalAttachment";
                break;
            case 10607:
                methodName = "deleteMedicalAttachment";
                break;
            case 10608:
                methodName = "RedirectMedical";
                break;
            case 10609:
                methodName = "Receivables";
                break;
            case 10610:
                methodName = "AnswerRedirectMedical";
                break;
            case 10611:
                methodName = "getMedicalRedirectInfo";
                break;
            case 10801:
                methodName = "createTransConsultation";
                break;
            case 10802:
                methodName = "updateTransConsultation";
                break;
            case 10803:
                methodName = "getTransConsultationListByUserId";
                break;
            case 10804:
                methodName = "getTransConsultationListByPatient";
                break;
            case 10805:
                methodName = "endTransConsultation";
                break;
            case 10808:
                methodName = "deleteTransConsultation";
                break;
            case 10810:
                methodName = "uploadTransConsultationAttachments";
                break;
            case 10811:
                methodName = "searchCode";
                break;
            case 10901:
                methodName = "getAllPaper";
                break;
            case 10201:
                methodName = "getAllOrgs";
                break;
            case 10701:
                methodName = "getExpertList";
                break;
            case 10702:
                methodName = "getExpertDetail";
                break;
            // An id with a valid service code but no case, such as 10122, keeps its endpoint, but
            // its method name is null.
            default:
                break;
        }
        // May store null, as described at the default case, so callers must check the method name
        // before using it.
        webServiceParams.setMethodName(methodName);

        return webServiceParams;
    }
}

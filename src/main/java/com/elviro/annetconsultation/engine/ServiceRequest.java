/*
 * Describes one SOAP web-service call: the host, the WSDL address, the method name, and parallel
 * arrays of parameter names and values. create reads a numeric event code, picks the service WSDL
 * from its second and third digits and the method name from the full code, and returns a new
 * request. The getters then expose these values to whatever performs the call. Objects are built
 * either empty by the public constructor or fully by create through the private constructor.
 * Afterwards only wsdlUrl and methodName can be changed.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.util.ServerUrls;

/********************************************************
 * @function 描述服务器请求的类
 ********************************************************/
public class ServiceRequest {

    /**
     * create sets this from ServerUrls.webServiceUrl, while the WSDL is built from
     * medicalServiceUrl, so host and wsdlUrl come from two different settings.
     */
    private String host;
    /**
     * create builds it as medicalServiceUrl, then a service name, then "?wsdl".
     */
    private String wsdlUrl;//webservice的wsdl
    /**
     * Null for every request, since both constructors paths leave it null and no setter exists.
     */
    private String serviceTag;
    private String methodName;//方法名
    /**
     * Stored as the caller's array reference, not a copy, alongside paramValues.
     */
    private String[] paramNames;//参数名数组
    private String[] paramValues;//参数值数组
    /**
     * False for every request made by create; there is no setter.
     */
    private boolean flag;
    /**
     * create sets it to "10".
     */
    private String version;//接口版本号

    public ServiceRequest() {
    }

    public String getWsdlUrl() {
        return wsdlUrl;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getHost() {
        return host;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this request.
     */
    public String[] getParamNames() {
        return paramNames;
    }

    public String[] getParamValues() {
        return paramValues;
    }

    public String getServiceTag() {
        return serviceTag;
    }

    public String getVersion() {
        return version;
    }

    /**
     * @param ins         调用接口的事件码
     * @param paramNames  参数名数组
     * @param paramValues 参数值数组
     * @description 根据事件码选择wsdl地址和方法名
     */
    public ServiceRequest create(int ins, String[] paramNames, String[] paramValues) {
        // create ignores this object's own fields and builds a fresh request, so it can be called
        // on any instance, including one from the public constructor.
        String url = ServerUrls.webServiceUrl;
        String medicalworkUrl = ServerUrls.medicalServiceUrl;
        // Built first with a null WSDL and method so that an unknown module still returns a
        // request carrying the host, parameters and version.
        ServiceRequest request = new ServiceRequest(url, null, null, null, paramNames, paramValues, false, "10", ins);

        // The digits at index 1 and 2 of the code select the module: 10301 gives "03", the
        // Consultation service. A code with fewer than three digits makes substring throw
        // StringIndexOutOfBoundsException.
        String tag = ins + "";
        tag = tag.substring(1, 3);
        String retWsdl;
        // Each branch appends the service name directly to medicalServiceUrl, with no separator
        // added.
        if (tag.equals("01")) {
            //User模块
            retWsdl = medicalworkUrl + "UserWebService?wsdl";
        } else if (tag.equals("02")) {
            //Org模块
            retWsdl = medicalworkUrl + "OrgWebService?wsdl";
        } else if (tag.equals("03")) {
            //Consultation模块
            retWsdl = medicalworkUrl + "ConsultationWebService?wsdl";
        } else if (tag.equals("04")) {
            //WechatDoctor模块
            retWsdl = medicalworkUrl + "WechatDoctorWebService?wsdl";
        } else if (tag.equals("05")) {
            //UserCloudImageWebService模块
            retWsdl = medicalworkUrl + "UserCloudImageWebService?wsdl";
        } else if (tag.equals("06")) {
            //MedicalRecordWebService模块
            retWsdl = medicalworkUrl + "MedicalRecordWebService?wsdl";
        } else if (tag.equals("07")) {
            //MdtWebService模块
            retWsdl = medicalworkUrl + "MdtWebService?wsdl";
        } else if (tag.equals("08")) {
            //TransConsultationWebService模块
            retWsdl = medicalworkUrl + "TransConsultationWebService?wsdl";
        } else if (tag.equals("09")) {
            //ITNewTimeWebService模块
            retWsdl = medicalworkUrl + "ITNewTimeWebService?wsdl";
        } else
            return request;
        // Reached only for tags 01 to 09; any other tag has already returned, with wsdlUrl and
        // methodName both null.
        request.setWsdlUrl(retWsdl);

        // The full code picks the method. A code whose module digits matched but which has no case
        // here, such as 10117, keeps a WSDL address with a null method name.
        switch (ins) {
            /**
             * 用户管理-User
             */
            //注册
            case 10101:
                // User service codes are 101xx; each case only sets the method name and breaks,
                // leaving the WSDL chosen above.
                request.setMethodName("register");
                break;
            //修改密码
            case 10102:
                request.setMethodName("modifyPassword");
                break;
            //修改个人信息
            case 10103:
                request.setMethodName("modifyUserBaseInfo");
                break;
            //登录
            case 10104:
                request.setMethodName("login");
                break;
            //认证
            case 10105:
                request.setMethodName("certification");
                break;
            //查询账户余额
            case 10106:
                request.setMethodName("selectBalance");
                break;
            //提交提现申请
            case 10107:
                request.setMethodName("applyWithdraw");
                break;
            //保存并更新账户
            case 10108:
                request.setMethodName("saveAndUpdateDataAccount2");
                break;
            //删除账户
            case 10109:
                request.setMethodName("deleteDataAccount");
                break;
            //查询所有账户
            case 10110:
                request.setMethodName("selectAllDataAccount");
                break;
            //获取手机验证码
            case 10111:
                request.setMethodName("getPhoneCode");
                break;
            //手机注册
            case 10112:
                request.setMethodName("registerByPhoneNumber");
                break;
            //微信注册
            case 10113:
                request.setMethodName("registerByWechat");
                break;
            //根据机构编码获取联系人
            case 10114:
                request.setMethodName("getContactsByOrgCode1");
                break;
            //绑定电话
            case 10115:
                request.setMethodName("bindPhoneNumber");
                break;
            //绑定邮箱
            case 10116:
                request.setMethodName("bindEMail");
                break;
            //搜索用户
            case 10119:
                request.setMethodName("searchUser");
                break;
            //手机登录
            case 10120:
                request.setMethodName("loginByPhone");
                break;
            //微信登录
            case 10121:
                request.setMethodName("loginByWechat");
                break;
            //验证用户是否存在
            case 10118:
                request.setMethodName("userIsExist");
                break;
            // Change of password by phone, in the same User service.
            case 10131:
                request.setMethodName("modifyPasswordByPhone");
                break;
            // Single-account lookup in the User service, next to selectAllDataAccount for 10110.
            case 10132:
                request.setMethodName("selectDataAccount");
                break;
            //设置支付密码
            case 10123:
                request.setMethodName("setPayPassword");
                break;
            //验证支付密码
            case 10124:
                request.setMethodName("verifyPayPassword");
                break;
            //查询机构联系人信息
            case 10125:
                request.setMethodName("getOrgContactDetail");
                break;
            //根据用户id获取卡号列表
            case 10126:
                request.setMethodName("getCarNumsListByUserId");
                break;
            //新建卡
            case 10127:
                request.setMethodName("createCard");
                break;
            //根据用户id获取提现列表
            case 10128:
                request.setMethodName("getWithrawLisByUserId");
                break;
            //删除卡
            case 10129:
                request.setMethodName("removeCard");
                break;
            /**
             * 组织管理-Org
             */
            //获取所有医院
            case 10201:
                // Org service codes are 102xx: the full hospital list and a fuzzy name search.
                request.setMethodName("getAllOrgs");
                break;
            //模糊搜索医院
            case 10202:
                request.setMethodName("searchByLikeOrgName");
                break;
            /**
             * 会诊管理-Consultation
             */
            //根据用户id获取会诊列表
            case 10303:
                // Consultation service codes are 103xx; the case order does not matter, since each
                // code is a distinct label.
                request.setMethodName("getConsultationListByUserId2");
                break;
            //根据患者获取会诊列表
            case 10304:
                request.setMethodName("getConsultationListByPatient");
                break;
            //创建卡会诊
            case 10320:
                request.setMethodName("createCardSultation");
                break;
            //获取卡会诊
            case 10321:
                request.setMethodName("getCardSultation");
                break;
            //根据sessionid获取会诊信息
            case 10308:
                request.setMethodName("getConsultationBySessionId");
                break;
            /**
             * 微信公众号医生模块-WeChat
             */

            //新增微信公众号医生信息
            case 10401:
                // WechatDoctor service codes are 104xx: register, cancel and look up a doctor
                // entry.
                request.setMethodName("registerWeChatDoctor");
                break;
            //取消微信公众号医生
            case 10402:
                request.setMethodName("cancelWeChatDoctor");
                break;
            //获取微信公众号医生信息
            case 10403:
                request.setMethodName("selectWeChatDoctor");
                break;
            /**
             * 用户云图管理-UserCloudImage
             */
            //新增用户云图
            case 10501:
                // UserCloudImage codes are 105xx; 10503 queries by user id.
                request.setMethodName("addUserCloudImage");
                break;
            //删除
            case 10502:
                request.setMethodName("deleteUserCloudImage");
                break;
            //根据用户Id查询用户云图
            case 10503:
                request.setMethodName("selectByUserId");
                break;
            /**
             * 诊疗管理-MedicalRecord
             */
            //新增诊疗记录
            case 10601:
                // MedicalRecord codes are 106xx: they create, modify, list, fetch and delete
                // records, manage attachments and handle transfers.
                request.setMethodName("createMedicalRecord");
                break;
            //修改诊疗记录
            case 10602:
                request.setMethodName("modifyMedicalRecord");
                break;
            //根据诊疗用户Id获取诊疗记录列表
            case 10603:
                request.setMethodName("getMedicalRecordsListByUserId");
                break;
            //查询诊疗记录
            case 10604:
                request.setMethodName("getMedicalRecordByUserMedicalId");
                break;
            //根据诊疗记录id删除诊疗记录
            case 10605:
                request.setMethodName("deleteMedicalRecord");
                break;
            //上传附件到诊疗记录
            case 10606:
                request.setMethodName("uploadMedicalAttachment");
                break;
            //删除诊疗记录中的附件
            case 10607:
                request.setMethodName("deleteMedicalAttachment");
                break;
            //诊疗转诊
            case 10608:
                request.setMethodName("RedirectMedical");
                break;
            // Routed to the MedicalRecord service because its module digits are 06.
            case 10609:
                request.setMethodName("Receivables");
                break;
            //回复转诊
            case 10610:
                request.setMethodName("AnswerRedirectMedical");
                break;
            //获取诊疗转诊信息
            case 10611:
                request.setMethodName("getMedicalRedirectInfo");
                break;
            // Its module digits are 09, so this method is called on the ITNewTime service, even
            // though the case sits among the MedicalRecord entries.
            case 10901:
                request.setMethodName("getAllPaper");
                break;
            /**
             * 多学科会诊
             */
            //获取专家列表
            case 10701:
                // Mdt service codes are 107xx: the expert list and one expert's details.
                request.setMethodName("getExpertList");
                break;
            //获取专家详情
            case 10702:
                request.setMethodName("getExpertDetail");
                break;
            // Codes 108xx go to the TransConsultation service; the cases here cover create,
            // update, listing, end, delete, attachment upload and code search.
            case 10801:
                request.setMethodName("createTransConsultation");
                break;
            case 10802:
                request.setMethodName("updateTransConsultation");
                break;
            case 10803:
                request.setMethodName("getTransConsultationListByUserId");
                break;
            case 10804:
                request.setMethodName("getTransConsultationListByPatient");
                break;
            case 10805:
                request.setMethodName("endTransConsultation");
                break;
            case 10808:
                request.setMethodName("deleteTransConsultation");
                break;


            case 10810:
                request.setMethodName("uploadTransConsultationAttachments");
                break;
            case 10811:
                request.setMethodName("searchCode");
                break;

        }
        // For a known module the returned request always has a WSDL address; methodName stays null
        // when no case matched.
        return request;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * Public setters let callers point a request built by create at another WSDL or method.
     */
    public void setWsdlUrl(String wsdlUrl) {
        this.wsdlUrl = wsdlUrl;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * @param paramNames  参数名数组
     * @param paramValues 参数值数组
     * @param version     接口版本号
     * @param wsdlUrl     用于调用webservice,即wsdl地址
     * @param methodName  用于调用webservice,即方法名
     */
    private ServiceRequest(String host, String wsdlUrl, String serviceTag, String methodName, String[] paramNames, String[] paramValues, boolean flag, String version, int ins) {
        // Reachable only from create; the public no-argument constructor leaves every field null
        // or false.
        this.host = host;
        this.wsdlUrl = wsdlUrl;
        this.serviceTag = serviceTag;
        this.methodName = methodName;
        this.paramNames = paramNames;
        this.paramValues = paramValues;
        this.flag = flag;
        this.version = version;
    }
}

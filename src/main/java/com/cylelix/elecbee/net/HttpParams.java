/*
 * Holds the key strings used in request parameters and, in APIAuthorUtil, also as preference keys.
 * Several constants share one string under different names, so a key can be reached more than one
 * way. USER_ACCOUNT ("userCode") is both the account key sent to the server and the preference key
 * whose value forms part of the signature.
 */
package com.cylelix.elecbee.net;

/**
 * 请求参数KEY
 *
 */
public class HttpParams {

    /**
     * Literal key "sRand".
     */
    public static final String SRAND = "sRand";

    // 通用URL标签
    public static final String ENT_ID = "entId";
    /**
     * Spelled "timesTamp" with a capital T; APIAuthorUtil sends the timestamp under exactly this
     * string.
     */
    public static final String TIMESTAMP = "timesTamp";
    public static final String ID = "id";
    public static final String SIGNATURE = "signature";
    /**
     * The value is "userId", which differs from USER_ID further down, whose value is
     * "orgRelationId".
     */
    public static final String U_ID = "userId";
    /**
     * The only non-final key here, so its value can be reassigned at runtime.
     */
    public static String ROLE = "role";
    /**
     * Same string as USER_ID; APIAuthorUtil uses it both to read the stored value and to send it.
     */
    public static final String ORGRELATION_ID = "orgRelationId";
    // 登录页请求参数
    public static final String USER_ACCOUNT = "userCode";
    public static final String USER_PASSWORD = "password";
    // SSO请求参数
    public static final String TEST = "test";

    // 首页菜单请求参数
    public static final String ROLE_ID = "roleId";

    //设备列表参数

    public static final String DATA_DATE = "dataDate";
    /**
     * Literal key "receiveTime".
     */
    public static final String RECEIVE_TIME = "receiveTime";

    public static final String DEV_ID = "devId";
    public static final String DEV_IDS = "devIds";
    public static final String DEV_PARAMIDS = "devParamIds";
    public static final String DEV_PARAMID = "devParamId";
    //指标标识
    public static final String PARAM_ID="paramId";
    public static final String PARAM_NAME="paramName";
    public static final String PARAM_UNIT="paramUnit";
    //群组标识
    public static final String GROUP_CODE="groupCode";
    // 管理菜单请求参数
    public static final String EDIT_ROLE = "edit_role";
    public static final String ADD_ROLE = "add_role";
    //群组请求参数
    public static final String ECCAREA = "eccArea";
    public static final String ECC_ID = "eccId";
    public static final String ECC_NAME = "eccName";
    /**
     * The value is "eneTypes", the plural of ENE_TYPE's "eneType".
     */
    public static final String ECC_TYPES = "eneTypes";

    //日月季年请求参数
    public static final String TYPE = "type";
    public static final String STATUS = "status";


    // 配置管理属性请求参数
    public static final String CONTACT_INFO = "contactInfo";
    public static final String PHONE = "phone";
    /**
     * Same string as USERNAME further down.
     */
    public static final String USER_NAME = "userName";
    public static final String SUGGESTION = "suggestion";
    /**
     * The key sent for LEADER_NAME is "person".
     */
    public static final String LEADER_NAME = "person";
    public static final String NEW_PASSWORD = "newPassword";

    // 地区列表请求参数
    public static final String PROVINCE = "userProvince";
    /**
     * CITY through AREA_CODE, and PROVINCE above them, hold the same strings as USERPROVINCE
     * through USERAREACODE below.
     */
    public static final String CITY = "userCity";
    public static final String AREA = "userArea";
    public static final String ADDRESS = "userAddress";
    public static final String PROVINCE_CODE = "userProvinceCode";
    public static final String CITY_CODE = "userCityCode";
    public static final String AREA_CODE = "userAreaCode";

    // 设备详情
    public static final String DEV_NAME = "devName";
    public static final String PARENT_NAME = "parentName";
    public static final String METER_NAME = "meterName";
    public static final String METER_ID = "meterId";
    //监控曲线
    public static final String DEV_NUM="devNum";
    //设备列表
    public static final String PAGE="page";
    public static final String PAGE_SIZE="pageSize";
    public static final String PARENT_ID="parentId";
    //新用户地址信息
    public static final String USERPROVINCE = "userProvince";
    public static final String USERCITY = "userCity";
    public static final String USERAREA = "userArea";
    public static final String USERADDRESS = "userAddress";
    public static final String USERPROVINCECODE = "userProvinceCode";
    public static final String USERCITYCODE = "userCityCode";
    public static final String USERAREACODE = "userAreaCode";
    //企业电量电费信息
    public static final String ENTERPRISEELECTR="enterpriseElectr";
    public static final String ENTERPRISEPOWER="enterprisePower";
    public static final String CYCLE="cycle";

    //服务信息
    public static final String P_NAME="productName";
    public static final String P_UNIT="productUnit";
    public static final String P_DEV_ID = "pDevId";
    //电量-日月年电费分析
    public static final String ENTERPRISEID="enterpriseId";
    public static final String INDUSTRYCODE="industryCode";
    public static final String INDUSTRYNAME="industryName";

    public static final String ENTNAME="entName";
    public static final String FORMATFORMID="formatFormId";
    public static final String FORMAT_FORMNAME="formatFormName";
    /**
     * USERENTERID and USER_ENTERID hold the identical string "userEnterid".
     */
    public static final String USERENTERID="userEnterid";
    public static final String USER_ENTERID = "userEnterid";

    /**
     * USER_ID has the same value as ORGRELATION_ID, and COMPANY_ID has the same value as ENT_ID.
     */
    public static final String USER_ID = "orgRelationId";
    public static final String COMPANY_ID = "entId";
    public static final String ENE_TYPE = "eneType";
    public static final String DEV_XS = "devXs";
    public static final String ORIG_DATAS = "origDatas";
    /**
     * Differs from DEV_XS only in the case of the final letter, so the server sees two distinct
     * keys.
     */
    public static final String DEV_XSS = "devXS";
    public static final String ENERGYCONSUMPTION="energyConsumption";
    /**
     * START_DATE and END_DATE share their strings with START_TIME and END_TIME below.
     */
    public static final String START_DATE = "startTime";
    public static final String END_DATE = "endTime";
    public static final String MSG = "msg";
    public static final String ROLE_NAME = "roleName";
    public static final String REMARK = "remark";
    public static final String USERENTERPRISE="userEnterprise";
    public static final String USERNAME="userName";


    //能耗一览表
    public static final String OUTPUT="outPut";
    public static final String COST = "cost";
    public static final String RATE="rateValue";
    //一体机
    public static final String START_TIME = "startTime";
    /**
     * Same string as END_DATE above.
     */
    public static final String END_TIME  = "endTime";
    public static final String SEQUENCE ="sequence";

}

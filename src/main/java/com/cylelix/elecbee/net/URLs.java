package com.cylelix.elecbee.net;

/**
 * 接口URL实体类
 */
public class URLs {
    //服务器地址
    private static final String HOST = "http://203.0.113.10:8080/";

    //子系统前缀
    private static final String HEADER_URL = "dmf/";
    //账户中心
    //登录接口
    public static final String LOGIN_URL = HOST + HEADER_URL + "appDMFLoginAction/login.do";
    //发送手机验证码接口
    public static final String SENDCAPTCHA_URL = HOST + HEADER_URL + "appDMFLoginAction/sendCaptcha.do";
    //校验手机验证码接口
    public static final String VALIDATECAPTCHA_URL = HOST + HEADER_URL + "appDMFLoginAction/validateCaptcha.do";
    //注册接口
    public static final String REGISTER = HOST + HEADER_URL + "appDMFLoginAction/register.do";
    //查询行业信息
    public static final String QERUYINDUSTRYINFO = HOST + HEADER_URL + "appDMFLoginAction/queryIndustryInfo.do";
    //获取重置密码短信验证码
    public static final String SEND_CAPTCHA_FORGETPWD = HOST + HEADER_URL + "appDMFLoginAction/sendCaptchaForgetpwd.do";
    //重置密码
    public static final String RESET_PASSWORD = HOST + HEADER_URL + "appDMFLoginAction/passwordReset.do";
    //根据电话号码修改用户信息
    public static final String UPDATE_PHONE = HOST + HEADER_URL + "appDMFLoginAction/updateUserInfoByPhone.do";
    //查询企业关联的采集指标
    public static final String QUERY_ECC_ENE = HOST + HEADER_URL + "eneManageAction/queryEnergyCostById.do";
    //根据企业名称模糊查询所有用能企业
    public static final String QERUYENTBYNAME = HOST + HEADER_URL + "appDMFLoginAction/queryEntByName.do";
    //企业中心
    //查询角色信息
    public static final String GET_ROLES = HOST + HEADER_URL + "appEntCenterAction/queryRoleInfo.do";


    //修改用户信息
    public static final String UPDATE_ACCOUNT_INFO = HOST + HEADER_URL + "appDMFLoginAction/updateUserInfo.do";
    //注销用户
    public static final String LOG_OFF = HOST + HEADER_URL + "appDMFLoginAction/deleteUserInfo.do";
    //常见问题
    public static final String FAQ = HOST + HEADER_URL + "appDMFLoginAction/queryUseHelpInfo.do";
    //意见反馈
    public static final String FEED_BACK = HOST + HEADER_URL + "appDMFLoginAction/saveSuggestionInfo.do";
    //保存抄表数据
    public static final String INSERT_METER_DATA = HOST + HEADER_URL
            + "meterManageAction/insertMeterData.do";

    //获取抄表信息
    public static final String QUERY_HISMETERREAD = HOST + HEADER_URL + "meterManageAction/queryHisMeterRead.do";
    //排名
    public static final String EN_RANK = HOST + HEADER_URL + "eneManageAction/queryEnergyUnitRanking.do";
    //修改抄表信息
    public static final String UPDATEMETERDATA =HOST + HEADER_URL+"meterManageAction/updateMeterData.do";
    //下载抄表数据表格
    public static final String DOWN_REPORT= HOST + HEADER_URL +"meterManageAction/exportExcel.do";
    //按日查询用能单位及关联信息
    public static final String QUERY_ENE = HOST + HEADER_URL+"eneManageAction/queryEntAllEnergyByDate.do";
    //查询电量对比数据
    public static final String QUERYTHANELECTRICITY =HOST + HEADER_URL+"appElectrfeesAction/queryThanElectricity.do";
    //查询单位能耗关联指标数值历史数据
    public static final String QUERY_UNIT_ENE = HOST + HEADER_URL +"eneManageAction/queryEccDataByDate.do";

    //保存用能单位/关联指标/采集值
    public static final String ADD_ENT_ECC_DATA = HOST + HEADER_URL + "eneManageAction/saveEntEccData.do";
    //根据日期和用能ctddevId 查询能回数据
    public static final String ECC_HISTORY= HOST + HEADER_URL +"eneManageAction/queryEccHistoryData.do";
    //用能单位能耗框架
    public static final String ECC_FRAMEWORK= HOST + HEADER_URL +"eneManageAction/queryEntAllEnergy.do";

    //查询能源详情
    public static final String QUERYDEVINFOBYDEVID = HOST + HEADER_URL + "eneManageAction/queryDevInfoByDevId.do";
    //修改能源参数
    public static final String UPDATE_METER = HOST + HEADER_URL+"appEntCenterAction/updateMeterInfo.do";
    //修改指标
    public static final String UPDATE_ECC = HOST + HEADER_URL+"appEntCenterAction/updateEccInfo.do";
    //删除能源参数
    public static final String DELETE_METER = HOST + HEADER_URL+"appEntCenterAction/deleteMeterInfo.do";
    //添加能源参数
    public static final String ADD_METER = HOST + HEADER_URL+"appEntCenterAction/saveMeterInfo.do";
    //删除指标
    public static final String DELETE_ECC =HOST + HEADER_URL+"appEntCenterAction/deleteEccInfo.do";
    //添加常用联系人
    public static final String ADD_CONTACT = HOST + HEADER_URL + "appEntCenterAction/saveLinkmanInfo.do";
    //获取常用联系人
    public static final String GET_CONTACTS = HOST + HEADER_URL + "appEntCenterAction/queryLinkmanInfo.do";
    //删除常用联系人
    public static final String DELETE_CONTACTS = HOST + HEADER_URL + "appEntCenterAction/deleteLinkmanInfo.do";
    //查询能源使用信息
    public static final String QUERY_METERDATAS_BY_DATE =HOST + HEADER_URL+"meterManageAction/queryMeterDatasByDate.do";
    //查询超标表计
    public static final String QUERY_METERPERCENT =  HOST + HEADER_URL+"meterManageAction/queryMeterPercent.do";
    //查询能源未上传表计
    public static final String QUERY_METERSUM_DATA = HOST + HEADER_URL+"meterManageAction/queryMeterSumData.do";
    //查询角色权限信息
    public static final String QUERY_PERMISSIONS = HOST + HEADER_URL + "rolePermissionAction/querAllRolePermission.do";
    //保存角色权限信息
    public static final String UPDATE_PERMISSIONS = HOST + HEADER_URL + "rolePermissionAction/saveRolePermission.do";
    //添加角色
    public static final String ADD_ROLE =  HOST + HEADER_URL+"appEntCenterAction/saveRoleInfo.do";
    //删除角色
    public static final String DELETE_ROLE = HOST + HEADER_URL+"appEntCenterAction/deleteRoleInfo.do";
    //修改角色
    public static final String UPDATE_ROLE = HOST + HEADER_URL +"appEntCenterAction/updateRoleInfo.do";
    //查询能源参数
    public static final String GET_METERS = HOST + HEADER_URL+"appEntCenterAction/queryMeterInfo.do";
    //查询指标
    public static final String GET_ECC = HOST + HEADER_URL+"appEntCenterAction/queryEccInfo.do";
    //添加指标
    public static final String ADD_ECC =  HOST + HEADER_URL+"appEntCenterAction/saveEccInfo.do";
    //选择指标
    public static final String GET_INDEXES = HOST + HEADER_URL+"appEntCenterAction/queryEneParam.do";
    //修改电表信息
    public static final String UPDATE_METER_INFO = HOST + HEADER_URL+"appEntCenterAction/updateDevInfo.do";
    //添加电表
    public static final String ADD_METER_INFO =  HOST + HEADER_URL+"appEntCenterAction/saveDevInfo.do";
    //查询单位能耗信息
    public static final String QUERY_ECC = HOST + HEADER_URL +"appEntCenterAction/queryEccInfoById.do";
    //删除单位能耗信息
    public static final String ECC_DELETE = HOST + HEADER_URL + "eneManageAction/deleteEntEccData.do";
    //查询设备
    public static final String QUERY_DEVINFO = HOST + HEADER_URL +"appEntCenterAction/queryDevInfo.do";
    //删除电表信息
    public static final String DELETE_METER_INFO = HOST +HEADER_URL+ "appEntCenterAction/deleteDevInfo.do";
    //单位能耗下载报表
    public static final String DOWNLOAD_ECC_REPORT = HOST +HEADER_URL+ "eneManageAction/exportExcel.do";
    //加入集团
    public static final String JION_ON = HOST + HEADER_URL +"appEntCenterAction/insertGroupEnt.do";


}

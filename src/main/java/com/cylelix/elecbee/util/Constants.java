package com.cylelix.elecbee.util;

/**
 * 常量。
 */
public class Constants {

	/** 网络请求 tag */
	public static final String TAG = "elecbee";
	/** 偏好设置中的角色 id */
	public static final String ROLE_ID = "roleId";
	/** 偏好设置中的业态形式列表（登录返回的 ytxsType 数组） */
	public static final String YTXSTYPE = "ytxsType";
	/** 用能单元详情中的产品名称 */
	public static final String PRODUCT_NAME = "productName";
}

package com.fanzhou;

/**
 * 应用配置。
 */
public class AppConfig {
	/** 是否显示钱包 */
	public static boolean purseEnabled = false;
	/** 皮肤模式 */
	public static int skinMode = 0;
	/** 是否使用定制首页 */
	public static boolean USE_CUSTOM_HOME = false;
	/** 定制首页地址 */
	public static String CUSTOM_HOME_URL = "";
	/** 微信开放平台的应用 id */
	public static String WECHAT_APP_ID = "wxelnorenmobile";
	/** 签到请求的签名密钥，拼在签名串之后 */
	public static String PUNCH_SIGN_KEY = "elnoren-office-punch";
}

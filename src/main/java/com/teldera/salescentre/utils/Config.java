/*
 * Holds the app's fixed configuration strings: an encryption seed, the names of two
 * SharedPreferences files, and, in SP, the keys for stored values such as start count, device ID,
 * account, password, current mall or store, user info and auth rules. Saved values can only be
 * read back while these key strings stay unchanged.
 */
package com.teldera.salescentre.utils;

public class Config {
	/**
	 * 加密种子
	 */
	public static final String ENCRYPT_SEED = "ENCRYPT_SEED_PLACEHOLDER";

	/**
	 * 简装版SharedPreferences文件名
	 */
	public static final String SALES_SP_FILE = "sales_preferences";

	public static final String APP_SP_FILE = "app_preferences";

	/**
	 * SharedPreferences相关配置，由特定事件触发写入
	 *
	 */
	public interface SP {

		String START_COUNT = "start_count";
		String DEVICE_ID = "device_id";
		String VERSION_CODE = "version_code";
		String ENV_TAG = "env_tag";

		//我的帐号、密码
		String MY_ACCOUNT = "MY_ACCOUNT";
		String MY_PASSWORD = "MY_PASSWORD";

		String STORE_SITE = "store_site";
		String ORDER_SITE = "order_site";

		String CONTRACT_AGREEMENT = "contract_agreement";

		String DATA_PRIVILEGE = "data_privilege";

		String CURRENT_MALL_STORE = "current_mall_store";
		String MALL_STORE_LIST = "mall_store";

		//用户信息、权限
		String MY_USER_INFO = "MY_USER_INFO";
		String CURR_ROLE_DATA = "curr_role_data";
		String MY_AUTH_RULE_LIST = "MY_AUTH_RULE_LIST";
	}
}

/*
 * Collects fixed SharedPreferences file and key names, upload limits and request codes used across
 * the app.
 */
package com.norvonix.iaishan.common.constants;

public final class Constants {

	public static final String SHARED_PREFERENCES_ACCOUNT_NAME = "ACCOUNT";
	public static final String SHARED_PREFERENCES_ACCOUNT_KEY_ACCOUNT = "account";
	public static final String SHARED_PREFERENCES_ACCOUNT_KEY_PASSWORD = "password";

	// 表示缓存的用户登录后的token，用于读取成功后保存
	public static final String SHARED_PREFERENCES_ACCOUNT_KEY_TOKEN = "token";

	/**
	 * Kept in its own preferences file apart from ACCOUNT, so the short keys below cannot clash
	 * with the account keys.
	 */
	public static final String SHARED_PREFERENCES_MAX_ID_NAME = "MAXID";

	// 存储最大新闻id的key
	public static final String SHARED_PREFERENCES_MAX_ID_KEY_NEWS = "NEWS";

	// 存储最大公告id的key
	public static final String SHARED_PREFERENCES_MAX_ID_KEY_ANNOUNCE = "ANNOUNCE";

    public static final int PIC_MAX_SIZE = 9;

    public static final int VIDEO_MAX_SIZE = 30;

    public static final int REQUEST_PERMISSION = 0x65;

    /**
     * The result codes are distinct, so a single result handler can branch on them without
     * overlap.
     */
    public static class Result {

        public static final int RESULT_OPERATION_IMAGE = 10001;

        public static final int RESULT_OPERATION_VIDEO_TAKE = 10002;

        public static final int RESULT_SELECT_VIDEO = 10003;

        public static final int RESULT_TRIM_VIDEO = 10004;
    }
}

/*
 * Maps the integer codes of server responses to named constants: 0 is success, 1 to 10 name
 * app-level failures, and 403, 404 and 500 reuse the matching HTTP status numbers.
 */
package com.norvonix.iaishan.common.constants;

/**
 * These are plain int constants rather than an enum, so a received code outside this set matches
 * none of them and needs its own fallback branch.
 */
public class ResponseCode {

    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * 失败
     */
    public static final int CODE_FAILURE = 1;

    /**
     * 账号被锁定
     */
    public static final int CODE_ACCOUNT_LOCKED = 2;

    /**
     * 会话过期
     */
    public static final int CODE_EXPIRED_TOKEN = 3;

    /**
     * 账号密码错误
     */
    public static final int CODE_WRONG_PWD_ACCOUNT = 4;

    public static final int CODE_NOT_LOGIN = 5;

    /**
     * 参数非法，格式错误
     */
    public static final int CODE_INVALID_PARAMETER = 6;

    /**
     * 参数长度不正确
     */
    public static final int CODE_LENGTH_LIMIT = 7;

    /**
     * 参数为空
     */
    public static final int CODE_NULL_PARAMETER = 8;

    /**
     * 上传资源大小超限
     */
    public static final int CODE_TOO_BIG_SIZE = 9;

    /**
     * 上传资源类型不支持
     */
    public static final int CODE_TYPE_UNSUPPORTED = 10;
    /**
     * 请求的资源不存在
     */
    public static final int CODE_RESOURCE_NOT_EXIST = 404;
    /**
     * 无权访问
     */
    public static final int CODE_NO_PERMISSION = 403;
    /**
     * 服务器内部错误
     */
    public static final int CODE_SERVER_ERROR = 500;
}

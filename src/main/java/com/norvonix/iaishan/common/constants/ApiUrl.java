/*
 * Holds the server base address and the relative endpoint paths that the app's requests use.
 */
package com.norvonix.iaishan.common.constants;

public class ApiUrl {

	/**
	 * Ends in a slash while none of the paths below start with one, so SERVER_HOST + LOGIN_POST
	 * gives exactly one separator.
	 */
	public final static String SERVER_HOST = "https://api.service.example/";
	public final static String LOGIN_POST = "login";
	public final static String GETMODULES = "api/modules";
	public final static String FORGET_PASSWORD = "api/forget";
	public final static String CHANGEMIMA = "api/change";
	public final static String SENDHEAN = "api/headshot";
	/**
	 * template/news and template/good each have a matching path that adds /info.
	 */
	public final static String TEMPLATENEWS = "template/news";
	public final static String NEWINFO = "template/news/info";
	public final static String TEMPLATEGOOD = "template/good";
	public final static String TEMPLATEGOOD_INFO = "template/good/info";
	public final static String CHATS = "api/chats";
    public final static String USERLIST = "api/userlist";
    public final static String UNREAD = "api/unread";
    public final static String SEND_MESSAGE = "api/message";
    public final static String REPLY = "api/reply";
    public final static String UPLOAD_SHOW = "api/chat/add";
    public final static String UPLOAD_FILE = "file/upload";
    public final static String UPLOAD_VIDEO = "file/video/upload";
    public final static String CHAT_DELETE = "api/chat/delete";

    /*任务模块*/
    public final static String GET_TASK = "api/tasks";
    public final static String TASK_SCORE = "api/task/score";
    public final static String TASK_INFO = "template/task/info";
    public final static String MIND = "api/task/content/upload";
    /**
     * Announcement list, add, delete and detail paths; only the detail path is under template/.
     */
    public final static String ANNOUNCE = "api/announces";
    public final static String ANNOUNCE_PUBLISH = "api/announce/add";
    public final static String ANNOUNCE_DELETE = "api/announce/delete";
    public final static String ANNOUNCE_DETAIL = "template/announce/info";
}

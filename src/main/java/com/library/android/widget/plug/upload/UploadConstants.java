/*
 * Shared constants for the upload component: role codes, operation codes under OPT_KEY, task
 * status codes, plus keys and sizes. The codes are plain ints, so numbers repeat across groups;
 * OPT_JOIN_UPLOAD and UPLOADING_FILE_FRAGMENT_NO are both 1. Such values are told apart only by
 * the key or context they are used with.
 */
package com.library.android.widget.plug.upload;

/**
 * Every field is static. SPLIT_PART_SIZE_BYTE is 1024*1024*5 = 5,242,880 bytes. Only
 * UPLOAD_TASK_RECEIVER_ACTION is not final, so it can be reassigned at runtime.
 */
public class UploadConstants {
	//五兆/单位字节
	public static final int SPLIT_PART_SIZE_BYTE = 1024 * 1024 * 5;
	
	//上传的客户端唯一键值
	public static final String UPLOAD_ASYNC_HTTP_CLIENT_KEY = "upload";
	
	//上传任务对外的角色
	public static final int ROLE_ACTOR = 3;
	//上传任务占位
	public static final int ROLE_ACTOR_PREPARE = 4;
	//上传任务开始
	public static final int ROLE_ACTOR_START = 5;
	
	//上传推送
	public static final int ROLE_ACTOR_PUSH = 6;
	//暂停后调起
	public static final int ROLE_ACTOR_RESUME = 7;
	//主动调用暂停服务
	public static final int ROLE_ACTOR_PAUSE = 8;
	//关闭上传任务
	public static final int ROLE_ACTOR_STOP = 9;
	
	//有无任务正在上传（角色为observer时）
	public static final String ROLE_OBSERVER_HAS_UPLOADING_TASK = "has_uploading_task";
	
	
	//没有分片正在上传
	public static final int UPLOADING_FILE_FRAGMENT_NO = 1;
	//有分片正在上传
	public static final int UPLOADING_FILE_FRAGMENT_YES = 0;
	
	//操作用键名
	public static final String OPT_KEY = "opt";
	
	//对Service IntentService说:没有任务需要操作
	public static final int OPT_NOTHING = 0;
	//对Service IntentService说:加入上传任务队列
	public static final int OPT_JOIN_UPLOAD = 1;
	//对Service IntentService说:直接开始上传
	public static final int OPT_START_UPLOAD = 2;
	//对Service IntentService说:暂停上传
	public static final int OPT_PAUSE_UPLOAD = 3;
	//对Service IntentService说:取消暂停，开始上传
	public static final int OPT_RESUME_UPLOAD = 4;
	//对Service IntentService说:取消当前任务
	public static final int OPT_CANCEL_UPLOAD = 5;
	//对Service IntentService说:开始下一个等待中的上传任务
	public static final int OPT_NEXT_TASK_UPLOAD = 6;
	//对跟踪者说:有订阅者加入
	public static final int OPT_ADD_SUBSCRIBER = 7;
	
	//上传队列最大任务数量设置
	public static final String MAX_UPLOAD_TASK_KEY = "max_upload_task";
	
	//等待上传
	public static final int UPLOAD_TASK_STATUS_PREPARE = 1;
	//准备
	public static final int UPLOAD_TASK_STATUS_READY = 2;
	//等待中
	public static final int UPLOAD_TASK_STATUS_WAITING = 3;
	//开始
	public static final int UPLOAD_TASK_STATUS_START = 4;
	//正在上传
	public static final int UPLOAD_TASK_STATUS_UPLOADING = 5;
	//上传停止（服务器端）
	public static final int UPLOAD_TASK_STATUS_STOP = 6;
	//取消暂停
	public static final int UPLOAD_TASK_STATUS_RESUME = 7;
	//上传取消（人为操作）
	public static final int UPLOAD_TASK_STATUS_CANCEL = 8;
	//上传失败（异常）
	public static final int UPLOAD_TASK_STATUS_FAIL = 9;
	//上传成功（服务端返回）
	public static final int UPLOAD_TASK_STATUS_SUCCESS = 10;

	//上传传递附加信息的key
	public static final String EXTRA_INFO_KEY = "extra_info";
	
	public static final String DEBUG_WHOES_COMMAND = "debug_whoes_command";
	
	//消息接收者编号(和主页对应)
	public static String UPLOAD_TASK_RECEIVER_ACTION = "com.example.Upload.Task.Receiver";
	
	/**
	 * 1024*1024*50 = 52,428,800 bytes; the product fits in an int before it is widened to long.
	 */
	public static final long SAFE_AVAILABLE_EXTERNAL_MEMORY_SIZE = 1024*1024*50; 
	
}

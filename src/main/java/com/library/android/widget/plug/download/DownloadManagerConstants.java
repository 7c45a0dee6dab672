/*
 * Shared broadcast actions, intent keys and numeric status codes for the download plug.
 */
package com.library.android.widget.plug.download;

public class DownloadManagerConstants {
    /**
     * Action matched by the filter that DownloadManagerReceiver supplies; these three fields are
     * not final, so they can be reassigned at run time.
     */
    public static String DOWNLOAD_RECEIVER_ACTION = "com.zennotec.download.Receiver";
    public static String DOWNLOAD_GROUP_RECEIVER_ACTION = "com.zennotec.download.group.Receiver";
    /**
     * Intent extra naming who sent a command; the receiver only logs it.
     */
    public static String DEBUG_WHOES_COMMAND = "debug_whoes_command";

    /**
     * 作为安全的可用空间来使用
     */
    public final static long SAFE_AVAILABLE_EXTERNAL_MEMORY_SIZE = 50 * 1024 * 1024; //50M大小
    /**
     * Status codes 1 to 11 are passed as the status argument of publishDownloadStatus; the
     * response handler sends FAIL and SUCCESS.
     */
    public final static int DOWNLOAD_TASK_STATUS_PREPARE = 1;
    public final static int DOWNLOAD_TASK_STATUS_READY = 2;
    public final static int DOWNLOAD_TASK_STATUS_WAITING = 3;
    public final static int DOWNLOAD_TASK_STATUS_START = 4;
    public final static int DOWNLOAD_TASK_STATUS_DOWNLOADING = 5;
    public final static int DOWNLOAD_TASK_STATUS_STOP = 6;
    public final static int DOWNLOAD_TASK_STATUS_RESUME = 7;
    public final static int DOWNLOAD_TASK_STATUS_CANCEL = 8;
    public final static int DOWNLOAD_TASK_STATUS_FAIL = 9;
    public final static int DOWNLOAD_TASK_STATUS_SUCCESS = 10;
    public static final int DOWNLOAD_TASK_STATUS_PART_FAIL = 11;

    /**
     * Key of the serialized ArrayList of DownloadModel that actorDoing reads.
     */
    public static final String EXTRA_INFO_KEY = "extra_info";
    public static final String EDIT_CALL_BACK = "editCallBack";
    public static final int EDIT_CALL_BACK_NUM = 3001;

}

/*
 * Records are queued from any thread and written by one background thread as JSON into files
 * inside a per-session folder; at each init, earlier session folders are zipped and handed to an
 * uploader. getInstance must run first, because its constructor starts the writer thread that r
 * feeds. init(Application, uploader) must come before init(), which reads the switch and upload
 * URL, installs the crash handler and opens the new session. Most state is static and shared
 * between caller threads and the writer thread. destroy turns recording off and stops the thread.
 */
package com.library.android.widget.plug.recorder;

import android.app.Application;

import com.library.android.widget.cache.WidgetSharedPreferences;
import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.plug.recorder.base.BasicInfoUploadImpl;
import com.library.android.widget.plug.recorder.base.BasicRecordInfo;
import com.library.android.widget.plug.recorder.model.ApplicationInfo;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;

public final class Recorder {
    /**
     * Maps each recordName to the file that currently receives that record type in this session;
     * getNewRecordFilePath fills it on the writer thread.
     */
    private static Map<String, File> allInfoMap = new HashMap<>();
    private static Recorder mManager;
    private static boolean recordSwitch;
    private static BasicInfoUploadImpl uploadUtil;
    private static ArrayList<File> uploadList;
    /**
     * Holds the relative folder name only until the first getInfoDataPath call. From then on it is
     * the absolute path of the current session folder.
     */
    private static String INFO_FILE_PATH = "infodata/";
    private static String INFO_PARENT_PATH;
    private static String uploadUrl;
    private static RecordTask recordThread;
    private static String errorInfoFilePath;
    private static String logInfoFilePath;
    /**
     * Random id of one init session, with its hyphens removed, stamped on each record queued
     * through r.
     */
    private static String UUID;
    /**
     * 5MB
     */
    private static final long RECORD_FILE_MAX_LENGTH = 5242880;
    /**
     * Number of stored zips at which doUploadInfo deletes all of them unsent; setRecordMaxSize
     * changes it.
     */
    private static int recordFile_maxSize = 5;
    private static Application mContext;

    /**
     * The worker thread starts as soon as the singleton is built, before init has set the upload
     * target or record switch; destroy drops the singleton, so the next one starts its own.
     */
    private Recorder() {
        allInfoMap = new HashMap<>();
        RecordTask recordTask = new RecordTask();
        recordThread = recordTask;
        recordTask.start();
    }

    public static Recorder getInstance() {
        if (mManager == null) {
            synchronized (Recorder.class) {
                if (mManager == null) {
                    mManager = new Recorder();
                }
            }
        }
        return mManager;
    }

    public void init(Application application, BasicInfoUploadImpl basicInfoUploadImpl) {
        mContext = application;
        uploadUtil = basicInfoUploadImpl;
    }

    public void init() {
        if (mContext == null) {
            return;
        }
        String property = WidgetPropertiesUtils.getProperty("config.properties", "record.switch");
        // Records go to external storage: while it is not writable (not mounted, or the write
        // permission not granted yet) nothing is recorded until the next switch to the foreground.
        recordSwitch = Boolean.valueOf(property).booleanValue() && WidgetFileUtils.getOwnCacheDirectory(mContext, "") != null;
        if (!recordSwitch) {
            return;
        }
        // A URL saved in shared preferences wins; the config property is the fallback when that
        // value is blank or absent.
        uploadUrl = WidgetSharedPreferences.getOtherInstance().getString("record.server.url", null);
        if (StringUtils.isBlank(uploadUrl)) {
            uploadUrl = WidgetPropertiesUtils.getProperty("config.properties", "record.server.url");
        }
        UUID = java.util.UUID.randomUUID().toString();
        UUID = UUID.replace("-", "");
        ErrorHandler.getInstance().init(mContext);
        // The order matters. getInfoDataPath names the new session folder, doUploadInfo packs the
        // older folders and keeps the new one out, and createNewTempFile creates it. Clearing
        // allInfoMap makes each record type open a fresh file here, and the application record is
        // queued first.
        getInfoDataPath();
        doUploadInfo();
        createNewTempFile();
        allInfoMap.clear();
        r(new ApplicationInfo(mContext));
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * 压缩之前遗留的记录目录并上传所有 zip 文件
     */
    private static void doUploadInfo() {
        // INFO_FILE_PATH already names the new session folder. Removing it here keeps it out of
        // the scan below; createNewTempFile makes it again afterwards.
        File file = new File(INFO_FILE_PATH);
        if (file.exists()) {
            file.delete();
        }
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            return;
        }
        File[] zipFileList = parentFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File candidate) {
                return candidate.getName().endsWith(".zip");
            }
        });
        // With the default of 5, five zips still present are all deleted, and none of them is
        // retried.
        if (zipFileList.length >= recordFile_maxSize) {
            for (File zipFile : zipFileList) {
                zipFile.delete();
            }
        }
        // Without an uploader or a URL nothing is zipped, and earlier session folders stay as they
        // are until a later init.
        if (uploadUtil != null && !StringUtils.isBlank(uploadUrl)) {
            uploadList = new ArrayList<>();
            for (String name : parentFile.list()) {
                File child = new File(parentFile.getAbsolutePath() + File.separator + name);
                if (child.isFile()) {
                    if (name.endsWith(".zip")) {
                        uploadList.add(child);
                    } else {
                        // A plain file that is no zip (errorInfo.data) is skipped; the scan goes
                        // on with the entries listed after it.
                        continue;
                    }
                } else {
                    // Each leftover session folder becomes a sibling "<folder>.zip" and is deleted
                    // once zipped.
                    String zipPath = child.getAbsolutePath() + ".zip";
                    try {
                        zipFolder(child.getAbsolutePath(), zipPath);
                    } catch (Exception e) {
                        // A zip failure ends the scan. Zips collected so far are still uploaded,
                        // and the failed folder is not deleted.
                        break;
                    }
                    WidgetFileUtils.deleteDir(child);
                    uploadList.add(new File(zipPath));
                }
            }
            if (uploadList.size() > 0) {
                Iterator<File> iterator = uploadList.iterator();
                while (iterator.hasNext()) {
                    File uploadFile = iterator.next();
                    // Each upload is tried on its own, so an exception from one doesn't stop the
                    // rest.
                    try {
                        uploadUtil.upload(uploadFile.getAbsolutePath());
                    } catch (Exception e) {
                    }
                }
                return;
            }
            return;
        }
    }

    public void setRecordMaxSize(int maxSize) {
        recordFile_maxSize = maxSize;
    }

    /**
     * Entry names are relative to srcDir, so the folder's own name is not in the archive. srcDir
     * must be a directory, since list() gives null for anything else.
     */
    public static void zipFolder(String srcDir, String zipPath) throws Exception {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath));
        File file = new File(srcDir);
        String[] names = file.list();
        for (String name : names) {
            File child = new File(file.getAbsolutePath() + File.separator + name);
            zipFiles(file.getAbsolutePath() + File.separator, child.getName(), zipOutputStream);
        }
        zipOutputStream.finish();
        zipOutputStream.close();
    }

    /**
     * Recurses into subfolders and names each file entry by its path below basePath. File bytes
     * are copied in 4096-byte chunks.
     */
    private static void zipFiles(String basePath, String relativePath, ZipOutputStream zipOutputStream) throws Exception {
        if (zipOutputStream == null) {
            return;
        }
        File file = new File(basePath + relativePath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(relativePath);
            FileInputStream fileInputStream = new FileInputStream(file);
            zipOutputStream.putNextEntry(zipEntry);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read != -1) {
                    zipOutputStream.write(buffer, 0, read);
                } else {
                    fileInputStream.close();
                    zipOutputStream.closeEntry();
                    return;
                }
            }
        } else {
            String[] names = file.list();
            for (String name : names) {
                zipFiles(basePath, relativePath + File.separator + name, zipOutputStream);
            }
        }
    }

    private static void getInfoDataPath() {
        // The parent is derived only once, while INFO_FILE_PATH still holds the relative name,
        // because the last step below overwrites it.
        if (StringUtils.isBlank(INFO_PARENT_PATH)) {
            INFO_PARENT_PATH = WidgetConfigProperties.TEMP_DIR + INFO_FILE_PATH;
        }
        if (StringUtils.isBlank(errorInfoFilePath)) {
            // The long-lived error file sits in the parent folder itself, so doUploadInfo's scan
            // finds it among the session folders.
            errorInfoFilePath = INFO_PARENT_PATH + File.separator + "errorInfo.data";
            errorInfoFilePath = WidgetFileUtils.getOwnCacheDirectory(mContext, errorInfoFilePath).getAbsolutePath();
        }
        if (StringUtils.isBlank(logInfoFilePath)) {
            logInfoFilePath = "logger" + File.separator + "logInfo.data";
            logInfoFilePath = mContext.getExternalCacheDir().getPath() + File.separator + logInfoFilePath;
        }
        // Each call names a new session folder after the current time in milliseconds, resolved to
        // an absolute path through getOwnCacheDirectory.
        StringBuilder sb = new StringBuilder();
        sb.append(INFO_PARENT_PATH);
        sb.append(System.currentTimeMillis());
        INFO_FILE_PATH = sb.toString();
        INFO_FILE_PATH = WidgetFileUtils.getOwnCacheDirectory(mContext, INFO_FILE_PATH).getAbsolutePath();
    }

    private static void createNewTempFile() {
        File dir = new File(INFO_FILE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File errorFile = new File(errorInfoFilePath);
        // Both long-lived files are reset once they reach 20971520 bytes (20 × 1048576). A missing
        // file has length 0 and is created.
        if (errorFile.length() >= 20971520) {
            errorFile.delete();
        }
        if (!errorFile.exists()) {
            try {
                errorFile.getParentFile().mkdirs();
                errorFile.createNewFile();
            } catch (Exception e) {
                // A null path turns off mirroring into this file, since record checks that the
                // path is not blank.
                errorInfoFilePath = null;
            }
        }
        File logFile = new File(logInfoFilePath);
        if (logFile.length() >= 20971520) {
            logFile.delete();
        }
        if (!logFile.exists()) {
            try {
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            } catch (Exception e) {
                logInfoFilePath = null;
            }
        }
    }

    /**
     * Can be called from any thread. While recording is off (before init, when disabled or after
     * destroy) the record is dropped. Otherwise it gets the session UUID and is written later by
     * the writer thread.
     */
    public static final void r(BasicRecordInfo basicRecordInfo) {
        if (!recordSwitch) {
            return;
        }
        basicRecordInfo.baseInfo.UUID = UUID;
        recordThread.addRecordInfo(basicRecordInfo);
    }

    /**
     * 清空相关资源
     */
    public static void destroy() {
        // Recording stays off until init runs again; the next getInstance builds a new singleton
        // with its own record thread.
        recordSwitch = false;
        mManager = null;
        if (recordThread != null) {
            recordThread.stopTask();
            recordThread = null;
        }
        if (allInfoMap != null) {
            allInfoMap.clear();
            allInfoMap = null;
        }
        mContext = null;
    }

    /**
     * Runs on the writer thread. Each type's session file holds one JSON array: the first write is
     * "[json]" and later ones pass ",json]" to the 1L variant. For example, records A then B give
     * the writes "[A]" then ",B]". A record that fails to convert is dropped.
     */
    private void record(BasicRecordInfo basicRecordInfo) {
        String json = null;
        try {
            json = basicRecordInfo.parseToJson().toJSONString();
        } catch (Exception e) {
        }
        if (StringUtils.isBlank(json)) {
            return;
        }
        String content;
        if (!allInfoMap.containsKey(basicRecordInfo.recordName)) {
            content = "[" + json + "]";
            String newRecordFilePath = getNewRecordFilePath(basicRecordInfo);
            if (StringUtils.isBlank(newRecordFilePath)) {
                return;
            }
            WidgetFileUtils.writeAppendFile(newRecordFilePath, content);
        } else {
            String absolutePath = allInfoMap.get(basicRecordInfo.recordName).getAbsolutePath();
            // At RECORD_FILE_MAX_LENGTH (5242880 bytes) the type rolls over to a new file that
            // starts a fresh array.
            if (new File(absolutePath).length() >= RECORD_FILE_MAX_LENGTH) {
                content = "[" + json + "]";
                String newRecordFilePath = getNewRecordFilePath(basicRecordInfo);
                if (StringUtils.isBlank(newRecordFilePath)) {
                    return;
                }
                WidgetFileUtils.writeAppendFile(newRecordFilePath, content);
            } else {
                content = "," + json + "]";
                WidgetFileUtils.writeAppendFile(1L, absolutePath, content);
            }
        }
        // Errors are mirrored into one long-lived file that holds one array across sessions: a
        // record joins its array whether or not a new per-session file was just opened.
        if ("ErrorInfo".equals(basicRecordInfo.recordName) && StringUtils.isNotBlank(errorInfoFilePath)) {
            if (new File(errorInfoFilePath).length() > 0) {
                WidgetFileUtils.writeAppendFile(1L, errorInfoFilePath, "," + json + "]");
            } else {
                WidgetFileUtils.writeAppendFile(errorInfoFilePath, "[" + json + "]");
            }
        }
        // The log file is not an array: each record is one JSON object, separated from the one
        // before it by CRLF.
        if ("LogInfo".equals(basicRecordInfo.recordName) && StringUtils.isNotBlank(logInfoFilePath)) {
            if (new File(logInfoFilePath).length() > 0) {
                WidgetFileUtils.writeAppendFile(1L, logInfoFilePath, "\r\n" + basicRecordInfo.parseToJson().toJSONString());
            } else {
                WidgetFileUtils.writeAppendFile(logInfoFilePath, basicRecordInfo.parseToJson().toJSONString());
            }
        }
    }

    /**
     * Names the file "<recordName>_<millis>.data" in the session folder and makes it the type's
     * current file. If creation throws, it returns null and leaves the map unchanged, and the
     * caller drops the record.
     */
    private String getNewRecordFilePath(BasicRecordInfo basicRecordInfo) {
        String path = INFO_FILE_PATH + File.separator + basicRecordInfo.recordName + "_" + System.currentTimeMillis() + ".data";
        try {
            File file = new File(path);
            file.createNewFile();
            allInfoMap.put(basicRecordInfo.recordName, file);
            return path;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Single consumer of a FIFO queue guarded by its own monitor: producers add and notify, and
     * run takes one record at a time. record runs while the monitor is held, so callers of
     * addRecordInfo wait until the current write ends.
     */
    private class RecordTask extends Thread {
        private boolean isRunning = false;
        private List<BasicRecordInfo> recordList = new LinkedList();

        RecordTask() {
        }

        /**
         * Wakes a waiting run so the loop sees the cleared flag and ends. Records still queued are
         * not written.
         */
        public void stopTask() {
            synchronized (this) {
                this.isRunning = false;
                notify();
            }
        }

        public void addRecordInfo(BasicRecordInfo basicRecordInfo) {
            synchronized (this) {
                this.recordList.add(basicRecordInfo);
                notify();
            }
        }

        @Override
        public void run() {
            this.isRunning = true;
            while (this.isRunning) {
                synchronized (this) {
                    if (this.recordList.size() > 0) {
                        Recorder.this.record(this.recordList.remove(0));
                    } else {
                        try {
                            // An interrupt is ignored; the loop checks the flag and the queue
                            // again.
                            wait();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

}

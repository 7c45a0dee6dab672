/*
 * Creates, runs and reports file-upload tasks. createUploadTask saves a task record and one record
 * per file, and returns a model for the caller to register with putUploadTaskModel in the task-id
 * map that every lookup and publish method reads. uploadingHttp posts the model's current file
 * through the "upload" HTTP client, but only while the task status is uploading.
 * uploadFileSuccess, uploadFileFailure and uploadFileNotExist update the current file's record,
 * move the queue on or retry it, and call uploadingHttp again, until uploadNext returns null and
 * uploadTaskDone saves the final status. Each status change goes to the subscribed containers,
 * matched by class and hash code.
 */
package com.library.android.widget.plug.upload.service;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.activity.ActivityStackManager;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.plug.request.helper.HappRequestParams;
import com.library.android.widget.plug.upload.UploadConstants;
import com.library.android.widget.plug.upload.data.UploadDBManager;
import com.library.android.widget.plug.upload.data.UploadHttpResponseJsonHandler;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;
import com.library.android.widget.plug.upload.db.UploadFile;
import com.library.android.widget.plug.upload.db.UploadFileDao;
import com.library.android.widget.plug.upload.db.UploadTask;
import com.library.android.widget.plug.upload.model.UploadTaskInfo;
import com.library.android.widget.plug.upload.model.UploadTaskModel;
import com.library.android.widget.plug.upload.model.UploadTaskSubscriber;
import com.library.android.widget.plug.upload.timer.UploadTimer;
import com.library.android.widget.utils.basic.WidgetDateUtils;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.log.WidgetLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class UploadManagerUtils {

    /**
     * Live task models keyed by task id; putUploadTaskModel is the only method that adds to it,
     * and the lookup, join, cancel and publish methods read from it.
     */
    private static final HashMap<String, UploadTaskModel> uploadTaskModelMap = new HashMap<String, UploadTaskModel>();

    /**
     * Starts the upload timer's scheduled executor, then makes sure the named HTTP client that
     * uploadingHttp posts through exists, so this must run before any upload.
     */
    public static void init() {
        UploadTimer.getInstance().startScheduledExecutorService();
        initAsyncHttpClientX();
    }

    public static void initAsyncHttpClientX(){
        // The client named "upload" is created once, on ports 80 and 443 (the standard HTTP and
        // HTTPS ports); later calls find it and reuse it.
        if(AsyncHttpHelper.getNewAsyncHttpClient("upload") == null){
            AsyncHttpHelper.createNewAsyncHttpClient("upload", 80, 443);
        }
    }

    /**
     * Flags "breakpoint" and "zip" are stored as 1 or 0. The task is saved first with a total of
     * 0, then saved again after the file sizes are summed. For example, paths of 100 and 250 bytes
     * give a total of 350. Every file record copies the task's id, URL, callback fields, key,
     * status and timestamps. The returned model is not put into the task map by this method.
     */
    public static UploadTaskModel createUploadTask(JSONObject jsonObject) {
        UploadTaskModel uploadTaskModel = new UploadTaskModel();

        String createdTimeStr = WidgetDateUtils.getStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        final UploadTask uploadTask = new UploadTask();

        uploadTask.setBreakpoint(jsonObject.getBooleanValue("breakpoint") ? 1 : 0);
        uploadTask.setCreatedTime(createdTimeStr);
        uploadTask.setFileParamsKey(jsonObject.getString("fileParamsKey"));
        uploadTask.setJsCallback(jsonObject.getString("callback"));
        uploadTask.setJsParams(jsonObject.getString("callbackParams"));
        uploadTask.setListForSearch(jsonObject.getString("listSearchKey"));
        uploadTask.setStatus(UploadConstants.UPLOAD_TASK_STATUS_READY);
        uploadTask.setTaskId(UUID.randomUUID().toString());
        uploadTask.setUpdatedTime(createdTimeStr);
        long total = 0;
        uploadTask.setUploaded(0L);
        uploadTask.setUploadParams(jsonObject.getString("uploadParams"));
        uploadTask.setUploadURL(jsonObject.getString("uploadUrl"));
        uploadTask.setValid(1);
        uploadTask.setZip(jsonObject.getBooleanValue("zip") ? 1 : 0);

        UploadDBManager.insertUploadTask(uploadTask);

        // Each entry of "filePaths" becomes one UploadFile, in array order, which is the order the
        // files are queued for upload.
        JSONArray filePaths = jsonObject.getJSONArray("filePaths");
        final ArrayList<UploadFile> uploadFileList = new ArrayList<UploadFile>();

        // The "uploadParams" string is parsed as a JSON array whose element i belongs to file i.
        // With three paths and one params object, only the first file gets upload params.
        JSONArray uploadParams = JSONArray.parseArray(jsonObject.getString("uploadParams"));

        for (int i = 0; i < filePaths.size(); i++) {
            String localPath = filePaths.getString(i);
            // Sizes are read now, at creation time; they feed the task total here and the uploaded
            // count in uploadFileSuccess.
            long fileSize = WidgetFileUtils.getFileLengthB(localPath);
            total += fileSize;
            UploadFile uploadFile = new UploadFile();
            uploadFileList.add(uploadFile);

            uploadFile.setCreatedTime(uploadTask.getCreatedTime());
            uploadFile.setFileId(UUID.randomUUID().toString());
            uploadFile.setFileParamsKey(uploadTask.getFileParamsKey());
            uploadFile.setFileSize(fileSize);
            uploadFile.setJsCallback(uploadTask.getJsCallback());
            uploadFile.setJsParams(uploadTask.getJsParams());
            uploadFile.setLocalPath(localPath);
            uploadFile.setPart(0);
            uploadFile.setPartAmount(0);
            uploadFile.setPartOrder(0);
            uploadFile.setStatus(uploadTask.getStatus());
            uploadFile.setTaskId(uploadTask.getTaskId());
            uploadFile.setType(0);
            uploadFile.setUpdatedTime(uploadTask.getUpdatedTime());
            // uploadParams 可以不传
            if(uploadParams != null && uploadParams.size() > i) {
                uploadFile.setUploadParams(uploadParams.getJSONObject(i).toJSONString());
            }
            uploadFile.setUploadURL(uploadTask.getUploadURL());
            uploadFile.setValid(1);
        }

        uploadTask.setTotal(total);
        UploadDBManager.updateUploadTask(uploadTask);

        // All file inserts run in one database transaction, so the task's file rows are written
        // together rather than one commit per file.
        GreenDaoUtils.getUploadDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for(UploadFile uploadFile : uploadFileList) {
                    UploadDBManager.insertUploadFile(uploadFile);
                }
            }
        });

        // The model holds the same task object and file list that were saved, so later status
        // changes on the model are what get persisted.
        uploadTaskModel.setUploadTask(uploadTask);
        uploadTaskModel.setUploadingFiles(uploadFileList);

        return uploadTaskModel;
    }

    /**
     * 加入正在执行的上传任务
     */
    public static boolean joinUploadTask(UploadTaskInfo uploadTaskInfo) {
        // Returns false for a blank id or an id not in the map. Otherwise it sets the task to
        // uploading and saves it. That status is the gate uploadingStatus checks, and without it
        // uploadingHttp posts nothing.
        if(StringUtils.isBlank(uploadTaskInfo.getTaskId())) return false;

        if(UploadManagerUtils.getUploadTaskModelByTaskId(uploadTaskInfo.getTaskId()) == null) return false;

        UploadTaskModel uploadTaskModel = UploadManagerUtils.getUploadTaskModelByTaskId(uploadTaskInfo.getTaskId());
        if(uploadTaskModel == null) return false;

        uploadTaskModel.getUploadTask().setStatus(UploadConstants.UPLOAD_TASK_STATUS_UPLOADING);
        UploadDBManager.updateUploadTask(uploadTaskModel.getUploadTask());
        return true;
    }

    public static void startUploadTask(UploadTaskInfo uploadTaskInfo) {
        // The task info travels as a one-element list under "extra_info", with "opt" set to the
        // join operation.
        ArrayList<UploadTaskInfo> arrayList = new ArrayList<UploadTaskInfo>();
        arrayList.add(uploadTaskInfo);
        Intent intent = new Intent(UploadConstants.UPLOAD_TASK_RECEIVER_ACTION);
        intent.putExtra("opt", UploadConstants.OPT_JOIN_UPLOAD);
        intent.putExtra("extra_info", arrayList);
        Application application = OutletCenter.getHappOutlet().getApplication();
        // sendBroadcast returns false when no receiver is registered for the action.
        if (!LocalBroadcastManager.getInstance(application).sendBroadcast(intent)) {
            // 服务刚启动、还没注册接收者时广播无人接收：随启动命令交给服务
            application.startService(intent.setClass(application, UploadManager.class));
        }
    }

    /**
     * Returns false when the id is not registered. Otherwise it cancels the in-flight request
     * through the handler stored on the model and marks the task as cancelled. That status makes
     * any later uploadingHttp call post nothing.
     */
    public static boolean cancelUploadingTask(UploadTaskInfo uploadTaskInfo) {
        UploadTaskModel uploadTaskModel = UploadManagerUtils.getUploadTaskModelByTaskId(uploadTaskInfo.getTaskId());
        if (uploadTaskModel == null) return false;

        UploadHttpResponseJsonHandler responseHandler = (UploadHttpResponseJsonHandler) uploadTaskModel.getResponseHandler();
        responseHandler.cancelRequest(true);
        uploadTaskModel.getUploadTask().setStatus(UploadConstants.UPLOAD_TASK_STATUS_CANCEL);
        UploadDBManager.updateUploadTask(uploadTaskModel.getUploadTask());
        return true;
    }

    /**
     * Builds a new handler bound to the model on every call, and returns it even when nothing is
     * posted. If the status is not uploading, it returns without sending. If uploadNext gives
     * null, the queue is finished and uploadTaskDone runs. If the file's params string cannot be
     * parsed, it returns null without posting or advancing the queue.
     */
    public static UploadHttpResponseJsonHandler uploadingHttp(UploadTaskModel uploadTaskModel) {
        UploadHttpResponseJsonHandler uploadHttpResponseJsonHandler = new UploadHttpResponseJsonHandler();
        uploadHttpResponseJsonHandler.setCoreTimeout(false);
        uploadHttpResponseJsonHandler.setUploadTaskModel(uploadTaskModel);

        if(uploadingStatus(uploadTaskModel)){
            UploadFile uploadFile = uploadTaskModel.uploadNext();
            if(uploadFile != null) {
                // Taken before the post and sent as the "isTheLast" form field, so the server can
                // tell the final file of the task.
                int isTheLast = uploadTaskModel.isUploadingTheLast();
                HappRequestParams happRequestParams = new HappRequestParams();
                String uploadParamsJsonObjectStr = uploadFile.getUploadParams();
                JSONObject uploadParamsJsonObject = new JSONObject();
                try {
                    uploadParamsJsonObject = JSONObject.parseObject(uploadParamsJsonObjectStr);
                }catch(Exception e){
                    return null;
                }
                // 文件可能没有对应的上传参数
                if(uploadParamsJsonObject != null){
                    // Each top-level key of the file's params object becomes a string form field
                    // next to the file part.
                    for(String key : uploadParamsJsonObject.keySet()){
                        happRequestParams.put(key, uploadParamsJsonObject.getString(key));
                    }
                }
                try {
                    // The file is added under the task's fileParamsKey. A missing path throws
                    // here, and the handler is stored on the model before the file is skipped.
                    happRequestParams.put(uploadFile.getFileParamsKey(), new File(uploadFile.getLocalPath()));
                }catch (FileNotFoundException e) {
                    WidgetLogger.e("uploadingHttp", "FileNotFoundException:" + uploadFile.getLocalPath());
                    WidgetLogger.e("uploadingHttp", e);
                    uploadTaskModel.setResponseHandler(uploadHttpResponseJsonHandler);
                    return uploadFileNotExist(uploadTaskModel);
                }
                happRequestParams.put("isTheLast", isTheLast);

                // Posts through the shared "upload" client. The handler built above receives the
                // response.
                AsyncHttpHelper.post("upload", uploadFile.getUploadURL(), happRequestParams, uploadHttpResponseJsonHandler);
            } else {
                uploadTaskDone(uploadTaskModel);
            }
        }
        return uploadHttpResponseJsonHandler;
    }

    /**
     * True only when the model has a task whose status is exactly the uploading constant. A null
     * task or null status counts as not uploading.
     */
    public static boolean uploadingStatus(UploadTaskModel uploadTaskModel) {
        UploadTask uploadTask = uploadTaskModel.getUploadTask();
        if(uploadTask == null) return false;

        if(uploadTaskModel.getUploadTask().getStatus() == null) return false;
        if(uploadTaskModel.getUploadTask().getStatus().intValue() == UploadConstants.UPLOAD_TASK_STATUS_UPLOADING) return true;
        return false;
    }

    /**
     * Marks the current file successful with a done time, and adds its size to the task's uploaded
     * count (for example, 100 + 250 = 350). The file and task rows are saved in one transaction
     * before subscribers are told. uploadDone then moves the queue on, and the handler from the
     * next uploadingHttp call replaces the model's current one. Always returns true.
     */
    public static boolean uploadFileSuccess(UploadTaskModel uploadTaskModel, JSONObject result) {
        String currentDateStr = WidgetDateUtils.getStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        // uploadDone()之前，uploadNext()返回的仍是刚上传完的文件
        final UploadFile uploadFile = uploadTaskModel.uploadNext();
        uploadFile.setStatus(UploadConstants.UPLOAD_TASK_STATUS_SUCCESS);
        uploadFile.setDoneTime(currentDateStr);
        uploadFile.setUpdatedTime(currentDateStr);
        if(result != null){
            uploadFile.setResponse(result.toJSONString());
        }

        final UploadTask uploadTask = uploadTaskModel.getUploadTask();
        uploadTask.setUploaded(uploadTask.getUploaded() + uploadFile.getFileSize());
        uploadTask.setUpdatedTime(currentDateStr);

        GreenDaoUtils.getUploadDaoSession().runInTx(new Runnable() {
            public void run() {
                UploadDBManager.updateUploadFile(uploadFile);
                UploadDBManager.updateUploadTask(uploadTask);
            }
        });

        publishFileStatusByTaskId(uploadTask.getTaskId(), UploadConstants.UPLOAD_TASK_STATUS_SUCCESS);

        uploadTaskModel.uploadDone();
        uploadTaskModel.setResponseHandler(UploadManagerUtils.uploadingHttp(uploadTaskModel));
        return true;
    }

    public static void uploadFileFailure(UploadTaskModel uploadTaskModel, JSONObject result) {
        // uploadFileFailureDone()之前，uploadNext()返回的仍是上传失败的文件
        final UploadFile uploadFile = uploadTaskModel.uploadNext();
        if(result != null) {
            uploadFile.setResponse(result.toJSONString());
        }

        publishFileStatusByTaskId(uploadTaskModel.getUploadTask().getTaskId(), UploadConstants.UPLOAD_TASK_STATUS_FAIL);

        // A true result from uploadFileFailureDone leads to another uploadingHttp call, with the
        // file's status and row left untouched. A false result runs the branch below.
        if(uploadTaskModel.uploadFileFailureDone()){
            uploadTaskModel.setResponseHandler(UploadManagerUtils.uploadingHttp(uploadTaskModel));
        } else {
            // 重试用尽：该文件记为失败，任务结束
            uploadFile.setStatus(UploadConstants.UPLOAD_TASK_STATUS_FAIL);
            // The failed row must be saved before uploadTaskDone, because that method decides the
            // task status by counting failed file rows in the database.
            UploadDBManager.updateUploadFile(uploadFile);
            uploadTaskDone(uploadTaskModel);
        }
    }

    /**
     * 文件不存在：记为失败并移出队列，再传下一个
     */
    public static UploadHttpResponseJsonHandler uploadFileNotExist(UploadTaskModel uploadTaskModel) {
        // Saves the missing file as failed and tells subscribers. uploadDone drops it from the
        // queue, and the next file is tried at once; the handler from that attempt is returned.
        UploadFile uploadFile = uploadTaskModel.uploadNext();
        uploadFile.setStatus(UploadConstants.UPLOAD_TASK_STATUS_FAIL);
        UploadDBManager.updateUploadFile(uploadFile);
        publishFileStatusByTaskId(uploadTaskModel.getUploadTask().getTaskId(), UploadConstants.UPLOAD_TASK_STATUS_FAIL);
        uploadTaskModel.uploadDone();
        return UploadManagerUtils.uploadingHttp(uploadTaskModel);
    }

    /**
     * 任务结束：所有文件都传完为成功(10)，有文件失败（不存在或重试用尽）为失败(9)
     */
    private static boolean uploadTaskDone(UploadTaskModel uploadTaskModel) {

        // The outcome comes from the database, not the model: any file row for this task whose
        // status is the fail constant makes the whole task fail. Both failure paths save the row
        // before calling this.
        UploadTask uploadTask = uploadTaskModel.getUploadTask();
        int status = GreenDaoUtils.getUploadDaoSession().getUploadFileDao().queryBuilder()
                .where(UploadFileDao.Properties.TaskId.eq(uploadTask.getTaskId()), UploadFileDao.Properties.Status.eq(UploadConstants.UPLOAD_TASK_STATUS_FAIL))
                .count() > 0 ? UploadConstants.UPLOAD_TASK_STATUS_FAIL : UploadConstants.UPLOAD_TASK_STATUS_SUCCESS;

        UploadTaskInfo uploadTaskInfo = new UploadTaskInfo();
        uploadTaskInfo.setTaskId(uploadTask.getTaskId());
        ArrayList<UploadTaskInfo> arrayList = new ArrayList<UploadTaskInfo>();
        arrayList.add(uploadTaskInfo);
        // Sends the next-task operation with this task's id, using the same "opt" and "extra_info"
        // extras as startUploadTask. It goes out before the final status is saved below.
        Intent intent = new Intent(UploadConstants.UPLOAD_TASK_RECEIVER_ACTION);
        intent.putExtra("opt", UploadConstants.OPT_NEXT_TASK_UPLOAD);
        intent.putExtra("extra_info", arrayList);
        LocalBroadcastManager.getInstance(OutletCenter.getHappOutlet().getApplication()).sendBroadcast(intent);

        // On success, uploaded is set equal to total (for example, 350 of 350). On failure, it
        // keeps the sum of the files that succeeded.
        if (status == UploadConstants.UPLOAD_TASK_STATUS_SUCCESS) {
            uploadTask.setUploaded(uploadTask.getTotal());
        }
        uploadTask.setStatus(status);
        uploadTask.setDoneTime(WidgetDateUtils.getStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        UploadDBManager.updateUploadTask(uploadTask);
        // Subscribers get the task-level status after the record is saved. The model stays in the
        // map afterward.
        publishTaskStatusByTaskId(uploadTask.getTaskId(), status);

        uploadTaskModel.setUploadingThisLogin(false);
        return true;
    }

    public static void publishUploadingByTaskId(String taskId) {
        // The task id must be in the map: the model is read with no null check, so an unregistered
        // id throws a NullPointerException.
        UploadTaskModel uploadTaskModel = UploadManagerUtils.getUploadTaskModelByTaskId(taskId);

        UploadTask uploadTask = uploadTaskModel.getUploadTask();
        UploadFile uploadFile = uploadTaskModel.uploadNext();

        for(UploadTaskSubscriber uploadTaskSubscriber : uploadTaskModel.getSubscribers()) {
            Class containerClazz = uploadTaskSubscriber.getContainerClass();
            int containerHashcode = uploadTaskSubscriber.getContainerHashCode();

            // Each subscriber names a container class and a hash code. Every container of that
            // class on the activity stack is checked, and only the instance whose hashCode matches
            // gets the call.
            for(XContainer xContainer : ActivityStackManager.getBasicContainerByClassName(containerClazz)) {
                if(xContainer.hashCode() != containerHashcode) continue;
                xContainer.publishUploadingByTaskId(taskId);
            }
        }
    }

    /**
     * Uses the same subscriber-matching and map precondition as publishUploadingByTaskId, passing
     * a per-file status such as success or fail.
     */
    public static void publishFileStatusByTaskId(String taskId, int status) {
        UploadTaskModel uploadTaskModel = UploadManagerUtils.getUploadTaskModelByTaskId(taskId);

        UploadTask uploadTask = uploadTaskModel.getUploadTask();
        UploadFile uploadFile = uploadTaskModel.uploadNext();

        for(UploadTaskSubscriber uploadTaskSubscriber : uploadTaskModel.getSubscribers()) {
            Class containerClazz = uploadTaskSubscriber.getContainerClass();
            int containerHashcode = uploadTaskSubscriber.getContainerHashCode();

            for(XContainer xContainer : ActivityStackManager.getBasicContainerByClassName(containerClazz)) {
                if(xContainer.hashCode() != containerHashcode) continue;
                xContainer.publishFileStatusByTaskId(taskId, status);
            }
        }
    }

    /**
     * Uses the same matching, passing the task's final status from uploadTaskDone.
     */
    public static void publishTaskStatusByTaskId(String taskId, int status) {
        UploadTaskModel uploadTaskModel = UploadManagerUtils.getUploadTaskModelByTaskId(taskId);

        UploadTask uploadTask = uploadTaskModel.getUploadTask();

        for(UploadTaskSubscriber uploadTaskSubscriber : uploadTaskModel.getSubscribers()) {
            Class containerClazz = uploadTaskSubscriber.getContainerClass();
            int containerHashcode = uploadTaskSubscriber.getContainerHashCode();

            for(XContainer xContainer : ActivityStackManager.getBasicContainerByClassName(containerClazz)) {
                if(xContainer.hashCode() != containerHashcode) continue;
                xContainer.publishTaskStatusByTaskId(taskId, status);
            }
        }
    }

    /**
     * Returns a serialized deep copy of the whole map, so callers can read the models without
     * touching the live ones. If anything reachable from a model is not Serializable, or reading
     * the copy back fails, the stack trace is printed and null is returned.
     */
    public static HashMap<String, UploadTaskModel> copyUploadTaskModelMap() {
        try {
            return deepClone(uploadTaskModelMap);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UploadTaskModel getUploadTaskModelByTaskId(String taskId){
        // Null when no model was registered under this id.
        return uploadTaskModelMap.get(taskId);
    }

    /**
     * Keys the model by its task's id, and a model with the same id replaces the earlier one. A
     * model without a task is rejected with false.
     */
    public static boolean putUploadTaskModel(UploadTaskModel uploadTaskModel){
        if(uploadTaskModel.getUploadTask() != null){
            uploadTaskModelMap.put(uploadTaskModel.getUploadTask().getTaskId(), uploadTaskModel);
            return true;
        }
        return false;
    }

    /**
     * Round-trips the object through an in-memory byte stream, so the copy shares no references
     * with the original. The cast uses the argument's runtime class. Serialization and
     * class-lookup errors reach the caller.
     */
    public static <T extends Serializable> T deepClone(T obj) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream(); // 存储空间
        ObjectOutputStream oos = new ObjectOutputStream(bo); // 序列化操作
        oos.writeObject(obj); // 序列化信息
        oos.flush();
        oos.close();
        ObjectInputStream oip = new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())); // 反序列化操作
        T copy = (T) obj.getClass().cast(oip.readObject()); // 还原对象数据
        oip.close();
        return copy;
    }

    /**
     * The same byte-stream round trip as deepClone, except that any exception is printed and null
     * is returned instead of thrown.
     */
    public static <T extends Serializable> T clone(T obj)
    {
        T cloneObj = null;
        try
        {
            // 写入字节流
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject(obj);
            obs.close();

            // 从字节流读取，生成新对象
            ByteArrayInputStream ios = new ByteArrayInputStream(out.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(ios);
            cloneObj = (T) ois.readObject();
            ois.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return cloneObj;
    }
}

/*
 * Keeps an in-memory index of download groups and a first-in, first-out queue of group ids waiting
 * to run, and tells its DownloadTaskManager workers when work is added. At construction it
 * rebuilds both from the stored CacheDownloadTask rows. After that, new groups arrive through
 * actorDoing, and pause, cancel, resume and the delete methods change a group's status, persist it
 * and add or drop its id. getNextTaskId hands out queued ids in arrival order. The index is static
 * and shared by every instance, while the waiting queue belongs to the singleton.
 */
package com.library.android.widget.plug.download.group;

import android.content.Context;
import android.content.Intent;

import com.library.android.widget.plug.download.DownloadManagerConstants;
import com.library.android.widget.plug.download.data.DownloadDBManager;
import com.library.android.widget.plug.download.db.CacheDownloadTask;
import com.library.android.widget.plug.download.group.service.DownloadFileService1;
import com.library.android.widget.plug.download.model.CacheDownloadModel;
import com.library.android.widget.plug.download.model.DownloadSubscriber;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CacheDownloadManager {
    /**
     * Created lazily by getInstance; the first Context passed in is the one kept.
     */
    private static CacheDownloadManager manager;
    private Context mContext;

    /**
     * Maps task id to its model and holds every loaded group whatever its status, so lookups work
     * for stopped or cancelled groups too.
     */
    private static final HashMap<String, CacheDownloadModel> cacheGroupIndexQueue = new HashMap<String, CacheDownloadModel>();
    /**
     * Ids of groups that should run, oldest first; being an ArrayList, the same id can appear more
     * than once.
     */
    private ArrayList<String> cacheGroupWaitingQueue = new ArrayList<String>();


    /**
     * Workers told about new work; initTaskManager adds exactly one, bound to
     * DownloadFileService1.
     */
    private ArrayList<DownloadTaskManager> taskManagers = new ArrayList<DownloadTaskManager>();

    private CacheDownloadManager(Context context) {
        this.mContext = context;
        // Task managers must exist before the reload, because loadDownloadGroupDb ends with
        // doNotice and would otherwise notify an empty list.
        initTaskManager();
        loadDownloadGroupDb();
    }

    private void initTaskManager() {
        DownloadTaskManager downloadTaskManager = new DownloadTaskManager(this.mContext, this, DownloadFileService1.class);
        taskManagers.add(downloadTaskManager);
    }


    private void loadDownloadGroupDb() {
        List<CacheDownloadTask> downloadTaskList = DownloadDBManager.getAllDownloadGroup();
        if (downloadTaskList != null && downloadTaskList.size() > 0) {
            for (CacheDownloadTask downloadTask : downloadTaskList) {
                CacheDownloadModel downloadModel = new CacheDownloadModel();
                downloadModel.setValid(true);
                downloadModel.setCacheDownloadTask(downloadTask);

                cacheGroupIndexQueue.put(downloadTask.getTaskId(), downloadModel);

                // Only unfinished states are requeued: waiting, downloading, fail, part fail and
                // resume. Stopped or cancelled groups, for example, stay indexed but idle until
                // resume.
                if (downloadTask.getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_WAITING || downloadTask.getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_DOWNLOADING || downloadTask.getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_FAIL || downloadTask.getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_PART_FAIL || downloadTask.getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_RESUME) {
                    cacheGroupWaitingQueue.add(downloadTask.getTaskId());
                }
            }
        }
        // Runs even when nothing was loaded, so workers are notified once at start-up.
        doNotice();
    }

    public static CacheDownloadManager getInstance(Context context) {
        if (manager == null) {
            manager = new CacheDownloadManager(context);
        }
        return manager;
    }


    public void actorDoing(Intent intent) {
        // The broadcast carries the whole serialized model under "extra_info"; a task id that is
        // already indexed gets the new model and is queued again.
        CacheDownloadModel model = (CacheDownloadModel) intent.getSerializableExtra("extra_info");
        cacheGroupIndexQueue.put(model.getCacheDownloadTask().getTaskId(), model);
        cacheGroupWaitingQueue.add(model.getCacheDownloadTask().getTaskId());
        doNotice();
    }

    private void doNotice() {
        for (DownloadTaskManager taskManager : taskManagers) {
            taskManager.notice();
        }
    }

    public CacheDownloadModel getDownloadModel(String groupId) {
        return cacheGroupIndexQueue.get(groupId);
    }


    /**
     * Only active or retryable groups can be paused; any other status returns false and changes
     * nothing. Expects taskId to be indexed.
     */
    public boolean pause(String taskId) {
        CacheDownloadModel model = cacheGroupIndexQueue.get(taskId);
        if (model.getCacheDownloadTask().getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_DOWNLOADING || model.getCacheDownloadTask().getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_WAITING || model.getCacheDownloadTask().getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_RESUME || model.getCacheDownloadTask().getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_FAIL || model.getCacheDownloadTask().getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_PART_FAIL) {
            // Marks the model invalid and snapshots the downloaded amount before the STOP status
            // is written to the database.
            model.setValid(false);
            model.setDownloadSize(model.getCacheDownloadTask().getDownloaded());
            model.getCacheDownloadTask().setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_STOP);
            GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().update(model.getCacheDownloadTask());

            // A model with a task manager attached is stopped through it; one without is only
            // queued, so dropping its id is enough. remove(Object) drops just the first matching
            // id.
            if (model.getDownloadTaskManager() != null) {
                model.getDownloadTaskManager().cancelTask();
            } else {
                cacheGroupWaitingQueue.remove(taskId);
            }
            return true;
        }
        return false;
    }

    /**
     * Same as pause, but it also accepts STOP, so a paused group can be cancelled; the stored
     * status becomes CANCEL.
     */
    public boolean cancel(String taskId) {
        CacheDownloadModel model = cacheGroupIndexQueue.get(taskId);
        if (model.getCacheDownloadTask().getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_DOWNLOADING || model.getCacheDownloadTask().getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_WAITING || model.getCacheDownloadTask().getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_RESUME || model.getCacheDownloadTask().getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_FAIL || model.getCacheDownloadTask().getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_PART_FAIL || model.getCacheDownloadTask().getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_STOP) {
            model.setValid(false);
            model.setDownloadSize(model.getCacheDownloadTask().getDownloaded());
            model.getCacheDownloadTask().setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_CANCEL);
            GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().update(model.getCacheDownloadTask());
            if (model.getDownloadTaskManager() != null) {
                model.getDownloadTaskManager().cancelTask();
            } else {
                cacheGroupWaitingQueue.remove(taskId);
            }
            return true;
        }
        return false;
    }

    /**
     * Resets the group to WAITING, clears its file list and requeues it whatever its current
     * status. Calling it on an id already queued adds a second entry.
     */
    public boolean resume(String taskId) {
        CacheDownloadModel model = cacheGroupIndexQueue.get(taskId);
        model.setValid(true);
        model.getCacheDownloadTask().setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_WAITING);
        model.setDownloadFiles(null);
        GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().update(model.getCacheDownloadTask());
        cacheGroupWaitingQueue.add(taskId);
        doNotice();
        return true;
    }


    /**
     * The only synchronized queue access: it removes and returns the head, so ids come out in the
     * order they were added, or null when the queue is empty.
     */
    public synchronized String getNextTaskId() {
        if (cacheGroupWaitingQueue.size() < 1) {
            return null;
        }
        return cacheGroupWaitingQueue.remove(0);
    }

    /**
     * Returns false and does nothing when the group id is not indexed.
     */
    public boolean addDownloadSubscriber(String groupId, DownloadSubscriber downloadSubscriber) {
        if (cacheGroupIndexQueue.containsKey(groupId)) {
            cacheGroupIndexQueue.get(groupId).addDownloadSubscriber(downloadSubscriber);
            return true;
        }
        return false;
    }

    public List<CacheDownloadTask> getCacheGroup() {
        ArrayList<CacheDownloadTask> list = new ArrayList<CacheDownloadTask>();
        for (CacheDownloadModel model : cacheGroupIndexQueue.values()) {
            list.add(model.getCacheDownloadTask());
        }
        // Sorts ascending by creation time, so the oldest group comes first.
        Collections.sort(list, new Comparator<CacheDownloadTask>() {
            @Override
            public int compare(CacheDownloadTask o1, CacheDownloadTask o2) {
                return o1.getCreatedTime().compareTo(o2.getCreatedTime());
            }
        });
        return list;
    }

    /**
     * True when the id is not waiting to run; an id already handed out by getNextTaskId also
     * counts as not waiting.
     */
    public boolean checkDeleteStatus(String taskId) {
        return !cacheGroupWaitingQueue.contains(taskId);
    }

    /**
     * Drops the model from the index and marks it invalid but leaves the waiting queue as is;
     * deleteWaitingQueueTaskId clears that separately. Expects an indexed id.
     */
    public boolean delete(String taskId) {
        CacheDownloadModel model = cacheGroupIndexQueue.remove(taskId);
        model.setValid(false);
        return true;
    }

    public void deleteWaitingQueueTaskId(String taskId) {
        cacheGroupWaitingQueue.remove(taskId);
    }


    /**
     * Uses a substring match, so taskId "12" matches both "12" and "a12b". If any waiting id
     * matches, it returns false and deletes nothing; otherwise it removes and invalidates every
     * matching indexed group and returns true.
     */
    public boolean deleteLikeTask(String taskId) {
        boolean flag = true;
        for (String tid : cacheGroupWaitingQueue) {
            if (tid.contains(taskId)) {
                flag = false;
            }
        }
        if (!flag) {
            return flag;
        }
        ArrayList<String> keyList = new ArrayList<String>();
        // Iterates over a copy of the keys, because removing from the map while iterating its key
        // set would throw ConcurrentModificationException.
        keyList.addAll(cacheGroupIndexQueue.keySet());
        for (String tid : keyList) {
            if (tid.contains(taskId)) {
                CacheDownloadModel model = cacheGroupIndexQueue.remove(tid);
                model.setValid(false);
            }
        }
        return flag;
    }
}

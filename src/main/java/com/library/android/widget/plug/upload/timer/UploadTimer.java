package com.library.android.widget.plug.upload.timer;

import com.library.android.widget.plug.upload.service.UploadManagerUtils;
import com.library.android.widget.utils.log.WidgetLogger;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 上传定时器管理类
 */
public class UploadTimer {
    /**
     * Created eagerly when the class loads, so the constructor has already built the single-thread
     * scheduler before getInstance() is first called.
     */
    private static UploadTimer uploadTimer = new UploadTimer();
    private String TAG = "UploadTimer";
    private final List<UploadTimerTaskInterface> uploadTimerTasks = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService scheduledThreadPool = null;
    private ScheduledFuture<?> scheduledFuture;

    /**
     * 上传定时器管理类实例
     *
     * @return 上传定时器管理类实例
     */
    public static UploadTimer getInstance() {
        return uploadTimer;
    }

    /**
     * 构造方法
     */
    public UploadTimer() {
        // Every new instance starts with a fresh one-thread scheduler and no running schedule.
        initScheduledExecutorService();
    }

    /**
     * 获取执行定时任务的线程池
     */
    public void initScheduledExecutorService() {
        // Shuts any existing pool down first, so calling this again replaces the scheduler and
        // drops the running schedule.
        stopScheduledExecutorService();
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(1);
        }
    }

    /**
     * 开始执行定时任务线程池
     */
    public void startScheduledExecutorService() {
        if (scheduledFuture != null) {
            return;
        }
        // A stop released the pool: a new one is made.
        if (scheduledThreadPool == null) {
            initScheduledExecutorService();
        }
        // Runs every registered task once immediately, then once per second. A non-null future
        // means the schedule is already running, so repeat calls do nothing until
        // stopScheduledExecutorService() clears it.
        scheduledFuture = scheduledThreadPool.scheduleAtFixedRate(new TimerTask(), 0, 1, TimeUnit.SECONDS);
        WidgetLogger.debug(TAG, "startScheduledExecutorService");
    }

    /**
     * 停止执行定时任务线程池
     */
    public void stopScheduledExecutorService() {
        if (scheduledThreadPool != null) {
            // shutdown() lets the current run finish but cancels later periodic runs. The pool is
            // then nulled; startScheduledExecutorService() gets a new one.
            scheduledThreadPool.shutdown();
        }
        scheduledFuture = null;
        scheduledThreadPool = null;
    }

    /**
     * 添加定时任务
     *
     * @param utti 定时任务实际对象
     */
    public void addUploadTimerTasks(UploadTimerTaskInterface utti) {
        this.uploadTimerTasks.add(utti);
    }

    /**
     * 移除指定上传任务对应的定时任务
     *
     * @param taskId 上传任务id
     */
    public void removeUploadTimerTasks(String taskId) {
        // Removes only the first task matching taskId. Duplicates added for the same id stay
        // registered.
        for (int i = 0; i < uploadTimerTasks.size(); i++) {
            if (uploadTimerTasks.get(i).is(taskId)) {
                uploadTimerTasks.remove(i);
                break;
            }
        }
    }

    /**
     * 上传定时任务线程执行类
     */
    private class TimerTask implements Runnable {
        @Override
        public void run() {
            // Walks a snapshot of the shared list on the scheduler thread: a task added or removed
            // from another thread during a run counts from the next run.
            Iterator<UploadTimerTaskInterface> itr = uploadTimerTasks.iterator();
            while (itr.hasNext()) {
                UploadTimerTaskInterface utti = itr.next();
                utti.onTick();
            }
        }
    }

    /**
     * 新建一个上传定时任务
     *
     * @param taskId 上传任务id
     */
    public UploadTimerTaskInterface newUploadTimerTask(String taskId) {
        return new UploadTimerTaskInterface() {
            // The captured id is what is() compares against. A null taskId makes is() throw.
            private String uuid = taskId;

            @Override
            public boolean is(String taskId) {
                return this.uuid.equals(taskId);
            }

            @Override
            public void onTick() {
                // Each one-second tick publishes uploading progress for this task id.
                UploadManagerUtils.publishUploadingByTaskId(taskId);
            }
        };
    }

    public interface UploadTimerTaskInterface {
        boolean is(String taskId);

        void onTick();
    }
}

/*
 * Runs cached download tasks one at a time through a bound download service. notice starts work
 * when idle, and checkTask takes the next task id from the CacheDownloadManager, loads that task's
 * file list, marks it downloading, then starts and binds the service class given to the
 * constructor. Once connected, the binder receives this manager, and the service pulls files
 * through getNextDownloadFile and reports bytes, progress and failures back. finishTask publishes
 * the result, stops the service and looks for the next task. cacheDownloadModel,
 * failedDownloadFiles and failCount describe the current task only and are reset when the next
 * task is parsed.
 */
package com.library.android.widget.plug.download.group;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.library.android.widget.plug.download.DownloadManagerConstants;
import com.library.android.widget.plug.download.DownloadManagerUtils;
import com.library.android.widget.plug.download.db.DownloadFile;
import com.library.android.widget.plug.download.model.CacheDownloadModel;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskManager {

	/**
	 * Set only when the binding connects, so cancelTask does nothing until then.
	 */
	private DownloadFileService mService;
	/**
	 * Keeps notice from starting a second task while one runs; checkTask clears it when no task id
	 * is left, and stopService clears it between tasks.
	 */
	private boolean isWorking;
	/**
	 * The Service class started and bound for every task.
	 */
	private Class className;
	private CacheDownloadManager mCacheDownloadManager;
	/**
	 * Model of the task being run; it is not cleared when the task ends, so isWorkingTask keeps
	 * matching the last task until checkTask loads another.
	 */
	private CacheDownloadModel cacheDownloadModel;
	private Context mContext;
	/**
	 * Files reported failed in the current round; getNextDownloadFile moves them back into the
	 * model's queue at the start of a retry round.
	 */
	private ArrayList<DownloadFile> failedDownloadFiles = new ArrayList<DownloadFile>();
	/**
	 * Retry rounds already used for the current task; reset in parseDownloadModel.
	 */
	private int failCount;
	/**
	 * Non-null while bound; it stops startService from binding twice and stopService from
	 * unbinding twice.
	 */
	private DownloadFileServiceConnection downloadFileServiceConnection;
	
	public DownloadTaskManager(Context mContext,CacheDownloadManager mCacheDownloadManager,Class className){
		this.mContext = mContext;
		this.mCacheDownloadManager = mCacheDownloadManager;
		this.className = className;
	}
	
	/**
	 * The service is started as well as bound, so it keeps running between binding events until
	 * stopService. The connection is nulled in stopService, so each task binds again.
	 */
	private void startService(){
		isWorking = true;
		Intent intent = new Intent();
		intent.setClass(mContext,className);
		mContext.startService(intent);
		//绑定
		if(null==downloadFileServiceConnection){
			downloadFileServiceConnection = new DownloadFileServiceConnection();
			mContext.bindService(intent,downloadFileServiceConnection,Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Unbinds before stopping, because Android does not destroy a started service while a binding
	 * to it remains.
	 */
	private void stopService(){
		isWorking = false;
		Intent intent = new Intent();
		intent.setClass(mContext,className);
		if(null!=downloadFileServiceConnection){
			mContext.unbindService(downloadFileServiceConnection);
			downloadFileServiceConnection = null;
		}
		mContext.stopService(intent);
		
	}
	
	/**
	 * Idle-only entry point; a task that is already running reaches newly queued tasks through
	 * finishTask, which calls checkTask.
	 */
	public void notice(){
    	if(isWorking){
    		return;
    	}
    	isWorking = true;
    	checkTask();
	}
    
	private void checkTask(){
		String taskId = mCacheDownloadManager.getNextTaskId();
    	if(taskId==null){
    		isWorking = false;
			return;
		}
    	// When no model is found for the id, no service is started.
    	cacheDownloadModel = mCacheDownloadManager.getDownloadModel(taskId);
    	if(null!=cacheDownloadModel){
    		// Lets holders of the model reach the manager running it; publishDownloadStatus
    		// detaches it again.
    		cacheDownloadModel.setDownloadTaskManager(this);
    		parseDownloadModel();
    		startService();
    	}
	}
	
	/**
	 * Resets retry state and sets the in-memory status to downloading; that status is not written
	 * to the database here. The file list is loaded from the database by parent task id only when
	 * the model has none, and getNextDownloadFile then drains it from the front.
	 */
	private void parseDownloadModel(){
		failedDownloadFiles.clear();
		failCount = 0;
		cacheDownloadModel.getCacheDownloadTask().setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_DOWNLOADING);
		if(cacheDownloadModel.getDownloadFiles() == null){
			List<DownloadFile> downloadFiles = GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao()
					.getDownloadFilesByParentId(cacheDownloadModel.getCacheDownloadTask().getTaskId());
			cacheDownloadModel.setDownloadFiles(downloadFiles);
		}
	}
	
	/**
	 * Returns pending files first. When they run out, failed files are queued again, up to four
	 * retry rounds (failCount 0 to 3 passes the check). Null means the task is cancelled, resumed
	 * since (its files cleared) or nothing is left.
	 */
	public DownloadFile getNextDownloadFile() {
		if(cacheDownloadModel.getValid()){
			if(cacheDownloadModel.getDownloadFiles() != null && cacheDownloadModel.getDownloadFiles().size() > 0){
				// The model's list is used as a queue: each file is removed when handed out.
				return cacheDownloadModel.getDownloadFiles().remove(0);
			//处理失败的
			}else if(failCount>3 || cacheDownloadModel.getDownloadFiles() == null){
				return null;
			}else if(failedDownloadFiles.size()>0){
				failCount++;
				// Each round retries only the files that failed in the round before.
				cacheDownloadModel.getDownloadFiles().addAll(failedDownloadFiles);
				failedDownloadFiles.clear();
				return cacheDownloadModel.getDownloadFiles().remove(0);
			}
		}
		// Also reached when the model is invalid or the queue is empty with no failures.
		return null;
	}
	
	/**
	 * Order matters: the status must be published from this task's model and failure list before
	 * checkTask replaces the model and parseDownloadModel clears the list.
	 */
	public void finishTask(){
		publishDownloadStatus();
		stopService();
		checkTask();
	}
	
	/**
	 * Delegates to the bound service; the manager's own state changes only later, when finishTask
	 * runs.
	 */
	public void cancelTask(){
		if(mService!=null){
			mService.cancelTask();
		}
	}
	
	/**
	 * Adds the increment to the stored total and writes the task to the database on every call.
	 */
	public void setDownloaded(int downloaded){
		cacheDownloadModel.getCacheDownloadTask().setDownloaded(cacheDownloadModel.getCacheDownloadTask().getDownloaded() + downloaded);
        GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().update(cacheDownloadModel.getCacheDownloadTask());
	}
	
	/**
	 * bytesWritten is divided by 1024 with integer division before being added to the stored count
	 * and compared with totalLength. Example: stored 500, 20480 bytes written gives 520; with
	 * totalLength 510 it is capped at 510. Speed is set only in memory.
	 */
	public void publishDownloading(DownloadFileService.DownloadFileResponseHandler progress){
		float speed = progress.getInternetSpeed();
		long totalLength = cacheDownloadModel.getCacheDownloadTask().getTotalLength();
		long downloaded = cacheDownloadModel.getCacheDownloadTask().getDownloaded() + progress.getBytesWritten()/1024L;
		cacheDownloadModel.getCacheDownloadTask().setSpeed(speed);
		if(downloaded > cacheDownloadModel.getCacheDownloadTask().getTotalLength()){
			downloaded = cacheDownloadModel.getCacheDownloadTask().getTotalLength();
		}
		cacheDownloadModel.setDownloadSize(downloaded);
		DownloadManagerUtils.publishDownloading(cacheDownloadModel);
	}
	
	/**
	 * The handler's extra holds the file that failed; it is added without checking for duplicates.
	 */
	public void publishDownloadFail(DownloadFileService.DownloadFileResponseHandler progress){
		DownloadFile downloadFile = (DownloadFile)progress.getExtra();
		failedDownloadFiles.add(downloadFile);
	}
	
	/**
	 * A cancelled task only has its valid flag restored, and no status is published. Nor is one
	 * for a task resumed while this round ran: resume cleared its files and queued it again.
	 */
	public void publishDownloadStatus(){
		// Detached for every outcome, including the cancelled path.
		cacheDownloadModel.setDownloadTaskManager(null);
		//说明被取消了
		if(!cacheDownloadModel.getValid() || cacheDownloadModel.getDownloadFiles() == null){
			cacheDownloadModel.setValid(true);
			return;
		}
		// Success needs both the queue and the failure list empty.
		if(cacheDownloadModel.getDownloadFiles().size()<=0&&failedDownloadFiles.size()<=0){
			cacheDownloadModel.getCacheDownloadTask().setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_SUCCESS);
	        GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().update(cacheDownloadModel.getCacheDownloadTask());
			DownloadManagerUtils.publishDownloadStatus(cacheDownloadModel, DownloadManagerConstants.DOWNLOAD_TASK_STATUS_SUCCESS);
		}else{//失败
			// Reloads the task's files from the database, since the in-memory queue has been
			// drained. At least one stored file with success status gives partial failure;
			// otherwise the task fails.
			List<DownloadFile> downloadFiles = GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao()
					.getDownloadFilesByParentId(cacheDownloadModel.getCacheDownloadTask().getTaskId());
			for(DownloadFile downloadFile:downloadFiles){
				if(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_SUCCESS == downloadFile.getStatus().intValue()){
					cacheDownloadModel.getCacheDownloadTask().setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_PART_FAIL);
					GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().update(cacheDownloadModel.getCacheDownloadTask());
					DownloadManagerUtils.publishDownloadStatus(cacheDownloadModel,DownloadManagerConstants.DOWNLOAD_TASK_STATUS_PART_FAIL);
					return;
				}
			}
			cacheDownloadModel.getCacheDownloadTask().setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_FAIL);
			GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().update(cacheDownloadModel.getCacheDownloadTask());
			DownloadManagerUtils.publishDownloadStatus(cacheDownloadModel,DownloadManagerConstants.DOWNLOAD_TASK_STATUS_FAIL);
		}
	}
	
	
	/**
	 * 检查是否正在下载此文件
	 */
	public boolean isWorkingTask(String taskId){	
		// Exact match on the current task id.
		if(null!=cacheDownloadModel&&cacheDownloadModel.getCacheDownloadTask().getTaskId().equals(taskId)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 检查是否正在下载此文件
	 */
	public boolean isLikeWorkingTask(String taskId){	
		// Substring match: a current id "abc-1" matches a query of "abc".
		if(null!=cacheDownloadModel&&cacheDownloadModel.getCacheDownloadTask().getTaskId().contains(taskId)){
			return true;
		}else{
			return false;
		}
	}
	
    private class DownloadFileServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only this binder type is accepted. Handing it the manager is what lets the service
			// call back into this class.
			if(service instanceof DownloadFileService.DownloadFileServiceBinder){
				mService = ((DownloadFileService.DownloadFileServiceBinder)service).getService();
	            ((DownloadFileService.DownloadFileServiceBinder) service).setTaskManager(DownloadTaskManager.this);    
			}
		}

		/**
		 * mService is left as it was when the connection drops.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
    	
    }

}

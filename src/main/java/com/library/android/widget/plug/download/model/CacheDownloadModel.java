/*
 * Holds one cached download task in memory, shared between the task queue, the DownloadTaskManager
 * running it and the status publishers. It carries the stored task record, a file list that the
 * manager uses as a work queue, a valid flag that gates handing out files, the manager currently
 * attached and the progress size. It contains no logic of its own.
 */
package com.library.android.widget.plug.download.model;

import com.library.android.widget.model.BasicModel;
import com.library.android.widget.plug.download.db.CacheDownloadTask;
import com.library.android.widget.plug.download.db.DownloadFile;
import com.library.android.widget.plug.download.group.DownloadTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存下载任务的内存模型
 */
public class CacheDownloadModel extends BasicModel{

	/**
	 * The getter returns this same list, so subscribers added through it or through
	 * addDownloadSubscriber share one list.
	 */
	private ArrayList<DownloadSubscriber> downloadSubscribers = new ArrayList<DownloadSubscriber>();
	/** 缓存下载的记录,存在数据库中*/
	private CacheDownloadTask cacheDownloadTask;
	/** 下载文件过程中,组合文件分成的单个文件实体*/
	private List<DownloadFile> downloadFiles;
	/** 任务是否有效*/
	private boolean valid;
	/**下载过程的管理器,用来管理每个下载任务*/
	private DownloadTaskManager downloadTaskManager;
	
	/**
	 * Kilobyte-scale progress set by publishDownloading, capped at the task's totalLength.
	 */
	private long downloadSize= 0;
	
	public void setCacheDownloadTask(CacheDownloadTask cacheDownloadTask){
		this.cacheDownloadTask = cacheDownloadTask;		
	}
	
	public CacheDownloadTask getCacheDownloadTask(){
		return this.cacheDownloadTask;
	}
	
	public void addDownloadSubscriber(DownloadSubscriber downloadSubscriber){
		this.downloadSubscribers.add(downloadSubscriber);		
	}

	public List<DownloadSubscriber> getDownloadSubscribers(){
		return this.downloadSubscribers;
	}
	
	public void setDownloadFiles(List<DownloadFile> downloadFiles){
		this.downloadFiles = downloadFiles;		
	}
	
	public List<DownloadFile> getDownloadFiles(){
		return this.downloadFiles;
	}
	
	public void setValid(boolean valid){
		this.valid = valid;
	}
	
	public boolean getValid(){
		return this.valid;
	}
	
	public void setDownloadTaskManager(DownloadTaskManager downloadTaskManager){
		this.downloadTaskManager = downloadTaskManager;
	}
	
	public DownloadTaskManager getDownloadTaskManager(){
		return this.downloadTaskManager;
	}
	
	public void setDownloadSize(long downloadSize){
		this.downloadSize = downloadSize;
	}
	
	public long getDownloadSize(){
		return this.downloadSize;
	}
}

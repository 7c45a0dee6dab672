/*
 * Connects a web container to native Android pickers (camera, gallery, file and video choosers,
 * cropping, QR scanning), a photo viewer, uploads and downloads, and turns picker results into
 * XFile objects passed to returnFileInfo. A picker call stores the page's JSON parameters, and
 * sometimes a file path, in fields. onActivityResult later sends the matching request code to an
 * afterSys handler that reads those fields, so the picker must be opened through the same instance
 * before its result arrives. Single-file downloads and uploads are packaged with a subscriber that
 * names the container, then handed to the download service or the upload manager. Cached group
 * downloads are written to the download database and the offline-resource cache, then announced by
 * local broadcast; there is one variant for new tasks, one that fully replaces a task and one
 * incremental variant based on ETags.
 */
package com.library.android.ui.browser.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.ui.browser.cache.db.OfflineRes;
import com.library.android.ui.browser.model.WebCacheDownloadTask;
import com.library.android.ui.browser.model.WebDown;
import com.library.android.ui.browser.model.XFile;
import com.library.android.ui.photo.slider.activity.PhotoSliderActivity;
import com.library.android.ui.photo.slider.model.PhotoSliderModel;
import com.library.android.ui.utils.XWebUtils;
import com.library.android.ui.zxing.portrait.CaptureActivity;
import com.library.android.widget.bridge.basic.XBridge;
import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.plug.download.DownloadManager;
import com.library.android.widget.plug.download.DownloadManagerConstants;
import com.library.android.widget.plug.download.DownloadManagerUtils;
import com.library.android.widget.plug.download.data.DownloadDBManager;
import com.library.android.widget.plug.download.db.CacheDownloadTask;
import com.library.android.widget.plug.download.db.DownloadFile;
import com.library.android.widget.plug.download.model.CacheDownloadModel;
import com.library.android.widget.plug.download.model.DownloadModel;
import com.library.android.widget.plug.download.model.DownloadSubscriber;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;
import com.library.android.widget.plug.upload.model.UploadTaskInfo;
import com.library.android.widget.plug.upload.model.UploadTaskModel;
import com.library.android.widget.plug.upload.model.UploadTaskSubscriber;
import com.library.android.widget.plug.upload.service.UploadManager;
import com.library.android.widget.plug.upload.service.UploadManagerUtils;
import com.library.android.widget.utils.BasicConstants;
import com.library.android.widget.utils.basic.WidgetConstantUtils;
import com.library.android.widget.utils.basic.WidgetDateUtils;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetActivityUtils;
import com.library.android.widget.utils.natives.WidgetDialogUtils;
import com.library.android.widget.utils.settings.WidgetPermissionsChecker;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Abstract base whose returnFileInfo and fileChooserClosed do nothing here, so picker results
 * reach the page only through what a subclass puts in them.
 */
public abstract class UIBridge extends XBridge {

	protected final static String TAG = "UIBridge";
	/**
	 * 文件类型
	 */
	public final static int IMAGE_TYPE = 0;
	/**
	 * Passed as TYPE to getFileRealPath, where it picks the media column to query and decides
	 * whether the file is copied to a temp path.
	 */
	public final static int VIDEO_TYPE = 1;

    /**
     * 此属性定义了全屏阻塞弹出界面
     **/
    public final static String FLAG_BLOCK_UI_FULLSCREEN = "blockUiFullScreenFlag";
    /**
     * 此属性定义了全屏界面是否可取消
     **/
    public final static String FLAG_BLOCK_UI_CANCELABLE = "blockUICancelable";
    /**
     * 此属性定义了区域弹出界面
     **/
    public final static String FLAG_BLOCK_UI = "blockUiFlag";


	/**
	 * 拍照获取文件路径
	 */
	protected String tokenPicPath;

	public String getTokenPicPath() {
		return tokenPicPath;
	}

	public void setTokenPicPath(String tokenPicPath) {
		this.tokenPicPath = tokenPicPath;
	}

	public UIBridge(XContainer container) {
		super(container);
	}

	/**
	 * Parameters of the last doChooseFile call, replayed to every afterSys handler in
	 * onActivityResult; pickers opened without doChooseFile get whatever value was left from
	 * before.
	 */
	private JSONObject jsonParamsObject;


	/**
	 * Opens the full-screen photo viewer with the given models as the extra
	 * "photo_slider_extra_key"; without storage write permission it only shows a toast and opens
	 * nothing.
	 */
	public void photoSliderShow(ArrayList<PhotoSliderModel> models) {
		//没有SD卡写入权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContainer.getCurrentActivity(), PhotoSliderActivity.class);
		intent.putExtra("photo_slider_extra_key", models);
		mContainer.getCurrentActivity().startActivity(intent);
	}


	/**
	 * Keeps the upload service running, then ties a subscriber to the task by task id, container
	 * class and container hash code, so progress can be routed back to this container.
	 */
	public void doUpload(UploadTaskModel task) {

		//开启service
		WidgetActivityUtils.serviceKeepRunning(mContainer.getCurrentActivity(), UploadManager.class, true);

		UploadTaskSubscriber subscriber = new UploadTaskSubscriber();
		subscriber.setTaskId(task.getUploadTask().getTaskId());
		subscriber.setContainerClass(mContainer.getClass());
		subscriber.setContainerHashCode(mContainer.hashCode());
		task.addSubscriber(subscriber);
		// The model is registered before the start call, because the start call is given only the
		// task id.
		UploadManagerUtils.putUploadTaskModel(task);

		UploadTaskInfo uploadTaskInfo = new UploadTaskInfo();
		uploadTaskInfo.setTaskId(task.getUploadTask().getTaskId());
		UploadManagerUtils.startUploadTask(uploadTaskInfo);
	}

	/**
	 * The scanner result comes back with the caller's request code, so onActivityResult handles it
	 * here only if that code falls in the picker range; otherwise it goes to the superclass.
	 */
	public void qRCodeCapture(int requestCode) {
		//打开扫描界面
		Intent intent = new Intent();
		intent.setClass(mContainer.getCurrentActivity(), CaptureActivity.class);
		mContainer.getCurrentActivity().startActivityForResult(intent, requestCode);
	}

    public boolean delCacheDir() {
        return CacheDbHelper.delCacheDir();
    }

	/**
	 * Maps the page's "fileType" string to one picker, or to a dialog that offers two pickers,
	 * each with its own request code for onActivityResult.
	 */
	public void doChooseFile(JSONObject paramsObject) {
		// Stored first so that the result handler can echo these parameters back in the XFile.
		this.jsonParamsObject = paramsObject;
		// Matching is exact and case-sensitive; any other value, including null, matches no branch
		// and nothing opens, although the parameters are still stored.
		String filterMimeType = paramsObject.getString("fileType");
		if ("image/shoot".equals(filterMimeType)) {
			openCamera(REQ_CAMERA);
		} else if ("image/shoot->crop".equals(filterMimeType)) {
			openCamera(REQ_CAMERA_CROP);
		} else if ("image/picture".equals(filterMimeType)) {
			choosePicture(REQ_CHOOSE);
		} else if ("image/shoot|file/*".equals(filterMimeType)) {
			fileChooserFile();
		} else if ("image/picture->crop".equals(filterMimeType)) {
			choosePicture(REQ_PICTURE_CROP);
		} else if ("image/shoot|picture".equals(filterMimeType)) {
			fileChooserPicture();
		} else if ("image/shoot|picture->crop".equals(filterMimeType)) {
			chooseImageForCrop();
		} else if ("file/*".equals(filterMimeType)) {
			chooseFile(REQ_FILE);
		} else if ("video/*".equals(filterMimeType)) {
			chooseVideo(REQ_VIDEO);
		}
	}

	/**
	 * 打开系统照相机
	 */
	public void openCamera(int requestCode) {
		//没有读取相机权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.CAMERA)) {
			WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消相机权限，请手动开启相机权限");
			return;
		}

		//没有SD卡写入权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
			return;
		}

		// The path is stored before the camera starts because the camera returns no path;
		// afterSysCameraPicture and afterSysCameraCrop read it later.
		this.tokenPicPath = WidgetFileUtils.getTakePicPath(mContainer.getCurrentActivity(), "jpeg");
		File takePicFile = new File(this.tokenPicPath);

		try {
			// The directory and an empty file are created only when the parent folder is missing;
			// any failure is printed and the camera is still launched.
			if (!takePicFile.getParentFile().exists()) {
				takePicFile.getParentFile().mkdirs();
				takePicFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(mContainer.getCurrentActivity(), WidgetConstantUtils.getFileProviderAuthority(mContainer.getCurrentActivity()), takePicFile);
			//兼容private目录
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(takePicFile);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		//设置为视频质量。
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// The request code chosen by the caller decides whether the result is returned as it is
		// (REQ_CAMERA) or first cropped (REQ_CAMERA_CROP).
		mContainer.getCurrentActivity().startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开系统相册
	 */
	public void choosePicture(int requestCode) {
		//没有SD卡写入权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
			return;
		}

		// Picks from the external image store; the result's data URI is later resolved to a path
		// by getFileRealPath.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		getContainer().getCurrentActivity().startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开文件选择器
	 */
	public void chooseFile(int requestCode) {
		//没有SD卡写入权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
			return;
		}

		// Any MIME type is allowed, and a system chooser with no title lets the user pick which
		// app to browse with.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		Intent chooserIntent = Intent.createChooser(intent, null);
		mContainer.getCurrentActivity().startActivityForResult(chooserIntent, requestCode);
	}

	/**
	 * 打开多媒体选择器
	 */
	public void chooseVideo(int requestCode) {
		//没有SD卡写入权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
			return;
		}

		// Picks from the external video store; afterSysChooseVideo copies the chosen file to a
		// temp path.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		intent.setType("video/*");
		getContainer().getCurrentActivity().startActivityForResult(intent, requestCode);
	}

	/**
	 * Two-item dialog: index 0 opens the camera and index 1 the generic file chooser, and both
	 * results are returned without cropping.
	 */
	public final void fileChooserFile() {
		// When no SD card is found the method just returns, so no cancel callback reaches the
		// page.
		if (!XWebUtils.checkSDcard(mContainer.getCurrentActivity())) return;

		String[] items = {"拍照", "选择文件"};
		AlertDialog dialog = new AlertDialog.Builder(mContainer.getCurrentActivity())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								openCamera(REQ_CAMERA);
								break;
							case 1:
								chooseFile(REQ_FILE);
								break;
						}
					}
				}).create();
		// Tapping an item dismisses the dialog without firing onCancel; only the back key or a
		// touch outside the dialog reports a cancelled chooser.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				fileChooserCancel();
			}
		});
		dialog.show();
	}

	/**
	 * Same two-item dialog, but the second item opens the gallery; neither result is cropped.
	 */
	public final void fileChooserPicture() {

		if (!XWebUtils.checkSDcard(mContainer.getCurrentActivity())) return;

		String[] items = {"拍照", "相册"};
		AlertDialog dialog = new AlertDialog.Builder(mContainer.getCurrentActivity())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								openCamera(REQ_CAMERA);
								break;
							case 1:
								choosePicture(REQ_CHOOSE);
								break;
						}
					}
				}).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				fileChooserCancel();
			}
		});
		dialog.show();
	}

	/**
	 * Both items lead to a crop: the camera uses REQ_CAMERA_CROP and the gallery REQ_PICTURE_CROP,
	 * and each handler then calls startSysCrop.
	 */
	public final void chooseImageForCrop() {

		if (!XWebUtils.checkSDcard(mContainer.getCurrentActivity())) return;

		String[] items = {"拍照", "相册"};
		AlertDialog dialog = new AlertDialog.Builder(mContainer.getCurrentActivity())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								openCamera(REQ_CAMERA_CROP);
								break;
							case 1:
								choosePicture(REQ_PICTURE_CROP);
								break;
						}
					}
				}).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				fileChooserCancel();
			}
		});
		dialog.show();
	}

	/**
	 * 下载文件后打开
	 */
	public void downloadFileToBeOpened(WebDown down) {
		//没有SD卡写入权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
			return;
		}

		// The download service is kept running before the command is sent, because the broadcast
		// below depends on its receiver.
		WidgetActivityUtils.serviceKeepRunning(mContainer.getCurrentActivity(), DownloadManager.class, true);
		String targetPath = XWebUtils.getDownloadToPath(mContainer.getCurrentActivity(), down);
		String requestUrl = down.getDownUrl();
		ArrayList<DownloadModel> task = new ArrayList<>();
		DownloadModel downloadModel = new DownloadModel();
		// The identity is the download URL itself, while the subscriber's task id is the page's
		// unique key, so callbacks are matched by that key rather than by the URL.
		downloadModel.setIdentity(requestUrl);
		downloadModel.setDescription("文件下载完成，立即查看吗？");
		downloadModel.setDownloadURL(requestUrl);
		downloadModel.setTargetPath(targetPath.toString());
		// "toBeOpen" is the only difference from downloadFileOnly and marks the file to be offered
		// for opening once it finishes.
		downloadModel.setDownloadType("toBeOpen");
		downloadModel.setRequestMethod(down.getRequestMethod());
		downloadModel.setRequestParams(down.getDownloadParams());

		DownloadSubscriber subscriber = new DownloadSubscriber();
		subscriber.setTaskId(down.getUniqueKey());
		subscriber.setContainerClass(mContainer.getClass());
		subscriber.setContainerHashCode(mContainer.hashCode());
		subscriber.setJsCallback(down.getJsCallback());
		// The callback parameters are sent as a JSON string so they travel in the Serializable
		// list along with the task.
		subscriber.setJsParams(down.getCallbackParams().toJSONString());
		downloadModel.setDownloadSubscriber(subscriber);
		task.add(downloadModel);

		Intent intent = new Intent(DownloadManagerConstants.DOWNLOAD_RECEIVER_ACTION);
		intent.putExtra(DownloadManagerConstants.DEBUG_WHOES_COMMAND, "DownlodFile");
		intent.putExtra("extra_info", task);
		// 刚启动的服务还没注册接收器时广播无人接收，任务改由启动服务的Intent带过去
		if (!LocalBroadcastManager.getInstance(mContainer.getCurrentActivity()).sendBroadcast(intent)) {
			// setClass keeps the action and extras on the same intent, so the service is started
			// with exactly the command the broadcast carried.
			mContainer.getCurrentActivity().startService(intent.setClass(mContainer.getCurrentActivity(), DownloadManager.class));
		}
	}

	/**
	 * 单独下载
	 */
	public void downloadFileOnly(WebDown down) {
		//没有SD卡写入权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
			return;
		}

		// Identical to downloadFileToBeOpened except for the download type "onlyDownload".
		WidgetActivityUtils.serviceKeepRunning(mContainer.getCurrentActivity(), DownloadManager.class, true);
		String targetPath = XWebUtils.getDownloadToPath(mContainer.getCurrentActivity(), down);
		String requestUrl = down.getDownUrl();
		ArrayList<DownloadModel> task = new ArrayList<>();
		DownloadModel downloadModel = new DownloadModel();
		downloadModel.setIdentity(requestUrl);
		downloadModel.setDescription("文件下载完成，立即查看吗？");
		downloadModel.setDownloadURL(requestUrl);
		downloadModel.setTargetPath(targetPath.toString());
		downloadModel.setDownloadType("onlyDownload");
		downloadModel.setRequestMethod(down.getRequestMethod());
		downloadModel.setRequestParams(down.getDownloadParams());

		DownloadSubscriber subscriber = new DownloadSubscriber();
		subscriber.setTaskId(down.getUniqueKey());
		subscriber.setContainerClass(mContainer.getClass());
		subscriber.setContainerHashCode(mContainer.hashCode());
		subscriber.setJsCallback(down.getJsCallback());
		subscriber.setJsParams(down.getCallbackParams().toJSONString());
		downloadModel.setDownloadSubscriber(subscriber);
		task.add(downloadModel);

		Intent intent = new Intent(DownloadManagerConstants.DOWNLOAD_RECEIVER_ACTION);
		intent.putExtra(DownloadManagerConstants.DEBUG_WHOES_COMMAND, "DownlodFile");
		intent.putExtra("extra_info", task);
		// 刚启动的服务还没注册接收器时广播无人接收，任务改由启动服务的Intent带过去
		if (!LocalBroadcastManager.getInstance(mContainer.getCurrentActivity()).sendBroadcast(intent)) {
			mContainer.getCurrentActivity().startService(intent.setClass(mContainer.getCurrentActivity(), DownloadManager.class));
		}
	}

	/**
	 * 检测到有新下载任务的时候启动下载任务
	 */
	public boolean dealDownloadTask(WebCacheDownloadTask task) {

		//没有SD卡写入权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Unlike the single-file downloads, a missing permission returns false with no toast,
			// leaving the caller to report it.
			return false;
		}

		// Ids that could leave the download folder, such as "..", or that contain a separator, are
		// rejected before any path is built.
		if (!hasValidDirSegments(task)) {
			return false;
		}

		//默认将文件下载到，固定根目录下的对应文件夹里
		StringBuffer dir = new StringBuffer().append(WidgetConfigProperties.FILE_DIR);
		// Example: FILE_DIR "app", user "u1", app "a2", primary "p3" gives "app/download/u1/a2/p3"
		// (with "/" as the separator), resolved inside the app's own cache directory.
		dir.append("/").append("download");//根目录
		dir.append("/").append(task.getUserId());//用戶目录
		dir.append(File.separator).append(task.getAppId());//应用目录
		dir.append(File.separator).append(task.getPrimaryId());//主健目录

		File downLoadFile = WidgetFileUtils.getOwnCacheDirectory(getContainer().getCurrentActivity(), dir.toString());
		String targetPath = downLoadFile.getPath();
		// The same example gives the identity "u1_a2_p3", which keys the group task, its file rows
		// and the subscriber.
		String identity = task.getUserId() + "_" + task.getAppId() + "_" + task.getPrimaryId();

		CacheDownloadModel downloadModel = new CacheDownloadModel();
		downloadModel.setValid(true);

		CacheDownloadTask cacheDownloadTask = new CacheDownloadTask();
		cacheDownloadTask.setTaskId(identity);
		cacheDownloadTask.setAppId(task.getAppId());
		cacheDownloadTask.setPrimaryId(task.getPrimaryId());
		cacheDownloadTask.setUserId(task.getUserId());
		cacheDownloadTask.setTargetPath(targetPath);
		cacheDownloadTask.setDownloaded(0);
		cacheDownloadTask.setTotalLength(task.getTotalLength());
		cacheDownloadTask.setSpeed(0f);
		cacheDownloadTask.setDataInfo(task.getDataInfo());
		cacheDownloadTask.setCreatedTime(WidgetDateUtils.getStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		cacheDownloadTask.setUpdatedTime(WidgetDateUtils.getStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		cacheDownloadTask.setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_WAITING);

		//加入队列
		DownloadDBManager.insertDownloadGroup(cacheDownloadTask);
		// The task is read back by identity after the insert, so the object passed on is the
		// stored record.
		cacheDownloadTask = GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().getTaskByTaskId(identity);

		DownloadSubscriber subscriber = new DownloadSubscriber();
		subscriber.setTaskId(identity);
		subscriber.setContainerClass(mContainer.getClass());
		subscriber.setContainerHashCode(mContainer.hashCode());
		subscriber.setJsCallback(task.getJsCallback());

		// Builds one DownloadFile per entry in the task's file info, using the stored task as
		// parent.
		final ArrayList<DownloadFile> files = (ArrayList<DownloadFile>)DownloadManagerUtils.parseDownloadFiles(cacheDownloadTask, task.getFileInfo());

		//记录下载文件并登记离线资源
		GreenDaoUtils.getDownloadDaoSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (DownloadFile downloadFile : files) {
					DownloadDBManager.insertDownloadFile(downloadFile);

					OfflineRes offlineRes = new OfflineRes();
					try {
						// The encoded URL is the offline-cache key; the update methods encode the
						// same way when they delete, so the keys match.
						offlineRes.setKey(URLEncoder.encode(downloadFile.getDownloadURL(), "UTF-8"));
					} catch (Exception e) {
						// Fallback for when the UTF-8 call throws; it uses the platform's default
						// encoding.
						offlineRes.setKey(URLEncoder.encode(downloadFile.getDownloadURL()));
					}
					offlineRes.setVal(downloadFile.getTargetPath());
					offlineRes.setType("downloadRes");
					// Each resource goes to both the persistent table and the in-memory map, so it
					// can be looked up at once and still be there after a restart.
					CacheDbHelper.getInstance(mContainer.getCurrentActivity()).insertResToDb(offlineRes);
					CacheDbHelper.getInstance(mContainer.getCurrentActivity()).insertResToMap(offlineRes);
				}
			}
		});

		downloadModel.setCacheDownloadTask(cacheDownloadTask);
		downloadModel.addDownloadSubscriber(subscriber);
		downloadModel.setDownloadFiles(files);

		//通知下载
		Intent intent = new Intent(DownloadManagerConstants.DOWNLOAD_GROUP_RECEIVER_ACTION);
		intent.putExtra(DownloadManagerConstants.DEBUG_WHOES_COMMAND, "cacheFiles");
		intent.putExtra("extra_info", downloadModel);
		// There is no startService fallback here, and the method returns true whether or not a
		// receiver got the broadcast.
		LocalBroadcastManager.getInstance(mContainer.getCurrentActivity()).sendBroadcast(intent);
		return true;
	}

	/**
	 * 更新已有任务的下载内容
	 */
	public boolean dealDownloadTaskUpdate(WebCacheDownloadTask task) {
		//没有SD卡写入权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return false;
		}

		if (!hasValidDirSegments(task)) {
			return false;
		}

		//默认将文件下载到，固定根目录下的对应文件夹里
		StringBuffer dir = new StringBuffer().append(WidgetConfigProperties.FILE_DIR);
		dir.append("/").append("download");//根目录
		dir.append("/").append(task.getUserId());//用戶目录
		dir.append(File.separator).append(task.getAppId());//应用目录
		dir.append(File.separator).append(task.getPrimaryId());//主键目录

		File downLoadFile = WidgetFileUtils.getOwnCacheDirectory(getContainer().getCurrentActivity(), dir.toString());
		String targetPath = downLoadFile.getPath();
		String identity = task.getUserId() + "_" + task.getAppId() + "_" + task.getPrimaryId();

		//查询数据库中的任务
		CacheDownloadTask cacheDownloadTask = GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().getTaskByTaskId(identity);

		CacheDownloadModel downloadModel = new CacheDownloadModel();
		downloadModel.setValid(true);

		//更新下载任务
		cacheDownloadTask.setDownloaded(0);
		// Progress is reset for a full re-download, so setDownloadSize below always receives zero.
		cacheDownloadTask.setTotalLength(task.getTotalLength());
		cacheDownloadTask.setSpeed(0f);
		cacheDownloadTask.setTargetPath(targetPath);
		cacheDownloadTask.setDataInfo(task.getDataInfo());
		cacheDownloadTask.setUpdatedTime(WidgetDateUtils.getStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		cacheDownloadTask.setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_WAITING);
		// The task is loaded by identity and must already exist; its existing row is updated
		// rather than inserted again.
		DownloadDBManager.updateDownloadGroup(cacheDownloadTask);

		DownloadSubscriber subscriber = new DownloadSubscriber();
		subscriber.setTaskId(identity);
		subscriber.setContainerClass(mContainer.getClass());
		subscriber.setContainerHashCode(mContainer.hashCode());
		subscriber.setJsCallback(task.getJsCallback());

		//清空资源缓存表中的资源信息
		List<DownloadFile> downloadFiles = GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().getDownloadFilesByParentId(identity);
		// Offline-cache entries for every old file are removed under the same URL-encoded key used
		// when they were registered.
		for (DownloadFile downloadFile : downloadFiles) {
			String key;
			try {
				key = URLEncoder.encode(downloadFile.getDownloadURL(), "UTF-8");
			} catch (Exception e) {
				key = URLEncoder.encode(downloadFile.getDownloadURL());
			}
			CacheDbHelper.getInstance(mContainer.getCurrentActivity()).delResFromDb(key);
			CacheDbHelper.getInstance(mContainer.getCurrentActivity()).delResFromMap(key);
		}
		//清空已有下载记录
		GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().deleteByParentId(identity);
		//清除缓存
		WidgetFileUtils.deleteDir(downLoadFile);

		// The old rows and the whole task directory are gone at this point, so every file in the
		// new file info is registered and downloaded from scratch.
		final ArrayList<DownloadFile> files = (ArrayList<DownloadFile>)DownloadManagerUtils.parseDownloadFiles(cacheDownloadTask, task.getFileInfo());

		//记录下载文件并登记离线资源
		GreenDaoUtils.getDownloadDaoSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (DownloadFile downloadFile : files) {
					DownloadDBManager.insertDownloadFile(downloadFile);

					OfflineRes offlineRes = new OfflineRes();
					try {
						offlineRes.setKey(URLEncoder.encode(downloadFile.getDownloadURL(), "UTF-8"));
					} catch (Exception e) {
						offlineRes.setKey(URLEncoder.encode(downloadFile.getDownloadURL()));
					}
					offlineRes.setVal(downloadFile.getTargetPath());
					offlineRes.setType("downloadRes");
					CacheDbHelper.getInstance(mContainer.getCurrentActivity()).insertResToDb(offlineRes);
					CacheDbHelper.getInstance(mContainer.getCurrentActivity()).insertResToMap(offlineRes);
				}
			}
		});

		downloadModel.setCacheDownloadTask(cacheDownloadTask);
		downloadModel.addDownloadSubscriber(subscriber);
		downloadModel.setDownloadFiles(files);
		downloadModel.setDownloadSize(cacheDownloadTask.getDownloaded());

		//通知下载
		Intent intent = new Intent(DownloadManagerConstants.DOWNLOAD_GROUP_RECEIVER_ACTION);
		intent.putExtra(DownloadManagerConstants.DEBUG_WHOES_COMMAND, "cacheFiles");
		intent.putExtra("extra_info", downloadModel);
		LocalBroadcastManager.getInstance(mContainer.getCurrentActivity()).sendBroadcast(intent);
		return true;
	}

	/**
	 * 更新已有任务的下载内容
	 */
	public boolean dealDownloadTaskUpdateIncremental(WebCacheDownloadTask task) {
		//没有文件读写权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Unlike dealDownloadTaskUpdate, this keeps the task directory and reuses old files
			// whose ETag has not changed.
			return false;
		}

		if (!hasValidDirSegments(task)) {
			return false;
		}

		//默认将文件下载到，固定根目录下的对应文件夹里
		StringBuffer dir = new StringBuffer().append(WidgetConfigProperties.FILE_DIR);
		dir.append("/").append("download");//根目录
		dir.append("/").append(task.getUserId());//用戶目录
		dir.append(File.separator).append(task.getAppId());//应用目录
		dir.append(File.separator).append(task.getPrimaryId());//主键目录

		File downLoadFile = WidgetFileUtils.getOwnCacheDirectory(getContainer().getCurrentActivity(), dir.toString());
		String targetPath = downLoadFile.getPath();
		String identity = task.getUserId() + "_" + task.getAppId() + "_" + task.getPrimaryId();

		//查询数据库中的任务
		CacheDownloadTask cacheDownloadTask = GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().getTaskByTaskId(identity);

		CacheDownloadModel downloadModel = new CacheDownloadModel();
		downloadModel.setValid(true);

		//更新下载任务
		cacheDownloadTask.setDownloaded(0);
		cacheDownloadTask.setTotalLength(task.getTotalLength());
		cacheDownloadTask.setSpeed(0f);
		cacheDownloadTask.setTargetPath(targetPath);
		cacheDownloadTask.setDataInfo(task.getDataInfo());
		cacheDownloadTask.setUpdatedTime(WidgetDateUtils.getStrFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		cacheDownloadTask.setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_WAITING);
		DownloadDBManager.updateDownloadGroup(cacheDownloadTask);

		DownloadSubscriber subscriber = new DownloadSubscriber();
		subscriber.setTaskId(identity);
		subscriber.setContainerClass(mContainer.getClass());
		subscriber.setContainerHashCode(mContainer.hashCode());
		subscriber.setJsCallback(task.getJsCallback());

		//清空资源缓存表中的资源信息
		List<DownloadFile> oldDownloads = GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().getDownloadFilesByParentId(identity);
		// The old rows stay in memory after the database delete below, and they are needed for the
		// comparison and file cleanup that follow.
		for (DownloadFile oldDownload : oldDownloads) {
			String key;
			try {
				key = URLEncoder.encode(oldDownload.getDownloadURL(), "UTF-8");
			} catch (Exception e) {
				key = URLEncoder.encode(oldDownload.getDownloadURL());
			}
			CacheDbHelper.getInstance(mContainer.getCurrentActivity()).delResFromDb(key);
			CacheDbHelper.getInstance(mContainer.getCurrentActivity()).delResFromMap(key);
		}
		//清空已有下载记录
		GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().deleteByParentId(identity);

		// Files are parsed before cleanup so that old and new lists can be compared by target
		// path.
		final ArrayList<DownloadFile> files = (ArrayList<DownloadFile>)DownloadManagerUtils.parseDownloadFiles(cacheDownloadTask, task.getFileInfo());

		//比较新旧文件数据 清除旧文件冗余
		deleteDownloadFiles(oldDownloads, files);

		//逐一比较已下载的tag与最新的tag
		for (DownloadFile newFileITem : files) {
			// A new file counts as already done only when an old file has the same path (ignoring
			// case), both ETags are non-empty and equal, the old file succeeded and it still
			// exists on disk.
			for (DownloadFile oldFileItem : oldDownloads) {
				if (oldFileItem.getTargetPath().equalsIgnoreCase(newFileITem.getTargetPath())) {
					String lastTag = oldFileItem.getETag();
					String newTag = newFileITem.getETag();
					if (StringUtils.isNotEmpty(lastTag) && StringUtils.isNotEmpty(newTag) && lastTag.equals(newTag) && oldFileItem.getStatus().intValue() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_SUCCESS && WidgetFileUtils.fileExist(oldFileItem.getTargetPath())) {
						newFileITem.setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_SUCCESS);
						// Reused sizes are summed in kilobytes with integer division; for example,
						// files of 5,120 and 3,000 bytes add 5 and 2, giving 7.
						long downloaded = cacheDownloadTask.getDownloaded() + (int)(WidgetFileUtils.getFileLengthB(oldFileItem.getTargetPath()) / 1024);
						cacheDownloadTask.setDownloaded((int)downloaded);
					}
				}
			}
		}

		//记录下载文件并登记离线资源
		GreenDaoUtils.getDownloadDaoSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (DownloadFile downloadFile : files) {
					DownloadDBManager.insertDownloadFile(downloadFile);

					OfflineRes offlineRes = new OfflineRes();
					try {
						offlineRes.setKey(URLEncoder.encode(downloadFile.getDownloadURL(), "UTF-8"));
					} catch (Exception e) {
						offlineRes.setKey(URLEncoder.encode(downloadFile.getDownloadURL()));
					}
					offlineRes.setVal(downloadFile.getTargetPath());
					offlineRes.setType("downloadRes");
					CacheDbHelper.getInstance(mContainer.getCurrentActivity()).insertResToDb(offlineRes);
					CacheDbHelper.getInstance(mContainer.getCurrentActivity()).insertResToMap(offlineRes);
				}
			}
		});

		downloadModel.setCacheDownloadTask(cacheDownloadTask);
		downloadModel.addDownloadSubscriber(subscriber);
		downloadModel.setDownloadFiles(files);
		// Carries the kilobytes already on disk, so the service can start its progress from the
		// reused files.
		downloadModel.setDownloadSize(cacheDownloadTask.getDownloaded());

		//通知下载
		Intent intent = new Intent(DownloadManagerConstants.DOWNLOAD_GROUP_RECEIVER_ACTION);
		intent.putExtra(DownloadManagerConstants.DEBUG_WHOES_COMMAND, "cacheFiles");
		intent.putExtra("extra_info", downloadModel);
		LocalBroadcastManager.getInstance(mContainer.getCurrentActivity()).sendBroadcast(intent);
		return true;
	}

	//用户、应用、主键各自只能是单级目录名
	private static boolean hasValidDirSegments(WebCacheDownloadTask task) {
		// Each of user, app and primary id must be a single path segment; one bad value rejects
		// the whole task.
		return isSingleDirSegment(task.getUserId()) && isSingleDirSegment(task.getAppId()) && isSingleDirSegment(task.getPrimaryId());
	}

	private static boolean isSingleDirSegment(Object value) {
		String name = String.valueOf(value);
		// The value is turned into text first, so a null id becomes "null" and passes; "a/b",
		// "a\b", "." and ".." fail.
		return !".".equals(name) && !"..".equals(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0;
	}

	//比较新旧版本  删除不需要的文件
	private void deleteDownloadFiles(List<DownloadFile> oldFiles, List<DownloadFile> newFiles) {
		//拷贝旧文件列表 数据需要删除的临时列表
		List<DownloadFile> deleteFiles = new ArrayList<>();
		// Works on a copy so the caller's old list stays intact for the ETag loop that follows.
		deleteFiles.addAll(oldFiles);

		//对应都存在删除操作的对比表
		List<DownloadFile> temporaryFiles = new ArrayList<>();

		for (DownloadFile oldFileItem : deleteFiles) {
			for (DownloadFile newFileItem : newFiles) {
				if (oldFileItem.getTargetPath().equalsIgnoreCase(newFileItem.getTargetPath())) {
					String oldVersion = oldFileItem.getETag();
					String newVersion = newFileItem.getETag();
					if (StringUtils.isNotEmpty(oldVersion) && StringUtils.isNotEmpty(newVersion) && oldVersion.equals(newVersion)) {
						temporaryFiles.add(oldFileItem);
					}
				}
			}
		}

		// The kept entries are the same objects taken from deleteFiles, so removeAll finds them;
		// every other old file, whether renamed, changed or lacking an ETag, is left to delete.
		deleteFiles.removeAll(temporaryFiles);
		for (DownloadFile deleteFileItem : deleteFiles) {
			// Only the file on disk is deleted; the database rows were already removed by the
			// caller.
			WidgetFileUtils.deleteFile(deleteFileItem.getTargetPath());
		}
	}

	/**
	 * Reports the closed chooser with a null URI through the fileChooserClosed hook.
	 */
	public void fileChooserCancel() {
		fileChooserClosed(null);
	}

	/**
	 * Gives the page an XFile with no path and the message "取消操作", echoing its parameters.
	 */
	public void fileChooserCancel(JSONObject paramsObject) {
		XFile xFile = new XFile(null, paramsObject);
		xFile.setErrorMessage("取消操作");
		returnFileInfo(xFile);
	}

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// The request codes run from 202 to 209 without gaps, so this range covers every picker
    	// code.
    	if (requestCode >= FILECHOOSER_RESULTCODE && requestCode <= REQ_VIDEO) {
			// Any result but OK, including the user backing out, reports a closed chooser and
			// still counts as handled.
			if (Activity.RESULT_OK != resultCode) {
				fileChooserCancel();
				return true;
			}

			// Every branch passes the stored jsonParamsObject, not anything taken from the result
			// intent.
			switch (requestCode){
				case REQ_CAMERA:{
					afterSysCameraPicture(jsonParamsObject, intent);
					return true;
				}
				case REQ_CAMERA_CROP:{
					afterSysCameraCrop(jsonParamsObject, intent);
					return true;
				}
				case REQ_CHOOSE:{
					afterSysChoosePicture(jsonParamsObject, intent);
					return true;
				}
				case REQ_VIDEO:{
					afterSysChooseVideo(jsonParamsObject, intent);
					return true;
				}
				case REQ_PICTURE_CROP:{
					afterSysPictureCrop(jsonParamsObject, intent);
					return true;
				}
				case REQ_CROP:{
					afterSysCrop(jsonParamsObject, intent);
					return true;
				}
				case REQ_FILE:{
					afterSysChooseFile(jsonParamsObject, intent);
					return true;
				}
				default:
					// Code 202 (FILECHOOSER_RESULTCODE) is inside the range but has no case, so it
					// returns false without reaching the superclass.
					return false;
			}
    	}

    	// Codes outside the picker range, such as a QR scan opened with another code, go to the
    	// superclass.
    	return super.onActivityResult(requestCode, resultCode, intent);
    }

	/**
	 * Returns tokenPicPath as set by openCamera. The returned intent is not used, because the
	 * image was written to EXTRA_OUTPUT.
	 */
	public void afterSysCameraPicture(JSONObject paramsObject, Intent intent) {
		XFile xFile = new XFile(tokenPicPath, paramsObject);
		returnFileInfo(xFile);
	}

	/**
	 * The photo taken at tokenPicPath is passed to the cropper; its result returns as REQ_CROP.
	 */
	public void afterSysCameraCrop(JSONObject paramsObject, Intent intent) {
    	Uri uri = Uri.fromFile(new File(tokenPicPath));
		startSysCrop(uri);
	}

	public void afterSysChoosePicture(JSONObject paramsObject, Intent intent) {
        //没有文件读写权限
        if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
			return;
		}

        // Image paths are returned as found; no copy is made.
        String SchemePath = getFileRealPath(intent.getData(), IMAGE_TYPE);
        XFile xFile = new XFile(SchemePath, paramsObject);
        returnFileInfo(xFile);
	}

	public void afterSysChooseVideo(JSONObject paramsObject, Intent intent) {
		//没有文件读写权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
			return;
		}

		// The returned path is a copy in the video temp folder, not the original media file.
		String SchemePath = getFileRealPath(intent.getData(), VIDEO_TYPE);
		XFile xFile = new XFile(SchemePath, paramsObject);
		returnFileInfo(xFile);
	}

	public void afterSysPictureCrop(JSONObject paramsObject, Intent intent) {
		//没有文件读写权限
		if (WidgetPermissionsChecker.lacksPermissions(getContainer().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			WidgetDialogUtils.showToastText(getContainer().getCurrentActivity(), "您已取消文件权限，请手动开启文件权限");
			return;
		}

		// The gallery URI is turned into a file path, then back into a file URI that startSysCrop
		// can convert.
		String localPath = getFileRealPath(intent.getData(), IMAGE_TYPE);
		Uri uri = Uri.fromFile(new File(localPath));
		startSysCrop(uri);
	}

	/**
	 * Output path of the last crop, set by startSysCrop and read by afterSysCrop.
	 */
	private String filePathCache;

	/**
	 * The crop writes to the path set up by startSysCrop, so that path is returned and the result
	 * intent is ignored.
	 */
	public void afterSysCrop(JSONObject paramsObject, Intent intent) {
		XFile xFile = new XFile(filePathCache, paramsObject);
		returnFileInfo(xFile);
	}

	/**
	 * Unlike the gallery handlers, this one checks no permission; it resolves the path itself and
	 * checks the size.
	 */
	public void afterSysChooseFile(JSONObject paramsObject, Intent intent) {
		String realPath = null;
		long fileSize = 0;
		Uri uri = intent.getData();
		XFile xFile = new XFile(null, paramsObject);
		if (uri != null) {
			// Content URIs are resolved through the provider; any other scheme uses the URI's path
			// directly.
			if (XWebUtils.isSchemaUri(uri, "content")) {
				realPath = XWebUtils.getUriPath(mContainer.getCurrentActivity(), uri);
				fileSize = WidgetFileUtils.getFileLengthB(realPath);
			} else {
				realPath = uri.getPath();
				fileSize = WidgetFileUtils.getFileLengthB(realPath);
			}

			xFile.initResource(realPath);

			// 判断上限
			long limit = paramsObject.getLongValue("size");
			// A size of 0 or less in the parameters means no limit; for example, a limit of 1000
			// with a 1500-byte file clears the path and sets the too-large message.
			if (limit > 0 && fileSize > limit) {
				xFile.initResource(null);
				xFile.setErrorMessage("选择文件太大了");
			}

			// 判断是空文件
			if (fileSize <= 0) {
				// Checked after the limit, so a file of length 0 always ends with the empty-file
				// message.
				xFile.initResource(null);
				xFile.setErrorMessage("选择文件是空文件");
			}
		}
		// A result with no URI still returns an XFile, with a null path and no error message.
		returnFileInfo(xFile);
	}

	/**
	 * Expects a file URI, because its path is reused both for the FileProvider conversion and for
	 * the output file name.
	 */
	public void startSysCrop(Uri uri) {
		Uri myUri = uri;
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
			// As in openCamera, from Android 7 the file URI is swapped for a FileProvider URI, and
			// the cropper is granted read and write access.
			myUri = FileProvider.getUriForFile(getContainer().getCurrentActivity(),WidgetConstantUtils.getFileProviderAuthority(mContainer.getCurrentActivity()), new File(uri.getPath()));
			//兼容private目录
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}

		intent.setDataAndType(myUri, "image/*");
		intent.putExtra("crop", "true");
		// Requests a square crop scaled to 100 by 100 pixels in PNG format.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

		// The output path comes from the source path and is kept for afterSysCrop.
		filePathCache = BasicConstants.getImageCompressPath(uri.getPath());
		Uri outPutUri = Uri.fromFile(new File(filePathCache));
		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
		} catch (Exception e) {
			WidgetLogger.e("", e.getMessage());
		}
		// Asks the cropper to return the bitmap in the intent as well, although afterSysCrop reads
		// only the file.
		intent.putExtra("return-data", true);
		mContainer.getCurrentActivity().startActivityForResult(intent, REQ_CROP);
	}

	/**
	 * Finds the image's media-store row by absolute path; if none exists, it inserts one for a
	 * file that exists, and otherwise returns null.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			// Inserting registers the file with the media store so it gets a content URI; the URI
			// returned is the one from the resolver.
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}


	/**
	 * 通过uri获取文件的绝对路径
	 *
	 * @return 实际文件路径
	 */
	@SuppressWarnings("deprecation")
	public String getFileRealPath(Uri uri, int TYPE) {
		// The URI's path is tried first as a file path; only when no such file exists does the
		// media store resolve it.
		String SchemePath = uri.getPath();
		//路径不存在时从媒体库查询
		if (!new File(SchemePath).exists()) {
			// 可以处理图片，视频
			String[] filePathColumn = {MediaStore.Images.Media.DATA};

			if (TYPE == VIDEO_TYPE) {
				filePathColumn = new String[]{MediaStore.Video.Media.DATA};
			}

			// managedQuery ties the cursor to the current activity's lifecycle.
			@SuppressWarnings("deprecation")
			Cursor cursor = mContainer.getCurrentActivity().managedQuery(uri, filePathColumn, null, null, null);
			int column_index = -1;
			if (TYPE == IMAGE_TYPE) {
				column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			} else if (TYPE == VIDEO_TYPE) {
				column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			}

			// Stays -1 only when TYPE is neither IMAGE_TYPE nor VIDEO_TYPE.
			if (column_index == -1) {
				return null;
			}

			// Reads the first row only; a URI is expected to match a single media item.
			cursor.moveToFirst();
			SchemePath = cursor.getString(column_index);
		}
		// A blank path from either source returns null.
		if (StringUtils.isBlank(SchemePath)) {
			return null;
		}
		if (TYPE == IMAGE_TYPE) {
			return SchemePath;

		} else if (TYPE == VIDEO_TYPE) {
			// The temp name keeps the source file's suffix; for example, a ".mp4" source gives a
			// ".mp4" copy.
			String target = WidgetFileUtils.getVideoTempsPath(mContainer.getCurrentActivity(), WidgetFileUtils.getFileSuffix(SchemePath));
			WidgetFileUtils.copyFileTo(SchemePath, target);
			return target;
		}
		// Reached only for a TYPE that is neither image nor video.
		return null;
	}

	/**
	 * Does nothing in this class; every picker result and error ends here.
	 */
	public void returnFileInfo(XFile xFile) {
	}

	/**
	 * Does nothing in this class; fileChooserCancel calls it with null.
	 */
	public void fileChooserClosed(Uri result) {

	}

	/**
	 * 0xca is 202, so the following codes are REQ_CAMERA 203, REQ_CHOOSE 204 and REQ_FILE 205.
	 */
	public static final int FILECHOOSER_RESULTCODE = 0xca;
	public static final int REQ_CAMERA = FILECHOOSER_RESULTCODE + 1;
	public static final int REQ_CHOOSE = REQ_CAMERA + 1;
	public static final int REQ_FILE = REQ_CHOOSE + 1;
	/**
	 * Together with 206, 208 and 209, these fill 202 to 209 with no gaps, which the range check in
	 * onActivityResult relies on.
	 */
	public static final int REQ_PICTURE_CROP = 207;
	public static final int REQ_CAMERA_CROP = 206;
	public static final int REQ_CROP = 208;
	public static final int REQ_VIDEO = REQ_CROP + 1;
}

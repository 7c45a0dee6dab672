/*
 * Routes download progress and status to the containers that asked for them, and turns a JSON file
 * list into DownloadFile records. A subscriber names a container class and a hash code; each
 * publish method looks up open containers of that class through ActivityStackManager and calls the
 * ones whose hashCode matches. DownloadModel carries one subscriber, while CacheDownloadModel
 * carries a list, each subscriber with its own JS callback. parseDownloadFiles keeps only entries
 * whose target path resolves inside the task's folder.
 */
package com.library.android.widget.plug.download;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.activity.ActivityStackManager;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.plug.download.db.CacheDownloadTask;
import com.library.android.widget.plug.download.db.DownloadFile;
import com.library.android.widget.plug.download.model.CacheDownloadModel;
import com.library.android.widget.plug.download.model.DownloadModel;
import com.library.android.widget.plug.download.model.DownloadSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DownloadManagerUtils {

    public static void publishDownloading(DownloadModel downloadModel){
        downloadModel.getDownloadSubscriber();
        Class className = downloadModel.getDownloadSubscriber().getContainerClass();
        int containerHashCode = downloadModel.getDownloadSubscriber().getContainerHashCode();
        // A null container class means there is no container to notify, so nothing is published.
        if(className == null){
            return;
        }
        List<XContainer> containers = ActivityStackManager.getBasicContainerByClassName(className);
        for(XContainer xContainer : containers){
            // The hash code picks out the one subscribing container among the open containers of
            // its class; any container with an equal hash code would also be notified.
            if(xContainer.hashCode() != containerHashCode){
                continue;
            }
            xContainer.publishDownloading(downloadModel);
        }
    }

    /**
     * Same lookup as publishDownloading, but it forwards a status code instead of progress.
     */
    public static void publishDownloadStatus(DownloadModel downloadModel, int status){
        downloadModel.getDownloadSubscriber();
        Class className = downloadModel.getDownloadSubscriber().getContainerClass();
        int containerHashCode = downloadModel.getDownloadSubscriber().getContainerHashCode();
        if(className == null){
            return;
        }
        List<XContainer> containers = ActivityStackManager.getBasicContainerByClassName(className);
        for(XContainer xContainer : containers){
            if(xContainer.hashCode() != containerHashCode){
                continue;
            }
            xContainer.publishDownloadStatus(downloadModel, status);
        }
    }

    /**
     * A blank body, or a parse that yields null, gives an empty list. Elements that are not JSON
     * objects are skipped. An entry that throws is logged and skipped, and the remaining entries
     * are still parsed.
     */
    public static List<DownloadFile> parseDownloadFiles(CacheDownloadTask cacheDownloadTask, String responseBody) {

        List<DownloadFile> downloadFiles = new ArrayList<DownloadFile>();

        if(StringUtils.isBlank(responseBody)){
            return downloadFiles;
        }

        JSONArray jsonArray = JSONArray.parseArray(responseBody);

        if(jsonArray == null){
            return downloadFiles;
        }

        for(Object object : jsonArray){
            if(!(object instanceof JSONObject)){
                continue;
            }

            try{
                JSONObject fileObject = (JSONObject)object;
                DownloadFile downloadFile = new DownloadFile();

                String fileName = fileObject.getString("fileName");
                String fileExt = fileObject.getString("fileExt");
                // For example, folder "/data/dl", fileName "a" and fileExt "pdf" give
                // "/data/dl/a.pdf"; a missing name or extension appears as the text "null".
                String targetPath = cacheDownloadTask.getTargetPath() + File.separator + fileName + "." + fileExt;
                // A fileName such as "../x" resolves outside the folder, so the entry is dropped.
                // An IOException here is caught below and skips only this entry.
                if(!isInsideFolder(cacheDownloadTask.getTargetPath(), targetPath)){
                    continue;
                }
                // downUrl serves as both the file's task id and its URL; status, times and the
                // parent id come from the task.
                downloadFile.setTaskId(fileObject.getString("downUrl"));
                downloadFile.setStatus(cacheDownloadTask.getStatus());
                downloadFile.setDownloadURL(fileObject.getString("downUrl"));
                downloadFile.setTargetPath(targetPath);
                downloadFile.setCreatedTime(cacheDownloadTask.getCreatedTime());
                downloadFile.setUpdatedTime(cacheDownloadTask.getUpdatedTime());
                downloadFile.setParentId(cacheDownloadTask.getTaskId());
                downloadFile.setETag(fileObject.getString("ETag"));

                downloadFiles.add(downloadFile);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return downloadFiles;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops folder
     * "/data/dl" from accepting "/data/dl2/a", because "/data/dl2/a" does not start with
     * "/data/dl/".
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder + File.separator).getCanonicalPath();
        if(!base.endsWith(File.separator)){
            base = base + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    public static void publishDownloading(CacheDownloadModel cacheDownloadModel){

        // An empty subscriber list publishes nothing. A subscriber with a null class is skipped
        // while the others are still served, unlike the single-subscriber variant, which returns
        // at once.
        if(cacheDownloadModel.getDownloadSubscribers().size() > 0){
            List<DownloadSubscriber> downloadSubscribers = cacheDownloadModel.getDownloadSubscribers();
            for(DownloadSubscriber downloadSubscriber : downloadSubscribers){
                Class className = downloadSubscriber.getContainerClass();
                int containerHashCode = downloadSubscriber.getContainerHashCode();
                if(className == null){
                    continue;
                }
                List<XContainer> containers = ActivityStackManager.getBasicContainerByClassName(className);
                for(XContainer xContainer : containers){
                    if(xContainer.hashCode() != containerHashCode){
                        continue;
                    }
                    // Each matching container also receives its own subscriber's JS callback.
                    xContainer.publishDownloading(cacheDownloadModel, downloadSubscriber.getJsCallback());
                }
            }
        }

    }

    public static void publishDownloadStatus(CacheDownloadModel cacheDownloadModel, int status){

        if(cacheDownloadModel.getDownloadSubscribers().size() > 0){
            List<DownloadSubscriber> downloadSubscribers = cacheDownloadModel.getDownloadSubscribers();
            for(DownloadSubscriber downloadSubscriber : downloadSubscribers){
                Class className = downloadSubscriber.getContainerClass();
                int containerHashCode = downloadSubscriber.getContainerHashCode();
                if(className == null){
                    continue;
                }
                List<XContainer> containers = ActivityStackManager.getBasicContainerByClassName(className);
                for(XContainer xContainer : containers){
                    if(xContainer.hashCode() != containerHashCode){
                        continue;
                    }
                    // The status goes to each matching container together with its subscriber's JS
                    // callback, the same way as progress.
                    xContainer.publishDownloadStatus(cacheDownloadModel,  downloadSubscriber.getJsCallback(), status);
                }
            }
        }

    }

}

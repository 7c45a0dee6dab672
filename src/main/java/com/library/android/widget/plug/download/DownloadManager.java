/*
 * Lifecycle: onBasicCreate builds the model map and registers the receiver, and onBasicDestroy
 * unregisters it. Both the receiver and onBasicStart pass intents to actorDoing. For each model,
 * actorDoing stores it by identity, links it to a fresh DownloadFileHttpResponseHandler that holds
 * the target path and the model, copies the model's JSON parameters as strings, and sends a POST
 * or GET through AsyncHttpHelper. Binding returns a new binder that points back at this service.
 */
package com.library.android.widget.plug.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.plug.download.model.DownloadModel;
import com.library.android.widget.plug.request.helper.HappRequestParams;
import com.library.android.widget.service.XService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Service that takes batches of DownloadModel through a local broadcast, or through the intent
 * that starts it, and starts one HTTP request for each model.
 */
public class DownloadManager extends XService{

    /**
     * A new receiver per service; it is linked to this service in onBasicCreate before
     * registration, so it has a manager before any broadcast can reach it.
     */
    private DownloadManagerReceiver managerReceiver = DownloadManagerReceiver.getDownloadManagerReceiver();
    /**
     * Created in onBasicCreate; actorDoing writes to it, so it must not be called earlier.
     */
    private Map<String,DownloadModel> downloadModelMap = null;

    @Override
    public boolean onBasicCreate() {
        downloadModelMap = new HashMap<String, DownloadModel>();
        managerReceiver.setDownloadManager(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(managerReceiver, DownloadManagerReceiver.getDownloadManagerReceiverIntentFilter());
        return true;
    }

    @Override
    public int onBasicStart(Intent intent, int flags, int startId) {
        // A start intent may carry the batch sent before the receiver was registered.
        if (intent != null && intent.hasExtra(DownloadManagerConstants.EXTRA_INFO_KEY)) {
            actorDoing(intent);
        }
        // START_REDELIVER_INTENT asks the system to redeliver the last start intent if the process
        // is killed before the service stops.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBasicBind(Intent intent) {
        // Each bind builds a new binder, already marked as bound.
        DownloadManagerBinder binder = new DownloadManagerBinder();
        binder.setService(this);
        binder.setBound(true);
        return binder;
    }

    @Override
    public void onBasicRebind(Intent intent) {

    }

    @Override
    public boolean onBasicUnbind(Intent intent) {
        // Returning false means onRebind is not requested.
        return false;
    }

    @Override
    public void onBasicDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(managerReceiver);
    }

    @Override
    public void onBasicLowMemory() {

    }

    @Override
    public void onBasicTrimMemory(int level) {

    }

    public void actorDoing(Intent intentReceiver){

        // The intent must carry an ArrayList of DownloadModel under EXTRA_INFO_KEY; the cast is
        // unchecked.
        ArrayList<DownloadModel> extrasList = (ArrayList<DownloadModel>)intentReceiver.getSerializableExtra(DownloadManagerConstants.EXTRA_INFO_KEY);

        for(DownloadModel downloadModel : extrasList){
            if(checkDownloadIsExisted(downloadModel)){
                continue;
            }
            // A model with the same identity as an earlier one replaces it in the map.
            downloadModelMap.put(downloadModel.getIdentity(), downloadModel);
            DownloadFileHttpResponseHandler responseHandler = new DownloadFileHttpResponseHandler(getApplicationContext());
            responseHandler.setTargetPath(downloadModel.getTargetPath());
            responseHandler.setExtra(downloadModel);
            // The model and its handler refer to each other, so the handler's callbacks can
            // publish for this model.
            downloadModel.setResponseHandler(responseHandler);
            downloadModel.getRequestParams();
            HappRequestParams happRequestParams = new HappRequestParams();

            JSONObject params = downloadModel.getRequestParams();
            // Null or empty parameters leave the request without parameters; each value is
            // converted with getString.
            if(params != null && !params.keySet().isEmpty()){
                for(String key : params.keySet()){
                    happRequestParams.put(key, params.getString(key));
                }
            }

            // Only the exact lowercase "post" sends a POST. "POST", blank, null or any other value
            // falls back to GET.
            if(!StringUtils.isBlank(downloadModel.getRequestMethod()) && "post".equals(downloadModel.getRequestMethod())){
                AsyncHttpHelper.post(downloadModel.getDownloadURL(), happRequestParams, responseHandler);
            }else{
                AsyncHttpHelper.get(downloadModel.getDownloadURL(), happRequestParams, responseHandler);
            }
        }
    }

    public static void download(String url){
        download(url,null);
    }

    public static void download(String url,String targetPath){

    }

    private boolean checkDownloadIsExisted(DownloadModel downloadModel){
        return false;
    }


}

/*
 * Downloads one URL on a background thread into the cache directory, mirroring the URL path, and
 * returns a cache entry describing the file. onPostExecute stores the entry in the database and
 * then in the in-memory map, on the main thread, only when the task was created with
 * isNeedRefreshIndex true. Failures are logged and give null, so nothing is stored.
 */
package com.library.android.ui.browser.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.ui.browser.cache.db.OfflineRes;
import com.library.android.widget.utils.log.WidgetLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class DownloadCacheTask extends AsyncTask<String , Integer, OfflineRes>{
    private static String TAG = "DownloadCacheTask";
    private Context context;
    /**
     * Whether onPostExecute adds the downloaded entry to the cache index.
     */
    private Boolean isNeedRefreshIndex;

    public DownloadCacheTask(Context context,Boolean isNeedRefreshIndex){
        this.context = context;
        this.isNeedRefreshIndex = isNeedRefreshIndex;
    }
    @Override
    protected OfflineRes doInBackground(String[] strings) {

        try {
            // Only the first argument is used.
            URL url = new URL(strings[0]);
            // 创建连接
            URLConnection conn = url.openConnection();
            // This connection supplies only the content length; url.openStream below opens its own
            // connection to read the body.
            conn.connect();
            // 获取文件大小
            int length = conn.getContentLength();
            // 创建输入流
            InputStream is = new BufferedInputStream(url.openStream());
            // 创建文件
            File file = new File(CacheDbHelper.getCachePath() +  url.getPath());
            if (!isInsideCacheDir(file)) {
                is.close();
                return null;
            }
            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // 创建输出流
            OutputStream os = new FileOutputStream(file);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = is.read(data)) != -1) {
                total += count;
                // Progress is computed in long before narrowing to int. Example: 512 bytes of 2048
                // gives 25.
                publishProgress((int)((total*100)/length));
                // 下载文件
                os.write(data, 0, count);
            }
            os.flush();
            os.close();
            is.close();

            OfflineRes res = new OfflineRes();
            try {
                // The key is the whole encoded URL, query included, while the file path uses only
                // the URL path.
                res.setKey(URLEncoder.encode(strings[0], "UTF-8"));
            } catch (Exception e) {
                res.setKey(URLEncoder.encode(strings[0]));
            }
            res.setVal(CacheDbHelper.getCachePath() +  url.getPath());
            res.setType("downloadRes");
            return res;
            
        } catch (Exception e) {
            WidgetLogger.e(TAG, e.getMessage());
        }
        return null;
    }

    private static boolean isInsideCacheDir(File file) throws IOException {
        String base = new File(CacheDbHelper.getCachePath()).getCanonicalPath();
        // Appending the separator stops a sibling such as "/cacheX" matching base "/cache", and
        // rejects the base directory itself.
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    @Override
    protected void onPostExecute(OfflineRes res) {
        super.onPostExecute(res);
        // A null result from a failed download stores nothing.
        if(res!=null && isNeedRefreshIndex) {
            CacheDbHelper.getInstance(context).insertResToDb(res);
            CacheDbHelper.getInstance(context).insertResToMap(res);
        }
    }
}

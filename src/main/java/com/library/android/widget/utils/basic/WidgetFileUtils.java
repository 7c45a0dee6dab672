/*
 * Static helpers for Android file work: deleting files and folders, reading assets and raw
 * resources as text or serialized objects, copying and writing bytes, measuring and formatting
 * sizes, building cache paths, and opening a file in another app. Storage locations come from
 * getOwnCacheDirectory. It returns null unless external storage is mounted and the write
 * permission is held. Otherwise it roots paths at the basePath stored by setBasePath, or at the
 * app's external cache directory when none is stored. getAssetFileToCacheDir gives up on null,
 * while getTakePicPath and getVideoTempsPath fall back to the private cache. Most methods log I/O
 * errors and return false, null, 0 or an empty string, but readAssetFile and readRawFile throw
 * RuntimeException instead.
 */
package com.library.android.widget.utils.basic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.settings.WidgetPermissionsChecker;
import com.zennotec.happ.sdk.io.FileUtils;
import com.zennotec.happ.sdk.io.IOUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 文件工具类
 */
public class WidgetFileUtils {
    /**
     * Log tag passed to every WidgetLogger call in this class except the one in copyFile.
     */
    private static String TAG = "CoreFileUtils";
    /**
     * Shared root for getOwnCacheDirectory. Empty means the app's external cache directory is used
     * instead. It changes only through setBasePath.
     */
    private static String basePath = "";

    /**
     * Binary units used by sizeFormatFileSize: each step is a factor of 1024, so 1 MB here is
     * 1048576 bytes.
     */
    private static final long ZERO_SIZE = 0L;
    private static final long BYTES_PER_KB = 1024L;
    private static final long BYTES_PER_MB = 1024L * 1024L;
    private static final long BYTES_PER_GB = 1024L * 1024L * 1024L;

    /**
     * A path that does not exist is ignored silently and the previous root stays in effect, so the
     * stored root always pointed to an existing file or folder when it was set.
     */
    public static void setBasePath(String basePath) {
        if (new File(basePath).exists()) {
            WidgetFileUtils.basePath = basePath;
        }
    }

    /**
     * 删除文件夹
     *
     * @param dir 路径
     */
    public static boolean deleteDir(File dir) {
        // Depth-first: each child is removed before its parent, because File.delete only succeeds
        // on an empty directory. A plain file skips this block and is deleted directly.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children.length == 0) {
                return dir.delete();
            }
            //递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++) {
                // The first child that cannot be deleted stops the walk and returns false.
                // Children already removed stay removed, so a failure can leave a partly emptied
                // tree.
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    /**
     * 删除文件的操作，只删除普通文件
     *
     * @param Path
     * @return
     */
    public static boolean deleteFile(String Path) {
        boolean result = false;
        File f = new File(Path);
        // Only regular files are deleted. A directory or missing path returns false without
        // touching anything.
        if (f.isFile() && f.exists()) {
            result = f.delete();
        }
        return result;
    }

    /**
     * 获取Asset文件内容
     *
     * @param fileName 指定文件名
     * @return 返回文件内容的字符串值
     */
    public static String readAssetFile(String fileName) {
        InputStreamReader inputReader = null;
        try {
            StringBuffer sb = new StringBuffer();
            // The asset comes from the application held by OutletCenter, not from a passed
            // Context, so that outlet must already be set up.
            inputReader = new InputStreamReader(OutletCenter.getHappOutlet().getApplication().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Lines are appended without separators, so "a\nb" comes back as "ab".
            while ((line = bufReader.readLine()) != null) {
                line = new String(line.getBytes(), "UTF-8");
                sb.append(line);
            }

            //把读取到的配置文件内容返回
            return sb.toString();
        } catch (IOException e) {
            WidgetLogger.e(TAG, e);
            // The IOException, for example a missing asset, is logged and rethrown unchecked with
            // the file name, so callers get no empty-string fallback.
            throw new RuntimeException("Can't load file [" + fileName + "]");
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
            } catch (IOException e) {
                WidgetLogger.e(TAG, e);
            }
        }
    }

    /**
     * 获取Asset里的文件到缓存目录
     *
     * @param context  上下文
     * @param fileName 指定文件名
     * @return 复制到缓存目录后的文件，失败时返回null
     */
    public static File getAssetFileToCacheDir(Context context, String fileName) {
        // The file lands under the namespace directory in the cache root, made if missing. An
        // existing file of that name is overwritten. Without a cache root (storage) it gives null.
        File dir = WidgetFileUtils.getOwnCacheDirectory(context, WidgetConfigProperties.FILE_DIR + OutletCenter.getHappOutlet().getNameSpace());
        if (dir == null) {
            return null;
        }
        String filePath = dir.getAbsolutePath() + File.separator + fileName;
        File file = new File(filePath);
        byte[] buffer = new byte[1024];
        try {
            // 创建文件
            dir.mkdirs();
            file.createNewFile();

            // Copies in 1024-byte chunks. An existing file of the same name is truncated by the
            // FileOutputStream and refilled, so the result always holds the asset's current bytes.
            InputStream is = context.getAssets().open(fileName);
            FileOutputStream fos = new FileOutputStream(file);
            int length = 0;
            // 读取流
            while ((length = is.read(buffer)) > 0) {
                // 写入流
                fos.write(buffer, 0, length);
            }
            // 关闭流
            fos.close();
            is.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 通过文件路径判断文件是否存在
     *
     * @param strFile
     * @return
     */
    public static boolean fileExist(String strFile) {

        File f = new File(strFile);

        return f.exists();
    }

    /**
     * 获取raw资源文件内容
     *
     * @param resource raw资源id
     * @return 返回文件内容的字符串值
     */
    public static String readRawFile(int resource) {
        InputStreamReader inputReader = null;
        try {
            StringBuffer sb = new StringBuffer();
            // The resource id is opened from the application held by OutletCenter. As in
            // readAssetFile, line breaks are dropped from the returned text.
            inputReader = new InputStreamReader(
                    OutletCenter.getHappOutlet().getApplication().getResources().openRawResource(resource));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                sb.append(line);
            //把读取到的配置文件内容返回
            return sb.toString();
        } catch (IOException e) {
            WidgetLogger.e(TAG, e);
            throw new RuntimeException("Can't read raw file.");
        } finally {
            try {
                if (inputReader != null)
                    inputReader.close();
            } catch (IOException e) {
                WidgetLogger.e(TAG, e);
            }
        }
    }

    /**
     * 将字符串写入某个文件中
     *
     * @param fileName 文件名
     * @param content  字符串内容
     * @return 写入成功时返回文件路径，否则返回空字符串
     */
    @Deprecated
    public static String writeTempFile(String fileName, String content) {
        String path = "";
        // Always writes to a "temp" folder at the external storage root, created if missing. An
        // existing file of the same name is replaced.
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp";
        String filePath = sdPath + File.separator + fileName;
        File dir = new File(sdPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            writer.write(content);
            writer.flush();
            writer.close();
            // The path is set only after the write and close succeed. Any exception leaves it as
            // the empty string, which is the failure signal to callers.
            path = filePath;
        } catch (FileNotFoundException e) {
            WidgetLogger.e(TAG, e);
        } catch (UnsupportedEncodingException e) {
            WidgetLogger.e(TAG, e);
        } catch (IOException e) {
            WidgetLogger.e(TAG, e);
        }

        return path;
    }

    /**
     * Internal app storage. It is used here by no other method, unlike the cache directory below.
     */
    public static File getPrivateFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    public static File getPrivateCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    /**
     * Resolves a cache folder without creating it. Callers must call mkdirs themselves.
     */
    public static File getOwnCacheDirectory(Context context, String cacheDir) {
        // Null here and on the permission check tells callers that external storage is not usable.
        // getTakePicPath and getVideoTempsPath then fall back to the private cache.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        if (WidgetPermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return null;
        }

        // A cacheDir that already starts with the root is treated as a full path. For example,
        // with basePath "/sdcard/app", "pics" resolves to "/sdcard/app/pics", while
        // "/sdcard/app/pics" is returned unchanged.
        if (StringUtils.isNotBlank(basePath)) {
            if (StringUtils.startsWith(cacheDir, basePath)) {
                return new File(cacheDir);
            }
            return new File(basePath, cacheDir);
        } else {
            if (StringUtils.startsWith(cacheDir, context.getExternalCacheDir().getPath())) {
                return new File(cacheDir);
            }
            return new File(context.getExternalCacheDir(), cacheDir);
        }
    }

    /**
     * 复制文件
     *
     * @param fromFile
     * @param toFile
     */
    public static boolean copyFileTo(String fromFile, String toFile) {
        // getBytes returns null for a missing or unreadable source: nothing is copied.
        byte[] data = getBytes(fromFile);
        if (data == null) {
            return false;
        }
        return writeFileTo(data, toFile);
    }

    /**
     * 将字节序列写入文件
     *
     * @param data
     * @param filePath
     * @return
     */
    public static boolean writeFileTo(byte[] data, String filePath) {

        try {
            File file = new File(filePath);
            // Missing parent folders are created first, since FileOutputStream cannot create
            // directories. The stream then creates the file or truncates an existing one.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // The whole array is written in one call. A true result means the write and close
            // raised no exception.
            FileOutputStream fos = new FileOutputStream(filePath);
            fos.write(data);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            WidgetLogger.e(TAG, e);
        } catch (IOException e) {
            WidgetLogger.e(TAG, e);
        }

        return false;
    }

    /**
     * 将文件内容转换为字节序列
     *
     * @param file
     * @return
     */
    public static byte[] getBytes(String file) {
        try {
            // Null means either a missing file or a read error, and the two cases cannot be told
            // apart.
            File f = new File(file);
            if (!f.exists()) {
                return null;
            }
            FileInputStream fis = new FileInputStream(f);
            // The file is read in 1000-byte chunks into a growing buffer, so the whole file ends
            // up in memory.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            WidgetLogger.e(TAG, e);
        } catch (IOException e) {
            WidgetLogger.e(TAG, e);
        }

        return null;
    }

    /**
     * 打开文件
     */
    public static void openFile(Context ctx, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Bundle bundle = null;

        bundle = new Bundle();

        intent.putExtras(bundle);

        // NEW_TASK lets this start from a non-Activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setAction(Intent.ACTION_VIEW);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        String type = getMIMEType(file);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            // This call is outside the try below. If the file lies outside the provider's
            // configured paths, FileProvider throws here instead of showing the toast.
            Uri uri = FileProvider.getUriForFile(ctx, getFileProviderName(ctx), file);

            intent.setDataAndType(uri, type);

        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }

        try {
            // Any failure to start, typically no app handling this MIME type, is turned into a
            // short toast instead of an exception.
            ctx.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(ctx, "手机没有安装打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取FileProvider的authority名称
     */
    public static final String getFileProviderName(Context ctx) {
        // The authority is the package name plus a fixed suffix. FileProvider.getUriForFile in
        // openFile only succeeds if a provider with exactly this authority is declared.
        return ctx.getPackageName() + ".widget.fileProvider";
    }

    /**
     * 获取文件的MIMEType
     */
    public static String getMIMEType(File file) {
        String type;
        // Only the file name is inspected, not the folder path.
        String fName = file.getName();

        /* 取得扩展名 */
        String end = fName.lastIndexOf(".") < 0 ? ""
                : fName.substring(fName.lastIndexOf(".")).toLowerCase();

        /* 依扩展名的类型决定MimeType */
        type = "*/*";

        if (end == "")
            return type;

        // 遍历MIME_MapTable
        // 如果和传进来的扩展名的数组中的数据相同，
        // 返回该扩展名MIME类型
        for (int i = 0; i < WidgetConstantUtils.MIME_MapTable.length; i++) {
            if (end.equals(WidgetConstantUtils.MIME_MapTable[i][0])) {
                type = WidgetConstantUtils.MIME_MapTable[i][1];
            }
        }

        return type;
    }

    /**
     * 获取文件扩展名
     *
     * @param file
     * @return
     */
    public static String getFileSuffix(File file) {
        // The absolute path is split, so a dot in a parent folder name can end up inside the
        // returned suffix.
        return getFileSuffix(file.getAbsolutePath());
    }

    public static String getFileNameByPath(String pathName) {
        String fileName = null;
        try {
            // Returns the last path segment. Any exception, such as a null path, yields null.
            fileName = new File(pathName).getName();
        } catch (Exception ex) {
            fileName = null;
        }
        return fileName;
    }

    /**
     * 获取文件扩展名
     *
     * @param file
     * @return
     */
    public static String getFileSuffix(String file) {

        // Splits on literal dots and takes the last piece, without the dot. "a.tar.gz" gives "gz".
        // "abc" gives null. "a." also gives null, because split drops trailing empty pieces.
        String[] temp = file.split("\\.");

        return temp.length > 1 ? temp[temp.length - 1] : null;
    }

    /**
     * 改变文件名称
     *
     * @param file
     * @param newName 追加到扩展名之前的内容
     */
    public static String setFileEndWith(String file, String newName) {

        // The suffix is placed unescaped into the regular expression below.
        String endWith = getFileSuffix(file);

        // Only the extension at the end is matched, so "a.txt" with "_1" gives "a_1.txt" and a
        // folder named like the extension stays.
        return file.replaceFirst("\\." + endWith + "$", newName + "." + endWith);
    }

    /**
     * 复制文件
     *
     * @param sourceFile
     * @param targetFile
     * @param isOverWrite 是否覆盖
     * @return
     */
    public static boolean copyfile(File sourceFile, File targetFile,
                                   Boolean isOverWrite) {
        // 不存在文件则跳过复制
        if (!sourceFile.exists()) {
            // Every refusal returns false before anything is written: source missing, not a
            // regular file, unreadable, or target present with overwrite off.
            return false;
        }
        if (!sourceFile.isFile()) {
            return false;
        }
        if (!sourceFile.canRead()) {
            return false;
        }
        // 目标已存在且不覆盖时不复制
        if (targetFile.exists() && !isOverWrite) {
            return false;
        }
        if (!targetFile.getParentFile().exists()) {
            // The target folder is created, so copying into a new directory tree works.
            targetFile.getParentFile().mkdirs();
        }
        if (targetFile.exists() && isOverWrite) {
            // An existing target is removed before the copy when overwrite is on.
            targetFile.delete();
        }
        try {
            FileInputStream fis = new FileInputStream(sourceFile);
            FileOutputStream fos = new FileOutputStream(targetFile);
            int readLen = 0;
            byte[] buf = new byte[1024];
            // Copies in 1024-byte chunks. Any exception is logged and reported as false, possibly
            // after part of the target has been written.
            while ((readLen = fis.read(buf)) > 0) {
                fos.write(buf, 0, readLen);
            }
            fis.close();
            fos.close();
            return true;
        } catch (Exception e) {
            WidgetLogger.e(TAG, e);
            return false;
        }
    }

    /**
     * 获取文件长度(字节数)
     *
     * @param filePath
     * @return long
     */
    public static long getFileLengthB(String filePath) {
        File file = new File(filePath);
        long size = 0;
        // Missing paths and directories both give 0, the same as an empty file.
        if (file.exists() && file.isFile()) {
            size = file.length();
        }
        return size;
    }

    /**
     * 获取一个文件的长度（字节数）这是传统的方式。
     *
     * @param filePath
     * @return long
     */
    public static long getFileIOB(String filePath) {
        long size = 0;
        InputStream is = null;
        try {
            // 取得指定文件的输入流
            File file = new File(filePath);
            is = new FileInputStream(file);
            // 获取文件的长度
            size = is.available();
        } catch (Exception e) {
            WidgetLogger.e(TAG, e);

        } finally {
            // 不要忘记关闭文件读取的IO流
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                WidgetLogger.e(TAG, e);
                // A failure to close also discards an already measured size and returns 0.
                size = 0;
            }
        }

        return size;
    }

    /**
     * 获取文件大小
     * 用FileChannel来实现
     *
     * @param filePath
     * @return long 返回值的单位为字节
     */
    public static long getFileNIOB(String filePath) {
        long size = 0;
        FileInputStream fis = null;
        FileChannel fc = null;
        try {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                fis = new FileInputStream(file);
                fc = fis.getChannel();
                // The result is in bytes. A missing file, a directory or a close failure yields 0.
                size = fc.size();
            }
        } catch (FileNotFoundException e) {
            WidgetLogger.e(TAG, e);
        } catch (IOException e) {
            WidgetLogger.e(TAG, e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {
                WidgetLogger.e(TAG, e);
                size = 0;
            }
        }
        return size;
    }

    /**
     * 将文件大小换算成含有单位的文件大小
     *
     * @param fileSize
     * @return
     */
    public static String sizeFormatFileSize(long fileSize) {

        // "#.00" always prints two decimals, so 5 bytes gives "5.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        String wrongSize = "0B";
        // Zero is the only size that returns without decimals: "0B".
        if (fileSize == ZERO_SIZE) {
            return wrongSize;
        }
        /*
         * 如果文件大小比1024小的时候则以B作为单位
         */
        if (fileSize < BYTES_PER_KB) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < BYTES_PER_MB) {

            /*
             * 如果文件大小比1024*1024(这里以M作为单位)小的时候则用多少K来表示
             */

            fileSizeString = df.format((double) fileSize / BYTES_PER_MB * BYTES_PER_KB) + "KB";
        } else if (fileSize < BYTES_PER_GB) {

            /*
             * 如果文件大小比1024*1024*1024(这里以G作为单位)小的时候则用多少M来表示
             */

            fileSizeString = df.format((double) fileSize / BYTES_PER_GB * BYTES_PER_KB) + "M";
        } else {

            /*
             * 否则则大小按照G来换算
             */
            fileSizeString = df.format((double) fileSize / BYTES_PER_GB) + "G";
        }
        return fileSizeString;
    }

    /**
     * 复制文件
     *
     * @param sourceFilePath
     * @param targetFilePath
     */
    public static void copyFile(String sourceFilePath, String targetFilePath) {
        File sourceFile = new File(sourceFilePath);
        File targetFile=new File(targetFilePath);
        try {
            // The copy is done by the library's FileUtils.copyFile. Failures are only logged, and
            // the void return gives callers no success signal.
            FileUtils.copyFile(sourceFile,targetFile);
        } catch (IOException e) {
            WidgetLogger.e("FileUtils.copyFile", e);
        }
    }
    public static void writeAppendFile(String filePath, String text) {
        // An offset of 0 from the end means plain append.
        writeAppendFile(0L, filePath, text);
    }

    /**
     * 向文本中指定的位置添加内容
     *
     * @param index    倒数值，距离文件结尾的>=0的值
     * @param filePath
     * @param text
     */
    public static void writeAppendFile(long index, String filePath, String text) {
        try {
            // Mode "rw" creates the file if it is missing.
            RandomAccessFile randomFile = new RandomAccessFile(filePath, "rw");
            // 文件长度，字节数
            long fileLength = randomFile.length();
            // 将写文件指针移到距文件尾index处。
            randomFile.seek(fileLength - index);
            // An index larger than the file length makes the seek offset negative, and the seek
            // throws. That IOException is caught below and only printed.
            randomFile.write(text.getBytes(StandardCharsets.UTF_8));
            randomFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前系统的换行符
     *
     * @return
     */
    public static String getLinSeparator() {
        // This is the JVM's separator, which on Android is normally "\n".
        return System.getProperty("line.separator");
    }

    /**
     * 将对象序列化到filePath
     *
     * @param filePath 文件全路径
     * @param obj      对象
     */
    public static void writeObjectToFile(String filePath, Object obj) {
        File file = new File(filePath);
        // Missing parent folders are created, so a new nested path works.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            ObjectOutputStream objOut = new ObjectOutputStream(out);
            // Standard Java serialization. An object that is not Serializable makes writeObject
            // throw, and that failure is logged in the IOException branch below.
            objOut.writeObject(obj);
            objOut.flush();
            objOut.close();
        } catch (FileNotFoundException e) {
            WidgetLogger.e(TAG, "缺少打包资源的的索引文件assets/CacheInit.db!");
            e.printStackTrace();
        } catch (IOException e) {
            WidgetLogger.e(TAG, e);
            e.printStackTrace();
        }
    }

    /**
     * 从assets加载文件读取对象实体
     *
     * @param fileName 文件名
     * @return Object 对象
     */
    public static Object readObjectFromAssetsFile(String fileName) {
        Object obj = null;
        try {
            // 得到本地的流
            InputStream is = OutletCenter.getHappOutlet().getApplication().getAssets().open(fileName);
            // 读取对象
            ObjectInputStream ois = new ObjectInputStream(is);
            obj = ois.readObject();
            ois.close();
        } catch (IOException e) {
            WidgetLogger.e(TAG, "缺少打包资源的的索引文件assets/CacheInit.db!");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            WidgetLogger.e(TAG, e);
            e.printStackTrace();
        }
        // Null covers a missing asset, a read error and an unknown class alike.
        return obj;
    }

    /**
     * 获取拍照缓存文件路径
     *
     * @param type 文件后缀
     * @return 拍照缓存目录下以当前时间命名的文件路径
     */
    public static String getTakePicPath(Context ctx, String type) {

        // The external folder returned here is not created by this method.
        File file = WidgetFileUtils.getOwnCacheDirectory(ctx, WidgetConfigProperties.PICS_DIR);
        if (file == null) {
            // 外部存储不可用时放在应用私有缓存目录（相机写入前目录须已存在）
            file = new File(getPrivateCacheDirectory(ctx), WidgetConfigProperties.PICS_DIR);
            file.mkdirs();
        }

        // The file name is the current time in milliseconds plus the given suffix. For example,
        // "jpg" gives ".../1234567890123.jpg". Two calls within the same millisecond get the same
        // path.
        return new StringBuilder(file.getAbsolutePath()).append("/").append(new Date().getTime()).append(".")
                .append(type).toString();
    }

    /**
     * 获取视频缓存文件路径
     *
     * @param type 文件后缀
     * @return 临时目录的file子目录下以当前时间命名的文件路径
     */
    public static String getVideoTempsPath(Context ctx, String type) {

        // Unlike getTakePicPath, neither the external nor the private folder is created here.
        File file = WidgetFileUtils.getOwnCacheDirectory(ctx, WidgetConfigProperties.TEMP_DIR);
        if (file == null) {
            // 外部存储不可用时放在应用私有缓存目录
            file = new File(getPrivateCacheDirectory(ctx), WidgetConfigProperties.TEMP_DIR);
        }

        // The file goes into an extra "file/" subfolder under the temp folder, again named by the
        // current millisecond.
        return new StringBuilder(file.getAbsolutePath()).append("/").append("file/").append(new Date().getTime())
                .append(".").append(type).toString();
    }

    /**
     * 将存储卡中的文件，读取到ByteArrayInputStream
     *
     * @param file
     * @return
     */
    public static ByteArrayInputStream readFile2BAIS(File file) {
        ByteArrayInputStream result = null;
        try {
            FileInputStream fi = new FileInputStream(file);
            // The whole file is loaded into memory before wrapping. Any failure, including a
            // missing file, gives null.
            byte[] buffer = IOUtils.toByteArray(fi);
            result = new ByteArrayInputStream(buffer);
        } catch (Exception e) {
            result = null;
        }
        return result;

    }

    /**
     * 将存储卡中的文件读取到InputStream
     *
     * @param file
     * @return
     */
    public static InputStream readFile2IS(File file) {
        // The caller owns the returned stream and must close it.
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * 将存储卡中的文件读取到字符串
     *
     * @param file
     * @return
     */
    public static String readFile2String(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        try {
            // A missing or null file gives "", the same result as an empty file.
            return readFileIS2String(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return "";
        }
    }

    /**
     * 将获取到的输入流转换成String
     *
     * @param is
     * @return
     */
    public static String readFileIS2String(InputStream is) {
        // No charset is given, so the platform default decodes the bytes. As elsewhere in this
        // class, line breaks are dropped from the result.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String line = "";
        for (; ; ) {
            try {
                if ((line = br.readLine()) == null)
                    break;
            } catch (IOException e) {
                // 读取出错时停止读取，返回已读到的内容
                WidgetLogger.e(TAG, e);
                break;
            }
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * 判读是否是wps文件，目前所有扩展名均视为wps文件
     */
    public static boolean IsWPSFile(String filepathString) {
        boolean bIsWPSFile = true;
        // The extension is the text after the last dot, lowercased, so "Report.DOCX" gives "docx".
        // A name with no dot uses the whole string.
        String sFileExt = filepathString.substring(filepathString.lastIndexOf(".") + 1).toLowerCase();
        if (sFileExt.equals("doc") || sFileExt.equals("dot")
                || sFileExt.equals("wps") || sFileExt.equals("wpt")
                || sFileExt.equals("docx") || sFileExt.equals("dotx")
                || sFileExt.equals("docm") || sFileExt.equals("dotm")
                || sFileExt.equals("rtf") || sFileExt.equals("xls")
                || sFileExt.equals("xlt") || sFileExt.equals("et")
                || sFileExt.equals("ett") || sFileExt.equals("xlsx")
                || sFileExt.equals("xltx") || sFileExt.equals("csv")
                || sFileExt.equals("xlsb") || sFileExt.equals("xlsm")
                || sFileExt.equals("xml") || sFileExt.equals("html")
                || sFileExt.equals("htm") || sFileExt.equals("ppt")
                || sFileExt.equals("pptx") || sFileExt.equals("dps")
                || sFileExt.equals("pot") || sFileExt.equals("pps")
                || sFileExt.equals("dpt") || sFileExt.equals("potx")
                || sFileExt.equals("ppsx") || sFileExt.equals("pptm")
                || sFileExt.equals("txt") || sFileExt.equals("pdf")
                || sFileExt.equals("potm") || sFileExt.equals("ppsm")) {
            // The flag starts as true and is only ever set to true, so the result is true for any
            // input.
            bIsWPSFile = true;
        }
        return bIsWPSFile;
    }

}

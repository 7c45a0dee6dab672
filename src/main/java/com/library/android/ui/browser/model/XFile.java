/*
 * Wraps a local file chosen for a web page and turns it into a JSON result. The constructor runs
 * initResource, which reads the kind from requestParams' fileType, checks the file exists and
 * records its name, size and extension. It also prepares a preview bitmap: photos are first turned
 * upright on disk from their EXIF orientation, videos get a small thumbnail, and other files get
 * one only for image extensions. toJsonObject then writes the outcome into the same requestParams
 * object and returns it, adding a Base64 preview only when needFileStream was requested.
 */
package com.library.android.ui.browser.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.utils.basic.WidgetImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

@SuppressWarnings("deprecation")
public class XFile {

	public final static int IMG_TYPE = 0;
	public final static int FILE_TYPE = 1;
	public final static int VIDEO_TYPE = 2;

	// 文件类型以图片形式展现
	private static final String[] IMAGE_TYPE_LIST = new String[] { "png", "jpg",
			"jpeg", "gif", "bmp", "wbmp" };

	private static final String[] VIDEO_TYPE_LIST = new String[] { "mp4", "flv",
		"mkv", "avi"};
	
	private boolean isSuccess = true;

	private String mFileName;

	private String mFilePath;

	private long mFileSize;
	
	/**返回原始类型*/
	private String mFileType;

	private int mType;

	// 是否返回文件流
	private boolean needFileStream = false;
	
	/**
	 * Serves as both the input options and the output. toJsonObject adds result keys to this
	 * object and overwrites fileType with the file extension.
	 */
	private JSONObject requestParams;

	private Bitmap img = null;

	private String errorMessage = null;

	public XFile(String path, JSONObject requestParams) {
		this.requestParams = requestParams;
		initResource(path);
	}

	/**
	 * requestParams must be non-null, since it is read right after the path. The method can be
	 * called again for another path; needFileStream, once true, stays true.
	 */
	public void initResource(String path) {
		mFilePath = StringUtils.isBlank(path) ? "" : path;

		if ("file/*".equals(requestParams.getString("fileType"))) {
			mType = FILE_TYPE;
		} else if("video/*".equals(requestParams.getString("fileType"))) {
			mType = VIDEO_TYPE;
		}else {
			mType = IMG_TYPE;
		}

		if (requestParams.getBooleanValue("needFileStream")) {
			needFileStream = true;
		}

		File file = new File(mFilePath);
		
		// A blank path becomes "", whose File never exists, so it fails here like a missing file,
		// and size, name and extension stay unset.
		if(!file.exists()){
			this.isSuccess = false;
			return ;
		}
		this.isSuccess = true;
		// 长度
		this.mFileSize = file.length();
		//文件名
		this.mFileName = file.getName();
		
		// The extension is the text after the last dot, with case kept. For example,
		// "IMG_01.Photo.JPG" gives "JPG", while "notes." and "README" both give "".
		int where = file.getName().lastIndexOf(".");
		// 后缀
		if (where > -1 && where < file.getName().length()) {
			this.mFileType = file.getName().substring(where + 1);
		} else {
			this.mFileType = "";
		}

		if(mType == IMG_TYPE){
			// 图片转正
			int degree = this.getBitmapDegree(mFilePath);
			// A non-zero angle rewrites the original file in place as a JPEG at quality 100,
			// whatever its extension. Any failure during decode, rotate or write is only printed.
			if (degree != 0) {
				try {
					FileInputStream fis = new FileInputStream(mFilePath);
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
					Bitmap rBitmap = this.rotateBitmapByDegree(bitmap, degree);
					FileOutputStream fos = new FileOutputStream(mFilePath);
					rBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Loaded after the rotation step so the preview comes from the upright file.
			img = WidgetImageUtils.getLoacalBitmap(mFilePath, 400, 800);
		}else if(mType == VIDEO_TYPE){
			// MICRO_KIND requests the platform's smallest video thumbnail; the result is null when
			// no frame can be read, and then no preview is sent.
			img = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
		}else{
			// For FILE_TYPE a preview exists only when the extension, lower-cased, is in
			// IMAGE_TYPE_LIST. For example, "SCAN.PNG" qualifies and "report.pdf" does not.
			if (this.isPictureType(mFileType)) {
				img = WidgetImageUtils.getLoacalBitmap(mFilePath, 400, 800);
			}
		}
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

    /**
     * Meant to follow initResource; it mutates and returns requestParams itself rather than
     * building a new object.
     */
    public JSONObject toJsonObject() {
		requestParams.put("isSuccess", this.isSuccess);
		if (this.isSuccess) {
			// The preview bytes are Base64-encoded without line breaks. If compressing or encoding
			// throws, the img key is simply left out and the rest of the result is still written.
			if (this.img != null && this.needFileStream) {
				try{
					byte[] b = WidgetImageUtils.compressBitmapToThumbnail(img);
					String keyImg = Base64.encodeToString(b,
							Base64.NO_WRAP);
					requestParams.put("img", keyImg);
				}catch(Exception e){
					
				}
			}
			
			requestParams.put("fileName", mFileName);
			requestParams.put("fileType", mFileType);
			requestParams.put("fileLength", mFileSize);
			requestParams.put("filePath", mFilePath);
		} else {
			// A message set through setErrorMessage takes precedence; otherwise a fixed default
			// text is used.
			if (StringUtils.isBlank(this.errorMessage)) {
				this.errorMessage = "找不到对应文件，或者无权限.";
			}
			requestParams.put("errorMessage", this.errorMessage);
		}
		return requestParams;
	}

	private static boolean isPictureType(String type) {
		if (StringUtils.isBlank(type)) {
			return false;
		}
		type = type.toLowerCase();
		return ArrayUtils.contains(IMAGE_TYPE_LIST, type);
	}

	/**
	 * Maps the EXIF orientation to a rotation angle. Only the three plain rotations count, so
	 * mirrored orientations, a missing tag or an unreadable file all give 0, and the caller then
	 * skips rotation.
	 */
	private int getBitmapDegree(String path) { 
		// 图片路径 ,若压缩应先调用此方法  
		int degree = 0; 
		try { 
			// 从指定路径下读取图片，并获取其EXIF信息  
			ExifInterface exifInterface = new ExifInterface(path); 
			// 获取图片的旋转信息  
			int orientation = exifInterface.getAttributeInt( 
					ExifInterface.TAG_ORIENTATION,  
					ExifInterface.ORIENTATION_NORMAL); 
			switch (orientation) { 
			case ExifInterface.ORIENTATION_ROTATE_90: 
				degree = 90; 
				break; 
			case ExifInterface.ORIENTATION_ROTATE_180: 
				degree = 180; 
				break; 
			case ExifInterface.ORIENTATION_ROTATE_270: 
				degree = 270; 
				break; 
			} 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
		return degree; 
	} 

	/**
	 *
	 *  @param image 需要进行旋转的bitmap对象
	 *      @param angle 需要旋转的角度
	 *      @return 返回旋转后的图片对象
	 *       */

	public Bitmap rotateBitmapByDegree(Bitmap image, int angle) {
		
		// On OutOfMemoryError the source bitmap is returned unrotated. The source is recycled only
		// when a separate rotated bitmap was made, so callers must stop using the bitmap they
		// passed in unless they got that same one back.
		Matrix m = new Matrix(); 
		m.postRotate(angle); 
		Bitmap rBitmap = null;
		try {
			rBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true); 
		} catch (java.lang.OutOfMemoryError e) {
		}
		if (rBitmap == null) {
			rBitmap = image;
		}
		if (image != rBitmap) {
			image.recycle();
		}
		return rBitmap;
	}
}

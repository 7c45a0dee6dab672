/*
 * Portrait QR scanner. The camera opens once the preview surface exists and is released on pause
 * or when the surface goes away. Each preview frame goes to one background decoder unless a decode
 * is already running, and the result is posted back to the main thread. In single mode the first
 * text found finishes the activity. In multi mode new texts join an ordered set whose size is
 * shown, and the Done button turns the set into a JSON string result.
 */
package com.library.android.ui.zxing.portrait;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.library.android.ui.R;
import com.library.android.ui.browser.model.QrScanRequest;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 竖屏二维码扫描</p>
 * 读取相机预览帧（NV21），在后台线程用 ZXing 解码。
 * <li>单个扫码（scanType 为空或 scanTypeSingle）：识别到第一个二维码即返回其内容；</li>
 * <li>多个扫码（scanTypeMulti）：持续识别并累积不重复的内容，点“完成”后返回
 * {"&lt;resultArrayName&gt;":["内容1","内容2"]}（未给名称时为数组本身）。</li>
 * 结果以 RESULT_OK 和字符串 extra "QRCodeResult" 返回；返回键退出为 RESULT_CANCELED。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";

    /** 返回结果的 extra 名 */
    private static final String QR_CODE_RESULT = "QRCodeResult";

    protected SurfaceView captureSV;
    protected TextView captureHintTV;
    protected Button captureDoneBtn;

    private Camera mCamera;
    /**
     * True from surfaceCreated to surfaceDestroyed; onResume uses it to decide between reopening
     * the camera now and waiting for surfaceCreated.
     */
    private boolean mHasSurface = false;
    /**
     * Read when the camera opens; decode assumes every frame has this size.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;

    /** 是否多个扫码 */
    private boolean isMulti = false;
    /** 多个扫码时结果数组的名称 */
    private String resultArrayName;
    /** 多个扫码已识别的内容，按识别顺序，不重复 */
    private LinkedHashSet<String> scannedTexts = new LinkedHashSet<String>();

    /** 解码线程：同一时间只解码一帧，解码期间到达的帧被丢弃 */
    private ExecutorService mDecodeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Touched only on the main thread: onPreviewFrame arrives on the thread that opened the
     * camera, which is the main thread here, and it is cleared in a runnable posted to mHandler.
     */
    private boolean mDecoding = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_capture);
        captureSV = (SurfaceView) findViewById(R.id.captureSV);
        captureHintTV = (TextView) findViewById(R.id.captureHintTV);
        captureDoneBtn = (Button) findViewById(R.id.captureDoneBtn);

        Intent intent = getIntent();
        // Any scan type other than the multi value, including a missing one, means single mode.
        isMulti = QrScanRequest.SCAN_TYPE_MULTI.equals(intent.getStringExtra(QrScanRequest.SCAN_TYPE));
        // May be null, in which case multiResult returns a bare array.
        resultArrayName = intent.getStringExtra(QrScanRequest.RESULT_ARRAY_NAME);

        if (isMulti) {
            captureDoneBtn.setVisibility(View.VISIBLE);
            captureDoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult(multiResult());
                }
            });
        } else {
            captureDoneBtn.setVisibility(View.GONE);
        }
        // 点击预览画面重新对焦
        captureSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoFocus();
            }
        });
        // The camera opens in surfaceCreated rather than here, because setPreviewDisplay needs a
        // live surface.
        captureSV.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从后台返回而 Surface 仍在时，surfaceCreated 不再调用，需在此重新打开相机
        if (mHasSurface) {
            // openCamera returns at once if a camera is held, so getting both this call and
            // surfaceCreated opens it only once.
            openCamera(captureSV.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause, so the camera is free while this screen is in the
        // background.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running decode and drops queued ones; a result that is already
        // posted is ignored by onDecoded once the activity is finishing.
        mDecodeExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        releaseCamera();
    }

    /**
     * 打开后置摄像头（没有则第一个），竖屏显示预览并接收预览帧
     */
    private void openCamera(SurfaceHolder holder) {
        if (mCamera != null) {
            return;
        }
        try {
            // Stays 0 if no back camera is listed, so the first camera is used.
            int cameraId = 0;
            // 未列出摄像头信息时，按后置摄像头常见的安装角度
            int displayOrientation = 90;
            int cameraNumber = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < cameraNumber; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            // With no cameras listed, the default orientation stays, and any failure to open falls
            // into the catch below.
            if (cameraNumber > 0) {
                Camera.getCameraInfo(cameraId, info);
                // Front camera: an orientation of 270 gives (360 - 270) % 360 = 90, and % keeps 0
                // at 0 instead of 360.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // 前置摄像头是镜像的
                    displayOrientation = (360 - info.orientation) % 360;
                } else {
                    // A back camera mounted at 90 degrees gets 90, which shows the preview upright
                    // in portrait.
                    displayOrientation = info.orientation;
                }
            }

            mCamera = Camera.open(cameraId);
            mCamera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when supported; otherwise the default mode stays and
            // autoFocus asks for single focus passes.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // No preview size is set here, so this is the camera's current size, and frames are
            // decoded as that size.
            Camera.Size previewSize = parameters.getPreviewSize();
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;

            mCamera.setPreviewDisplay(holder);
            // Every frame is delivered; onPreviewFrame drops the ones that arrive while a decode
            // is busy.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            // Called after startPreview, because the Camera API accepts autoFocus only while a
            // preview is running.
            autoFocus();
        } catch (Exception e) {
            WidgetLogger.e(TAG, e);
            WidgetDialogUtils.showToastText(this, "无法打开摄像头，请检查相机权限或关闭占用相机的应用");
            releaseCamera();
            finish();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first, so no frame is delivered for a camera that is being
            // released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 不支持连续对焦时做一次自动对焦
     */
    private void autoFocus() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // A one-shot focus is asked for only in auto mode; continuous mode focuses on its own.
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
            try {
                // A null callback ignores the outcome; a RuntimeException from a failed request is
                // logged instead of closing the scanner.
                mCamera.autoFocus(null);
            } catch (RuntimeException e) {
                WidgetLogger.w(TAG, "autoFocus: " + e.getMessage());
            }
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // isFinishing stops new decodes once the activity is closing.
        if (mDecoding || isFinishing()) {
            return;
        }
        mDecoding = true;
        // Copied to locals, so the background task uses the size that was current when this frame
        // arrived.
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        mDecodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> texts = decode(data, width, height);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before onDecoded, so the next frame can start a decode even when
                        // this frame found nothing.
                        mDecoding = false;
                        onDecoded(texts);
                    }
                });
            }
        });
    }

    /**
     * 解码一帧 NV21 预览数据（只用其亮度平面），返回识别到的二维码内容，没有时为空列表
     */
    private List<String> decode(byte[] data, int width, int height) {
        List<String> texts = new ArrayList<String>();
        // The luminance source reads only the first width*height bytes, the Y plane of NV21: a
        // 1280x720 frame uses 921600 of its 1382400 bytes. The frame is decoded unrotated.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
        try {
            if (isMulti) {
                // 一帧中可能有多个二维码
                for (Result result : new QRCodeMultiReader().decodeMultiple(bitmap)) {
                    texts.add(result.getText());
                }
            } else {
                texts.add(new QRCodeReader().decode(bitmap).getText());
            }
        } catch (ReaderException e) {
            // 本帧没有可识别的二维码
        }
        // An empty list means no readable code; ZXing's not-found, checksum and format failures
        // all extend ReaderException, so the catch above handles each of them.
        return texts;
    }

    private void onDecoded(List<String> texts) {
        // Empty results are ignored, and isFinishing stops a late result from setting a second
        // result after finish.
        if (texts.isEmpty() || isFinishing()) {
            return;
        }
        if (!isMulti) {
            // Single mode decodes at most one code per frame, so this is the only text.
            finishWithResult(texts.get(0));
            return;
        }
        // addAll returns true only if at least one text is new, so the hint changes only when the
        // count grows.
        if (scannedTexts.addAll(texts)) {
            captureHintTV.setText(getString(R.string.capture_multi_count, scannedTexts.size()));
        }
    }

    /**
     * 多个扫码的结果：{"&lt;resultArrayName&gt;":[...]}；未给名称时只返回数组 [...]
     */
    private String multiResult() {
        JSONArray array = new JSONArray();
        array.addAll(scannedTexts);
        // For texts A and B, no name gives ["A","B"], and the name codes gives
        // {"codes":["A","B"]}.
        if (resultArrayName == null) {
            return array.toJSONString();
        }
        JSONObject result = new JSONObject();
        result.put(resultArrayName, array);
        return result.toJSONString();
    }

    /**
     * Multi mode with nothing scanned still returns RESULT_OK, carrying an empty array or an
     * object that holds one.
     */
    private void finishWithResult(String result) {
        Intent data = new Intent();
        data.putExtra(QR_CODE_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

}

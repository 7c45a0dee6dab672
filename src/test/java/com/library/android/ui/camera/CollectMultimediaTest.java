/*
 * Runs the media-collection flow end to end. nativeCollectMultimedia starts the camera screen for
 * a result, and photos and videos are taken with emulated hardware. The review screen's choices go
 * back to the camera, and the camera's result goes back to MainActivity, which answers the page
 * through collectListener. Each started screen is built by hand from its recorded intent with
 * open, while answer and idle move results and main-looper work along. A second run covers low
 * storage and Save with needStream, and a third a second camera's recording profile and a failed
 * recorder start, using the Recorder shadow.
 */
package com.library.android.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.R;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.camera.basic.BasicCameraView;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.HostDevice;
import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * Photos and a video taken in the camera screen, ticked in the review screen, reach the
 * page as collectListener; the camera's Save keeps the page's needStream.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostDevice.Lens.class, HostDevice.Player.class, CollectMultimediaTest.Recorder.class})
public class CollectMultimediaTest {

    // Set during the test and read by answer to send results to the page's screen and read the
    // page's last script.
    private MainActivity main;
    private WebView page;

    @Test
    public void theTickedPhotosAndVideosReachThePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HostDevice.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        PermissionDialog.answer(main);
        page = (WebView) main.getXEngine();
        UIJsBridge bridge = (UIJsBridge) shadowOf(page).getJavascriptInterface("HostApp");
        // Every shot is delivered these same bytes, so a kept photo's fileLength must equal
        // photo.length.
        byte[] photo = Files.readAllBytes(new File("host/files/photo.jpg").toPath());

        // Two photos and a video (leaving the screen ends the recording), then the review screen.
        bridge.nativeCollectMultimedia("{\"collectionType\":\"0\",\"needStream\":false}");
        ShadowActivity.IntentForResult collect = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<WidgetCameraActivity> camera = open(WidgetCameraActivity.class, collect.intent);
        shoot(camera.get(), photo);
        shoot(camera.get(), photo);
        // The video button starts a recording, and pausing and resuming the screen ends it, so the
        // counter reads 3 for two photos and one clip.
        camera.get().findViewById(R.id.takeVideoBtn).performClick();
        camera.pause().resume();
        idle();
        assertEquals("已拍 3", ((TextView) camera.get().findViewById(R.id.tokenPicturesBtn)).getText().toString());
        camera.get().findViewById(R.id.tokenPicturesBtn).performClick();
        ShadowActivity.IntentForResult review = shadowOf(camera.get()).getNextStartedActivityForResult();
        ActivityController<WidgetPicSelectActivity> select = open(WidgetPicSelectActivity.class, review.intent);

        // The video's cell shows, though the emulated recorder gave no frame for a thumbnail.
        select.get().findViewById(R.id.videoCB).performClick();
        select.get().findViewById(R.id.videoCB).performClick();
        idle();
        assertEquals(1, ((GridView) select.get().findViewById(R.id.videoSelectorGV)).getChildCount());

        // Untick the second photo and finish: the camera drops its file and answers the page.
        GridView pictures = select.get().findViewById(R.id.pictureSelectorGV);
        // Unticking the second photo leaves the first photo and the video, so the page gets two
        // items and only one photo file stays on disk.
        pictures.getChildAt(1).findViewById(R.id.thumbnaileCB).performClick();
        select.get().findViewById(R.id.pictureSelectorBtn).performClick();
        // Robolectric does not pass results between activities, so the review screen's result code
        // and intent are handed to the camera by hand.
        shadowOf(camera.get()).receiveResult(review.intent, shadowOf(select.get()).getResultCode(),
                shadowOf(select.get()).getResultIntent());
        assertTrue(camera.get().isFinishing());
        // The kept photo comes first and the video second; with needStream false the photo carries
        // no img field.
        JSONArray data = answer(collect.intent, camera.get());
        assertEquals(2, data.size());
        JSONObject kept = data.getJSONObject(0);
        assertEquals(1, kept.getIntValue("type"));
        assertEquals(photo.length, kept.getLongValue("fileLength"));
        assertTrue(new File(kept.getString("filePath")).exists());
        assertNull(kept.getString("img"));
        JSONObject video = data.getJSONObject(1);
        assertEquals(3, video.getIntValue("type"));
        assertTrue(video.getString("fileName").endsWith(".mp4"));
        assertTrue(new File(video.getString("filePath")).exists());
        // Filtering out names containing compress or thumbnail counts only the photo files
        // themselves; one left means the unticked shot's file was removed.
        File[] photos = new File(kept.getString("filePath")).getParentFile().listFiles(
                (dir, name) -> !name.contains("compress") && !name.contains("thumbnail"));
        assertEquals(1, photos.length);

        // With little free storage the recording still ends whole, after a warning; Save keeps
        // needStream, so the photo comes with its thumbnail.
        bridge.nativeCollectMultimedia("{\"collectionType\":\"0\",\"needStream\":true}");
        collect = shadowOf(main).getNextStartedActivityForResult();
        camera = open(WidgetCameraActivity.class, collect.intent);
        shoot(camera.get(), photo);
        // Registered after the shot, these StatFs numbers (100 blocks, 10 free, 10 available) make
        // the next recording see little free space on external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        camera.get().findViewById(R.id.takeVideoBtn).performClick();
        camera.pause().resume();
        idle();
        assertEquals("存储空间不足，已停止录制。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Save answers the page without the review screen; with needStream true the photo then
        // carries img.
        camera.get().getWindow().getDecorView().findViewById(R.id.saveTV).performClick();
        data = answer(collect.intent, camera.get());
        assertEquals(2, data.size());
        assertNotNull(data.getJSONObject(0).getString("img"));
        video = data.getJSONObject(1);
        assertEquals(3, video.getIntValue("type"));
        assertTrue(new File(video.getString("filePath")).exists());
        assertFalse(main.isFinishing());

        // A second camera (sensor turned 270°, no scene modes) records upright with its own 480P
        // profile, or its HIGH one when it has neither 480P nor 720P; after a start that fails
        // the camera is the app's again.
        Camera.CameraInfo second = new Camera.CameraInfo();
        // Camera id 1 gets sensor orientation 270 and only a 480P profile of 640×480, so the
        // recording is expected to use hint 270 and width 640.
        second.orientation = 270;
        ShadowCamera.addCameraInfo(1, second);
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_480P, profile(CamcorderProfile.QUALITY_480P, 640, 480));
        bridge.nativeCollectMultimedia("{\"collectionType\":\"0\",\"needStream\":false}");
        camera = open(WidgetCameraActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        BasicCameraView lens = camera.get().findViewById(R.id.cameraView);
        lens.changeCameraId(1);
        camera.get().findViewById(R.id.takeVideoBtn).performClick();
        // mMediaRecorder is the view's recorder; Shadow.extract yields the Recorder shadow so its
        // stored hint and video size can be read.
        Recorder recorder = Shadow.extract(ReflectionHelpers.getField(lens, "mMediaRecorder"));
        assertEquals(270, recorder.hint);
        assertEquals(640, recorder.getVideoWidth());
        camera.pause().resume();
        // reset drops the 480P profile; with only HIGH at 352×288 registered, the next recording
        // takes width 352.
        ShadowCamcorderProfile.reset();
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_HIGH, profile(CamcorderProfile.QUALITY_HIGH, 352, 288));
        camera.get().findViewById(R.id.takeVideoBtn).performClick();
        assertEquals(352, recorder.getVideoWidth());
        camera.pause().resume();
        // With fail set, prepare throws on the next start; isLocked being true shows the view
        // locked the camera back after the failure. fail is static, so it is cleared afterwards.
        Recorder.fail = true;
        camera.get().findViewById(R.id.takeVideoBtn).performClick();
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(lens, "camera")).isLocked());
        Recorder.fail = false;
    }

    // Builds a profile with fixed MPEG-4, H.264 and AAC settings and the given quality and frame
    // size; the tests only read the width back.
    private static CamcorderProfile profile(int quality, int width, int height) {
        return ShadowCamcorderProfile.createProfile(10, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                1000000, 30, width, height, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1);
    }

    /** The recorder: keeps the orientation hint; its prepare and stop fail while {@code fail} is set. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Static so the test can switch it without a handle on the recorder; it holds across every
         * recorder instance until set back to false.
         */
        static boolean fail;
        /**
         * The last degrees passed to setOrientationHint, 0 until one is set.
         */
        int hint;

        @Implementation
        protected void setOrientationHint(int degrees) {
            hint = degrees;
        }

        @Implementation
        protected void prepare() {
            if (fail) {
                throw new IllegalStateException("prepare failed");
            }
            super.prepare();
        }

        @Implementation
        protected void stop() {
            if (fail) {
                throw new IllegalStateException("stop failed");
            }
            super.stop();
        }
    }

    // Builds and sets up the screen from a recorded intent, runs pending main-looper work, then
    // calls HostDevice.surfaces on the screen's view tree with true before handing back the
    // controller.
    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        HostDevice.surfaces(controller.get().getWindow().getDecorView(), true);
        return controller;
    }

    private static void shoot(Activity camera, byte[] photo) throws InterruptedException {
        Thread.sleep(2); // a photo is named by the millisecond it is taken in
        camera.findViewById(R.id.takePictureBtn).performClick();
        assertTrue(HostDevice.deliver(photo));
        // Idling lets handling of the delivered photo finish before the next shot or check.
        idle();
    }

    /** The camera's result goes back to the page's screen; returns the list the page got. */
    private JSONArray answer(Intent collect, Activity camera) {
        // Hands the camera's result code and intent to MainActivity as the answer to collect, then
        // idles so the page's script is evaluated.
        shadowOf(main).receiveResult(collect, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        String script = shadowOf(page).getLastEvaluatedJavascript();
        String prefix = "app.responseEventListener('collectListener','";
        assertTrue(script, script.startsWith(prefix));
        // The script is the prefix, the JSON and two closing characters, so
        // app.responseEventListener('collectListener','{"success":true,"data":[]}') yields
        // {"success":true,"data":[]}.
        JSONObject params = JSONObject.parseObject(script.substring(prefix.length(), script.length() - 2));
        assertTrue(params.getBooleanValue("success"));
        return params.getJSONArray("data");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.zennotec.commonapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the host (see AppHost), used by the tests too: the phone's camera, media player and
 * storage, on Robolectric's shadows. {@link #install} gives the device one back camera (sensor
 * turned 90°, auto focus, scene modes auto and action, a 720p camcorder profile), free storage,
 * and a media player that plays any source as one second, an .mp4 as 1280×720 video. A picture
 * the app asks for with takePicture comes when the host hands it over ({@link #deliver}), as a
 * real camera delivers it a moment later; {@link Lens#previewing} is the camera the app previews
 * with, whose preview frames the host can send. {@link #surfaces} plays a window making or losing the
 * surfaces of its SurfaceViews. The microphone and the recorder are Robolectric's
 * ShadowMediaRecorder, which writes no data into its output file.
 */
public final class HostDevice {

    /**
     * The single camera waiting for deliver. A later takePicture replaces it, so only the latest
     * request is answered.
     */
    private static Lens asked;

    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Scene modes go in through an opened camera, which is released at once. previewing()
        // skips it because it is released.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("scene-mode-values", "auto,action");
        parameters.set("scene-mode", "auto");
        camera.setParameters(parameters);
        camera.release();
        // Camera 0 at 720p: MPEG-4 with H.264 at 3,000,000 bit/s and 30 fps, 1280×720, AAC at
        // 96,000 bit/s, 44,100 Hz, 1 channel.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                3000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        // Every source lasts 1000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // 1,000,000 blocks, 500,000 of them free and available: half the storage is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
    }

    /** Hands the app the picture it asked for, as JPEG bytes; false when none was asked for. */
    public static boolean deliver(byte[] picture) {
        // asked is cleared before the callbacks run. A takePicture made from inside a callback
        // then waits for the next deliver and is not wiped.
        Lens camera = asked;
        if (camera == null) {
            return false;
        }
        asked = null;
        // Shutter comes before the JPEG, as on a real camera. A null callback is skipped, and the
        // raw callback is never called.
        if (camera.shutter != null) {
            camera.shutter.onShutter();
        }
        if (camera.jpeg != null) {
            camera.jpeg.onPictureTaken(picture, camera.camera);
        }
        return true;
    }

    /**
     * A shown screen's window makes the surfaces of its SurfaceViews (camera preview, video), and
     * a hidden one's loses them: their holders' callbacks hear it.
     */
    public static void surfaces(View view, boolean created) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // The callbacks are copied, so one that adds or removes a callback while being told
            // does not break the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (created) {
                    callback.surfaceCreated(holder);
                    // The size is the view's current one, 0×0 if it has not been laid out yet.
                    callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            // Looks through nested ViewGroups but not into a SurfaceView.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i), created);
            }
        }
    }

    /**
     * The camera: a picture asked for waits for {@link #deliver}; the host knows which camera the
     * app opened ({@link #previewing}).
     */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {

        /**
         * Every camera ever opened, the one install opens too. None is removed, and the list is
         * static, so it lasts across tests.
         */
        private static final List<Camera> opened = new ArrayList<>();

        @RealObject
        private Camera camera;
        private Camera.ShutterCallback shutter;
        private Camera.PictureCallback jpeg;

        @Implementation
        protected static Camera open(int cameraId) {
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }

        @Implementation
        protected static Camera open() {
            return open(0);
        }

        /** The camera the app previews with (the last opened), or null. */
        public static Camera previewing() {
            // The newest camera comes first. Released cameras and cameras not previewing are
            // skipped.
            for (int i = opened.size() - 1; i >= 0; i--) {
                Camera camera = opened.get(i);
                if (shadowOf(camera).isPreviewing() && !shadowOf(camera).isReleased()) {
                    return camera;
                }
            }
            return null;
        }

        /** The app takes the camera back from the recorder it lent it to (unlock). */
        @Implementation
        protected void lock() {
            // Takes the camera back through reconnect.
            reconnect();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            this.shutter = shutter;
            this.jpeg = jpeg;
            asked = this;
        }
    }

    /** The media player: an .mp4 source is a 1280×720 video. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {

        @Implementation
        protected int getVideoWidth() {
            return video() ? 1280 : 0;
        }

        @Implementation
        protected int getVideoHeight() {
            return video() ? 720 : 0;
        }

        private boolean video() {
            // Reads the private dataSource field of Robolectric's data-source key. A null field
            // becomes "null". The match is case-sensitive, so ".MP4" is not video.
            return getDataSource() != null && String.valueOf(ReflectionHelpers.<String>getField(getDataSource(), "dataSource")).endsWith(".mp4");
        }
    }
}

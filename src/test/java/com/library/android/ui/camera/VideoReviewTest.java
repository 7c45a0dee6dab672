/*
 * Drives the camera review grid and the segment player under Robolectric, with the HostDevice
 * shadows from the class annotation. Two three-byte files in the external cache become the
 * segments of one selected video model, which reaches WidgetPicSelectActivity as an intent extra.
 * The intent started by tapping that model's cell is then fed to WidgetVideoPlayActivity. The
 * playing file is read from the shadow media player through reflection. The shared main looper is
 * idled after each step, so posted work has run before anything is asserted.
 */
package com.library.android.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.library.android.ui.R;
import com.library.android.ui.camera.basic.BasicVideoPlayer;
import com.library.android.ui.camera.model.WidgetPictureModel;
import com.library.android.ui.camera.model.WidgetVideoModel;
import com.zennotec.commonapp.host.HostDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The camera's review screen and player: a recorded video shows in the review grid even without
 * storage permission, and the player plays its segments, labelled from 1, and offers a replay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostDevice.Lens.class, HostDevice.Player.class})
public class VideoReviewTest {

    @Test
    public void aRecordedVideoIsReviewedAndItsSegmentsPlayed() throws Exception {
        // Storage is reported as mounted before anything reads it, so code that checks
        // Environment's storage state sees usable storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HostDevice.install();
        File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
        WidgetVideoModel video = new WidgetVideoModel();
        // Each segment is its own model with its own file and type 3, added in order, so index 0
        // is the segment the player is expected to start with.
        for (String name : new String[]{"1-1000.mp4", "2-2000.mp4"}) {
            File file = new File(dir, name);
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            WidgetVideoModel segment = new WidgetVideoModel();
            segment.setPath(file.getPath());
            segment.setType(3);
            video.getSectionVideoes().add(segment);
        }
        // The parent takes its path from the first segment; its thumbnail path is that path plus a
        // suffix, and no file is ever written there.
        video.setPath(video.getSectionVideoes().get(0).getPath());
        video.setThumbPath(video.getPath() + ".thumbnail.jpg");
        video.setSelected(true);
        video.setType(3);
        ArrayList<WidgetVideoModel> videos = new ArrayList<>();
        videos.add(video);

        // The storage permission was taken back (Robolectric's package manager grants whatever the
        // manifest asks for): the cell shows without a thumbnail.
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The entry is overwritten in place rather than removed, so the array keeps its length but
        // no longer asks for WRITE_EXTERNAL_STORAGE.
        for (int i = 0; i < app.requestedPermissions.length; i++) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(app.requestedPermissions[i])) {
                app.requestedPermissions[i] = "revoked";
            }
        }
        // The screen is built after the permission edit, so its setup already runs without the
        // grant; the picture list is empty and the video list holds the one model.
        WidgetPicSelectActivity select = Robolectric.buildActivity(WidgetPicSelectActivity.class, new Intent()
                .putExtra(WidgetPicSelectActivity.GRID_DATA_PIC_KEY, new ArrayList<WidgetPictureModel>())
                .putExtra(WidgetPicSelectActivity.GRID_DATA_VIDEO_KEY, videos)).setup().get();
        select.findViewById(R.id.videoCB).performClick();
        select.findViewById(R.id.videoCB).performClick();
        // Idling after the two clicks lets the grid fill and the toast post before either is
        // checked.
        idle();
        GridView grid = select.findViewById(R.id.videoSelectorGV);
        assertEquals(1, grid.getChildCount());
        assertEquals("您已取消文件权限，请手动开启文件权限", ShadowToast.getTextOfLatestToast());

        // Tapping it opens the player on the first segment.
        grid.getChildAt(0).findViewById(R.id.thumbnaileIV).performClick();
        // getNextStartedActivity pops the intent the tap started; building the player from it
        // hands over exactly the extras the grid chose.
        Intent play = shadowOf(select).getNextStartedActivity();
        WidgetVideoPlayActivity player = Robolectric.buildActivity(WidgetVideoPlayActivity.class, play).setup().get();
        HostDevice.surfaces(player.getWindow().getDecorView(), true);
        idle();
        Gallery segments = player.findViewById(R.id.videoesCHLV);
        assertEquals("第1段", ((TextView) segments.getChildAt(0).findViewById(R.id.videoBtn)).getText().toString());
        assertEquals("第2段", ((TextView) segments.getChildAt(1).findViewById(R.id.videoBtn)).getText().toString());
        assertEquals(video.getSectionVideoes().get(0).getPath(), playing(player));

        // At the end the replay button shows; the second segment plays when chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, player.findViewById(R.id.replayBtn).getVisibility());
        // Position 1 selects the second segment; the id argument is not checked here.
        segments.performItemClick(segments.getChildAt(1), 1, 0);
        assertEquals(video.getSectionVideoes().get(1).getPath(), playing(player));
        assertEquals("正在播放：第2段", ((TextView) player.findViewById(R.id.videoTitleTV)).getText().toString());

        // Started without a source mode (URL, the default), the player plays the first segment
        // too; a video without segments gets the failure dialog instead of a player.
        player = Robolectric.buildActivity(WidgetVideoPlayActivity.class, new Intent()
                .putExtra(WidgetVideoPlayActivity.VIDEO_MODEL_KEY, video)).setup().get();
        HostDevice.surfaces(player.getWindow().getDecorView(), true);
        idle();
        assertEquals(video.getSectionVideoes().get(0).getPath(), playing(player));
        // A bare model has no segments and no path, which leads to the failure dialog checked
        // below.
        WidgetVideoPlayActivity empty = Robolectric.buildActivity(WidgetVideoPlayActivity.class, new Intent()
                .putExtra(WidgetVideoPlayActivity.VIDEO_MODEL_KEY, new WidgetVideoModel())).setup().get();
        HostDevice.surfaces(empty.getWindow().getDecorView(), true);
        idle();
        assertEquals("该音视频地址不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The file the player's media player plays. */
    private static String playing(WidgetVideoPlayActivity activity) {
        // The field is looked up by its name, player, so renaming it in the activity breaks this
        // helper at run time rather than at compile time.
        BasicVideoPlayer player = ReflectionHelpers.getField(activity, "player");
        ShadowMediaPlayer shadow = shadowOf(player.mediaPlayer);
        assertNotNull(shadow.getDataSource());
        String source = ReflectionHelpers.getField(shadow.getDataSource(), "dataSource");
        return source.replaceFirst("^file://", "");
    }

    // Runs every main-looper task due now without moving the clock, unlike the idleFor call in the
    // test.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

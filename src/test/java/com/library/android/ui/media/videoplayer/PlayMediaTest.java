/*
 * Sends playMedia calls through the page's HostApp bridge and follows each started intent into
 * VideoPlayerActivity. There the shadow media player plays the registered media to completion.
 * Sources are registered beforehand with a 3000 ms duration. A source with nothing registered ends
 * in the can't-play toast instead. The open helper fires the surface callbacks by hand so that
 * playback can begin.
 */
package com.library.android.ui.media.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.library.android.ui.R;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;
import com.zennotec.commonapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayMediaTest {

    @Test
    public void thePlayerPlaysALocalFileOrAUrlToTheEndAndSaysWhenItCannot() throws Exception {
        AppPage page = new AppPage();
        MainActivity main = page.activity;
        shadowOf(Looper.getMainLooper()).idle();
        // Draining every queued intent leaves the queue empty, so the next intent that open reads
        // is the player's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests
        }
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer shadow is collected in creation order, so players.get(n) belongs to
        // the n-th screen opened.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        File clip = new File(main.getCacheDir(), "clip.mp4");
        // MediaInfo(3000, 0) is a 3000 ms duration with no preparation delay. The keys must match
        // how the player sets its source: a file Uri from the app context, or the URL string as
        // given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.fromFile(clip)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/live.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));

        hostApp.playMedia("{\"fileName\":\"片段\",\"filePath\":\"" + clip + "\",\"fileSourceType\":0}");
        VideoPlayerActivity player = open(main);
        assertEquals("file://" + clip, players.get(0).getSourceUri().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(player.getString(R.string.core_video_activity_video_title_tv, "片段"),
                ((TextView) player.findViewById(R.id.videoTitleTV)).getText().toString());
        // Four seconds is past the 3000 ms duration, so the shadow reaches completion and the
        // replay button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.replayBtn).getVisibility());

        hostApp.playMedia("{\"fileName\":\"直播\",\"filePath\":\"http://127.0.0.1:1/live.mp4\",\"fileSourceType\":2}");
        open(main);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

        // A source the device cannot play: the player says so.
        hostApp.playMedia("{\"fileName\":\"坏\",\"filePath\":\"" + new File(main.getCacheDir(), "bad.mp4") + "\",\"fileSourceType\":0}");
        open(main);
        assertEquals("多媒体文件格式不能播放", ShadowToast.getTextOfLatestToast());
        assertNull(players.get(2).getDataSource());

        // A song has no picture: the screen expects no size change (onVideoSizeChanged ignores a
        // zero size); a progress tick queued as the user leaves finds the player gone.
        File song = new File(main.getCacheDir(), "song.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.fromFile(song)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        hostApp.playMedia("{\"fileName\":\"歌\",\"filePath\":\"" + song + "\",\"fileSourceType\":0}");
        VideoPlayerActivity audio = open(main);
        // A 0 by 0 size, as a song reports, must not count as a change.
        assertFalse(audio.isVideoSizeWillChange(audio.player.mediaPlayer, 0, 0));
        // The tick is queued before the back click, so idling afterwards delivers it while the
        // screen is finishing; the test passes only if handling it then does not throw.
        audio.player.handleProgress.sendEmptyMessage(0);
        audio.findViewById(R.id.backQuitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isFinishing());
    }

    /** The player screen from the intent the app started, with its surface made as it shows. */
    private static VideoPlayerActivity open(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        SurfaceView surface = player.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Iterating over a copy keeps the loop valid if a callback adds or removes callbacks while
        // it is being notified.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Idling after surfaceCreated lets the player prepare and start on the new surface before
        // the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }
}

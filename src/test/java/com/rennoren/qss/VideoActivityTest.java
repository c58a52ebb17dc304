/*
 * Robolectric tests for VideoActivity. open builds the activity through setup and returns its
 * controller, so one test can drive the lifecycle to destroy. The video path is expected to point
 * at a proxy on a loopback port, with the upstream URL as its last path segment. The reward
 * countdown starts only when the VideoView's prepared listener fires, which the test invokes
 * itself with a MediaPlayer that ShadowMediaPlayer lets prepare. A playback error and the close
 * button each finish the activity. Only destroy closes the proxy's listening socket.
 */
package com.rennoren.qss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.VideoView;

import com.rennoren.qss.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;

/** The reward video plays through the caching proxy, counts down, and closes. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private ActivityController<VideoActivity> open() {
        return Robolectric.buildActivity(VideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)).setup();
    }

    @Test
    public void playsThroughProxyAndCountsDownOncePrepared() throws Exception {
        VideoActivity video = open().get();
        VideoView view = video.findViewById(R.id.videoView);
        Button draw = video.findViewById(R.id.drawBtn);
        String path = shadowOf(view).getVideoPath();
        assertTrue(path, path.startsWith("http://127.0.0.1:"));
        // getLastPathSegment decodes the segment, so the encoded upstream URL comes back whole.
        assertEquals("http://video.example/main2.mp4", Uri.parse(path).getLastPathSegment());

        String before = String.valueOf(draw.getText());
        // Four seconds pass without a prepare and the button text is unchanged: the countdown
        // waits for the video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(before, String.valueOf(draw.getText()));
        // Without a media info provider, ShadowMediaPlayer would reject the data source; an empty
        // MediaInfo lets prepare succeed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // The listener gets this prepared player, and the activity is expected to start it.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3秒后领取奖励", draw.getText().toString());
        // The countdown runs three seconds: at 2,900 ms the reward text is not yet shown, and by
        // 3,100 ms it is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse("领取贡献值+1".equals(draw.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("领取贡献值+1", draw.getText().toString());
    }

    @Test
    public void playbackErrorAndCloseButtonFinishAndDestroyStopsProxy() throws Exception {
        VideoActivity video = open().get();
        VideoView view = video.findViewById(R.id.videoView);
        // An unknown playback error toasts and finishes the activity.
        shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("视频加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());

        ActivityController<VideoActivity> other = open();
        other.get().findViewById(R.id.closeBtn).performClick();
        assertTrue(other.get().isFinishing());
        int port = Uri.parse(shadowOf((VideoView) other.get().findViewById(R.id.videoView)).getVideoPath()).getPort();
        // The proxy still accepts connections after the close button, so finishing alone does not
        // stop it.
        new Socket("127.0.0.1", port).close();
        other.pause().stop().destroy();
        // After destroy the port refuses connections, which shows destroy shut the proxy down.
        assertThrows(IOException.class, () -> new Socket("127.0.0.1", port).close());
    }
}

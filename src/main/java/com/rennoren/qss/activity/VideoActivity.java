/*
 * Full-screen player that streams one fixed video through a local caching proxy and starts
 * playback as soon as it is prepared. It then counts down three seconds on the reward button
 * before showing the reward text. Playback errors show a toast and close the screen. The proxy
 * built in initView is kept in a field and shut down when the activity is destroyed.
 */
package com.rennoren.qss.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.rennoren.framework.statusbar.AndroidBug5497Workaround;
import com.rennoren.framework.statusbar.StatusUtil;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.util.PermissionUtil;
import com.rennoren.qss.MyApplication;
import com.rennoren.qss.R;
import com.rennoren.qss.util.FileUtil;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class VideoActivity extends SwipeBackActivity {

    private Button closeBtn;
    private Button drawBtn;
    private Button playBtn;
    private Button muteBtn;
    private TextView titleTV;
    private TextView cvTV;
    private TextView descTV;

    private MediaController mediaController;

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // 设置状态栏颜色
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        StatusUtil.setUseStatusBarColor(this, 0x00000000, 0x33000000);
        StatusUtil.setSystemStatus(this, true, false);

        AndroidBug5497Workaround.assistActivity(this);

        initView();

        PermissionUtil.hasStorage(this);
    }

    private void initView(){
        closeBtn = findViewById(R.id.closeBtn);
        drawBtn = findViewById(R.id.drawBtn);
        playBtn = findViewById(R.id.playBtn);
        muteBtn = findViewById(R.id.muteBtn);

        titleTV = findViewById(R.id.titleTV);
        cvTV = findViewById(R.id.cvTV);
        descTV = findViewById(R.id.descTV);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivity.this.finish();
            }
        });
        drawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        videoView = findViewById(R.id.videoView);

        // The VideoView is given the proxy's local URL instead of the remote one, so the proxy
        // fetches and caches the file while it plays.
        proxy = getProxy();
        String proxyUrl = proxy.getProxyUrl("http://video.example/main2.mp4");
        videoView.setVideoPath(proxyUrl);
        proxy.isCached("http://video.example/main2.mp4");

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();

                // The countdown starts only after preparation, so load time does not eat into the
                // three seconds.
                new CountDownTimer(3000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounding instead of truncating keeps the label from dropping early: a
                        // tick at 2990 ms left shows 3, where integer division would show 2.
                        long sec = Math.round(millisUntilFinished/1000.0);
                        drawBtn.setText(sec+"秒后领取奖励");
                    }

                    @Override
                    public void onFinish() {
                        drawBtn.setText("领取贡献值+1");
                    }
                }.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                MessageUtil.toast("视频加载失败");
                VideoActivity.this.finish();

                // Returning false tells MediaPlayer the error was not handled, so the completion
                // listener is also called; here that listener does nothing.
                return false;
            }
        });


        mediaController = new MediaController(this);
        mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        videoView.requestFocus();

    }

    /**
     * Assigned in initView from getProxy and shut down in onDestroy.
     */
    HttpProxyCacheServer proxy;
    /**
     * Builds a new cache server on every call instead of reusing one, keeping at most 50 cached
     * files in the directory from FileUtil.getVideoPath.
     */
    public static HttpProxyCacheServer getProxy() {
        return new HttpProxyCacheServer.Builder(MyApplication.getInstance())
                .maxCacheFilesCount(50)
                .cacheDirectory(new File(FileUtil.getVideoPath()))
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the proxy created in initView so its local server does not outlive the screen.
        proxy.shutdown();
    }
}

/*
 * Plays a local video file, whose full path comes in the "filePath" extra, in a SurfaceView.
 * initView creates the MediaPlayer, but playback starts only in SurfaceCallBack.surfaceCreated,
 * because setDisplay needs a surface that already exists. A tap stops playback and closes the
 * screen, a destroyed surface stops the player, and onDestroy releases it. Once the video size is
 * known, onVideoSizeChanged resizes the surface to the screen width with the video's aspect ratio.
 */
package com.jalrodex.im.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrodex.im.R;

import java.io.File;

public class DisplayVideoActivity extends Activity implements MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = DisplayVideoActivity.class.getSimpleName();
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private String filename;//文件全路径

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_video);
        initView();
    }

    public void initView() {
        //得到文件的路径
        filename = getIntent().getStringExtra("filePath");
        Log.i(TAG, "init view:" + filename);

        surfaceView = findViewById(R.id.sf_video);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new SurfaceCallBack());//播放界面
        mediaPlayer = new MediaPlayer();
        // Registered before playback starts so the resize runs as soon as the decoder reports
        // dimensions.
        mediaPlayer.setOnVideoSizeChangedListener(this);
        //点击，关闭播放器
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                DisplayVideoActivity.this.finish();
            }
        });
    }

    private final class SurfaceCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // With no "filePath" extra nothing is played and the surface stays blank.
            if (filename != null) {
                try {
                    File file = new File(filename);
                    // 重置播放器
                    mediaPlayer.reset();
                    // 设置播放类型
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // 设置显示
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                    // 设置播放资源
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    // 准备播放
                    mediaPlayer.prepare();
                    // 开始播放
                    mediaPlayer.start();
                } catch (Exception e) {
                    // Any failure in reset, setDataSource, prepare or start is only logged; the
                    // screen stays open with no picture.
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Playback stops when the display target goes away; the player itself is released only
            // in onDestroy.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A width of 0 (no picture, or a size not known yet) leaves the layout as it is.
        if (width == 0) {
            return;
        }
        int sw = getResources().getDisplayMetrics().widthPixels;
        // Height keeps the video's aspect ratio at full screen width: a 1920x1080 video on a
        // 1080-px-wide screen gives 1080*1080/1920 = 607 (integer division).
        int h = sw * height / width;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sw, h);
        // The resized surface is centred in its FrameLayout parent.
        lp.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(lp);
    }
}

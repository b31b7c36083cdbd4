/*
 * Records the microphone to a temporary file as AAC in an MPEG-4 container. While recording, an
 * overlay with a volume icon and a tip line sits on the Activity's decor view. start creates a
 * HandlerThread that reads the amplitude every SPACE ms and sets the icon level. stop ends that
 * thread, removes the overlay and releases the MediaRecorder. Both are guarded by isRecording.
 * After stop, callers read getRecordTime and getFile.
 */
package com.jalrodex.im.widget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrodex.common.util.Logger;
import com.jalrodex.im.R;

import java.io.File;

/**
 * 录音
 */
public class VoiceRecorder implements MediaRecorder.OnErrorListener {

    /**
     * 5 × 60 × 1000 = 300000 ms, five minutes. It is also the recorder's maximum duration.
     */
    public static final int MAX_LENGTH = 5 * 60 * 1000;

    private boolean isRecording;

    private File file;

    private MediaRecorder recorder;

    private Window window;
    private View rootView;
    private FrameLayout decorView;
    private ImageView ivVolume;
    private TextView tvRecordTip;

    private Context context;

    // 录音开始时间
    private long recordTime;
    // 最小语音录制时长(ms)
    public static final int MIN_VOICE_RECORD_TIME = 1 * 1000;

    private static final int MSG_UPDATE_VOLUME = 1;
    private Handler workHandler;
    private HandlerThread workThread;

    /**
     * BASE divides the raw amplitude; at 1 it leaves it unchanged.
     */
    private int BASE = 1;
    private int SPACE = 500;// 间隔取样时间

    /**
     * @param context 必须使用activity
     */
    public VoiceRecorder(Context context) {
        // The overlay is added to the Activity window's decor view, so no other Context can supply
        // one.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("context必须是activity");
        }
        this.context = context;
        window = ((Activity) context).getWindow();
        // Inflated without a parent so that start can add it to the decor view and stop can remove
        // it.
        rootView = LayoutInflater.from(context).inflate(R.layout.voice_recorder, null);
        decorView = (FrameLayout) window.getDecorView();
        ivVolume = (ImageView) rootView.findViewById(R.id.iv_volume);
        tvRecordTip = (TextView) rootView.findViewById(R.id.tv_voice_recorder_tip);
    }

    public void start() {
        if (!isRecording) {
            // Each recording gets a new thread; stop quits it and drops the reference.
            workThread = new HandlerThread("voiceRecoder");
            workThread.start();
            workHandler = new Handler(workThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == MSG_UPDATE_VOLUME) {
                        // 定时刷新音量图标
                        updateVolume();
                        // Rescheduling itself keeps polling every 500 ms until stop removes the
                        // pending message.
                        workHandler.sendEmptyMessageDelayed(MSG_UPDATE_VOLUME, SPACE);
                    }
                }
            };
            isRecording = true;
            file = new File("record_tmp.mp3");
            if (file.exists()) {
                file.delete();
            }
            try {
                // The temp file's name is unique and is placed in the default temp directory;
                // getFile returns it after recording.
                file = File.createTempFile("record_tmp", ".mp3");
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setOutputFile(file.getAbsolutePath());
                recorder.setMaxDuration(MAX_LENGTH);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setPreviewDisplay(null);
                recorder.setOnErrorListener(this);
                // MediaRecorder needs source, format, output and encoder set before prepare, and
                // prepare before start.
                recorder.prepare();
                // Start time in ms; getRecordTime subtracts it from the current time.
                recordTime = System.currentTimeMillis();
                recorder.start();
                decorView.addView(rootView);
                workHandler.sendEmptyMessageDelayed(MSG_UPDATE_VOLUME, SPACE);
            } catch (Exception e) {
                // Any setup failure goes through stop, which tears down the thread, overlay and
                // recorder and clears isRecording.
                Logger.p(e);
                stop();
            }
        }
    }

    /**
     * Synchronized with updateVolume, so the worker thread never reads a recorder being released.
     */
    public synchronized void stop() {
        if (workThread != null) {
            workThread.quit();
        }
        workThread = null;
        // Views may only be changed on the main thread, so a call from another thread posts the
        // removal instead.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            decorView.removeView(rootView);
        } else {
            decorView.post(new Runnable() {

                @Override
                public void run() {
                    decorView.removeView(rootView);
                }
            });
        }
        workHandler.removeMessages(MSG_UPDATE_VOLUME);
        try {
            if (recorder != null) {
                recorder.setOnErrorListener(null);
                // MediaRecorder.stop throws when no valid audio was captured, as after a very
                // short press. The exception is logged, and release still runs in finally.
                recorder.stop();
            }
        } catch (Exception e) {
            Logger.p(e);
        } finally {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }

        isRecording = false;
    }

    public File getFile() {
        return file;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // what and extra are MediaRecorder's error codes; the recording is stopped before the
        // toast shows.
        Logger.e("recorder " + what + " " + extra);
        stop();
        Toast.makeText(context, "录音发生错误:" + what, Toast.LENGTH_SHORT).show();
    }

    private synchronized void updateVolume() {
        if (recorder == null || ivVolume == null) {
            return;
        }
        // Highest amplitude since the last call, which is made every 500 ms.
        int vuSize = recorder.getMaxAmplitude() / BASE;
        int ratio = 0;
        if (vuSize > 1) {
            // Converts to decibels. Example: amplitude 1000 gives 20 × 3 = 60, then level 60 / 13
            // = 4. Amplitude 0 or 1 gives level 0.
            ratio = (int) (20 * Math.log10(vuSize));
        }
        // 将声音音量转换为图片level
        final int level = ratio / 13;

        if (level <= 7) {
            // This runs on the worker thread, so the ImageView is updated through post on the UI
            // thread.
            ivVolume.post(new Runnable() {
                @Override
                public void run() {
                    ivVolume.setVisibility(View.VISIBLE);
                    ivVolume.setImageLevel(level);
                }
            });
        }
    }

    /**
     * Replaces the start time with the elapsed time, so only the first call after stop returns the
     * recording's length.
     */
    public long getRecordTime() {
        recordTime = System.currentTimeMillis() - recordTime;
        return recordTime;
    }

    /**
     * Called by InputView while the finger moves, to show whether releasing will cancel.
     */
    public void setRecordTipText(String str) {
        tvRecordTip.setText(str);
    }

    public boolean isRecording() {
        return isRecording;
    }
}

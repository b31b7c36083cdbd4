/*
 * Runs one recording session against the camera and a MediaRecorder. onResume checks both
 * permissions and opens the camera, and surfaceCreated marks the surface as ready. The preview
 * starts only when both exist, so whichever of the two callbacks comes second actually starts it.
 * While recorder is non-null a recording is in progress: startRecording lends the camera to the
 * recorder, and stopAndSend takes it back, writes the first frame as a JPEG beside the video and
 * posts the result. onPause throws away any unfinished recording and releases the camera, and
 * every failure path ends in fail(), which shows a toast and closes the screen.
 */
package com.jalrodex.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrodex.common.util.Logger;
import com.jalrodex.common.util.PermissionUtil;
import com.jalrodex.im.R;
import com.jalrodex.im.bean.IMDataCenter;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a short video with the camera: a tap on the button starts, a second tap (or the 10 s limit) stops. The
 * video's first frame becomes its snapshot, and both go to the chat as an Intent posted on EventBus.
 */
public class NewVideoAcitivty extends Activity implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener {
    /**
     * In milliseconds, passed to setMaxDuration; when the limit is reached, onInfo receives
     * MAX_DURATION_REACHED and stops the recording just as a second tap would.
     */
    private static final int MAX_DURATION = 10 * 1000;
    /**
     * Checked one by one in onResume; onRequestPermissionsResult reads its results in the same
     * order, camera first and then audio.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private SurfaceView surfaceView;
    private TextView tvRecord;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview does nothing unless this
     * is true and the camera is open.
     */
    private boolean surfaceReady;
    private Camera camera;
    /**
     * Non-null exactly while a recording runs, so the click listener uses it to choose between
     * starting and stopping.
     */
    private MediaRecorder recorder;
    /**
     * The file of the current recording; the snapshot's path is taken from it.
     */
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_video);
        surfaceView = (SurfaceView) findViewById(R.id.sv_preview);
        surfaceView.getHolder().addCallback(this);
        tvRecord = (TextView) findViewById(R.id.tv_record);
        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopAndSend();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If either permission is missing, both are requested and the camera is not opened; once
        // they are granted, onResume runs again and reaches the open below.
        if (!PermissionUtil.checkPermission(this, PERMISSIONS[0]) || !PermissionUtil.checkPermission(this, PERMISSIONS[1])) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null if the device has
            // none, in which case startPreview and startRecording do nothing.
            camera = Camera.open();
        } catch (RuntimeException e) {
            // Camera.open() throws when the camera is in use or unavailable.
            fail();
            return;
        }
        startPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // granted: onResume follows and opens the camera
        if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            // Empty or short results, such as those of a cancelled request, count as a refusal
            // just like an explicit denial.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing mid-recording drops it: the recorder is released without stop, the partial file
        // is deleted and the button is reset, so the next tap starts over.
        if (recorder != null) {
            recorder.release();
            recorder = null;
            videoFile.delete();
            tvRecord.setSelected(false);
        }
        if (camera != null) {
            // The camera is given back on every pause and reopened by the next onResume.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Other info codes are ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopAndSend();
        }
    }

    private void startPreview() {
        if (camera != null && surfaceReady) {
            try {
                // The preview needs the holder's surface; if this fails, the error is only logged
                // and the camera stays open without a preview.
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            } catch (IOException e) {
                Logger.p(e);
            }
        }
    }

    private void startRecording() {
        // Before the camera is open (permission pending, or no camera), a tap does nothing.
        if (camera == null) {
            return;
        }
        // The camera must be unlocked before MediaRecorder.setCamera can use it; stopAndSend locks
        // it again.
        camera.unlock();
        try {
            // createTempFile puts a unique number between prefix and suffix, giving a name like
            // VID_123.mp4 in the video directory.
            videoFile = File.createTempFile("VID_", ".mp4", new File(IMDataCenter.getVideoDir()));
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder requires this order: sources, then output format, then encoders and
            // output file, then prepare and start; a call out of order throws
            // IllegalStateException, which the catch below turns into fail().
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setMaxDuration(MAX_DURATION);
            // Keeps the preview on screen while recording.
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.setOnInfoListener(this);
            recorder.prepare();
            recorder.start();
            // The selected state marks the button as recording.
            tvRecord.setSelected(true);
        } catch (IOException | RuntimeException e) {
            Logger.p(e);
            // If the recorder was already created, onPause later releases it and deletes the file,
            // as fail() finishes the activity.
            fail();
        }
    }

    private void stopAndSend() {
        try {
            // stop() finalises the MP4 file.
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped too soon: nothing was recorded, and the frame below is missing
            Logger.p(e);
        }
        recorder.release();
        // Clearing recorder returns the tap toggle to its start state, and lock() takes the camera
        // back from the recorder.
        recorder = null;
        camera.lock();
        Bitmap frame;
        int seconds;
        // The snapshot path is the video path with .mp4 replaced, e.g. VID_123.mp4 becomes
        // VID_123.jpg in the same directory.
        File picFile = new File(videoFile.getPath().replace(".mp4", ".jpg"));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());
            // getFrameAtTime returns null when no frame can be read; compress below then throws
            // NullPointerException, which is caught as RuntimeException and leads to fail().
            frame = retriever.getFrameAtTime(0);
            // The duration metadata is milliseconds as a string; integer division truncates, so
            // "9870" gives 9. A missing value makes parseLong throw, which ends in fail().
            seconds = (int) (Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
            FileOutputStream out = new FileOutputStream(picFile);
            // JPEG at quality 80.
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException | RuntimeException e) {
            Logger.p(e);
            fail();
            return;
        } finally {
            // The retriever is released whether or not extraction worked; a failure to release is
            // only logged.
            try { retriever.release(); } catch (IOException e) { Logger.p(e); }
        }
        // The extras describe both files for whoever subscribes to Intent events; the picture size
        // comes from the decoded frame.
        Intent data = new Intent();
        data.putExtra("duration", seconds);
        data.putExtra("videoType", "mp4");
        data.putExtra("picType", "jpg");
        data.putExtra("picHeight", frame.getHeight());
        data.putExtra("picWidth", frame.getWidth());
        data.putExtra("picFileName", picFile.getAbsolutePath());
        data.putExtra("videoFileName", videoFile.getAbsolutePath());
        // The Intent itself is the EventBus event; no activity result is set.
        EventBus.getDefault().post(data);
        finish();
    }

    private void fail() {
        // No event is posted on failure, so the chat receives nothing.
        Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
        finish();
    }
}

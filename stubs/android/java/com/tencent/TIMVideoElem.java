// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

public class TIMVideoElem extends TIMElem {
    private TIMSnapshot snapshot;
    private TIMVideo video;
    private String snapshotPath;
    private String videoPath;

    public TIMVideoElem() {
        super(TIMElemType.Video);
    }

    public void setSnapshot(TIMSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public void setVideo(TIMVideo video) {
        this.video = video;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public TIMSnapshot getSnapshotInfo() {
        return snapshot;
    }

    public TIMVideo getVideoInfo() {
        return video;
    }

    @Override
    boolean upload() {
        if (snapshot == null || video == null) {
            return false;
        }
        // Reads both files into memory with uuids from TIMStandIn; the real SDK uploads them on
        // send.
        snapshot.data = TIMStandIn.read(snapshotPath);
        video.data = TIMStandIn.read(videoPath);
        snapshot.uuid = TIMStandIn.uuid();
        video.uuid = TIMStandIn.uuid();
        return snapshot.data != null && video.data != null;
    }
}

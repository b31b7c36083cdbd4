// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

/** The still image of a video message, held in memory by the service once sent. */
public class TIMSnapshot {
    private String type;
    private long height;
    private long width;
    String uuid;
    byte[] data;

    public void setType(String type) {
        this.type = type;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public String getUuid() {
        return uuid;
    }

    /** Writes the snapshot to savePath. */
    public void getImage(String savePath, TIMCallBack cb) {
        TIMStandIn.download(data, savePath, cb);
    }
}

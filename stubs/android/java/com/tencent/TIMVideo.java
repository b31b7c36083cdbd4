// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

/** The video of a video message, held in memory by the service once sent. */
public class TIMVideo {
    private long duaration;
    private String type;
    String uuid;
    byte[] data;

    public void setDuaration(long duaration) {
        this.duaration = duaration;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    /** Writes the video to savePath. */
    public void getVideo(String savePath, TIMCallBack cb) {
        TIMStandIn.download(data, savePath, cb);
    }
}

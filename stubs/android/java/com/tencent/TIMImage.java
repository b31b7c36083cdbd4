// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

import android.graphics.BitmapFactory;

/** One size of a sent image, held in memory by the service. */
public class TIMImage {
    private final TIMImageType type;
    private final String uuid = TIMStandIn.uuid();
    private final byte[] data;
    private final long width;
    private final long height;

    TIMImage(TIMImageType type, byte[] data) {
        this.type = type;
        this.data = data;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, o);
        width = Math.max(o.outWidth, 0);
        height = Math.max(o.outHeight, 0);
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public long getSize() {
        return data.length;
    }

    public long getHeight() {
        return height;
    }

    public long getWidth() {
        return width;
    }

    public void getImage(TIMValueCallBack<byte[]> cb) {
        TIMStandIn.download(data, cb);
    }
}

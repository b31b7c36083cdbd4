// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMImageElem extends TIMElem {
    private String path;
    private int level;
    private final List<TIMImage> imageList = new ArrayList<>();

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    /** 0 = send the original; the stand-in keeps the file's bytes as they are for every level. */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Empty until sent; then a Thumb and an Original, both the file's bytes (the stand-in does not scale). */
    public List<TIMImage> getImageList() {
        return imageList;
    }

    @Override
    boolean upload() {
        byte[] data = TIMStandIn.read(path);
        if (data == null) {
            return false;
        }
        imageList.clear();
        imageList.add(new TIMImage(TIMImageType.Thumb, data));
        imageList.add(new TIMImage(TIMImageType.Original, data));
        return true;
    }
}

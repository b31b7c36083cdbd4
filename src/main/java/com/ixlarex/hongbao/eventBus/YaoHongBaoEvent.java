/*
 * Mutable event holder for a status, an hbId and a money string, with two status constants beside
 * them.
 */
package com.ixlarex.hongbao.eventBus;

public class YaoHongBaoEvent {

    public int status;

    public static final int STATUS_GOTTEN = 2;
    //没有找到红包
    public static final int STATUS_EMPTY = 3;

    public String hbId;
    public String money;
}

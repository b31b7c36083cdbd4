// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

public enum TIMElemType {
    Text, Image, Face, File, Location, Sound, Video, Custom, SNSTips, GroupTips, GroupSystem
}

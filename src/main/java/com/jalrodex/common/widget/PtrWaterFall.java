package com.jalrodex.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shop's goods list: a pull-to-refresh ListView taking a header; its adapter lays the goods out in rows.
 */
public class PtrWaterFall extends PtrListView {

    public PtrWaterFall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

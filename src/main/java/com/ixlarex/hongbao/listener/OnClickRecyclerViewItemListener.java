/*
 * Callback contract reporting a click or long click on a list item by its position.
 */
package com.ixlarex.hongbao.listener;

public interface OnClickRecyclerViewItemListener {
    void onClick(int position);

    void onLongClick(int position);
}

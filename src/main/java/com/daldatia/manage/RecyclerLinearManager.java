/*
 * A LinearLayoutManager with no behaviour of its own; both constructors pass straight to the
 * parent, the second one choosing the orientation and a reversed layout.
 */
package com.daldatia.manage;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The LinearLayoutManager of the room's lists.
 */
public class RecyclerLinearManager extends LinearLayoutManager {

    public RecyclerLinearManager(Context context) {
        super(context);
    }

    public RecyclerLinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}

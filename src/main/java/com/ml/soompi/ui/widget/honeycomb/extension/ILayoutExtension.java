/*
 * Contract for an extra item laid out beside the honeycomb; HoneycombUtil reads its position as -1
 * none, 0 head, 1 tail.
 */
package com.ml.soompi.ui.widget.honeycomb.extension;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public interface ILayoutExtension {

    int getLayoutPosition();

    int layoutItems(int itemPosition, Rect parentBounds, int appendAtListTail, RecyclerView.LayoutManager layoutManager, RecyclerView.Recycler recycler);
}

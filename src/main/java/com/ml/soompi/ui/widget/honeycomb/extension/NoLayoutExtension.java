/*
 * Extension that reports position -1, which HoneycombUtil treats as having no extension item, and
 * lays out nothing, always returning 0.
 */
package com.ml.soompi.ui.widget.honeycomb.extension;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public class NoLayoutExtension implements ILayoutExtension {
    @Override
    public int getLayoutPosition() {
        return -1;
    }

    @Override
    public int layoutItems(int itemPosition, Rect parentBounds, int appendAtListTail, RecyclerView.LayoutManager layoutManager, RecyclerView.Recycler recycler) {
        return 0;
    }
}

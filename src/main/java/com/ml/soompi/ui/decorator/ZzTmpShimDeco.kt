package com.ml.soompi.ui.decorator
// TEMPORARY local shim (never committed)
class ItemOffsetDecorator(val rect: android.graphics.Rect) : androidx.recyclerview.widget.RecyclerView.ItemDecoration()

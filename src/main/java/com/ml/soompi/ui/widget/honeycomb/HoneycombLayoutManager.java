package com.ml.soompi.ui.widget.honeycomb;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ml.soompi.ui.widget.honeycomb.extension.ILayoutExtension;
import com.ml.soompi.ui.widget.honeycomb.extension.NoLayoutExtension;
import com.ml.soompi.ui.widget.honeycomb.util.HoneycombUtil;

/**
 * A honeycomb layout manager.
 */
public class HoneycombLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Major rows hold majorColumns items and minor rows one fewer, offset by half a cell, which
     * makes the honeycomb stagger.
     */
    private int majorColumns;
    private int minorColumns;
    /**
     * Row indexes count the top extension, when present, as row 0.
     */
    private int mFirstVisibleRow = 0;
    private int mLastVisibleRow;
    private int decoratedViewHeight;
    private int decoratedViewWidth;
    /**
     * Adapter position of the first attached child; drops as items are prepended and rises as top
     * children are recycled.
     */
    private int topVisibleIndex;

    private ILayoutExtension mLayoutExtension;

    /**
     * Honeycomb layout manager
     *
     * @param majorColumns    Number of columns in Major rows
     * @param layoutExtension Extension Configuration to change behavior of the layout manager
     */
    public HoneycombLayoutManager(int majorColumns, ILayoutExtension layoutExtension) {
        super();
        this.majorColumns = majorColumns;
        // With majorColumns of 1, minor rows have zero columns and receive no items.
        minorColumns = majorColumns - 1;
        mLayoutExtension = layoutExtension;
    }

    /**
     * Honeycomb layout manager
     *
     * @param majorColumns Number of columns in Major rows
     */
    public HoneycombLayoutManager(int majorColumns) {
        this(majorColumns, new NoLayoutExtension());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    /**
     * Width of one cell, e.g. 1080 wide with 40 padding each side and 4 columns gives 250.
     */
    private int getAllowedWidthPerHiveItem() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / this.majorColumns;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }

        // Pre-layout is skipped, so item animations get no predictive layout.
        if (state.isPreLayout()) {
            return;
        }

        detachAndScrapAttachedViews(recycler);
        /* Loading and layouting all the items into view */
        decoratedViewHeight = 0;
        decoratedViewWidth = 0;
        // Starts at -1 so the first row filled becomes row 0 when there is no top extension.
        mLastVisibleRow = -1;
        mFirstVisibleRow = 0;
        topVisibleIndex = 0;

        int currentTopOffset = getPaddingTop();
        int lowerBound = getHeight() - getPaddingBottom();

        int currentItemIndex = 0;

        // Handle Extension Layout in Header (position 0 = top)
        if (mLayoutExtension.getLayoutPosition() == 0) {
            Rect container = new Rect(getPaddingLeft(), currentTopOffset, getWidth() - getPaddingRight(),
                0 /* will be ignored */);

            // Layout Top Extension
            currentTopOffset = mLayoutExtension.layoutItems(0, container, 1, this, recycler);
            currentItemIndex++;
            mLastVisibleRow++;
        }

        while (currentTopOffset < lowerBound &&
            HoneycombUtil.canInsertIntoHoneycomb(currentItemIndex, getItemCount(), mLayoutExtension)) {

            // Row kind is checked on the previous row index: after a major row comes a minor row,
            // and the reverse.
            if (HoneycombUtil.isMajorRow(mLastVisibleRow, mLayoutExtension)) {
                fillMinorRow(recycler, currentItemIndex, currentTopOffset, 1);
                currentItemIndex += this.minorColumns;
            } else {
                fillMajorRow(recycler, currentItemIndex, currentTopOffset, 1);
                currentItemIndex += this.majorColumns;
            }

            mLastVisibleRow++;
            // Rows overlap by a quarter of a cell, e.g. cells 200 high step 150 per row, so
            // hexagons interlock.
            currentTopOffset += getHiveRowHeight();
        }

        // Layout the bottom extension (position 1) if there is space left
        if (currentTopOffset < lowerBound &&
            mLayoutExtension.getLayoutPosition() == 1) {
            // The bottom extension is placed under the last child added, not at currentTopOffset,
            // because rows overlap.
            View latestInsertedItem = getChildAt(getChildCount() - 1);
            Rect container = new Rect(getPaddingLeft(), getDecoratedBottom(latestInsertedItem),
                getWidth() - getPaddingRight(), 0 /* will be ignored */);

            mLayoutExtension.layoutItems(getItemCount() - 1, container, 1, this, recycler);

            mLastVisibleRow++;
        }
    }

    /**
     * Fill Major rows by adding Views with {@link #layoutView(android.view.View, int, int, int)}
     *
     * @param recycler           Should pass along the passed recycler from
     *                           {@link #onLayoutChildren(RecyclerView.Recycler, RecyclerView.State)}
     * @param currentItemIndex   Index of the first item in the major row
     * @param currentTopOffset   top Offset of the row
     * @param appendAtListTail   1 -> appending items at list tail and 0 -> appending items at list head
     */
    private void fillMajorRow(
        RecyclerView.Recycler recycler,
        int currentItemIndex,
        int currentTopOffset,
        int appendAtListTail) {

        // Appending at the tail inserts after all existing children; head insertion resets this to
        // 0 per item.
        int currentChildIndex = getChildCount();
        int currentLeftOffset = getLeftForMajorRow();

        // A single trailing item fills the row alone and is shifted by half the columns of width,
        // e.g. 5 columns shift it 2 cells.
        if (HoneycombUtil.isFinalItemOfHoneycomb(currentItemIndex, getItemCount(), mLayoutExtension)) {

            View item = recycler.getViewForPosition(currentItemIndex);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();

            currentLeftOffset += params.leftMargin;
            // Centering alone Item
            currentLeftOffset += decoratedViewWidth * (majorColumns / 2);

            layoutView(item, currentChildIndex, currentLeftOffset, currentTopOffset);
        } else {
            for (int i = currentItemIndex;
                 i < currentItemIndex + majorColumns &&
                 HoneycombUtil.canInsertIntoHoneycomb(i, getItemCount(), mLayoutExtension); i++) {

                // Prepending inserts each view at index 0 and moves topVisibleIndex back one to
                // keep it matched to child 0.
                if (appendAtListTail == 0) {
                    currentChildIndex = 0;
                    topVisibleIndex--;
                }
                View item = recycler.getViewForPosition(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();

                currentLeftOffset += params.leftMargin;
                layoutView(item, currentChildIndex, currentLeftOffset, currentTopOffset);
                currentLeftOffset += decoratedViewWidth + params.rightMargin;
                currentChildIndex++;
            }
        }
    }

    /**
     * Fill Minor rows by adding Views with {@link #layoutView(android.view.View, int, int, int)}
     *
     * @param recycler           Should pass along the passed recycler from
     *                           {@link #onLayoutChildren(RecyclerView.Recycler, RecyclerView.State)}
     * @param currentItemIndex   Index of the first item in the minor row
     * @param currentTopOffset   top Offset of the row
     * @param appendAtListTail   1 -> appending items at list tail and 0 -> appending items at list head
     */
    private void fillMinorRow(
        RecyclerView.Recycler recycler,
        int currentItemIndex,
        int currentTopOffset,
        int appendAtListTail) {

        int currentChildIndex = getChildCount();
        int currentLeftOffset = getLeftForMinorRow();

        for (int i = currentItemIndex;
             i < currentItemIndex + minorColumns &&
             HoneycombUtil.canInsertIntoHoneycomb(i, getItemCount(), mLayoutExtension); i++) {

            if (appendAtListTail == 0) {
                currentChildIndex = 0;
                topVisibleIndex--; // decrement by 1 for every item added at the top
            }
            View item = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();

            currentLeftOffset += params.leftMargin;
            layoutView(item, currentChildIndex, currentLeftOffset, currentTopOffset);
            currentLeftOffset += decoratedViewWidth + params.rightMargin;
            currentChildIndex++;
        }
    }

    /**
     * Layout single item view at assigned position and add the view to LayoutManager
     *
     * @param item          view
     * @param childIndex    index among the attached children
     * @param leftOffset    left offset
     * @param topOffset     top offset
     */
    private void layoutView(View item, int childIndex, int leftOffset, int topOffset) {

        // Adding View to be able to measure and layout if this is a newly created View
        // not from the recycled one
        addView(item, childIndex);
        measureHiveGridChild(item);

        // Calculating the bounding box sizes
        int decoratedItemHeight = getDecoratedMeasuredHeight(item);
        // Only the first measurement sets the cell size; later views are laid out to that width
        // while keeping their own height.
        if (decoratedViewHeight == 0) {
            decoratedViewHeight = getDecoratedMeasuredHeight(item);
        }
        if (decoratedViewWidth == 0) {
            decoratedViewWidth = getDecoratedMeasuredWidth(item);
        }
        layoutDecorated(item, leftOffset, topOffset, leftOffset + decoratedViewWidth,
            topOffset + decoratedItemHeight);
    }

    private void measureHiveGridChild(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        final Rect itemDecor = new Rect();
        calculateItemDecorationsForChild(child, itemDecor);

        // Width is the cell width less decorations, so all cells fit majorColumns across.
        final int widthSpec = getChildMeasureSpec(getWidth(), getWidthMode(),
            0, getAllowedWidthPerHiveItem() - getLeftDecorationWidth(child) - getRightDecorationWidth(child),
            canScrollHorizontally());
        final int heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(),
            0, lp.height, canScrollVertically());
        child.measure(widthSpec, heightSpec);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }

        int actualDistanceToScroll;
        int top;
        boolean firstViewIsAtStartOfList;
        boolean lastViewIsAtEndOfList;
        int currentTopOffset;
        int currentItemIndex;

        // get top and bottom border of recyclerview
        View first = getChildAt(0);
        View last = getChildAt(getChildCount() - 1);

        // The end check needs both the last row index and the last view's bottom inside the
        // padding, so a partly visible last row still scrolls.
        firstViewIsAtStartOfList = mFirstVisibleRow == 0;
        lastViewIsAtEndOfList = (HoneycombUtil.getLastRowIndex(getItemCount(), this.majorColumns,
            this.minorColumns, mLayoutExtension) == mLastVisibleRow) &&
            (getDecoratedBottom(last) + getPaddingBottom() <= getHeight());

        if (dy > 0) {
            // user scrolling down
            if (lastViewIsAtEndOfList) {
                actualDistanceToScroll = 0;
            } else if (HoneycombUtil.getLastRowIndex(getItemCount(), this.majorColumns,
                this.minorColumns, mLayoutExtension) == mLastVisibleRow) {
                // With the last row laid out, scrolling stops once its bottom reaches the padding.
                actualDistanceToScroll = -Math.min(dy, getDecoratedBottom(last) + getPaddingBottom() - getHeight());
            } else {
                // The offset sign is the inverse of dy, since children move opposite to the
                // scroll.
                actualDistanceToScroll = -dy;
            }
        } else { // dy <= 0
            // user scrolling up
            if (firstViewIsAtStartOfList) {
                top = getDecoratedTop(first) - getPaddingTop();
                // At the top row, scrolling up stops once the first view reaches the top padding;
                // e.g. top at -30 and dy of -50 moves by 30.
                actualDistanceToScroll = Math.min(-dy /* inverse dy */, -top /* inverse top */);
            } else {
                actualDistanceToScroll = -dy;
            }
        }

        offsetChildrenVertical(actualDistanceToScroll);

        // Negative offset means content moved up, so rows are added below until the view height is
        // filled.
        if (actualDistanceToScroll < 0) {
            View latestInsertedItem = getChildAt(getChildCount() - 1);
            currentTopOffset = getDecoratedTop(latestInsertedItem);
            currentTopOffset += getHiveRowHeight();

            while (currentTopOffset < getHeight() && mLastVisibleRow !=
                HoneycombUtil.getLastRowIndex(getItemCount(), majorColumns, minorColumns, mLayoutExtension)) {

                mLastVisibleRow++;

                // The last row index is reserved for the bottom extension when it sits at position
                // 1.
                if (mLastVisibleRow == HoneycombUtil.getLastRowIndex(getItemCount(), this.majorColumns,
                    this.minorColumns, mLayoutExtension) &&
                    mLayoutExtension.getLayoutPosition() == 1) {

                    int extensionTop = getDecoratedBottom(getChildAt(getChildCount() - 1));

                    Rect container = new Rect(getPaddingLeft(), extensionTop, getWidth() - getPaddingRight(),
                        0 /* will be ignored */);

                    // layout Bottom Extension
                    mLayoutExtension.layoutItems(getItemCount() - 1, container, 1, this, recycler);
                } else {
                    currentItemIndex = HoneycombUtil.getFirstItemIndexOfRow(mLastVisibleRow, majorColumns, minorColumns,
                        mLayoutExtension);

                    if (HoneycombUtil.isMajorRow(mLastVisibleRow, mLayoutExtension)) {
                        fillMajorRow(recycler, currentItemIndex, currentTopOffset, 1);
                    } else {
                        fillMinorRow(recycler, currentItemIndex, currentTopOffset, 1);
                    }
                }

                View newlyInsertedItem = getChildAt(getChildCount() - 1);

                currentTopOffset = getDecoratedTop(newlyInsertedItem);
                currentTopOffset += getHiveRowHeight();
            }
        } else if (actualDistanceToScroll > 0) {

            // Rows are added above while the first child's top is below zero and earlier rows
            // exist.
            while (getDecoratedTop(getChildAt(0)) > 0 && mFirstVisibleRow != 0) {

                mFirstVisibleRow--;
                if (mFirstVisibleRow == 0 && mLayoutExtension.getLayoutPosition() == 0) {

                    currentTopOffset = getDecoratedTop(getChildAt(0));

                    Rect container = new Rect(getPaddingLeft(), 0, getWidth() - getPaddingRight(), currentTopOffset);

                    // layout Top Extension
                    mLayoutExtension.layoutItems(0, container, 0, this, recycler);

                    // The top extension counts as one item at the head, so the index steps back
                    // once.
                    topVisibleIndex--;

                } else {

                    currentTopOffset = getDecoratedTop(getChildAt(0));
                    currentTopOffset -= getHiveRowHeight();

                    currentItemIndex = HoneycombUtil.getFirstItemIndexOfRow(mFirstVisibleRow, majorColumns,
                        minorColumns, mLayoutExtension);

                    if (HoneycombUtil.isMajorRow(mFirstVisibleRow, mLayoutExtension)) {
                        fillMajorRow(recycler, currentItemIndex, currentTopOffset, 0);
                    } else {
                        fillMinorRow(recycler, currentItemIndex, currentTopOffset, 0);
                    }
                }
            }
        }

        // Returns the scroll consumed, which is 0 at either end so RecyclerView can show its edge
        // effect.
        recycleViewsOutOfBounds(recycler);
        return -actualDistanceToScroll;
    }

    private int getHiveRowHeight() {
        // Integer math truncates, e.g. height 201 gives 150.
        return decoratedViewHeight * 3 / 4;
    }

    private int getLeftForMinorRow() {
        return getPaddingLeft() + decoratedViewWidth / 2;
    }

    private int getLeftForMajorRow() {
        return getPaddingLeft();
    }

    /**
     * Method for removing the views that are no longer visible as a result of scrolling.
     *
     * @param recycler RecyclerView recycler
     */
    private void recycleViewsOutOfBounds(RecyclerView.Recycler recycler) {
        boolean foundFirst = false;
        int childCount = getChildCount();
        int parentStart = 0;
        int parentEnd = getHeight();
        int firstVisible = 0;
        int lastVisible = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Focused children are kept so focus is not lost while they scroll off screen.
            if (child.hasFocus() || getDecoratedBottom(child) >= parentStart && getDecoratedTop(child) <= parentEnd) {

                if (!foundFirst) {
                    firstVisible = i;
                    foundFirst = true;
                }
                lastVisible = i;
            }
        }
        // Removal runs from the end so lower indices stay valid while recycling.
        for (int i = childCount - 1; i > lastVisible; i--) {
            removeAndRecycleViewAt(i, recycler);
        }
        for (int i = firstVisible - 1; i >= 0; i--) {
            removeAndRecycleViewAt(i, recycler);
            topVisibleIndex++;
        }

        // Clamped since prepending can take the index below zero before the first row exists.
        if (topVisibleIndex < 0) {
            topVisibleIndex = 0;
        }

        // Visible rows are derived again from adapter positions, correcting drift from the
        // increments made during scrolling.
        mFirstVisibleRow = HoneycombUtil.getRowNumberForItem(topVisibleIndex, getItemCount(), majorColumns,
            minorColumns, mLayoutExtension);

        mLastVisibleRow = HoneycombUtil.getRowNumberForItem(topVisibleIndex + getChildCount() - 1, getItemCount(),
            majorColumns, minorColumns, mLayoutExtension);
    }
}
